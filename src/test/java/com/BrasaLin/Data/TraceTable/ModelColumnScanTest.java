package com.BrasaLin.Data.TraceTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * The Picking menu's model columns (log-decay, delay-time): the menu fills the scanner's
 * settings and scans the open project's trace table. With the hidden names empty, the scanner
 * reads each trace's shot and receiver key from the blank trace column, every station coordinate
 * (x, y and elevation) from the blank station column, and the model writes into the blank trace
 * column. Trace k joins shot k and receiver k; the last trace (key 9) has no stations and is skipped.
 */
public class ModelColumnScanTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** shots at 0, 300, 1000; receivers at 10, 0, 0: half offsets 7.07, 212.13 and 707.11 **/
	private ITraceTable openProject() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0, 300, 1000 },
			new double[] { 10, 0, 0 }, new String[] { "" }, new float[][] { { 1, 2, 3, 9 } }));
		return RefractionSession.getInstance().getData().traceTable();
	}

	@Test
	public void logDecayColumnWritesModelTimeOfHalfOffset() throws Exception
	{
		ITraceTable traces = openProject();
		LogDecayColumn column = new LogDecayColumn();
		column.decayConstant = 3000;
		column.exponent = 2;
		column.scan(traces, null);

		// 1000/e * ln((h/2 + c) / (c - h/2)), c = sqrt((D/e)^2 + h^2/4)
		float[] expected = { 2.35702f, 70.65188f, 233.57265f, 9 };
		for (int row = 0; row < expected.length; row++)
			assertEquals(expected[row], traces.getFloat(row, 0), 1e-3f);
	}

	@Test
	public void delayTimeTableWritesEarliestOfDirectAndTwoRefractions() throws Exception
	{
		ITraceTable traces = openProject();
		DelayTimeTable column = new DelayTimeTable();
		column.times[0] = 1000;
		column.times[1] = 2000;
		column.times[2] = 4000;
		column.distances[1] = 0;
		column.distances[2] = -100;
		column.scan(traces, null);

		// trace 1: direct h/v0; trace 2: first refractor h/v1 + receiver delay;
		// trace 3: second refractor h/v2 + source and receiver delays (100 m layer: 43.30 ms each)
		float[] expected = { 7.07107f, 106.06602f, 263.37924f, 9 };
		for (int row = 0; row < expected.length; row++)
			assertEquals(expected[row], traces.getFloat(row, 0), 1e-3f);
	}
}
