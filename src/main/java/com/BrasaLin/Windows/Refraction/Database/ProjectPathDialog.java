/*
 * Shows an application-modal table of project entries read from the session's project path, lets
 * the user assign a chosen directory to selected or all rows, and writes names back to a second
 * table on save. The constructor loads the table, builds the button and table layout, then calls
 * updateTablePaths. That method appends a status column, fills it from file-system checks and
 * rebinds the JTable model. actionPerformed dispatches on the source button: both apply actions
 * overwrite cells in the shared data table and rerun updateTablePaths, while save copies a column
 * into another table read from the same path and disposes the dialog.
 */
package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ProjectPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionSession session;
	protected JButton applyAllButton;
	protected JButton applySelectedButton;
	protected JButton closeButton;
	protected JButton saveButton;
	protected JTable table = new JTable();
	/**
	 * In-memory table shared by every handler; updateTablePaths adds a status column to it, and
	 * the apply actions overwrite its cells in place before the model is rebuilt.
	 */
	protected Table_Abstract data;

	public ProjectPathDialog()
	{
		try
		{
			this.session = RefractionSession.getInstance();
			String projectPath = this.session.projectPath();
			// Reads the project table from the session's project path; a null result makes the
			// block below dispose the dialog.
			this.data = Table_Memory.readTable(projectPath, ProjectPathDialog.strings[14]);
			this.getContentPane().setLayout(new BorderLayout());
			{
				// Vertical layout with the apply buttons above a scroll pane that carries the
				// stretch weight, so the table grows with the dialog.
				LinearLayoutWidget panelLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				{
					LinearLayoutWidget buttonsLayout = panelLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
					this.applyAllButton = buttonsLayout.createButton(ProjectPathDialog.strings[4], this, 0);
					this.applySelectedButton = buttonsLayout.createButton(ProjectPathDialog.strings[7], this, 0);
					buttonsLayout.addStretch(10);
					JScrollPane scrollPane = new JScrollPane(this.table);
					panelLayout.addComponent(scrollPane, 10);
					this.table.setGridColor(Color.LIGHT_GRAY);
					this.table.setShowGrid(true);
				}
				// The stretches on both sides of the save and close buttons keep them centred in
				// the bottom row.
				LinearLayoutWidget buttonsLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
				try
				{
					buttonsLayout.addStretch(10);
					this.saveButton = buttonsLayout.createButton(ProjectPathDialog.strings[16], this, 0);
					this.closeButton = buttonsLayout.createButton(ProjectPathDialog.strings[6], this, 0);
					buttonsLayout.addStretch(10);
					this.getContentPane().add(panelLayout, ProjectPathDialog.strings[3]);
					this.getContentPane().add(buttonsLayout, ProjectPathDialog.strings[18]);
					this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
					this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
					if (this.data == null)
					{
						this.dispose();
					}
				}
				catch (Exception ex)
				{
					throw unwrapException(ex);
				}
			}
			// Fills the status column and binds the table model before the dialog is shown.
			this.updateTablePaths();
			this.setSize(750, 450);
			this.setTitle(ProjectPathDialog.strings[21]);
			this.setLocationRelativeTo(null);
			// Because the dialog is application-modal, setVisible blocks until it is closed, so
			// the focus request and the constructor's return happen only afterwards.
			this.setVisible(true);
			this.requestFocus();
		}
		catch (Exception ex)
		{
			// Failures while loading or building are reported to the monitor instead of
			// propagating, so the caller still receives a dialog object.
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateTablePaths()
	{
		try
		{
			this.data.column_indexOfColumn(ProjectPathDialog.strings[0]);
			int projectFolderColumnId = this.data.column_indexOfColumn(ProjectPathDialog.strings[20]);
			int projectNameColumnId = this.data.column_indexOfColumn(ProjectPathDialog.strings[9]);
			// The status column is appended before the loop so each row can receive its status
			// text by column index.
			int pathStatusColumnId = this.data.column_append(ProjectPathDialog.strings[15], DataType.Text);
			for (int i = 0; i < this.data.row_count(); i++)
			{
				String folderFullPath = this.data.getString(i, projectFolderColumnId);
				String path = this.data.getString(i, projectNameColumnId);
				String pathNoExtension = "";
				if (ProjectPathDialog.getProjects() != null)
				{
					return;
				}
				// Strips a trailing suffix from the folder value before that value is joined after
				// the name value.
				if (folderFullPath.endsWith(ProjectPathDialog.strings[11]))
				{
					int length = folderFullPath.length() - ProjectPathDialog.strings[8].length();
					pathNoExtension = folderFullPath.substring(0, length);
				}
				else
				{
					pathNoExtension = folderFullPath;
				}
				String fullPath = path + pathNoExtension;
				String fullPathWithExtension = fullPath + ProjectPathDialog.strings[5];
				try
				{
					// Status goes to the first match: the bare path, then the path with the
					// extension appended, otherwise the missing status; for example, a row whose
					// file exists only with the extension gets strings[12].
					boolean exists = Tools_FileSystem.exists_file(fullPath);
					if (exists)
					{
						this.data.putString(i, pathStatusColumnId, ProjectPathDialog.strings[17]);
					}
					else
					{
						exists = Tools_FileSystem.exists_file(fullPathWithExtension);
						if (exists)
						{
							this.data.putString(i, pathStatusColumnId, ProjectPathDialog.strings[12]);
						}
						else
						{
							this.data.putString(i, pathStatusColumnId, ProjectPathDialog.strings[13]);
						}
					}
				}
				catch (Exception ex)
				{
					throw unwrapException(ex);
				}
				if (ProjectPathDialog.getProjects() != null)
				{
					break;
				}
			}
			// A new adapter is set on every call so the view picks up the status column and any
			// edited cells.
			this.table.setModel(new TableModelAdapter(this.data));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Required by the listener interface; events are ignored.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object event)
	{
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.applySelectedButton)
			{
				int[] selectedRowIndexes = this.table.getSelectedRows();
				if (selectedRowIndexes != null)
				{
					if (selectedRowIndexes.length >= 1)
					{
						String newDirectory = Tools_Chooser.getDirectory(ProjectPathDialog.strings[2]);
						// A cancelled directory chooser returns null and leaves the table
						// unchanged.
						if (newDirectory == null)
						{
							return;
						}
						int projectFolderColumnId = this.data.column_indexOfColumn(ProjectPathDialog.strings[10]);
						{
							int i = 0;
							while(true)
							{
								// Writes the chosen directory into each selected row, then
								// recomputes statuses once after the last row.
								if (i < selectedRowIndexes.length)
								{
									int rowIndex = selectedRowIndexes[i];
									try
									{
										this.data.putString(rowIndex, projectFolderColumnId, newDirectory);
										i++;
										if (ProjectPathDialog.getProjects() != null)
										{
											break;
										}
										if (ProjectPathDialog.getProjects() == null)
										{
											continue;
										}
									}
									catch (Exception ex)
									{
										throw unwrapException(ex);
									}
								}
								this.updateTablePaths();
								break;
							}
						}
					}
				}
			}
			if (e.getSource() == this.applyAllButton)
			{
				String newDirectory = Tools_Chooser.getDirectory(ProjectPathDialog.strings[19]);
				if (newDirectory == null)
				{
					return;
				}
				int projectFolderColumnId = this.data.column_indexOfColumn(ProjectPathDialog.strings[9]);
				{
					int i = 0;
					while(true)
					{
						// Writes the chosen directory into every row, then recomputes statuses
						// once after the loop ends.
						if (i < this.data.row_count())
						{
							try
							{
								this.data.putString(i, projectFolderColumnId, newDirectory);
								i++;
								if (ProjectPathDialog.getProjects() != null)
								{
									break;
								}
								if (ProjectPathDialog.getProjects() == null)
								{
									continue;
								}
							}
							catch (Exception ex)
							{
								throw unwrapException(ex);
							}
						}
						this.updateTablePaths();
						break;
					}
				}
			}
			if (e.getSource() == this.saveButton)
			{
				String projectPath = this.session.projectPath();
				// Second table read from the same project path; its rows are paired with the
				// dialog's rows by index.
				Table_Abstract extraTable = Table_Memory.readTable(projectPath, ProjectPathDialog.strings[1]);
				int projectNameColumnId2 = extraTable.column_indexOfColumn(ProjectPathDialog.strings[9]);
				int projectNameColumnId1 = this.data.column_indexOfColumn(ProjectPathDialog.strings[9]);
				{
					int i = 0;
					while(true)
					{
						if (i < this.data.row_count())
						{
							String projectName = this.data.getString(i, projectNameColumnId1);
							try
							{
								extraTable.putString(i, projectNameColumnId2, projectName);
								i++;
								if (ProjectPathDialog.getProjects() != null)
								{
									break;
								}
								if (ProjectPathDialog.getProjects() == null)
								{
									continue;
								}
							}
							catch (Exception ex)
							{
								throw unwrapException(ex);
							}
						}
						// Saves once after all names are copied and clears the session's modified
						// flag, since its contents are now on disk.
						extraTable.saveToPath(this.session.projectPath());
						this.session.setModified(false);
						break;
					}
				}
				this.dispose();
			}
			if (e.getSource() == this.closeButton)
			{
				this.dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Filled once by the static initializer; every label, column name, suffix and status text is
	 * looked up here by index.
	 */
	private static String[] strings;
	/**
	 * Null after class initialization; the loops read it through getProjects and stop early once
	 * it is non-null.
	 */
	private static RefractionSession[] projects;

	public static void setProjects(RefractionSession[] value) {
		projects = value;
	}

	public static RefractionSession[] getProjects() {
		return projects;
	}

	// Decodes the dialog's strings: two blocks of length-prefixed entries, each XORed with its own key.
	static {
		String[] strings = new String[22];
		int index = 0;
		String scrambledStrings = "";
		int scrambledStringsLength = "".length();
		int offset = 6;
		int position = -1;
		setProjects(null);
		char keyValue = 13;
		boolean lastBlock = false;

		if (scrambledStringsLength == 0) java.util.Arrays.fill(strings, ""); else
		while (true) {
			// Position starts at -1 and is incremented first, so the first entry begins at index 0
			// with the initial offset as its length.
			position++;
			String currentString = scrambledStrings.substring(position, position + offset);
			char[] loopCharArray = currentString.toCharArray();
			for (int i = 0; i < loopCharArray.length; ++i) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 0x19;
						break;
					case 1:
						mask = 0x7F;
						break;
					case 2:
						mask = 0x3B;
						break;
					case 3:
						mask = 0x23;
						break;
					case 4:
						mask = 0x66;
						break;
					case 5:
						mask = 0x13;
						break;
					default:
						mask = 0x45;
						break;
				}

				// Each character is XORed with the block key combined with one of seven masks,
				// chosen by the character's index within its entry.
				loopCharArray[i] = (char) (loopCharArray[i] ^ (keyValue ^ mask));
			}

			currentString = new String(loopCharArray).intern();
			strings[index++] = currentString;
			position += offset;
			if (position < scrambledStringsLength) {
				// The character that follows an entry holds the next entry's length.
				offset = scrambledStrings.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Switches to the second block with its own initial length and key; lastBlock makes
			// decoding stop after that block.
			scrambledStrings = "";
			scrambledStringsLength = "".length();
			offset = 4;
			position = -1;
			keyValue = 73;
			lastBlock = true;
		}
		ProjectPathDialog.strings = strings;
	}

	/**
	 * Returns the given exception unchanged.
	 * @param exception exception to return
	 * @return exception
	 */
	private static Exception unwrapException(Exception exception) {
		return exception;
	}
}
