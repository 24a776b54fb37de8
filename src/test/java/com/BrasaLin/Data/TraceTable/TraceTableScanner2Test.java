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
 * The Picking menu's trace and pick filters: TraceTableExportDialog's export button sets up a
 * TraceTableScanner2 on the chosen column (blank -9999) with its enabled column filters, or, for
 * the pick filter, its range, and runs it. Its confirmation is modal, so the scanner is set up here
 * as the button does. The filter's table type is hidden and empty, which names the trace table;
 * the blank trace column holds the station keys, and key 9 has no stations.
 */
public class TraceTableScanner2Test
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void blanksPicksOutsideFiltersOrRange() throws Exception
	{
		float none = -9999;
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0, 0, 0 }, new double[] { 0, 0, 0 },
			new String[] { "", "pick", "amp" },
			new float[][] { { 1, 2, 9, 1, 3 }, { 100, 200, 300, none, 400 }, { 15, 25, 15, 25, none } }));
		ITraceTable traces = RefractionSession.getInstance().getData().traceTable();

		// trace filter: amp within 10..20, blank amp passes; the trace without stations can't pass
		TraceTableScanner2 filter = new TraceTableScanner2();
		filter.missingValue = none;
		filter.columnIndex = 1;
		filter.includeBlanks = true;
		filter.addFilter("", "amp", 10, 20);
		filter.run(traces, null);
		float[] kept = { 100, none, none, none, 400 };
		for (int row = 0; row < kept.length; row++)
			assertEquals(kept[row], traces.getFloat((long) row, 1), 0f);

		// pick filter: values outside 0..150 are blanked
		TraceTableScanner2 range = new TraceTableScanner2();
		range.missingValue = none;
		range.columnIndex = 1;
		range.rangeMode = true;
		range.lowerBound = 0;
		range.upperBound = 150;
		range.run(traces, null);
		kept[4] = none;
		for (int row = 0; row < kept.length; row++)
			assertEquals(kept[row], traces.getFloat((long) row, 1), 0f);
	}
}
