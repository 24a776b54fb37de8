package com.BrasaLin.Well;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Volume.VolumeProject;

import java.util.ArrayList;

/**
 * Reads a table of well values (a survey) from the volume project's database.
 */
public class WellTableLoader
{
	/**
	 * Reads the rows of a survey table that have a value in each of the columns named
	 * @param survey Name of the table in the volume project's database
	 * @param lineColumn Column of the line of each well
	 * @param offsetColumn Column of the offset of each value
	 * @param valueColumn Column of the values (velocities)
	 * @return The rows read (all columns of the table), or null when the table or a column does not exist
	 */
	public static Table_Abstract load(String survey, String lineColumn, String offsetColumn, String valueColumn)
	{
		try
		{
			DatabaseConnection database = VolumeProject.getInstance().getDatabase();
			if (database == null || survey == null || !database.getTableNames().contains(survey))
			{
				return null;
			}
			// names are only taken from the database's own lists, so they can stand in the statement
			ArrayList<String> columns = database.getColumnNames(survey);
			StringBuilder sql = new StringBuilder("SELECT * FROM " + survey);
			String[] required = { lineColumn, offsetColumn, valueColumn };
			for (int i = 0; i < required.length; i++)
			{
				if (required[i] == null || !columns.contains(required[i]))
				{
					return null;
				}
				sql.append(i == 0 ? " WHERE " : " AND ").append(required[i]).append(" IS NOT NULL");
			}
			return database.queryTable(survey, sql.toString(), 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
