package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * The Picking menu's "import float values": run through the session as the menu does, it
 * appends a Float trace column holding -9999 until a value is read for the trace. With the hidden
 * strings empty the column is the blank one (so the table here has none yet), and every line of
 * the file counts as a comment, so no value is read; a missing file fails without touching the table.
 */
public class TraceFloatImportTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void appendsColumnOfNoValuesAndFailsOnMissingFile() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "picks" }, new float[][] { { 5, 6, 7 } }));
		RefractionSession session = RefractionSession.getInstance();

		TraceFloatImport missing = new TraceFloatImport();
		missing.showProgress = false;
		missing.filePath = new File(folder.getRoot(), "none.txt").getPath();
		assertFalse(session.execute(missing));
		assertEquals(1, session.getData().traceTable().column_count());

		File values = folder.newFile("values.txt");
		Files.write(values.toPath(), "1 2\n".getBytes());
		TraceFloatImport imported = new TraceFloatImport();
		imported.showProgress = false;
		imported.filePath = values.getPath();
		imported.offset = 3;
		assertTrue(session.execute(imported));
		ITraceTable traces = session.getData().traceTable();
		assertEquals(2, traces.column_count());
		for (long row = 0; row < traces.row_count(); row++)
		{
			assertEquals(-9999f, traces.getFloat(row, 1), 0f);
			assertEquals(5f + row, traces.getFloat(row, 0), 0f);
		}
	}
}
