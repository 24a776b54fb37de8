package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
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

/**
 * The trace table written as text (TraceTablePanel): a line of column names, then one line
 * per trace, into the file its parameter names. With the hidden strings empty, the export folder
 * is the project folder, the parameter key is the blank key, and the type suffixes and the
 * separators between fields are empty, so the fields run together.
 */
public class TraceTableTextExportTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void writesColumnNamesThenEveryTraceInColumnOrder() throws Exception
	{
		File project = folder.newFolder("project");
		assertTrue(PickingProject.open(project, new double[] { 0 }, new double[] { 0 },
			new String[] { "A", "B" }, new float[][] { { 1, 2.5f, 3 }, { -4, 0, 6 } }));

		TraceTableTextExport export = new TraceTableTextExport();
		export.showProgress = false;
		export.parameters.string_put("", "table.txt");
		assertTrue(RefractionSession.getInstance().execute(export));
		assertEquals(Arrays.asList("AB", "1.0-4.0", "2.50.0", "3.06.0"),
			Files.readAllLines(new File(project, "table.txt").toPath()));
	}
}
