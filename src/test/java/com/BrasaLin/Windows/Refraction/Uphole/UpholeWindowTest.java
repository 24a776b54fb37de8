package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeSite;
import com.BrasaLin.Windows.Shared.WizardRun;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The uphole window's load (UpholeWindow.loadFile, without its file chooser): the session's
 * uphole model reads the surveys from a text file and fits their layers, and the window lays
 * the grid of sites over them. Its new-table wizard reads the source table's columns as its name page
 * is left and, finished, makes the table in the project database.
 */
public class UpholeWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsSurveysFitsLayersAndBuildsTheGrid() throws Exception
	{
		// survey A at (0,0): 500 m/s down to 8 m over 1800 m/s; B at (100,0): 600 m/s to 6 m over 2000 m/s
		File file = folder.newFile("upholes.txt");
		try (PrintWriter out = new PrintWriter(file))
		{
			out.println("# name x y depth time");
			out.println("A 0 0 deep 5");
			for (int depth = 1; depth <= 20; depth++)
			{
				out.println("A 0 0 " + depth + " " + (depth <= 8 ? depth * 2.0 : 16 + (depth - 8) / 1.8));
				out.println("B,100;0 " + depth + " " + (depth <= 6 ? depth / 0.6 : 10 + (depth - 6) / 2.0));
			}
		}
		UpholeWindow window = new UpholeWindow();
		UpholeModel model = RefractionSession.getInstance().getUpholeModel();
		model.load(file.getPath());
		window.gridStepField.setText("10");
		window.refreshModel();

		assertEquals(2, model.surveys.size());
		UpholeSite a = model.surveys.get(0), b = model.surveys.get(1);
		assertEquals("A", a.name);
		assertEquals(20, a.readings.size());
		assertEquals(2, a.layerCount());
		assertEquals(500, a.velocities[0], 1e-6);
		assertEquals(1800, a.velocities[1], 1e-6);
		assertEquals(8, a.thicknesses[0], 1e-6);
		assertEquals(2, b.layerCount());
		assertEquals(600, b.velocities[0], 1e-6);
		assertEquals(2000, b.velocities[1], 1e-6);
		assertEquals(6, b.thicknesses[0], 1e-6);

		// the grid (the 10 m step typed in the window, one step around the surveys) takes each survey's layers at its place
		assertEquals(13 * 3, model.sites.size());
		assertEquals(500, model.gridValue(0, 0, UpholeModel.VELOCITY), 1e-3);
		assertEquals(8, model.gridValue(0, 0, UpholeModel.THICKNESS), 1e-3);
		assertEquals(16, model.gridValue(0, 0, UpholeModel.VALUE), 1e-3);
		assertEquals(10, model.gridValue(100, 0, UpholeModel.VALUE), 1e-3);
		double between = model.gridValue(50, 0, UpholeModel.VELOCITY);
		assertTrue(between > 500 && between < 600);
		assertTrue(Double.isNaN(model.gridValue(200, 0, UpholeModel.VALUE)));
	}

	@Test(timeout = 20000)
	public void finishedNewTableWizardMakesTheTableFromTheSourceTable() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		DatabaseConnection db = RefractionSession.getInstance().getDatabaseConnection();
		db.executeUpdate("CREATE TABLE UPHOLES (ID INT, DEPTH DOUBLE)");
		try (PreparedStatement insert = db.getConnection().prepareStatement("INSERT INTO UPHOLES VALUES (?, ?)"))
		{
			for (int id = 1; id <= 2; id++)
			{
				insert.setInt(1, id);
				insert.setDouble(2, 10 * id + 0.5);
				insert.executeUpdate();
			}
		}
		UpholeWindow window = new UpholeWindow();
		int before = ExceptionMonitor.instance().getRowCount();
		WizardRun.run(window.newTableButton, wizard -> {
			// the name page lists the database's tables under a hidden table type (none): it gets the source as that list would
			TableNamePanel names = WizardRun.all(wizard, TableNamePanel.class).get(0);
			names.tableCombo.setStringArray(new ArrayList<>(Arrays.asList("UPHOLES")));
			names.nameField.setText("COPIED");
			WizardRun.next(wizard);
			WizardRun.finish(wizard);
		});

		// leaving the name page reads the source's columns through the database, whose SQL text for them is
		// a hidden string: the read fails, so none is renamed and the copy has the source's columns and rows
		boolean read = false;
		for (int i = before; i < ExceptionMonitor.instance().getRowCount(); i++)
			for (StackTraceElement e : ExceptionMonitor.instance().getEntry(i).exception.getStackTrace())
				read |= e.getClassName().equals(TableNamePanel.class.getName()) && e.getMethodName().equals("saveSettings");
		assertTrue(read);
		Table_Abstract copy = db.queryTable("COPIED", "SELECT * FROM COPIED ORDER BY ID", 0);
		assertEquals(Arrays.asList("ID", "DEPTH"), copy.column_listOfNames());
		assertEquals(2, copy.row_count());
		assertEquals(20.5, copy.getDouble(1, 1), 1e-9);

		// a source table whose name is no plain identifier (here with a space) is copied as well
		db.executeUpdate("CREATE TABLE \"Uphole survey\" AS SELECT * FROM UPHOLES");
		WizardRun.run(window.newTableButton, wizard -> {
			TableNamePanel names = WizardRun.all(wizard, TableNamePanel.class).get(0);
			names.tableCombo.setStringArray(new ArrayList<>(Arrays.asList("Uphole survey")));
			names.nameField.setText("SURVEYED");
			WizardRun.next(wizard);
			WizardRun.finish(wizard);
		});
		assertEquals(2, db.queryTable("SURVEYED", "SELECT * FROM SURVEYED", 0).row_count());
	}
}
