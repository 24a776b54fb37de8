package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.Export.MuteExportTest;
import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Shared.DialogAnswers;

/**
 * The Picking menu's reload item and its header items that match traces to shots (a
 * reversed match is saved with the project), clicked on a menu built on a menu bar; its mute
 * export asks whether to keep to the area only when an area is drawn; its import sequence item
 * opens its dialog with OK enabled.
 */
public class PickingMenuTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().getArea().clear();
		RefractionSession.getInstance().unload();
	}

	@Test
	public void muteItemAsksForTheAreaOnlyWhenOneIsDrawn() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 5, 0 }, new double[] { 5 },
			new String[] { "" }, new float[][] { { 5, 0 } }));
		JFrame mainWindow = SharedApplicationData.singleton().appFrame();
		SharedApplicationData.singleton().setAppFrame(null);
		try
		{
			PickingMenu menu = new PickingMenu(new JMenuBar());
			File all = folder.newFile("all.txt");
			DialogAnswers answers = new DialogAnswers(null, all);
			answers.run(menu.muteItem::doClick);
			assertEquals(Arrays.asList("file"), answers.asked);
			assertEquals(4, Files.readAllLines(all.toPath()).size());

			// with an area drawn around station 5, the user is asked and "yes" keeps station 5 alone
			RefractionSession.getInstance().getArea().xs = new double[] { 4, 6, 6, 4 };
			RefractionSession.getInstance().getArea().ys = new double[] { 4, 4, 6, 6 };
			File inside = folder.newFile("inside.txt");
			answers = new DialogAnswers(null, inside);
			answers.run(menu.muteItem::doClick);
			assertEquals(Arrays.asList("file", "question"), answers.asked);
			assertEquals(Arrays.asList(MuteExportTest.station(5), MuteExportTest.station(5), "5 5 5.0"),
				Files.readAllLines(inside.toPath()));
		}
		finally
		{
			SharedApplicationData.singleton().setAppFrame(mainWindow);
		}
	}

	@Test(timeout = 20000)
	public void importSequenceItemOpensItsDialogWithOkEnabled() throws Exception
	{
		PickingMenu menu = new PickingMenu(new JMenuBar());
		SwingUtilities.invokeLater(menu.importSequenceItem::doClick);
		while (menu.importDialog == null || !menu.importDialog.isShowing())
			Thread.sleep(50);
		boolean enabled = menu.importDialog.okButton.isEnabled();
		SwingUtilities.invokeAndWait(menu.importDialog::dispose);
		assertTrue(enabled);
	}

	@Test
	public void reloadItemReadsProjectFolderAgain() throws Exception
	{
		File project = folder.newFolder("project");
		assertTrue(PickingProject.open(project, new double[] { 0, 1 }, new double[] { 0, 1 }, new String[] { "" },
			new float[][] { { 1, 2 } }));
		RefractionSession session = RefractionSession.getInstance();
		String path = session.projectPath();
		session.setPickRange(100, 900, 50);

		// a job added shot 7 to the shot table on disk
		Table_Memory shots = Table_Memory.readTable(path, RefractionSession.SHOT_TABLE_NAME);
		int row = shots.row_increment();
		shots.putInt(row, 0, 7);
		shots.saveBinary(Table_Abstract.savedFileName(path, RefractionSession.SHOT_TABLE_NAME));
		new PickingMenu(new JMenuBar()).reloadItem.doClick();

		assertEquals(path, session.projectPath());
		assertEquals(3, session.shotTable().row_count());
		assertTrue(session.shotIndexMap().containsKey(7));
		assertEquals(2, session.getData().traceTable().row_count());
		// the project's settings are kept across the reload
		assertEquals(900, session.getParameters().double_get(RefractionSession.KEY_PICK_RANGE_END), 0);
	}

	@Test
	public void ffidItemsMatchTracesToShotsBothWays() throws Exception
	{
		// trace FFIDs 102, 101, 555 (no shot), 102
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0, 0, 0 }, new double[] { 0 },
			new String[] { "", "FFID" }, new float[][] { { 1, 1, 1, 1 }, { 102, 101, 555, 102 } }));
		RefractionSession session = RefractionSession.getInstance();
		Table_Abstract shots = session.shotTable();
		int ffid = shots.column_append("FFID", DataType.Int);
		int x = shots.column_append(Tools_Ensemble.SOURCE_X, DataType.Double);
		int y = shots.column_append(Tools_Ensemble.SOURCE_Y, DataType.Double);
		for (int s = 0; s < 3; s++)
		{
			shots.putInt(s, ffid, 101 + s);
			shots.putDouble(s, x, 10 * (s + 1));
			shots.putDouble(s, y, -5 * (s + 1));
		}
		PickingMenu menu = new PickingMenu(new JMenuBar());

		// forward: each trace gets its shot's ID and coordinates; the unmatched one gets no shot
		menu.ffidItem.doClick();
		ITraceTable traces = session.getData().traceTable();
		int source = traces.column_indexOfColumn(Tools_Ensemble.SOURCE);
		int traceX = traces.column_indexOfColumn(Tools_Ensemble.SOURCE_X);
		int traceY = traces.column_indexOfColumn(Tools_Ensemble.SOURCE_Y);
		int[] expectedShot = { 2, 1, (int) RefractionSession.NO_VALUE, 2 };
		for (int row = 0; row < 4; row++)
			assertEquals(expectedShot[row], traces.getInt((long) row, source));
		assertEquals(20f, traces.getFloat(0L, traceX), 0f);
		assertEquals(-5f, traces.getFloat(1L, traceY), 0f);

		// reverse: each shot counts its traces and takes their coordinates
		traces.putFloat(3L, traceX, 25f);
		menu.ffidReversedItem.doClick();
		int count = shots.column_indexOfColumn(Tools_Ensemble.TRACE);
		int[] expectedCount = { 1, 2, 0 };
		for (int s = 0; s < 3; s++)
			assertEquals(expectedCount[s], shots.getInt(s, count));
		assertEquals(25.0, shots.getDouble(1, x), 0);
		assertEquals(30.0, shots.getDouble(2, x), 0);

		// the reversed match is saved with the project: the reload item keeps it
		menu.reloadItem.doClick();
		shots = session.shotTable();
		count = shots.column_indexOfColumn(Tools_Ensemble.TRACE);
		for (int s = 0; s < 3; s++)
			assertEquals(expectedCount[s], shots.getInt(s, count));
		assertEquals(25.0, shots.getDouble(1, shots.column_indexOfColumn(Tools_Ensemble.SOURCE_X)), 0);
	}
}
