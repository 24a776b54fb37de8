package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;

/**
 * ExportDirectoryAction (Picking menu exportDirItem) copies the open project, with what is still
 * held in memory (parameters, the trace table's current section), into a folder of the project's
 * name inside the chosen folder (also when that
 * is the project's own folder).
 */
public class ExportDirectoryActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void copiesTheOpenProjectWithItsUnsavedChanges() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		String exports = folder.newFolder("exports").getPath();
		ExportDirectoryAction action = new ExportDirectoryAction();
		action.outputDir = exports;
		action.showProgress = false;
		assertFalse(session.execute(action)); // no project open

		File project = folder.newFolder("survey");
		assertTrue(PickingProject.open(project, new double[] { 0, 5 }, new double[] { 0, 7, 9 },
			new String[] { "PICK" }, new float[][] { { 10, 20, 30 } }));
		ITraceTable traces = session.getData().traceTable();
		traces.putFloat(1L, traces.column_indexOfColumn("PICK"), 25);
		session.getParameters().double_put("exportTest", 3.5);

		action = new ExportDirectoryAction();
		action.outputDir = exports;
		action.showProgress = false;
		assertTrue(session.execute(action));

		// the copy: the project's files, the parameters and the trace table as they were in memory
		File copy = new File(exports, "survey");
		for (String name : project.list())
			assertTrue(name, new File(copy, name).exists());
		ParameterTree parameters = new ParameterTree();
		parameters.read(new File(copy, RefractionSession.PARAMETER_FILE).getPath());
		assertEquals(3.5, parameters.double_get("exportTest", 0), 0);
		ITraceTable copied = new TraceTable_Huge_Wrapper(new File(copy, RefractionSession.TRACE_FOLDER).getPath()).traceTable();
		assertEquals(3, copied.row_count());
		assertEquals(25, copied.getFloat(1L, copied.column_indexOfColumn("PICK")), 0);
		assertEquals(30, copied.getFloat(2L, copied.column_indexOfColumn("PICK")), 0);
	}

	@Test
	public void exportsIntoTheProjectsOwnFolderOnce() throws Exception
	{
		// the copy lands inside the folder being copied: it must not be copied into itself
		File project = folder.newFolder("survey");
		assertTrue(PickingProject.open(project, new double[] { 0 }, new double[] { 0 }, new String[] { "PICK" }, new float[][] { { 10 } }));
		ExportDirectoryAction action = new ExportDirectoryAction();
		action.outputDir = project.getPath();
		action.showProgress = false;
		assertTrue(RefractionSession.getInstance().execute(action));
		assertTrue(new File(project, "survey/" + RefractionSession.TRACE_FOLDER).isDirectory());
		assertFalse(new File(project, "survey/survey").exists());
	}
}
