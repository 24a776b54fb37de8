/*
 * Builds a project with one refractor row and three picks, clicks the grid item off the event
 * thread, finds its prompt by polling, chooses the columns in its combo boxes and presses OK, then
 * checks the keys and grids left in the static fields of DelayTimeData. Those fields are state
 * shared across tests, so closeProject resets them after each one.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;

/**
 * The grid item of the delay-time options submenu: the trace-table columns chosen in its prompt are the ones the
 * grid builder reads, and the slowness grid of the layer lands in both grid fields.
 */
public class DelayOptionsMenuTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
		// The static grids and keys outlive the test; resetting them to null and 0 keeps a later
		// test from seeing this test's choices.
		DelayTimeData.gridOne = DelayTimeData.gridTwo = null;
		DelayTimeData.shotKey = DelayTimeData.timeKey = DelayTimeData.distanceKey = 0;
		DelayTimeData.flagKey = DelayTimeData.inlineKey = DelayTimeData.crosslineKey = 0;
	}

	/** the showing dialog holding combo boxes, waited for **/
	private static JDialog prompt() throws Exception
	{
		// Up to 100 tries 50 ms apart, about 5 s; null then makes the assertNotNull below fail.
		for (int i = 0; i < 100; i++)
		{
			// Only a showing dialog that holds at least one combo box counts, so other open
			// windows are skipped.
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !find((JDialog) window, JComboBox.class).isEmpty())
					return (JDialog) window;
			Thread.sleep(50);
		}
		return null;
	}

	/**
	 * Depth-first and in component order, so the combo boxes come back in the order the choices
	 * below are applied by index.
	 */
	private static <T> ArrayList<T> find(java.awt.Container root, Class<T> type)
	{
		ArrayList<T> found = new ArrayList<T>();
		for (java.awt.Component c : root.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof java.awt.Container)
				found.addAll(find((java.awt.Container) c, type));
		}
		return found;
	}

	@Test
	public void gridItemBuildsTheLayerGridFromTheChosenColumns() throws Exception
	{
		File project = folder.newFolder("project");
		DelayTimeCalculator table = new DelayTimeCalculator();
		table.addRow(0, 1000, 2000);
		// Saved into the project folder before it is opened, so the session reads this row.
		table.saveAs(new File(project, DelayTimeRecord.CALCULATOR_FILE).getPath());
		// columns: use flag, crossline, key, distance, time (ms), layer, inline; picks at bins 0/0 and 4/4
		Table_Memory traces = new Table_Memory();
		traces.setName("traces");
		String[] names = { "flag", "crossline", "", "distance", "time", "layer", "inline" };
		// Each row's values below follow this column order; time and distance are Float, the rest
		// Int.
		for (String name : names)
			traces.column_append(name, name.equals("time") || name.equals("distance") ? DataType.Float : DataType.Int);
		// The first two picks cover 100 m in 50 ms, 2000 m/s, a slowness of 1000/2000 = 0.5; the
		// flagged third, at 25 ms, would give 4000 m/s, so every cell being 0.5 shows it was left
		// out.
		double[][] rows = { { 0, 0, 1, 100, 50, 1, 0 }, { 0, 4, 2, 100, 50, 1, 4 }, // 2000 m/s: used
				{ 1, 4, 1, 100, 25, 1, 4 } }; // flagged: not used
		for (double[] values : rows)
		{
			int row = traces.row_increment();
			for (int c = 0; c < values.length; c++)
				traces.putDouble(row, c, values[c]);
		}
		DelayTimeTestProject.open(project, traces);

		DelayOptionsMenu menu = new DelayOptionsMenu(new JMenu());
		// invokeLater rather than invokeAndWait: the click opens a prompt that blocks until
		// answered, so waiting on it would hang the test.
		SwingUtilities.invokeLater(menu.gridItem::doClick);
		JDialog dialog = prompt();
		assertNotNull(dialog);
		// Indexes into names: 5 layer, 4 time, 3 distance, 0 flag, 6 inline, 1 crossline.
		int[] choices = { 5, 4, 3, 0, 6, 1 }; // layer, time, distance, use flag, inline, crossline
		SwingUtilities.invokeAndWait(() -> {
			ArrayList<JComboBox> columns = find(dialog, JComboBox.class);
			for (int k = 0; k < choices.length; k++)
				columns.get(k).setSelectedIndex(choices[k]);
			// The OK button is found by the look-and-feel's own OK text.
			for (JButton button : find(dialog, JButton.class))
				if (button.getText().equals(UIManager.getString("OptionPane.okButtonText")))
					button.doClick();
		});
		// Flushes the event queue so the work OK queued has run before the asserts.
		SwingUtilities.invokeAndWait(() -> { });

		// shotKey holds the first combo's choice (5) and crosslineKey the last (1).
		assertEquals(5, DelayTimeData.shotKey);
		assertEquals(1, DelayTimeData.crosslineKey);
		float[][] values = DelayTimeData.gridOne.getValues();
		assertTrue(values.length > 4 && values[0].length > 4);
		for (float[] row : values)
			for (float value : row)
				assertEquals(1000.0f / 2000.0f, value, 1e-5f);
		assertTrue(DelayTimeData.gridTwo.modified);
	}
}
