package com.BrasaLin.Windows.Stack;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The line stacks of the project (the folders of its StackManager) in a list; listeners hear
 * each new selection (source: this panel, value: the selected name).
 * <br>
 * It also keeps the file names that the stack tools keep from an earlier run. Until a run stores
 * some, there are none (null), which lets ToolsMenu.exportShots write every shot and
 * RefractionModelDialog run without the cancel path.
 */
public class RecentFiles extends JPanel implements ListSelectionListener {

	private static final long serialVersionUID = 1L;

	protected static String[] fileNames = null;

	public static String[] getFileNames() {
		return fileNames;
	}

	protected GenericObjectListener listener = new GenericObjectListener();
	protected DefaultListModel<String> names = new DefaultListModel<String>();
	protected JList<String> list = new JList<String>(names);
	/** the lines opened so far, by stack name **/
	protected HashMap<String, SeismicLine> lines = new HashMap<String, SeismicLine>();

	/**
	 * @param multipleSelection whether several stacks may be selected at once
	 * @param owner hears each new selection; may be null
	 * @param selectedIndex the stack selected at first (none when out of the list)
	 */
	public RecentFiles(boolean multipleSelection, GenericObjectListener.Listener owner, int selectedIndex) {
		super(new BorderLayout());
		try {
			listener.addListener(owner);
			list.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
			StackManager manager = RefractionSession.getInstance().getStackManager();
			ArrayList<String> found = manager == null ? null : Tools_FileSystem.subdirectories(manager.getStacksDirectory(), false);
			if (found != null) {
				for (String name : found) {
					names.addElement(name);
				}
			}
			if (selectedIndex >= 0 && selectedIndex < names.size()) {
				list.setSelectedIndex(selectedIndex);
			}
			list.addListSelectionListener(this);
			add(new JScrollPane(list), BorderLayout.CENTER);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the selected line stack, opened from the project's stacks folder (null when none is selected) **/
	public SeismicLine getSelectedLine() throws Exception {
		String name = list.getSelectedValue();
		if (name == null) {
			return null;
		}
		SeismicLine line = lines.get(name);
		if (line == null) {
			line = new SeismicLine(RefractionSession.getInstance().getStackManager().getStacksDirectory() + name);
			lines.put(name, line);
		}
		return line;
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (!e.getValueIsAdjusting()) {
				listener.broadcast(this, list.getSelectedValue());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
