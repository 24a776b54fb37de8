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
 * The Picking menu's "compute picks": RefractionPickDialog's run button builds a RefractionTask
 * from its fields (first column read, second column written, quality limit, skip blanks below -1,
 * minimum value -1e30 or 0) and scans the trace table. Its confirmation is modal, so the task is
 * built here as the button builds it. With the hidden names empty, the blank trace column holds
 * each trace's shot and receiver key and also its quality; key 9 has no stations.
 */
public class RefractionTaskTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void copiesAcceptedSourceValuesIntoPickColumn() throws Exception
	{
		float none = RefractionSession.NO_VALUE;
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0, 0, 0 }, new double[] { 0, 0, 0 },
			new String[] { "", "src", "dst" },
			new float[][] { { 1, 2, 9, 1, 3 }, { 5, -3, 7, -0.5f, 0 }, { none, none, none, none, none } }));
		ITraceTable traces = RefractionSession.getInstance().getData().traceTable();

		// defaults: skip blanks (at or below -1), no minimum; the trace without stations is copied too
		new RefractionTask(traces, "src", "dst", false, 0, true, -1.0f, -1.0E30f).scan(traces, null);
		float[] copied = { 5, none, 7, -0.5f, 0 };
		for (int row = 0; row < copied.length; row++)
			assertEquals(copied[row], traces.getFloat((long) row, 2), 0f);

		// a fixed value, quality 1 only, minimum 0: only the first trace passes
		RefractionTask task = new RefractionTask(traces, "src", "dst", true, 1, false, -1.0f, 0.0f);
		task.valueEnabled = true;
		task.value = 42;
		task.scan(traces, null);
		copied[0] = 42;
		for (int row = 0; row < copied.length; row++)
			assertEquals(copied[row], traces.getFloat((long) row, 2), 0f);
	}
}
