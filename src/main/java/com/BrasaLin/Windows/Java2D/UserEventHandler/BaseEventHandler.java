package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import com.BrasaLin.Windows.Java2D.Legend;

/**
 * A tool that a PlotPainter hands its mouse and key events to. The handler keeps what the user
 * did, draws it above the plot, tells its listeners when a result is ready, and sets dirty when
 * the plot has to be drawn again.
 */
public abstract class BaseEventHandler {

	public enum EventType {
		MousePressed,
		MouseReleased,
		MouseClicked,
		MouseMoved,
		MouseDragged,
		KeyPressed,
		KeyReleased
	}

	/** true when the last event changed what the handler draws **/
	protected boolean dirty = false;
	protected GenericObjectListener listener = new GenericObjectListener();

	/** takes one event of the plot the handler is added to **/
	public abstract void handleEvent(UserEvent event);

	/** draws the handler's marks above the plot, in screen or world coordinates of legend **/
	public abstract void paint(Legend legend);

	/** forgets an action under way **/
	public void reset() {
		try {
			dirty = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public GenericObjectListener getListener() {
		return listener;
	}

	public void addListener(GenericObjectListener.Listener newListener) {
		try {
			listener.addListener(newListener);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** tells the listeners that the handler has a result **/
	protected void broadcast(Object sender, Object value) {
		try {
			listener.broadcast(sender, value);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
