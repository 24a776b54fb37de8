package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Refraction.GLI.PickCurve;
import com.BrasaLin.Windows.Java2D.Legend;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Picks a refractor on a gather display (x: offset, y: time in ms, reduced by reductionVelocity
 * when reductionEnabled): each left click adds a pick, a double click asks to apply the picks.
 * While the pointer moves, the value is the apparent velocity from the last pick to the pointer.
 */
public class GatherPickHandler extends BaseEventHandler {

	/** the display times are reduced by offset / reductionVelocity **/
	public boolean reductionEnabled = false;
	/** the reduction velocity (m/s) **/
	public double reductionVelocity = 1000;
	/** true when the last event changed the picks or the pointer **/
	public boolean pickChanged = false;
	/** true when the last event asked to apply the picks **/
	public boolean applyRequested = false;
	/** picks {offset, displayed time} **/
	protected ArrayList<double[]> picks = new ArrayList<double[]>();
	protected double cursorX = 0, cursorY = 0;
	protected String message = "";

	/** the time of a displayed pick without the reduction **/
	protected double trueTime(double offset, double displayedTime) {
		if (reductionEnabled && reductionVelocity > 0) {
			return displayedTime + 1000.0 * Math.abs(offset) / reductionVelocity;
		}
		return displayedTime;
	}

	/** the apparent velocity (m/s) from the last pick to the pointer, 0 without picks **/
	public double getValue() {
		try {
			if (picks.isEmpty()) {
				return 0;
			}
			double[] last = picks.get(picks.size() - 1);
			double dt = trueTime(cursorX, cursorY) - trueTime(last[0], last[1]);
			if (dt == 0) {
				return 0;
			}
			return 1000.0 * Math.abs(cursorX - last[0]) / dt;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/** whether the pointer may be the next pick: further in offset and later in time than the last pick **/
	public boolean hasValidPick() {
		try {
			message = "";
			if (picks.isEmpty()) {
				return true;
			}
			double[] last = picks.get(picks.size() - 1);
			if (Math.abs(cursorX) <= Math.abs(last[0])) {
				message = Double.toString(Math.abs(last[0]));
				return false;
			}
			if (trueTime(cursorX, cursorY) <= trueTime(last[0], last[1])) {
				message = Double.toString(trueTime(last[0], last[1]));
				return false;
			}
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** after hasValidPick() refused the pointer: the offset or the time (ms) of the last pick, which the next one has to pass **/
	public String getMessage() {
		return message;
	}

	/** forgets the picks **/
	public void clear() {
		try {
			picks.clear();
			applyRequested = false;
			dirty = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** puts the picks, with true times, into curve; preview adds the pointer as the last pick **/
	public void copyPicks(PickCurve curve, boolean preview) {
		try {
			curve.clear();
			for (double[] pick : picks) {
				curve.addPoint(pick[0], trueTime(pick[0], pick[1]));
			}
			if (preview && !picks.isEmpty() && hasValidPick()) {
				curve.addPoint(cursorX, trueTime(cursorX, cursorY));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			pickChanged = false;
			applyRequested = false;
			if (event.type == EventType.MouseMoved) {
				cursorX = event.worldX;
				cursorY = event.worldY;
				pickChanged = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			if (event.type != EventType.MousePressed || event.mouseEvent.getButton() != MouseEvent.BUTTON1) {
				return;
			}
			if (event.mouseEvent.getClickCount() >= 2) {
				if (picks.size() < 2) {
					return;
				}
				applyRequested = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			cursorX = event.worldX;
			cursorY = event.worldY;
			pickChanged = true;
			if (hasValidPick()) {
				picks.add(new double[] { cursorX, cursorY });
				dirty = true;
			}
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the picks joined, and a line on to the pointer **/
	@Override
	public void paint(Legend legend) {
		TracePickHandler.paintPicks(legend, picks, cursorX, cursorY, Color.blue);
	}

	@Override
	public void reset() {
		try {
			pickChanged = false;
			applyRequested = false;
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
