package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

/**
 * Drags a line over a plot: a press starts it, a drag moves its end, the release ends it. Keeps
 * both ends in world coordinates (they also span a rectangle) and the angle of the line, and tells
 * the listeners while dragging and at the end. A drag of a few pixels only, or Escape, cancels it.
 */
public class MouseEventHandler2 extends BaseEventHandler {

	/** the pixels a drag has to cover to count **/
	protected static final int MIN_DRAG = 3;

	/** the first and the last point of the line, in world coordinates **/
	public double startX = 0, startY = 0, endX = 0, endY = 0;
	/** angle of the line from start to end in radians, counter-clockwise from the x axis of the world **/
	public double angle = 0;
	/** true while the button is held **/
	public boolean dragging = false;
	/** true when the last drag was too short or given up with Escape **/
	public boolean cancelled = false;
	/** the mouse button of the last drag **/
	public int buttonNumber = 0;
	protected int pressX = 0, pressY = 0;

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (event.type == EventType.MousePressed) {
				buttonNumber = event.mouseEvent.getButton();
				pressX = event.screenX;
				pressY = event.screenY;
				startX = endX = event.worldX;
				startY = endY = event.worldY;
				angle = 0;
				cancelled = false;
				dragging = true;
				dirty = true;
				return;
			}
			if (!dragging) {
				return;
			}
			if (event.type == EventType.KeyPressed && event.keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
				dragging = false;
				cancelled = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			if (event.type != EventType.MouseDragged && event.type != EventType.MouseReleased) {
				return;
			}
			endX = event.worldX;
			endY = event.worldY;
			angle = Math.atan2(endY - startY, endX - startX);
			dirty = true;
			if (event.type == EventType.MouseReleased) {
				dragging = false;
				cancelled = Math.abs(event.screenX - pressX) < MIN_DRAG && Math.abs(event.screenY - pressY) < MIN_DRAG;
			}
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** while dragging: the line and, lighter, the rectangle its ends span **/
	@Override
	public void paint(Legend legend) {
		try {
			if (!dragging) {
				return;
			}
			Graphics2D graphics = legend.graphics;
			RenderMode mode = legend.renderMode;
			int x1 = (int) mode.toPixelX(startX), y1 = (int) mode.toPixelY(startY);
			int x2 = (int) mode.toPixelX(endX), y2 = (int) mode.toPixelY(endY);
			graphics.setColor(Color.gray);
			graphics.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 4, 4 }, 0));
			graphics.drawRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
			graphics.setColor(Color.red);
			graphics.setStroke(new BasicStroke(2));
			graphics.drawLine(x1, y1, x2, y2);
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
