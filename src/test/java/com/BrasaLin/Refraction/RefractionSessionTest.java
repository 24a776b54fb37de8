package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.TraceTable.TraceOffsetAction;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;

/**
 * Opens a small project folder (shot, receiver and trace tables, in the formats the session
 * reads), runs {@link TraceOffsetAction} through the session and reads its result back.
 * <p>
 * The action names its columns from its hidden string table, which is empty here: every
 * column it reads or adds is the column named with the empty text (the first one of that name),
 * and the key column of a shot or receiver table is the one named as the table (the table's
 * name followed by the empty suffix). The tables below are laid out accordingly: the blank
 * column of the trace table holds the station key; the blank column of the shot and receiver
 * tables holds the station's coordinate, which the action also reads as its skip flag, so only
 * stations at the origin are measured. The action then writes each station's statistics, the
 * last of them being the largest shot-receiver distance, into that blank column.
 */
public class RefractionSessionTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** a station table: key column named as the table, and the blank coordinate column **/
	protected static Table_Memory stationTable(String name, int[] keys, double[] coordinates) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		int keyColumn = table.column_append(name, DataType.Int);
		int coordinateColumn = table.column_append("", DataType.Double);
		for (int i = 0; i < keys.length; i++)
		{
			int row = table.row_increment();
			table.putInt(row, keyColumn, keys[i]);
			table.putDouble(row, coordinateColumn, coordinates[i]);
		}
		return table;
	}

	/** writes the project folder: shot and receiver tables, and the trace table in its subfolder **/
	protected File makeProject(int[] traceKeys) throws Exception
	{
		File project = folder.newFolder("project");
		String path = project.getPath() + File.separator;

		// shots 1 and 2 lie at the origin; shot 3 lies elsewhere and has no traces
		stationTable(RefractionSession.SHOT_TABLE_NAME, new int[] { 1, 2, 3 }, new double[] { 0, 0, 7 })
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.SHOT_TABLE_NAME));
		// receiver 4 lies elsewhere and has no traces
		stationTable(RefractionSession.RECEIVER_TABLE_NAME, new int[] { 1, 2, 4 }, new double[] { 0, 0, 5 })
			.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.RECEIVER_TABLE_NAME));

		Table_Memory traces = new Table_Memory();
		traces.setName("traces");
		int keyColumn = traces.column_append("", DataType.Int);
		int amplitudeColumn = traces.column_append("amplitude", DataType.Float);
		for (int i = 0; i < traceKeys.length; i++)
		{
			int row = traces.row_increment();
			traces.putInt(row, keyColumn, traceKeys[i]);
			traces.putFloat(row, amplitudeColumn, 1.5f * i);
		}
		writeTraces(project, traces);
		return project;
	}

	/** writes a trace table into the project's trace folder, where the session reads it **/
	protected static void writeTraces(File project, Table_Memory traces) throws Exception
	{
		File traceFolder = new File(project, RefractionSession.TRACE_FOLDER);
		assertTrue(traceFolder.mkdirs());
		TraceTable_Huge traceTable = new TraceTable_Huge(traceFolder.getPath() + File.separator, traces.name(), traces, 2);
		traceTable.appendTable(traces);
		traceTable.finishedAppending(null);
	}

	@Test
	public void opensProjectRunsTraceOffsetActionAndReadsResultBack() throws Exception
	{
		int[] traceKeys = { 1, 1, 2, 9 };
		File project = makeProject(traceKeys);

		RefractionSession session = RefractionSession.getInstance();
		assertTrue(session.open(project.getPath()));
		assertEquals(project.getName(), session.projectName());

		// what the session read from the folder
		Table_Abstract shots = session.shotTable();
		Table_Abstract receivers = session.receiverTable();
		assertEquals(3, shots.row_count());
		assertEquals(3, receivers.row_count());
		assertNotNull(session.getData());
		ITraceTable traceTable = session.getData().traceTable();
		assertEquals(traceKeys.length, traceTable.row_count());
		int amplitudeColumn = traceTable.column_indexOfColumn("amplitude");
		assertEquals(3.0f, traceTable.getFloat(2L, amplitudeColumn), 0.0f);
		assertTrue(session.shotIndexMap().containsKey(3));
		assertFalse(session.shotIndexMap().containsKey(9));

		// the blank column before the run: the coordinates
		int shotColumn = shots.column_indexOfColumn("");
		int receiverColumn = receivers.column_indexOfColumn("");
		assertEquals(7.0, shots.getDouble(2, shotColumn), 0.0);
		assertEquals(5.0, receivers.getDouble(2, receiverColumn), 0.0);

		TraceOffsetAction action = new TraceOffsetAction();
		// run in this thread: with the main window open the session would run it in a progress window
		action.showProgress = false;
		assertTrue(session.execute(action));
		assertFalse(action.hasError);

		// the result, read back from the session's tables: the statistics went into the blank
		// column, so no column was added; stations without traces get zero statistics, the
		// measured ones (at the origin) a largest distance of zero
		assertEquals(2, shots.column_count());
		assertEquals(2, receivers.column_count());
		for (int row = 0; row < 3; row++)
		{
			assertEquals(0.0, shots.getDouble(row, shotColumn), 0.0);
			assertEquals(0.0, receivers.getDouble(row, receiverColumn), 0.0);
		}

		// the trace table is read, not changed
		traceTable = session.getData().traceTable();
		assertEquals(traceKeys.length, traceTable.row_count());
		int keyColumn = traceTable.column_indexOfColumn("");
		for (int i = 0; i < traceKeys.length; i++)
			assertEquals(traceKeys[i], traceTable.getInt((long) i, keyColumn));
	}

	@Test
	public void gridCoordinatesGoOnEveryTraceOfAnImportedEnsemble() throws Exception
	{
		// as SeismicLine.importEnsemble places an ensemble without a coordinate table: the hidden header
		// names are all the blank one, so inline, crossline and the world coordinate share one header
		Ensemble ensemble = new Ensemble();
		int header = ensemble.dictionary().addEntry("", "", DataType.Double);
		for (int i = 1; i <= 2; i++)
			ensemble.addTrace().header().putDouble(header, 4 * i);
		Grid3D_Conversion grid = RefractionSession.getInstance().gridConversion();
		grid.setInlineCrossline(8, 8);
		double worldY = grid.worldYCoord;
		assertTrue(EnsembleGeometry.applyCoordinates(ensemble));
		assertEquals(worldY, ensemble.trace(1).header().getDouble(header), 1e-9);
	}
}
