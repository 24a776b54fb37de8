package com.SoldeBex.Shared;

import java.awt.Point;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Program-wide notice board: a window or worker that changes shared project
 * data broadcasts a message, and every registered listener hears it. The first
 * object of a message is its sender, the second the data that goes with it.
 * Listeners are held weakly, so a closed window drops out by itself.
 */
public class Messenger {

	/** what happened **/
	public enum Message {
		/** columns were added to or dropped from a project table **/
		ColumnsModified,
		/** the project's polygons changed; data: the polygon or polygon set when known **/
		ProjectPolygonModified,
		/** picks in the trace table changed **/
		PicksChanged,
		/** another version of the project was loaded **/
		ProjectVersionChanged,
		/** a pick column was added to the trace table **/
		PickColumnAdded,
		/** the trace table was read again **/
		TraceTableReloaded,
		/** the branch option used for tangents changed **/
		UpdateBranchOptionChanged,
		/** the moveout trend was edited **/
		MoveoutTrendModified,
		/** the profile semblance was computed again **/
		ProfileSemblanceRecomputed,
		/** the traces were sorted into bins again **/
		Rebinned,
		/** shot coordinates or elevations changed **/
		ShotGeometryChanged,
		/** receiver coordinates or elevations changed **/
		ReceiverGeometryChanged,
		/** a shot was killed **/
		ShotKilled,
		/** a receiver was killed **/
		ReceiverKilled,
		/** the eikonal solver has a new model; data: the model **/
		EikonalModelChanged,
		/** the VNS tomography solver has a new model; data: the model **/
		TomoVNSModelChanged,
		/** a shot was selected; data: its index (Integer) **/
		ShotSelected,
		/** a receiver was selected; data: its index (Integer) **/
		ReceiverSelected,
		/** a 2D bin was selected; data: its index (Integer) **/
		Bin2DSelected,
		/** a 3D grid cell was selected; data: its inline and crossline cell (Point x, y) **/
		Bin3DSelected,
		/** every open gather has to be read again **/
		ReloadAllGathers
	}

	/** hears the messages of the messenger it registered with **/
	public interface Listener {
		void handleMessenger(Message message, Object sender, Object data);
	}

	protected static Messenger messenger = null;

	protected final ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public static synchronized Messenger singleton() {
		if (messenger == null) {
			messenger = new Messenger();
		}
		return messenger;
	}

	public synchronized void addListener(Listener listener) {
		try {
			if (listener == null) {
				return;
			}
			for (WeakReference<Listener> reference : listeners) {
				if (reference.get() == listener) {
					return;
				}
			}
			listeners.add(new WeakReference<Listener>(listener));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public synchronized void removeListener(Listener listener) {
		try {
			listeners.removeIf(reference -> reference.get() == listener);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** tells every listener, in the order they registered **/
	public static void broadcast(Message message, Object sender, Object data) {
		try {
			for (Listener listener : singleton().currentListeners()) {
				try {
					listener.handleMessenger(message, sender, data);
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void broadcastShotSelected(Object sender, int shotIndex) {
		broadcast(Message.ShotSelected, sender, Integer.valueOf(shotIndex));
	}

	public static void broadcastReceiverSelected(Object sender, int receiverIndex) {
		broadcast(Message.ReceiverSelected, sender, Integer.valueOf(receiverIndex));
	}

	public static void broadcastBin2DSelected(Object sender, int binIndex) {
		broadcast(Message.Bin2DSelected, sender, Integer.valueOf(binIndex));
	}

	public static void broadcastBin3DSelected(Object sender, int gridX, int gridY) {
		broadcast(Message.Bin3DSelected, sender, new Point(gridX, gridY));
	}

	public static void broadcastReloadAllGathers(Object sender) {
		broadcast(Message.ReloadAllGathers, sender, null);
	}

	/** the listeners still alive; drops the ones that were collected **/
	protected synchronized ArrayList<Listener> currentListeners() {
		ArrayList<Listener> alive = new ArrayList<Listener>();
		for (int i = listeners.size() - 1; i >= 0; --i) {
			Listener listener = listeners.get(i).get();
			if (listener == null) {
				listeners.remove(i);
			} else {
				alive.add(0, listener);
			}
		}
		return alive;
	}
}
