package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;

import com.BrasaLin.Windows.Java2D.Legend;

/**
 * Tells its listeners of a key pressed over a plot, with the key and the pointer position at
 * that moment in pixels and in world coordinates, so that a key can act on the item under the pointer.
 */
public class KeyEventHandler extends BaseEventHandler {

	/** the code of the last key pressed (KeyEvent.VK_...) **/
	public int keyCode = 0;
	/** the pointer position when the key was pressed, in pixels of the plot **/
	public int screenX = 0, screenY = 0;
	/** the pointer position when the key was pressed, in world coordinates **/
	public double worldX = 0, worldY = 0;

	@Override
	public void handleEvent(UserEvent event) {
		try {
			dirty = false;
			if (event.type != EventType.KeyPressed) {
				return;
			}
			keyCode = event.keyEvent.getKeyCode();
			screenX = event.screenX;
			screenY = event.screenY;
			worldX = event.worldX;
			worldY = event.worldY;
			broadcast(this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a key handler has no marks to draw **/
	@Override
	public void paint(Legend legend) {
	}
}
