package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A drop-down list of the ways a series is drawn, each shown as a sample: 0 a solid line,
 * 1 a dashed line, 2 a dotted line, 3 the points alone with no line.
 */
public class LineStyle extends JComboBox<Integer> {

	private static final long serialVersionUID = 1L;

	/** the dash patterns of the styles that draw a line **/
	protected static final float[][] DASHES = { null, { 8f, 5f }, { 2f, 4f } };

	public LineStyle() {
		super(new Integer[] { 0, 1, 2, 3 });
		try {
			setRenderer(new SampleRenderer());
			setSelectedIndex(0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the style chosen: 0 solid, 1 dashed, 2 dotted, 3 no line **/
	public int getStyle() {
		return Math.max(0, getSelectedIndex());
	}

	/** shows each style as a short stretch of line between two points **/
	protected static class SampleRenderer extends JComponent implements ListCellRenderer<Integer> {
		private static final long serialVersionUID = 1L;
		protected int style = 0;
		protected boolean selected = false;
		protected Color selectionColor = Color.lightGray;

		public SampleRenderer() {
			setPreferredSize(new Dimension(70, 16));
		}

		@Override
		public Component getListCellRendererComponent(JList<? extends Integer> list, Integer value, int index,
				boolean isSelected, boolean cellHasFocus) {
			style = value == null ? 0 : value;
			selected = isSelected;
			selectionColor = list.getSelectionBackground();
			return this;
		}

		@Override
		protected void paintComponent(Graphics graphics) {
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(selected ? selectionColor : Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());
				g.setColor(Color.black);
				int y = getHeight() / 2;
				if (style < DASHES.length) {
					g.setStroke(DASHES[style] == null ? new BasicStroke(1.5f)
							: new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, DASHES[style], 0f));
					g.drawLine(6, y, getWidth() - 6, y);
				}
				g.fillOval(3, y - 3, 6, 6);
				g.fillOval(getWidth() - 9, y - 3, 6, 6);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			} finally {
				g.dispose();
			}
		}
	}
}
