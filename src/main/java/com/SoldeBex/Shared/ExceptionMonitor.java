package com.SoldeBex.Shared;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Collects the exceptions caught anywhere in the program, as a table of entries
 * (time and message), and tells its listeners when one is added.
 */
public class ExceptionMonitor extends AbstractTableModel {

	/** what the monitor tells its listeners **/
	public enum Message {
		ExceptionAdded
	}

	protected static ExceptionMonitor monitor = null;
	protected static int[] controlFlags = null;

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	protected String path = "";

	public static synchronized ExceptionMonitor instance() {
		if (monitor == null) {
			monitor = new ExceptionMonitor();
		}
		return monitor;
	}

	/** records the exception, prints its trace and tells the listeners **/
	public static void add(Exception exception) {
		try {
			if (exception == null) {
				return;
			}
			exception.printStackTrace();
			ExceptionMonitor mon = instance();
			synchronized (mon) {
				mon.entries.add(new ExceptionMonitorEntry(exception));
			}
			if (mon.path.length() > 0) {
				mon.saveCurrentState();
			}
			mon.listenerController.broadcast(mon, Message.ExceptionAdded);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static int[] getControlFlags() {
		return controlFlags;
	}

	public static void setControlFlags(int[] flags) {
		controlFlags = flags;
	}

	public GenericObjectListener getListenerController() {
		return listenerController;
	}

	public synchronized ExceptionMonitorEntry getEntry(int index) {
		if (index < 0 || index >= entries.size()) {
			return null;
		}
		return entries.get(index);
	}

	/** file that saveCurrentState writes the entries to **/
	public void setPath(String path) {
		this.path = (path == null) ? "" : path;
	}

	/**
	 * writes every entry with its stack trace to the log file set by setPath.
	 *
	 * @return the path written, or the error met
	 */
	public synchronized String saveCurrentState() {
		if (path.length() == 0) {
			return "";
		}
		try (PrintWriter writer = new PrintWriter(new FileWriter(path))) {
			for (ExceptionMonitorEntry entry : entries) {
				writer.println(entry.timestamp);
				entry.exception.printStackTrace(writer);
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return e.toString();
		}
	}

	@Override
	public synchronized int getRowCount() {
		return entries.size();
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

	@Override
	public synchronized Object getValueAt(int row, int column) {
		ExceptionMonitorEntry entry = getEntry(row);
		if (entry == null) {
			return "";
		}
		return (column == 0) ? entry.timestamp : entry.exception.toString();
	}
}
