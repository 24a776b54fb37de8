package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of file paths that the user fills with the file chooser. Buttons add
 * files, remove the selected ones or clear the list; the field under the list
 * shows the selected path and, when {@link #pathEditable} is set, changes it.
 * Each change of the list is broadcast with the widget as sender and the list
 * of paths as object.
 */
public class FileListWidget
	extends LinearLayoutWidget
	implements ActionListener, ListSelectionListener
{
	/** true: the add button picks several files at once **/
	public boolean					multiSelect		= false;
	/** true: the selected path can be edited in the field under the list (Enter applies it) **/
	public boolean					pathEditable	= true;

	protected GenericObjectListener	listener		= new GenericObjectListener();
	protected DefaultListModel<String>	listModel	= new DefaultListModel<String>();
	protected JList<String>			fileList		= new JList<String>(listModel);
	protected JTextField			pathField		= new JTextField("");
	protected JButton				addButton;
	protected JButton				removeButton;
	protected JButton				clearButton;

	/**
	 * @param title
	 * title shown in the border around the widget.
	 */
	public FileListWidget(String title)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, title);

		try
		{
			LinearLayoutWidget buttons = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			addButton = IconLibrary.addButton(buttons, ButtonType.Add, "", this);
			removeButton = IconLibrary.addButton(buttons, ButtonType.Delete, "", this);
			clearButton = IconLibrary.addButton(buttons, ButtonType.DeleteAll, "", this);
			buttons.addStretch(10);

			fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			fileList.addListSelectionListener(this);
			addComponent(new JScrollPane(fileList), 10);

			pathField.setEditable(false);
			pathField.addActionListener(this);
			addComponent(pathField, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the listener that broadcasts each change of the list.
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * @return the paths of the list, in their order.
	 */
	public ArrayList<String> getFiles()
	{
		ArrayList<String> files = new ArrayList<String>();
		try
		{
			for (int i = 0; i < listModel.size(); i++)
				files.add(listModel.get(i));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return files;
	}

	/**
	 * Replaces the paths of the list.
	 *
	 * @param files
	 * the new paths, or <code>null</code> for an empty list.
	 * @param notify
	 * true to broadcast the change.
	 */
	public void setFiles(List<String> files, boolean notify)
	{
		try
		{
			listModel.clear();
			pathField.setText("");
			if (files != null)
			{
				for (String file : files)
				{
					if ((file != null) && !listModel.contains(file))
						listModel.addElement(file);
				}
			}

			if (notify)
				listener.broadcast(this, getFiles());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Asks for files and adds those not in the list yet.
	 */
	protected void addFiles()
	{
		try
		{
			ArrayList<String> chosen = new ArrayList<String>();
			if (multiSelect)
			{
				chosen.addAll(Tools_Chooser.getFileNames());
			}
			else
			{
				String name = Tools_Chooser.getFileName();
				if (name != null)
					chosen.add(name);
			}

			boolean changed = false;
			for (String name : chosen)
			{
				String path = Tools_FileSystem.convertToUnixFileName(name);
				if ((path != null) && !listModel.contains(path))
				{
					listModel.addElement(path);
					changed = true;
				}
			}

			if (changed)
				listener.broadcast(this, getFiles());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void removeSelectedFiles()
	{
		try
		{
			int[] selected = fileList.getSelectedIndices();
			if ((selected == null) || (selected.length == 0))
				return;

			for (int i = selected.length - 1; i >= 0; i--)
				listModel.remove(selected[i]);
			pathField.setText("");

			listener.broadcast(this, getFiles());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts the text of the path field in place of the selected path.
	 */
	protected void applyEditedPath()
	{
		try
		{
			if (!pathEditable)
				return;

			int index = fileList.getSelectedIndex();
			String path = pathField.getText().trim();
			if ((index < 0) || (path.length() == 0))
				return;
			if (path.equals(listModel.get(index)))
				return;

			listModel.set(index, path);
			listener.broadcast(this, getFiles());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			if (event.getValueIsAdjusting())
				return;

			String selected = fileList.getSelectedValue();
			pathField.setText((selected == null) ? "" : selected);
			pathField.setEditable(pathEditable && (selected != null));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			Object source = event.getSource();

			if (source == addButton)
			{
				addFiles();
				return;
			}

			if (source == removeButton)
			{
				removeSelectedFiles();
				return;
			}

			if (source == clearButton)
			{
				if (listModel.isEmpty())
					return;
				setFiles(null, true);
				return;
			}

			if (source == pathField)
				applyEditedPath();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
