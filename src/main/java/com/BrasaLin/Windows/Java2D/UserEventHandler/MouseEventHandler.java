package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;

/**
 * Picks a point of a plot: a click of its button keeps the position in pixels and in world
 * coordinates of the plot and tells the listeners.
 */
public class MouseEventHandler extends BaseEventHandler {

	/** the mouse button that picks (MouseEvent.BUTTON1...) **/
	public int button;
	/** the picked position in pixels of the plot **/
	public int screenX = 0, screenY = 0;
	/** the picked position in world coordinates of the plot **/
	public double worldX = 0, worldY = 0;
	/** true: the host passes the picked point on to the whole application, not only to its own listeners **/
	public boolean broadcasting = false;

	public MouseEventHandler(int button) {
		this.button = button;
	}

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (event.type != EventType.MouseClicked) {
				return;
			}
			if (event.mouseEvent.getButton() != button) {
				return;
			}
			screenX = event.screenX;
			screenY = event.screenY;
			worldX = event.worldX;
			worldY = event.worldY;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a point picker has no marks of its own: the host draws what was picked **/
	@Override
	public void paint(Legend legend) {
	}
}
