/*
 * Tests the trace table export through the refraction session: each test opens a small project
 * with PickingProject.open, sets up an ExportTraceTableAction, executes it and checks what was
 * written. The first test exports every trace, then runs the same action again with an area filter
 * into a fresh folder. The second test filters a table that has no source columns and expects a
 * failure. The @After hook unloads the session so that each test starts with no project open.
 */
package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

/**
 * The Picking menu's "export trace table to a directory": the table's column names, then
 * each trace's values, tab-separated, into [table name].txt; with the menu's area filter only the
 * traces whose source (SOURCE_X, SOURCE_Y) lies inside, and no file without source coordinates.
 */
public class ExportTraceTableActionTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void writesAllOrFilteredTracesTabSeparated() throws Exception
	{
		// Each inner array is one column's values over three traces, so trace 1 has PICK 20 and
		// source (5, 5).
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "PICK", "SOURCE_X", "SOURCE_Y" }, new float[][] { { 10, 20, 30 }, { 1, 5, 2 }, { 1, 5, 2 } }));
		RefractionSession session = RefractionSession.getInstance();
		AreaShape area = new AreaShape();
		area.xs = new double[] { 0, 3, 3, 0 };
		area.ys = new double[] { 0, 0, 3, 3 };

		File all = folder.newFolder("all");
		ExportTraceTableAction export = new ExportTraceTableAction();
		export.showProgress = false;
		export.outputDir = all.getPath();
		assertTrue(session.execute(export));
		assertEquals(Arrays.asList("PICK\tSOURCE_X\tSOURCE_Y", "10.0\t1.0\t1.0", "20.0\t5.0\t5.0", "30.0\t2.0\t2.0"),
			Files.readAllLines(new File(all, "traces.txt").toPath()));

		File inside = folder.newFolder("inside");
		// Reuses the action, changing only the filter, the area and the folder, so that the first
		// file stays unchanged.
		export.useFilter = true;
		export.selection = area;
		export.outputDir = inside.getPath();
		assertTrue(session.execute(export));
		assertEquals(Arrays.asList("PICK\tSOURCE_X\tSOURCE_Y", "10.0\t1.0\t1.0", "30.0\t2.0\t2.0"),
			Files.readAllLines(new File(inside, "traces.txt").toPath()));
	}

	@Test
	public void filterWithoutSourceCoordinatesFails() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "PICK" }, new float[][] { { 10 } }));
		AreaShape area = new AreaShape();
		area.xs = new double[] { 0, 3, 3 };
		area.ys = new double[] { 0, 0, 3 };
		File out = folder.newFolder("out");
		ExportTraceTableAction export = new ExportTraceTableAction();
		export.showProgress = false;
		export.useFilter = true;
		export.selection = area;
		export.outputDir = out.getPath();
		// The table holds only PICK, so the filtered run must fail, name SOURCE_X in its message
		// and leave the folder empty.
		assertFalse(RefractionSession.getInstance().execute(export));
		assertTrue(export.hasError);
		assertTrue(export.errorMessage, export.errorMessage.contains("SOURCE_X"));
		assertEquals(0, out.list().length);
	}
}
