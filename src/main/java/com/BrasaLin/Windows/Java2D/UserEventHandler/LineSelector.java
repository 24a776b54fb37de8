package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Selects the rows of a point layer of one plot: a left click takes the row of the point under it
 * (row). When extended, the user drags a line from that point to a second one, whose row is kept
 * as column (-1 when the line ends on no other point). The listeners are told when a selection is made.
 */
public class LineSelector extends BaseEventHandler {

	/** the plot whose events the selector takes **/
	protected PlotPainter painter;
	/** the layer whose points are selected **/
	public PointLayer layer = null;
	/** true: a line is dragged from the first point to a second one **/
	public boolean extended = false;
	/** the row of the selected point, -1 for none **/
	public int row = -1;
	/** the row of the point at the end of the line, -1 for none **/
	public int column = -1;
	protected boolean dragging = false;
	protected int startX = 0, startY = 0, endX = 0, endY = 0;

	public LineSelector(PlotPainter painter) {
		this.painter = painter;
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (layer == null || event.mouseEvent == null || event.mouseEvent.getComponent() != painter) {
				return;
			}
			if (event.type == EventType.MousePressed) {
				if (event.mouseEvent.getButton() != MouseEvent.BUTTON1) {
					return;
				}
				row = layer.indexAt(event.screenX, event.screenY);
				column = -1;
				if (!extended) {
					broadcast(this, null);
					return;
				}
				dragging = row >= 0;
				startX = endX = event.screenX;
				startY = endY = event.screenY;
				return;
			}
			if (!dragging) {
				return;
			}
			endX = event.screenX;
			endY = event.screenY;
			dirty = true;
			if (event.type != EventType.MouseReleased) {
				return;
			}
			dragging = false;
			int end = layer.indexAt(endX, endY);
			column = end == row ? -1 : end;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the line being dragged **/
	@Override
	public void paint(Legend legend) {
		try {
			if (!dragging) {
				return;
			}
			Graphics2D graphics = legend.graphics;
			graphics.setColor(Color.red);
			graphics.setStroke(new BasicStroke(2));
			graphics.drawLine(startX, startY, endX, endY);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
		try {
			dragging = false;
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
