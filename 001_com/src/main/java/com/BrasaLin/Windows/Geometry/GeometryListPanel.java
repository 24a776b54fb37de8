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
	protected GenericObjectListener broadcaster = new GenericObjectListener();
	protected JButton refreshButton;
	protected JButton newButton;
	protected JButton editButton;
	protected TableWidget projectTable;
	protected Table_Abstract tableData = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int nameColumn;
	protected int descriptionColumn;
	protected int thirdColumn;
	protected NewGeometryDialog newDialog;
	public String selectedName = "";
	public String selectedDescription = "";
	protected GeometryDialog editDialog = null;

	public GeometryListPanel(GenericObjectListener.Listener paramListener) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			this.broadcaster.addListener(paramListener);

			LinearLayoutWidget localLinearLayoutWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
			this.refreshButton = localLinearLayoutWidget.createButton(strings[11], this, 0);
			this.newButton = localLinearLayoutWidget.createButton(strings[7], this, 0);
			this.editButton = localLinearLayoutWidget.createButton(strings[0], this, 0);
			localLinearLayoutWidget.addStretch(11);

			this.projectTable = new TableWidget();
			addComponent(this.projectTable, 10);

			this.tableData.setName(strings[5]);

			this.nameColumn = this.tableData.column_append(strings[10], DataType.Text);
			this.descriptionColumn = this.tableData.column_append(strings[3], DataType.Text);
			this.thirdColumn = this.tableData.column_append(strings[1], DataType.Text);

			this.tableModel = new TableModelAdapter(this.tableData);
			this.projectTable.getTable().setModel(this.tableModel);

			this.projectTable.getTable().getColumnModel().getColumn(this.nameColumn).setMinWidth(130);
			this.projectTable.getTable().getColumnModel().getColumn(this.descriptionColumn).setMinWidth(60);
			this.projectTable.getTable().getColumnModel().getColumn(this.thirdColumn).setMinWidth(210);
			this.projectTable.getTable().getSelectionModel().addListSelectionListener(this);

			reloadProjects();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	protected void reloadProjects() {
		int nestLevel = GeometryTabbedPane.computeStartLevel();
		try {
			this.tableData.row_clear(true);
			String str1 = SharedApplicationData.geometryProjectPath();
			ArrayList<String> localArrayList = Tools_FileSystem.subdirectories(str1, false);
			for (String str2 : localArrayList) {
				String str3 = str1 + "" + str2;
				String str4 = str3 + strings[8];
				if (nestLevel == 0) {
					return;
				}
				if (Tools_FileSystem.exists_file(str4)) {
					ParameterTree localParameterTree = new ParameterTree();
					localParameterTree.read(str4);

					int i = this.tableData.row_increment();
					this.tableData.putString(i, this.nameColumn, str2);
					this.tableData.putString(i, this.thirdColumn, localParameterTree.string_get(strings[2], strings[9]));
					this.tableData.putString(i, this.descriptionColumn, localParameterTree.string_get(strings[4], strings[6]));
				}
				if (nestLevel == 0) {
					break;
				}
			}
			this.tableModel.fireTableDataChanged();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	protected void openNewDialog() {
		try {
			if (this.newDialog == null)
				this.newDialog = new NewGeometryDialog(null);
			this.newDialog.showDialog();
			if (this.newDialog.accepted) {
				this.selectedName = this.newDialog.createdPath;
				this.selectedDescription = Pecos.G;
				reloadProjects();
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	public void handleGenericObjectListener(Object paramObject1, Object paramObject2) {
	}

	protected void openEditDialog() {
		try {
			if (this.editDialog == null)
				this.editDialog = new GeometryDialog(null);
			this.editDialog.showDialog();
			if (this.editDialog.accepted) {
				this.selectedName = this.editDialog.selectedName;
				this.selectedDescription = Pecos.F;
				reloadProjects();
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent paramListSelectionEvent) {
		try {
			if (paramListSelectionEvent.getSource() == this.projectTable.getTable().getSelectionModel()) {
				int i = this.projectTable.getTable().getSelectedRow();
				this.selectedName = this.tableData.getString(i, this.nameColumn);
				this.selectedDescription = this.tableData.getString(i, this.descriptionColumn);
				this.broadcaster.broadcast(this, null);
			}
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	@Override
	public void actionPerformed(ActionEvent paramActionEvent) {
		try {
			if (paramActionEvent.getSource() == this.editButton)
				openEditDialog();
			else if (paramActionEvent.getSource() == this.refreshButton)
				reloadProjects();
			else if (paramActionEvent.getSource() == this.newButton)
				openNewDialog();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	private static final String[] strings = string_decode("", "");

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
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				chars[n] = (char) (chars[n] ^ (mask ^ string_key(n)));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = encoded.charAt(pos);
		}
	}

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
