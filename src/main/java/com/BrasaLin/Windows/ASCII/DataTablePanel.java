/*
 * Builds a two-pane panel that gathers rows from a list of files into one in-memory table and can
 * export that table to the database under a new name. The left pane shows the navigator's table
 * layout. The right pane has two tabs: the navigator's top layout, and a query tab with a run
 * button, status label, grid and name field. setPageIndex loads per-page settings into the
 * navigator, and events from the navigator trigger saveSettings. The run button calls runQuery,
 * which fills the shared table field; addColumn needs that field to be non-null and calls runQuery
 * again after exporting.
 */
package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.ApplicationFrames.FramePanel;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class DataTablePanel extends JSplitPane implements FramePanel, GenericObjectListener.Listener, ActionListener,
		ApplicationFrameListener {

	protected RecordEditorPanel navigator;
	protected JTabbedPane tabs = new JTabbedPane();
	/**
	 * Holds the last successful query result. It is null after clearTable runs or a query fails,
	 * and addColumn checks this before using it.
	 */
	protected Table_Abstract table = null;
	protected JTable dataTable = new JTable();
	protected JButton runButton;
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JButton addColumnButton;
	protected JTextField nameField = new JTextField(strings[14]);
	protected ParameterTree settings = new ParameterTree();
	protected String settingsPath;
	protected SettingsBinder sharedState = new SettingsBinder();
	/**
	 * Starts at 1 until setPageIndex replaces it, and the number becomes part of the settings file
	 * path.
	 */
	protected int pageIndex = 1;
	protected boolean dirty = false;
	protected double threshold = 0.001;

	@Override
	public String getFrameTitle() {
		return strings[11];
	}

	@Override
	public String getFrameDescription() {
		return strings[12];
	}

	@Override
	public String getFrameName() {
		return strings[24];
	}

	@Override
	public boolean isFrameEnabled() {
		return false;
	}

	public DataTablePanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		try {

			// The navigator is built before the panes because both createLeftComponent and
			// createRightComponent read layouts from it.
			navigator = new RecordEditorPanel(
					true, 
					true, 
					null
			);
						
			navigator.getListeners().addListener(this);

			// tabs and split pane
			setLeftComponent(createLeftComponent());
			setRightComponent(createRightComponent());
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			navigator.getListeners().addListener(this);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public void setPageIndex(int value) {
		pageIndex = value;
		try {

			RefractionSession session = RefractionSession.getInstance();
			// The path is the project path, then strings[21], then the page number; for page 3 the
			// number is "3". strings[23] is appended to give the settings file.
			String path = session.projectPath() +
					strings[21] +
					Integer.toString(pageIndex);
			settingsPath = path + strings[23];
			settings.read(settingsPath);

			String dir = settings.string_get(strings[0], "");
			navigator.setPath(dir);
			navigator.getModel().setDirectory(dir);

			// A missing count falls back to 1, which runQuery turns into a start index of 0.
			int count = settings.int_get(strings[15], 1);
			navigator.setCountValue(count);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected JComponent createLeftComponent() {
		try {
			return navigator.getTableLayout();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createRightComponent() {
		try {
			tabs.addTab(strings[17], navigator.getTopLayout());

			tabs.addTab(strings[22], createQueryPanel());
			return tabs;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected JComponent createQueryPanel() {
		try {
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 
					3,
					null
			);

			// row - run
			LinearLayoutWidget row = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 
					3,
					null,
					0
			);
			runButton = row.createButton(
					strings[3],
					this, // listener
					0
			);
			row.addComponent(
					statusLabel,
					10
			);

			layout.addComponent(
					new JScrollPane(dataTable), // component
					10
			);
			dataTable.setGridColor(Color.LIGHT_GRAY);
			dataTable.setShowGrid(true);

			row = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 
					3,
					null,
					0
			);
			addColumnButton = row.createButton(
					strings[7],
					this, // listener
					0
			);

			row.addComponent(
					new JLabel(strings[18]),
					0
			);

			row.addComponent(nameField,

					1
			);

			row.addStretch(8);
			// Called after addColumnButton is created because clearTable disables it. The button
			// stays disabled until a query succeeds.
			clearTable();

			return layout;

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected void runQuery() {
		try {
			// Clearing first means every early return below leaves an empty grid and a null table,
			// with only the red status message set.
			clearTable();
			if (navigator.getNavigator().getFileNames().size() < 1) {
				statusLabel.setText(strings[4]);
				statusLabel.setForeground(Color.red);
				return;
			}

			// these are the file names to open to build a table
			ArrayList<String> fileNames = navigator.getNavigator().getFileNames();

			// params
			if (navigator.getModel().getColumns().size() < 1) {
				statusLabel.setText(strings[2]);
				statusLabel.setForeground(Color.red);
				return;
			}

			// this table object will hold data for multiple files
			table = new Table_Memory();

			// define columns
			if (navigator.getModel().addColumns(table) == false) {
				table = null;
				statusLabel.setText(strings[19]);
				statusLabel.setForeground(Color.red);
				return;
			}

			// load files into rows of a single table
			int start = navigator.getCountValue() - 1;
			if (start < 0) {
				start = 0;
			}
			for (int i = start; i < fileNames.size(); i++) {
				String path = fileNames.get(i);
				// Blank entries in the file list are skipped so they never reach loadFile.
				if (path.isEmpty() == false) {
					navigator.getModel().loadFile(table, path);
				}
			}

			// if no rows, return error
			int size = table.row_count();
			if (size < 1) {
				table = null;
				statusLabel.setText(strings[6]);
				statusLabel.setForeground(Color.red);
				return;
			}

			// success!
			statusLabel.setText(strings[20] +
					table.row_count() + strings[5]);
			statusLabel.setForeground(Color.blue);
			// The adapter shows the merged rows in the grid. This is the only path in the class
			// that enables the add-column button.
			dataTable.setModel(new TableModelAdapter(table));
			addColumnButton.setEnabled(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void addColumn() {
		try {
			if (table == null) {
				clearTable();
				return;
			}

			// get column name
			String s = nameField.getText();
			// Spaces and special characters are stripped and the cleaned name is written back to
			// the field, so the user sees the name that will be used. A result shorter than two
			// characters is rejected.
			s = Tools_Strings.removeSpace(s);
			s = Tools_Strings.removeCrap(s);
			s = Tools_Strings.removeMostSpecialChars(s);
			nameField.setText(s);
			if (s.length() < 2) {
				JOptionPane.showMessageDialog(
						null, // parent
						strings[1],
						strings[10],
						JOptionPane.ERROR_MESSAGE
				);
				return;
			}

			// does name already exist?
			DatabaseConnection connection = RefractionSession.getInstance().getDatabaseConnection();
			// The cleaned name becomes both the table name and the base of the new column name, so
			// an existing database table with that name stops the export.
			if (connection.hasTable(s) == true) {
				JOptionPane.showMessageDialog(
						null, // parent
						strings[9],
						strings[8],
						JOptionPane.ERROR_MESSAGE
				);
				return;
			}

			// add column
			table.setName(s);
			int column = table.column_append(
					s + strings[16],
					DataType.Int
			);

			// fill column
			for (int j = 0; j < table.row_count(); j++) {
				// Rows get sequential values starting at 1000: row 0 gets 1000 and row 4 gets
				// 1004.
				table.putInt(j, column, j + 1000);
			}

			// The table is created before its insert statements are exported. runQuery then
			// reloads the files and replaces the table field with a new table.
			connection.createTable(table);
			connection.exportInsertStatements(table, 0);

			// run query again, and fill with new column
			runQuery();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void clearTable() {
		try {
			statusLabel.setText(" ");
			// An empty DefaultTableModel blanks the grid and drops its link to the old table.
			dataTable.setModel(new DefaultTableModel());
			table = null;
			addColumnButton.setEnabled(false);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds the navigator's current path to the model's file list and refreshes the list; an empty
	 * path does nothing.
	 */
	protected void addItem() {
		try {
			String path = navigator.getPath();
			if (path.isEmpty() == true) {
				return;
			}

			navigator.getModel().addFile(path);
			navigator.getNavigator().refresh();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {

			// add new column to the built table
			if (e.getSource() == addColumnButton) {
				addColumn();
				return;
			}

			// run query and create table model
			if (e.getSource() == runButton) {
				runQuery();
				return;
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void onChanged(NavigatorPanel navigator,
			int oldIndex, int newIndex) {
	}

	protected void saveSettings() {
		try {
			// Only the navigator path is stored. settingsPath is set by setPageIndex, so it is
			// still null if saving happens before a page index is set.
			settings.string_put(
					strings[13],
					navigator.getPath()
			);

			// save to file
			settings.save(settingsPath);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object arg) {
		try {
			// Only events sent by this panel's navigator cause a save.
			if (sender != navigator) {
				return;
			}
			saveSettings();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	// obfuscated strings
	private static final String[] strings;
	static {
		
		// Holds 25 entries, read by index for titles, labels, settings keys and messages.
		String[] str = new String[25];
		int n = 0;
		String s = "";
		int length = s.length();
		int partLength = 8;
		int position = -1;
		int key = 79;
		boolean secondPart = false;
		// When the source has no characters, all 25 entries are filled and the loop is skipped.
		if (length == 0) java.util.Arrays.fill(str, ""); else
		while (true) {
			position++;
			// Each chunk starts one past the character that gave its length. The first chunk
			// length is 8 in the first source and 11 in the second.
			char[] chars = s.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				// Each character is XORed with key XOR a mask picked by its index mod 7, so the
				// masks repeat every seven characters.
				switch (i % 7) {
					case 0:
						mask = 48;
						break;
					case 1:
						mask = 115;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 108;
						break;
					case 4:
						mask = 9;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 31;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// Interning makes equal entries share one instance.
			str[n++] = new String(chars).intern();
			position += partLength;
			// If the position is still inside the source, another length character follows. At the
			// end of the first pass the loop switches to the second source with key 48; the second
			// pass stops the loop.
			if (position < length) {
				partLength = s.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			s = "";
			length = s.length();
			partLength = 11;
			position = -1;
			key = 48;
			secondPart = true;
		}
		strings = str;
	}
}
