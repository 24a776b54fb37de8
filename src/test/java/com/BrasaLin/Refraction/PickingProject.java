package com.BrasaLin.Refraction;

import java.io.File;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * Writes a small project folder for the Picking-menu tests and opens it in the session. As in
 * {@link RefractionSessionTest}, shot and receiver stations 1, 2, ... have their key column named
 * as the table, then the blank column (every hidden column name) holding the given coordinate.
 * The trace table "traces" holds the given Float columns, with two spare columns.
 */
public class PickingProject
{
	public static boolean open(File project, double[] shotCoordinates, double[] receiverCoordinates,
		String[] names, float[][] columns) throws Exception
	{
		String path = project.getPath() + File.separator;
		RefractionSessionTest.stationTable(RefractionSession.SHOT_TABLE_NAME, keys(shotCoordinates.length), shotCoordinates)
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.SHOT_TABLE_NAME));
		RefractionSessionTest.stationTable(RefractionSession.RECEIVER_TABLE_NAME, keys(receiverCoordinates.length), receiverCoordinates)
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.RECEIVER_TABLE_NAME));

		writeTraces(project, names, columns);
		return RefractionSession.getInstance().open(project.getPath());
	}

	/** writes the trace table "traces" of the given Float columns into the project folder **/
	public static void writeTraces(File project, String[] names, float[][] columns) throws Exception
	{
		Table_Memory traces = new Table_Memory();
		traces.setName("traces");
		for (String name : names)
			traces.column_append(name, DataType.Float);
		for (int row = 0; row < columns[0].length; row++)
		{
			traces.row_increment();
			for (int col = 0; col < names.length; col++)
				traces.putFloat(row, col, columns[col][row]);
		}
		RefractionSessionTest.writeTraces(project, traces);
	}

	private static int[] keys(int count)
	{
		int[] keys = new int[count];
		for (int i = 0; i < count; i++)
			keys[i] = i + 1;
		return keys;
	}
}
