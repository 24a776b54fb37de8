/*
 * Lists geometry projects in a vertical panel with refresh, new and edit buttons beside a
 * three-column table. Each subdirectory of the shared geometry project path that holds the
 * parameter file becomes a row, with its text read from that file. Selecting a row, or accepting
 * the new or edit dialog, updates the public selectedName and selectedDescription fields. It then
 * broadcasts to the listener given at construction, passing only this panel as sender. Every
 * handler catches exceptions and reports them to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GeometryListPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ListSelectionListener {
	/**
	 * Holds the single listener passed to the constructor; broadcast sends null args, so receivers
	 * must read the selection from this panel's public fields.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JButton refreshButton;
	protected JButton newButton;
	protected JButton editButton;
	protected TableWidget projectTable;
	protected Table_Abstract tableData = new Table_Memory();
	protected TableModelAdapter tableModel;
	/**
	 * Indices returned by column_append; the same index is used both for tableData and for the
	 * JTable column model, so they rely on the adapter keeping append order.
	 */
	protected int nameColumn;
	protected int descriptionColumn;
	protected int thirdColumn;
	protected NewGeometryDialog newDialog;
	/**
	 * Both fields are overwritten together on each selection or accepted dialog.
	 */
	public String selectedName = "";
	public String selectedDescription = "";
	/**
	 * Both dialogs are built lazily on first use and then reused, so a reopened dialog keeps its
	 * previous field contents.
	 */
	protected GeometryDialog editDialog = null;

	public GeometryListPanel(GenericObjectListener.Listener listener) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			this.broadcaster.addListener(listener);

			LinearLayoutWidget buttonColumn = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
			this.refreshButton = buttonColumn.createButton(strings[11], this, 0);
			this.newButton = buttonColumn.createButton(strings[7], this, 0);
			this.editButton = buttonColumn.createButton(strings[0], this, 0);
			buttonColumn.addStretch(11);

			this.projectTable = new TableWidget();
			addComponent(this.projectTable, 10);

			this.tableData.setName(strings[5]);

			// Columns must be appended before the adapter is created so the model reports all
			// three.
			this.nameColumn = this.tableData.column_append(strings[10], DataType.Text);
			this.descriptionColumn = this.tableData.column_append(strings[3], DataType.Text);
			this.thirdColumn = this.tableData.column_append(strings[1], DataType.Text);

			this.tableModel = new TableModelAdapter(this.tableData);
			this.projectTable.getTable().setModel(this.tableModel);

			// Minimum widths can only be set after setModel, because the column model is built
			// from the table model.
			this.projectTable.getTable().getColumnModel().getColumn(this.nameColumn).setMinWidth(130);
			this.projectTable.getTable().getColumnModel().getColumn(this.descriptionColumn).setMinWidth(60);
			this.projectTable.getTable().getColumnModel().getColumn(this.thirdColumn).setMinWidth(210);
			this.projectTable.getTable().getSelectionModel().addListSelectionListener(this);

			// The initial fill comes last, after the selection listener is attached.
			reloadProjects();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void reloadProjects() {
		int nestLevel = GeometryTabbedPane.computeStartLevel();
		try {
			// Rows are cleared first so that a refresh rebuilds the list instead of appending
			// duplicates.
			this.tableData.row_clear(true);
			String projectPath = SharedApplicationData.geometryProjectPath();
			ArrayList<String> projectNames = Tools_FileSystem.subdirectories(projectPath, false);
			for (String projectName : projectNames) {
				// The name is appended with no separator, so projectPath must already end with
				// one.
				String projectDir = projectPath + "" + projectName;
				String parameterFile = projectDir + strings[8];
				if (nestLevel == 0) {
					return;
				}
				// Folders without the parameter file are skipped, so not every subdirectory gets a
				// row.
				if (Tools_FileSystem.exists_file(parameterFile)) {
					ParameterTree parameters = new ParameterTree();
					parameters.read(parameterFile);

					int i = this.tableData.row_increment();
					this.tableData.putString(i, this.nameColumn, projectName);
					this.tableData.putString(i, this.thirdColumn, parameters.string_get(strings[2], strings[9]));
					this.tableData.putString(i, this.descriptionColumn, parameters.string_get(strings[4], strings[6]));
				}
				if (nestLevel == 0) {
					break;
				}
			}
			// Notifies the JTable once after all rows are rewritten so it repaints with the new
			// row count.
			this.tableModel.fireTableDataChanged();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void openNewDialog() {
		try {
			if (this.newDialog == null)
				this.newDialog = new NewGeometryDialog(null);
			// The new dialog is modal, so showDialog returns only after it closes and accepted is
			// then final.
			this.newDialog.showDialog();
			if (this.newDialog.accepted) {
				this.selectedName = this.newDialog.createdPath;
				this.selectedDescription = Pecos.G;
				// The list is reloaded before the broadcast so the listener sees the newly created
				// project.
				reloadProjects();
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object args) {
	}

	protected void openEditDialog() {
		try {
			if (this.editDialog == null)
				this.editDialog = new GeometryDialog(null);
			this.editDialog.showDialog();
			if (this.editDialog.accepted) {
				this.selectedName = this.editDialog.selectedName;
				this.selectedDescription = Pecos.F;
				// Same order as the new-project path: reload first, then notify.
				reloadProjects();
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			// Only this table's selection model is handled; getValueIsAdjusting is not checked, so
			// a single click can broadcast more than once.
			if (e.getSource() == this.projectTable.getTable().getSelectionModel()) {
				int i = this.projectTable.getTable().getSelectedRow();
				this.selectedName = this.tableData.getString(i, this.nameColumn);
				this.selectedDescription = this.tableData.getString(i, this.descriptionColumn);
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			// Buttons share this listener, so dispatch is by event source.
			if (ae.getSource() == this.editButton)
				openEditDialog();
			else if (ae.getSource() == this.refreshButton)
				reloadProjects();
			else if (ae.getSource() == this.newButton)
				openNewDialog();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Decoded once at class load; every label, key and file name in this panel is an index into
	 * this array.
	 */
	private static final String[] strings = string_decode("", "");

	/**
	 * The first part fills slots from 0 and the second continues at the returned count, so the two
	 * parts together must fit the 12 slots.
	 */
	private static String[] string_decode(String firstPart, String secondPart) {
		String[] arrayOfString = new String[12];
		int count = string_decode_part(firstPart, '\037', 14, arrayOfString, 0);
		string_decode_part(secondPart, '\004', 87, arrayOfString, count);
		return arrayOfString;
	}

	// each chunk after the first is preceded by a character holding its length
	private static int string_decode_part(String encoded, char firstLength, int mask, String[] target, int count) {
		int length = encoded.length();
		int chunkLength = firstLength;
		int pos = -1;
		// Empty input fills every remaining slot with "" and returns the array length, so a
		// following call has no free slots.
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			// pos starts at -1, so the first chunk begins at 0; on later passes this step skips
			// the length character.
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// Each char is XORed with mask ^ key(n), with n restarting at 0 for every chunk;
				// for the first part at n = 0 that is 14 ^ 23 = 25.
				chars[n] = (char) (chars[n] ^ (mask ^ string_key(n)));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			// Example: firstLength 3 on an 8-char input reads chars 0–2, takes the length from
			// char 3 (say 4), reads 4–7, then pos = 8 ends the loop with two strings.
			chunkLength = encoded.charAt(pos);
		}
	}

	/**
	 * Key values repeat every 7 positions, so n = 7 uses the same value as n = 0.
	 */
	private static int string_key(int index) {
		switch (index % 7) {
			case 0:
				return 23;
			case 1:
				return 56;
			case 2:
				return 87;
			case 3:
				return 40;
			case 4:
				return 62;
			case 5:
				return 54;
			default:
				return 78;
		}
	}
}
