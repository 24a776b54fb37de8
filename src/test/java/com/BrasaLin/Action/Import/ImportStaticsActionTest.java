package com.BrasaLin.Action.Import;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

/**
 * External statics: {@link ImportStaticsAction} run through the session. StaticsImportDialog
 * fills the action's parameters under its hidden (here empty) keys, while the action reads its own
 * KEY_* constants, so the action is run here with those keys set, as the dialog means to.
 */
public class ImportStaticsActionTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	static final double		NONE	= RefractionSession.NO_VALUE;

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** a project folder with shots 1, 2, 3 and receivers 2, 3 (station ID in the first column) **/
	File project(String name) throws Exception
	{
		File project = folder.newFolder(name);
		String path = project.getPath() + File.separator;
		station(RefractionSession.SHOT_TABLE_NAME, 1, 2, 3).saveBinary(Table_Abstract.savedFileName(path, RefractionSession.SHOT_TABLE_NAME));
		station(RefractionSession.RECEIVER_TABLE_NAME, 2, 3).saveBinary(Table_Abstract.savedFileName(path, RefractionSession.RECEIVER_TABLE_NAME));
		return project;
	}

	static Table_Memory station(String name, int... ids) throws Exception
	{
		Table_Memory table = new Table_Memory();
		table.setName(name);
		table.column_append("id", DataType.Int);
		for (int id : ids)
			table.putInt(table.row_increment(), 0, id);
		return table;
	}

	/** the session opens a project folder as the program does (the method is not public) **/
	static boolean open(File project) throws Exception
	{
		Method open = RefractionSession.class.getDeclaredMethod("open", String.class);
		open.setAccessible(true);
		return (Boolean) open.invoke(RefractionSession.getInstance(), project.getPath());
	}

	ImportStaticsAction action(File project, String statics, String range) throws Exception
	{
		File file = new File(folder.getRoot(), "statics" + statics.hashCode() + ".txt");
		Files.write(file.toPath(), statics.getBytes("UTF-8"));
		ImportStaticsAction action = new ImportStaticsAction();
		action.showProgress = false;
		action.parameters.string_put(ImportStaticsAction.KEY_FILE, file.getPath());
		action.parameters.string_put(ImportStaticsAction.KEY_COLUMN, "statics");
		action.parameters.string_put(ImportStaticsAction.KEY_RANGE, range);
		action.parameters.string_put(ImportStaticsAction.KEY_PROJECTS_PATH, project.getParent());
		action.parameters.string_put(ImportStaticsAction.KEY_PROJECT, project.getName());
		return action;
	}

	static void assertColumn(Table_Abstract table, double... expected) throws Exception
	{
		int column = table.column_indexOfColumn("statics");
		assertEquals(expected.length, table.row_count());
		for (int row = 0; row < expected.length; row++)
			assertEquals("row " + row, expected[row], table.getDouble(row, column), 1e-9);
	}

	@Test
	public void importsStaticsIntoTheOpenProject() throws Exception
	{
		File project = project("open");
		RefractionSession session = RefractionSession.getInstance();
		assertTrue(open(project));

		// blanks, tabs or commas; an unknown receiver, an ID out of range, another kind and a bad line are skipped
		String statics = "S 1 12.5\ns,3,-4\nR\t2\t7.25\nR 4 9\nS 50 1\nX 2 3\nS two 1\n";
		assertTrue(session.execute(action(project, statics, "10, 1")));

		assertColumn(session.shotTable(), 12.5, NONE, -4);
		assertColumn(session.receiverTable(), 7.25, NONE);

		// saved where the session reads the project from
		session.unload();
		assertTrue(open(project));
		assertColumn(session.shotTable(), 12.5, NONE, -4);
		assertColumn(session.receiverTable(), 7.25, NONE);
	}

	@Test
	public void importsIntoAProjectThatIsNotOpenAndKeepsTheColumnsOtherValues() throws Exception
	{
		File project = project("closed");
		RefractionSession session = RefractionSession.getInstance();
		String path = project.getPath() + File.separator;

		// the project's own folder: tables read from and saved there
		assertTrue(session.execute(action(project, "S 2 1.5\nR 3 2.5\n", "")));
		// a second import into the same column changes only its stations
		assertTrue(session.execute(action(project, "S 3 -1\n", "")));
		assertColumn(Table_Memory.readTable(path, RefractionSession.SHOT_TABLE_NAME), NONE, 1.5, -1);
		assertColumn(Table_Memory.readTable(path, RefractionSession.RECEIVER_TABLE_NAME), NONE, 2.5);

		// no statics file: the run fails and leaves the tables alone
		ImportStaticsAction missing = action(project, "S 1 9\n", "");
		missing.parameters.string_put(ImportStaticsAction.KEY_FILE, new File(folder.getRoot(), "none.txt").getPath());
		assertFalse(session.execute(missing));
		assertTrue(missing.hasError);
		assertColumn(Table_Memory.readTable(path, RefractionSession.SHOT_TABLE_NAME), NONE, 1.5, -1);
	}
}
