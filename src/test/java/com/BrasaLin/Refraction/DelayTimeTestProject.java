package com.BrasaLin.Refraction;

import java.io.File;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * Writes a small project folder as RefractionSessionTest does (shots and receivers 1 and 2, their blank
 * coordinate column and a y column at 0 and 100, and the given trace table) and opens it in the session, for the
 * delay-time tests of other packages.
 */
public class DelayTimeTestProject
{
	public static File open(File project, Table_Memory traces) throws Exception
	{
		return open(project, traces, new double[] { 0, 100 });
	}

	/** as {@link #open(File, Table_Memory)}, the stations' y columns holding the given values (x stays 0 and 100) **/
	public static File open(File project, Table_Memory traces, double[] ys) throws Exception
	{
		String path = project.getPath() + File.separator;
		int[] keys = { 1, 2 };
		double[] coordinates = { 0, 100 };
		for (String name : new String[] { RefractionSession.SHOT_TABLE_NAME, RefractionSession.RECEIVER_TABLE_NAME })
		{
			// the blank column is x; a second coordinate column (y) places the stations on the bin grid
			Table_Memory stations = RefractionSessionTest.stationTable(name, keys, coordinates);
			int y = stations.column_append("y", com.SoldeBex.Data.DataType.Double);
			for (int row = 0; row < keys.length; row++)
				stations.putDouble(row, y, ys[row]);
			stations.saveBinary(Table_Abstract.savedFileName(path, name));
		}
		RefractionSessionTest.writeTraces(project, traces);
		if (!RefractionSession.getInstance().open(project.getPath()))
			throw new Exception("project not opened: " + project);
		return project;
	}

	/** a trace table with the blank station-key column only **/
	public static Table_Memory keyTraces(int... keys) throws Exception
	{
		Table_Memory traces = new Table_Memory();
		traces.setName("traces");
		int column = traces.column_append("", com.SoldeBex.Data.DataType.Int);
		for (int key : keys)
			traces.putInt(traces.row_increment(), column, key);
		return traces;
	}
}
