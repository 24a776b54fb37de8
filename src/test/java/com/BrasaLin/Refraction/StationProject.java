package com.BrasaLin.Refraction;

import java.io.File;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * A small project of stations for the tomography and elevation windows: shot and receiver tables
 * with the station key (the column named as the table), x, y, and the elevation in the blank
 * column (the one a hidden column name finds). No trace table.
 * Shots 1-3 lie at (0,0), (200,0) and (100,50); receivers 1-9 at (25 i, 50 (i % 2)), i = 0..8.
 * Every elevation is 100.
 */
public class StationProject
{
	public static final double ELEVATION = 100;

	/** writes the project into the folder and opens it in the session **/
	public static boolean open(File project) throws Exception
	{
		String path = project.getPath() + File.separator;
		table(RefractionSession.SHOT_TABLE_NAME, new double[][] { { 0, 0 }, { 200, 0 }, { 100, 50 } })
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.SHOT_TABLE_NAME));
		double[][] receivers = new double[9][];
		for (int i = 0; i < 9; i++)
			receivers[i] = new double[] { 25 * i, 50 * (i % 2) };
		table(RefractionSession.RECEIVER_TABLE_NAME, receivers)
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.RECEIVER_TABLE_NAME));
		return RefractionSession.getInstance().open(project.getPath());
	}

	protected static Table_Memory table(String name, double[][] xy) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int key = table.column_append(name, DataType.Int);
		int x = table.column_append("x", DataType.Double);
		int y = table.column_append("y", DataType.Double);
		int z = table.column_append("", DataType.Double);
		for (int i = 0; i < xy.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, key, i + 1);
			table.putDouble(row, x, xy[i][0]);
			table.putDouble(row, y, xy[i][1]);
			table.putDouble(row, z, ELEVATION);
		}
		return table;
	}
}
