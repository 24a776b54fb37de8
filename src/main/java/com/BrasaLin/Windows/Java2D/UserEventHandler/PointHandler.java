package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;

/**
 * Follows the pointer over a plot: at each move it keeps the pointer's world position and tells
 * the listeners, so that they can show what lies under it.
 */
public class PointHandler extends BaseEventHandler {

	/** the pointer position in world coordinates of the plot **/
	public double worldX = 0, worldY = 0;

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (event.type != EventType.MouseMoved && event.type != EventType.MouseDragged) {
				return;
			}
			worldX = event.worldX;
			worldY = event.worldY;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the pointer itself shows the position: nothing to draw **/
	@Override
	public void paint(Legend legend) {
	}
}
