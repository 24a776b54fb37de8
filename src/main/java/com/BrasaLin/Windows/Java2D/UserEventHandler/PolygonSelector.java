package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Draws a polygon on a plot: each left click adds a vertex, a double click (or a click on the
 * first vertex) closes it, a right click or Escape cancels it. The listeners are told when the
 * polygon is closed or cancelled, and at each vertex too when broadcasting is set.
 */
public class PolygonSelector extends BaseEventHandler {

	/** the pixels within which a click closes the polygon on its first vertex **/
	protected static final int CLOSE_DISTANCE = 5;

	/** false: the selector ignores the plot's events **/
	public boolean enabled = true;
	/** true while a polygon is being drawn **/
	public boolean editing = false;
	/** true when the last polygon was closed **/
	public boolean closed = false;
	/** true when the last polygon was given up **/
	public boolean cancelled = false;
	/** true: the listeners are told at each vertex added, not only at the end **/
	public boolean broadcasting = false;
	protected ArrayList<double[]> vertices = new ArrayList<double[]>();
	protected double cursorX = 0, cursorY = 0;

	public int getVertexCount() {
		return vertices.size();
	}

	/** world x of vertex index **/
	public double getVertexX(int index) {
		return vertices.get(index)[0];
	}

	/** world y of vertex index **/
	public double getVertexY(int index) {
		return vertices.get(index)[1];
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (!enabled) {
				return;
			}
			if (event.type == EventType.KeyPressed) {
				if (editing && event.keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
					cancel();
				}
				return;
			}
			if (event.type == EventType.MouseMoved) {
				if (editing) {
					cursorX = event.worldX;
					cursorY = event.worldY;
					dirty = true;
				}
				return;
			}
			if (event.type != EventType.MousePressed) {
				return;
			}
			MouseEvent mouseEvent = event.mouseEvent;
			if (mouseEvent.getButton() != MouseEvent.BUTTON1) {
				if (editing) {
					cancel();
				}
				return;
			}
			if (!editing) {
				vertices.clear();
				closed = false;
				cancelled = false;
				editing = true;
			}
			else if (mouseEvent.getClickCount() >= 2 || nearFirstVertex(event)) {
				editing = false;
				closed = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			vertices.add(new double[] { event.worldX, event.worldY });
			cursorX = event.worldX;
			cursorY = event.worldY;
			dirty = true;
			if (broadcasting) {
				broadcast(this, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean nearFirstVertex(UserEvent event) {
		if (vertices.size() < 3) {
			return false;
		}
		double[] first = vertices.get(0);
		double dx = event.transform.toPixelX(first[0]) - event.screenX;
		double dy = event.transform.toPixelY(first[1]) - event.screenY;
		return dx * dx + dy * dy <= CLOSE_DISTANCE * CLOSE_DISTANCE;
	}

	protected void cancel() {
		try {
			editing = false;
			closed = false;
			cancelled = true;
			vertices.clear();
			dirty = true;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the polygon, with a line to the pointer while it is drawn **/
	@Override
	public void paint(Legend legend) {
		try {
			int count = vertices.size();
			if (count == 0 || !(editing || closed)) {
				return;
			}
			RenderMode mode = legend.renderMode;
			int extra = editing ? 1 : 0;
			int[] xs = new int[count + extra];
			int[] ys = new int[count + extra];
			for (int index = 0; index < count; index++) {
				xs[index] = (int) mode.toPixelX(vertices.get(index)[0]);
				ys[index] = (int) mode.toPixelY(vertices.get(index)[1]);
			}
			if (editing) {
				xs[count] = (int) mode.toPixelX(cursorX);
				ys[count] = (int) mode.toPixelY(cursorY);
			}
			Graphics2D graphics = legend.graphics;
			graphics.setStroke(new BasicStroke(2));
			if (closed) {
				graphics.setColor(new Color(255, 0, 0, 40));
				graphics.fillPolygon(xs, ys, count);
				graphics.setColor(Color.red);
				graphics.drawPolygon(xs, ys, count);
				return;
			}
			graphics.setColor(Color.red);
			graphics.drawPolyline(xs, ys, count + extra);
			for (int index = 0; index < count; index++) {
				graphics.fillRect(xs[index] - 2, ys[index] - 2, 5, 5);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
		try {
			editing = false;
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
