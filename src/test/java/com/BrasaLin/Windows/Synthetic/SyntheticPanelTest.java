package com.BrasaLin.Windows.Synthetic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

/**
 * The synthetic model panel builds a velocity grid, slows an outlined area by a vertical time,
 * and its model reads back what it saved.
 * <p>
 * The panel's parameter keys are hidden strings, all empty, so each parameter group reads all
 * its values from one field: on a new panel the grid button makes a 10 x 5 grid of 1 m cells
 * (x 5 to 15, depth 0 to 5) at 1000 m/s, each cell 1 ms of vertical time.
 */
public class SyntheticPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static JTextField field(Container container)
	{
		for (Component child : container.getComponents())
		{
			JTextField found = child instanceof JTextField ? (JTextField) child
				: child instanceof Container ? field((Container) child) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	private static void press(SyntheticPanel panel, Object button)
	{
		panel.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
	}

	@Test
	public void buildsGridScalesAreaAndSavesModel() throws Exception
	{
		SyntheticPanel panel = new SyntheticPanel();
		press(panel, panel.gridButton);
		SyntheticSource model = panel.dataModel;
		assertEquals(10, model.columns);
		assertEquals(5, model.rows);
		assertEquals(1000.0f, model.values[3][4], 0.0f);

		// the outline drawn over the top 3 m; 3 ms more vertical time through it halves its velocity
		panel.userSeries = new AreaShape();
		panel.userSeries.xs = new double[] { 0, 20, 20, 0 };
		panel.userSeries.ys = new double[] { 0, 0, 3, 3 };
		field((Container) panel.timeParams.editor()).setText("3");
		press(panel, panel.scaleButton);
		for (int c = 0; c < model.columns; c++)
			assertArrayEquals(new float[] { 500, 500, 500, 1000, 1000 }, model.values[c], 0.01f);

		// (the open and save buttons ask for the file in a modal chooser: the model is called as they do)
		String file = new File(folder.getRoot(), "model.txt").getPath();
		model.save(file);
		SyntheticSource loaded = new SyntheticSource();
		loaded.load(file);
		assertEquals(5.0, loaded.xStart, 0.0);
		for (int c = 0; c < model.columns; c++)
			assertArrayEquals(model.values[c], loaded.values[c], 0.0f);
		// a file that can't be read leaves the model as it was
		loaded.load(new File(folder.getRoot(), "missing.txt").getPath());
		assertEquals(10, loaded.columns);
	}
}
