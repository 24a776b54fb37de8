package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Preview of the lines of an {@link AsciiFileLayout}, in a fixed-width font, with the columns of the
 * layout shaded and the selected column marked. Lines are filtered by a text; the view scrolls by
 * whole lines. Marking characters with the mouse tells the listener the marked range.
 */
@SuppressWarnings("serial")
public class NavigatorPanel extends JPanel {

	/**
	 * Told of the ranges marked in the preview, of the number of lines that fit and of every redraw.
	 */
	public interface NavigatorListener {
		/**
		 * @param first first marked character (delimited lines: value), from 1
		 * @param last last marked character (delimited lines: value), from 1
		 */
		void onChanged(NavigatorPanel ctrl, int first, int last);

		/**
		 * @param rows number of lines that fit in the preview
		 */
		void onVisibleRowsChanged(NavigatorPanel ctrl, int rows);

		void onNavigatorUpdated(NavigatorPanel ctrl);
	}

	protected NavigatorListener listener;
	protected AsciiFileLayout model;
	/** lines of the model that hold the filter text */
	protected ArrayList<String> items = new ArrayList<String>();
	protected String filter = "";
	/** first line shown */
	protected int offset = 0;
	/** number of lines that fit in the preview */
	protected int visibleRows = 1;
	protected Font font = new Font(Font.MONOSPACED, Font.PLAIN, 12);
	protected Color columnColor = new Color(255, 255, 200);
	protected Color selectedColor = new Color(200, 255, 200);
	protected Color markColor = new Color(200, 200, 255);
	/** character range being marked, -1 when none */
	protected int markStart = -1;
	protected int markEnd = -1;

	public NavigatorPanel(NavigatorListener listener, AsciiFileLayout model) {
		try {
			this.listener = listener;
			this.model = model;
			setBackground(Color.white);
			setPreferredSize(new Dimension(300, 200));
			addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					updateVisibleRows();
				}
			});
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					markStart = charAt(e.getX());
					markEnd = markStart;
					repaint();
				}

				@Override
				public void mouseDragged(MouseEvent e) {
					markEnd = charAt(e.getX());
					repaint();
				}

				@Override
				public void mouseReleased(MouseEvent e) {
					markEnd = charAt(e.getX());
					marked(e.getY());
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					setOffset(offset + 3 * e.getWheelRotation());
				}
			};
			addMouseListener(mouse);
			addMouseMotionListener(mouse);
			addMouseWheelListener(mouse);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return the lines that hold the filter text.
	 */
	public ArrayList<String> getItems() {
		return items;
	}

	/**
	 * @return the files of the model whose name holds the filter text.
	 */
	public ArrayList<String> getFileNames() {
		ArrayList<String> names = new ArrayList<String>();
		try {
			for (String file : model.getFiles()) {
				if (filter.isEmpty() || new File(file).getName().contains(filter)) names.add(file);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return names;
	}

	/**
	 * Shows only the lines (and files) that hold a text; empty shows all.
	 */
	public void setFilter(String rhs) {
		filter = (rhs == null) ? "" : rhs;
		refresh();
	}

	/**
	 * @return the first line shown.
	 */
	public int getOffset() {
		return offset;
	}

	/**
	 * Scrolls so that a line is the first shown.
	 */
	public void setOffset(int rhs) {
		try {
			offset = Math.max(Math.min(rhs, items.size() - visibleRows), 0);
			repaint();
			listener.onNavigatorUpdated(this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Takes the lines of the model again and redraws.
	 */
	public void refresh() {
		try {
			items = new ArrayList<String>();
			for (String line : model.getLines()) {
				if (filter.isEmpty() || line.contains(filter)) items.add(line);
			}
			setOffset(offset);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateVisibleRows() {
		try {
			int rows = Math.max(getHeight() / getFontMetrics(font).getHeight(), 1);
			if (rows == visibleRows) return;
			visibleRows = rows;
			listener.onVisibleRowsChanged(this, rows);
			setOffset(offset);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return the character under an x position, from 0.
	 */
	protected int charAt(int x) {
		return Math.max((x - 2) / Math.max(getFontMetrics(font).charWidth('0'), 1), 0);
	}

	/**
	 * Tells the listener the marked range; in delimited lines the characters are turned into value numbers
	 * of the line under the mouse.
	 */
	protected void marked(int y) {
		try {
			int first = Math.min(markStart, markEnd);
			int last = Math.max(markStart, markEnd);
			if (first < 0) return;
			if (model.isDelimited()) {
				int line = offset + y / getFontMetrics(font).getHeight();
				if (line < 0 || line >= items.size()) return;
				first = valueAt(items.get(line), first);
				last = valueAt(items.get(line), last);
				if (first < 0 || last < 0) return;
			}
			listener.onChanged(this, first + 1, last + 1);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return the number, from 0, of the delimited value at or before a character, -1 before the first.
	 */
	protected int valueAt(String line, int position) {
		int value = -1;
		boolean inValue = false;
		for (int i = 0; i < Math.min(position + 1, line.length()); i++) {
			char c = line.charAt(i);
			boolean separator = Character.isWhitespace(c) || c == ',' || c == ';';
			if (!separator && !inValue) value++;
			inValue = !separator;
		}
		return value;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		try {
			g.setFont(font);
			FontMetrics fm = g.getFontMetrics();
			int cw = Math.max(fm.charWidth('0'), 1);
			int lh = fm.getHeight();
			if (!model.isDelimited()) {
				for (int i = 0; i < model.getColumns().size(); i++) {
					AsciiFileLayout.AsciiColumn column = model.getColumns().get(i);
					g.setColor(i == model.selectedRow ? selectedColor : columnColor);
					g.fillRect(2 + (column.firstChar - 1) * cw, 0, (column.lastChar - column.firstChar + 1) * cw, getHeight());
				}
			}
			if (markStart >= 0) {
				g.setColor(markColor);
				int first = Math.min(markStart, markEnd);
				g.fillRect(2 + first * cw, 0, (Math.abs(markEnd - markStart) + 1) * cw, getHeight());
			}
			g.setColor(Color.black);
			for (int row = 0; row < visibleRows && offset + row < items.size(); row++) {
				g.drawString(items.get(offset + row), 2, row * lh + fm.getAscent());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
