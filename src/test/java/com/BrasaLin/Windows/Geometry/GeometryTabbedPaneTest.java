package com.BrasaLin.Windows.Geometry;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.BrasaLin.Windows.ASCII.AsciiFileLayout;

/**
 * An ASCII geometry definition opened from the refraction window's geometry tab: the load
 * button of a dataset tab parses the lines of its file into a table, one row per line, by the
 * character ranges of its layout; the definition list still reloads afterwards.
 */
public class GeometryTabbedPaneTest
{
	@Test
	public void loadButtonParsesEveryLine() throws Exception
	{
		GeometryTabbedPane[] pane = new GeometryTabbedPane[1];
		SwingUtilities.invokeAndWait(() -> pane[0] = new GeometryTabbedPane("line1"));
		AsciiFileLayout layout = pane[0].firstView.getModel();
		layout.addRow();
		layout.getColumns().get(0).firstChar = 1;
		layout.getColumns().get(0).lastChar = 6;
		layout.getLines().add("  12.5 a");
		layout.getLines().add("  13.0 b");
		layout.getLines().add("  14.5 c");
		SwingUtilities.invokeAndWait(() -> pane[0].actionPerformed(new ActionEvent(pane[0].firstHolder.button, ActionEvent.ACTION_PERFORMED, "")));

		assertEquals(3, pane[0].firstHolder.model.row_count());
		assertEquals(13.0, pane[0].firstHolder.model.getDouble(1, 0), 0.0);
		assertEquals(3, pane[0].firstHolder.table.getTable().getRowCount());
		// the list of definitions beside the tabs is read again, not skipped
		assertEquals(11, GeometryTabbedPane.computeStartLevel());
	}
}
