package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks a travel-time curve on a trace display (x: trace position, y: time in ms, reduced by
 * velocity when velocityEnabled): each left click adds a point after the last one, a double click
 * commits the curve. Pointer moves are reported (moved) with whether the next point would be valid.
 */
public class TracePickHandler extends BaseEventHandler {

	/** the display times are reduced by x / velocity **/
	public boolean velocityEnabled = false;
	/** the reduction velocity (m/s) **/
	public double velocity = 1000;
	/** true when the last event moved the pointer **/
	public boolean moved = false;
	/** true when the last event committed the curve **/
	public boolean committed = false;
	/** picked points {x, displayed time} **/
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected double cursorX = 0, cursorY = 0;
	/** why the pointer position is not valid, after isValid(): VALID, NOT_AFTER_LAST (not right of the last point) or EARLIER_THAN_LAST (its time before the last one's) **/
	public int reason = VALID;
	public static final int VALID = 0, NOT_AFTER_LAST = 1, EARLIER_THAN_LAST = 2;
	/** the pointer's value and the last point's value that it fails against (x or true time) **/
	protected double failedValue = 0, limitValue = 0;

	/** the time of a displayed point without the reduction **/
	protected double trueTime(double x, double displayedTime) {
		if (velocityEnabled && velocity > 0) {
			return displayedTime + 1000.0 * Math.abs(x) / velocity;
		}
		return displayedTime;
	}

	/** whether the pointer position may follow the last point: further along x, not earlier in time **/
	public boolean isValid() {
		try {
			reason = VALID;
			if (points.isEmpty()) {
				return true;
			}
			double[] last = points.get(points.size() - 1);
			if (cursorX <= last[0]) {
				reason = NOT_AFTER_LAST;
				failedValue = cursorX;
				limitValue = last[0];
				return false;
			}
			if (trueTime(cursorX, cursorY) < trueTime(last[0], last[1])) {
				reason = EARLIER_THAN_LAST;
				failedValue = trueTime(cursorX, cursorY);
				limitValue = trueTime(last[0], last[1]);
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** after isValid() failed: the pointer's value and the last point's value it has to pass (x, or true time in ms; see reason), as numbers only **/
	public String getMessage() {
		if (reason == VALID) {
			return "";
		}
		return String.format("%.1f | %.1f", failedValue, limitValue);
	}

	/** the trace position (x) of the pointer **/
	public double getPosition() {
		return cursorX;
	}

	/** forgets the picked points **/
	public void clear() {
		try {
			points.clear();
			committed = false;
			dirty = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** puts the picked points, with true times, into model; preview adds the pointer as the last point **/
	public void fillModel(InteractiveModelData model, boolean preview) {
		try {
			model.clear();
			model.closed = false;
			for (double[] point : points) {
				model.addPoint(point[0], trueTime(point[0], point[1]));
			}
			if (preview && isValid()) {
				model.addPoint(cursorX, trueTime(cursorX, cursorY));
			}
			model.finish();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			moved = false;
			committed = false;
			if (event.type == EventType.MouseMoved) {
				cursorX = event.worldX;
				cursorY = event.worldY;
				moved = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			if (event.type != EventType.MousePressed || event.mouseEvent.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (event.mouseEvent.getClickCount() >= 2) {
				if (points.size() < 2) {
					return;
				}
				committed = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			cursorX = event.worldX;
			cursorY = event.worldY;
			if (!isValid()) {
				moved = true;
				broadcast(this, null);
				return;
			}
			points.add(new double[] { cursorX, cursorY });
			moved = true;
			dirty = true;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the picked points joined, and a line on to the pointer **/
	@Override
	public void paint(Legend legend) {
		paintPicks(legend, points, cursorX, cursorY, Color.red);
	}

	/** draws picks {x, y} in world units joined in a colour, and a line from the last on to the pointer **/
	static void paintPicks(Legend legend, java.util.List<double[]> picks, double cursorX, double cursorY, Color color) {
		try {
			int count = picks.size();
			if (count == 0) {
				return;
			}
			RenderMode mode = legend.renderMode;
			Graphics2D graphics = legend.graphics;
			graphics.setStroke(new BasicStroke(2));
			graphics.setColor(color);
			int lastX = 0, lastY = 0;
			for (int index = 0; index < count; index++) {
				int x = (int) mode.toPixelX(picks.get(index)[0]);
				int y = (int) mode.toPixelY(picks.get(index)[1]);
				graphics.fillRect(x - 2, y - 2, 5, 5);
				if (index > 0) {
					graphics.drawLine(lastX, lastY, x, y);
				}
				lastX = x;
				lastY = y;
			}
			graphics.setColor(Color.orange);
			graphics.drawLine(lastX, lastY, (int) mode.toPixelX(cursorX), (int) mode.toPixelY(cursorY));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
		try {
			moved = false;
			committed = false;
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
