package com.SoldeBex.Shared;

import java.util.ArrayList;

/**
 * Hands an object's change notices on to the listeners that registered with it.
 */
public class GenericObjectListener {

	/** receives the notices of the objects it registered with **/
	public interface Listener {
		void handleGenericObjectListener(Object sender, Object object);
	}

	protected final ArrayList<Listener> listeners = new ArrayList<Listener>();

	public synchronized void addListener(Listener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** tells every listener, in the order they registered **/
	public void broadcast(Object sender, Object object) {
		ArrayList<Listener> copy;
		synchronized (this) {
			copy = new ArrayList<Listener>(listeners);
		}
		for (Listener listener : copy) {
			try {
				listener.handleGenericObjectListener(sender, object);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
}
