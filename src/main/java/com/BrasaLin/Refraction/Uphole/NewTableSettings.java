package com.BrasaLin.Refraction.Uphole;

import java.util.ArrayList;

/**
 * What the pages of the new-table wizard fill in: the project table the new table is made from,
 * the new table's name, the mode picked and the names of the columns to take over (renamed by the
 * column mapping page).
 */
public class NewTableSettings
{
	/** name of the project table the new table is made from **/
	public String sourceTable = "";
	/** name of the new table **/
	public String tableName = "";
	/** true when the first mode of the name page is picked **/
	public boolean firstModeSelected = true;
	/** the column names of the new table **/
	public ArrayList<String> columnNames = new ArrayList<String>();
}
