package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * Selects area points among the traces of an ensemble shown on a map: a left click takes the
 * position of the trace nearest to it in the source group (group_X, group_Y headers), marks it with
 * a square and tells the listeners (finished); a right click clears the area (cleared).
 */
public class RectSelector extends BaseEventHandler {

	/** half the side of the square drawn at the selected point, in pixels **/
	protected static final int MARK_SIZE = 6;

	/** true when the source ensemble has positions in the source group **/
	public boolean active = false;
	/** true when a point was selected and not cleared since **/
	public boolean finished = false;
	/** true when the last click cleared the area **/
	public boolean cleared = false;
	/** the world position of the selected trace **/
	public double areaX = 0, areaY = 0;
	protected Ensemble ensemble = null;
	protected int xEntry = -1, yEntry = -1;

	/** the ensemble whose traces are selected and the header group holding their positions; sets active **/
	public void setSource(Ensemble ensemble, String group) {
		try {
			this.ensemble = ensemble;
			xEntry = -1;
			yEntry = -1;
			if (ensemble != null) {
				EnsembleHeaderDictionary dictionary = ensemble.dictionary();
				xEntry = dictionary.getEntryIndex(group, group + "_X");
				yEntry = dictionary.getEntryIndex(group, group + "_Y");
			}
			active = ensemble != null && ensemble.traceCount() > 0 && xEntry >= 0 && yEntry >= 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			active = false;
		}
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (!active || event.type != EventType.MousePressed) {
				return;
			}
			if (event.mouseEvent.getButton() != MouseEvent.BUTTON1) {
				finished = false;
				cleared = true;
				dirty = true;
				broadcast(this, null);
				return;
			}
			int nearest = -1;
			double best = Double.MAX_VALUE;
			for (int index = 0; index < ensemble.traceCount(); index++) {
				EnsembleTrace trace = ensemble.trace(index);
				double dx = trace.header().getDouble(xEntry) - event.worldX;
				double dy = trace.header().getDouble(yEntry) - event.worldY;
				double distance = dx * dx + dy * dy;
				if (distance < best) {
					best = distance;
					nearest = index;
				}
			}
			if (nearest < 0) {
				return;
			}
			areaX = ensemble.trace(nearest).header().getDouble(xEntry);
			areaY = ensemble.trace(nearest).header().getDouble(yEntry);
			cleared = false;
			finished = true;
			dirty = true;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a square at the selected point **/
	@Override
	public void paint(Legend legend) {
		try {
			if (!active || !finished) {
				return;
			}
			int x = (int) legend.renderMode.toPixelX(areaX);
			int y = (int) legend.renderMode.toPixelY(areaY);
			Graphics2D graphics = legend.graphics;
			graphics.setColor(Color.red);
			graphics.setStroke(new BasicStroke(2));
			graphics.drawRect(x - MARK_SIZE, y - MARK_SIZE, 2 * MARK_SIZE, 2 * MARK_SIZE);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void reset() {
		try {
			finished = false;
			cleared = false;
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
