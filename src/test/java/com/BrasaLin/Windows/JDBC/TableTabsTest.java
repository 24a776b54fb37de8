package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;

/**
 * The table browser over the project's database: records, schema and relations tabs; the schema
 * tab lists the database's tables and columns from its metadata and lists them again when the
 * session reports changed columns (as after an SQL statement), also on the session's new
 * database after the project is reloaded; the relations tab takes that new database too.
 */
public class TableTabsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	private static boolean lists(TableModel model, String value)
	{
		for (int row = 0; row < model.getRowCount(); row++)
			for (int column = 0; column < model.getColumnCount(); column++)
				if (value.equals(String.valueOf(model.getValueAt(row, column))))
					return true;
		return false;
	}

	@Test
	public void schemaTabListsTablesAndFollowsChanges() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		assertTrue(StationProject.open(folder.newFolder("project")));
		DatabaseConnection database = session.getDatabaseConnection();
		assertNotNull(database);
		database.executeUpdate("CREATE TABLE LINES (LINE_ID INT, LINE_NAME VARCHAR(20))");

		TableTabs[] made = new TableTabs[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new TableTabs(database, "LINES", DataSourceType.Geometry));
		TableTabs tabs = made[0];
		assertEquals(3, tabs.getTabCount());
		assertTrue(lists(tabs.schemaPanel.tablesView.getTable().getModel(), "LINES"));
		assertTrue(lists(tabs.schemaPanel.columnsView.getTable().getModel(), "LINE_NAME"));
		assertFalse(lists(tabs.schemaPanel.tablesView.getTable().getModel(), "SWATHS"));

		database.executeUpdate("CREATE TABLE SWATHS (SWATH_ID INT)");
		SwingUtilities.invokeAndWait(session::notifyTablesChanged);
		assertTrue(lists(tabs.schemaPanel.tablesView.getTable().getModel(), "SWATHS"));
		assertTrue(lists(tabs.schemaPanel.columnsView.getTable().getModel(), "SWATH_ID"));

		// the reload closes the database the tabs were built on: they take the session's new one
		SwingUtilities.invokeAndWait(session::reload);
		session.getDatabaseConnection().executeUpdate("CREATE TABLE SHOTLINES (SHOTLINE_ID INT)");
		SwingUtilities.invokeAndWait(session::notifyTablesChanged);
		assertTrue(lists(tabs.schemaPanel.tablesView.getTable().getModel(), "SHOTLINES"));
		assertTrue(lists(tabs.schemaPanel.columnsView.getTable().getModel(), "SHOTLINE_ID"));
		// the relations tab also takes the new database
		assertSame(session.getDatabaseConnection(), tabs.relationsPanel.database);

		// the records tab's read (its table list is under a hidden table type) keeps a BIGINT's value
		session.getDatabaseConnection().executeUpdate("CREATE TABLE COUNTS (SAMPLES BIGINT)");
		session.getDatabaseConnection().executeUpdate("INSERT INTO COUNTS VALUES (5000000000)");
		assertEquals(5000000000L, session.getDatabaseConnection().queryTable("COUNTS", "SELECT * FROM COUNTS", 0).getLong(0, 0));
	}
}
