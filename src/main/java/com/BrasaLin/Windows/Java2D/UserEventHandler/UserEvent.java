package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A mouse or key event of a plot as its handlers get it: the kind of event, the mapping of the
 * plot at that moment, the pointer position in pixels and in world coordinates, and the AWT event.
 * Key events carry the last pointer position seen over the plot.
 */
public class UserEvent {

	public BaseEventHandler.EventType type;
	public RenderMode transform;
	public int screenX, screenY;
	public double worldX, worldY;
	/** the mouse event, null for key events **/
	public MouseEvent mouseEvent;
	/** the key event, null for mouse events **/
	public KeyEvent keyEvent;

	public UserEvent(BaseEventHandler.EventType type, RenderMode transform, int screenX, int screenY, MouseEvent mouseEvent, KeyEvent keyEvent) {
		this.type = type;
		this.transform = transform;
		this.screenX = screenX;
		this.screenY = screenY;
		this.worldX = transform.toWorldX(screenX);
		this.worldY = transform.toWorldY(screenY);
		this.mouseEvent = mouseEvent;
		this.keyEvent = keyEvent;
	}
}
