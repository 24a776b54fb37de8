package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Spreadsheet.SpreadsheetSplitPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.table.AbstractTableModel;

/**
 * The records tab of {@link TableTabs}: the rows of one table of a database, chosen in a list of
 * its tables. The tables viewed are kept as {@link Record}s, newest first, to go back to one
 * through a {@link TableSelectionDialog}. Its second row opens the table tools on the table shown:
 * pick a table ({@link ListPickerDialog}), import a text file ({@link TextImportDialog}), fill a
 * column from another table ({@link TableColumnDialog}), copy a column ({@link ColumnCopyDialog}),
 * interpolate a column ({@link InterpolationDialog}), and the curve fit, series chart and
 * spreadsheet panels, which the component manager shows.
 */
public class RecordsPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, Messenger.Listener
{
	/** one table viewed in the panel **/
	public static class Record
	{
		public String tableName;
		public int rowCount;
		public long time;

		public Record(String tableName, int rowCount)
		{
			this.tableName = tableName;
			this.rowCount = rowCount;
			this.time = System.currentTimeMillis();
		}
	}

	/** the records of a panel, newest first: table name, row count, time viewed **/
	public static class RecordsTableModel extends AbstractTableModel
	{
		protected ArrayList<Record> records;

		public RecordsTableModel(ArrayList<Record> records)
		{
			this.records = records;
		}

		@Override
		public int getRowCount()
		{
			return records.size();
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			try
			{
				Record record = records.get(records.size() - 1 - row);
				if (column == 0)
				{
					return record.tableName;
				}
				if (column == 1)
				{
					return record.rowCount;
				}
				return new java.util.Date(record.time);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return null;
			}
		}
	}

	protected DatabaseConnection connection;
	/** true when the panel shows the session's database, which it takes again when the project changes **/
	protected boolean sessionConnection;
	protected String databaseName;
	protected DataSourceType viewMode;
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected JButton historyButton;
	protected JButton pickButton;
	protected JButton importButton;
	protected JButton columnButton;
	protected JButton copyButton;
	protected JButton interpolateButton;
	protected JButton curveFitButton;
	protected JButton seriesButton;
	protected JButton spreadsheetButton;
	protected TableWidget recordsView = new TableWidget();
	protected ArrayList<Record> records = new ArrayList<Record>();
	protected RecordsTableModel recordsModel = new RecordsTableModel(records);

	/**
	 * @param connection Database to show
	 * @param databaseName Table shown first, when the database has it
	 * @param viewMode Kind of data the tabs show
	 */
	public RecordsPanel(DatabaseConnection connection, String databaseName, DataSourceType viewMode)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.connection = connection;
			sessionConnection = connection == RefractionSession.getInstance().getDatabaseConnection();
			this.databaseName = databaseName;
			this.viewMode = viewMode;
			LinearLayoutWidget row = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			row.addComponent(tableCombo, 10);
			historyButton = row.createButton("...", this, 0);
			LinearLayoutWidget tools = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			pickButton = tools.createButton("", this, 0);
			importButton = tools.createButton("", this, 0);
			columnButton = tools.createButton("", this, 0);
			copyButton = tools.createButton("", this, 0);
			interpolateButton = tools.createButton("", this, 0);
			curveFitButton = tools.createButton("", this, 0);
			seriesButton = tools.createButton("", this, 0);
			spreadsheetButton = tools.createButton("", this, 0);
			tools.addStretch(10);
			addComponent(recordsView, 10);
			tableCombo.setPreferredSelected(databaseName);
			reloadTableNames();
			tableCombo.listener().addListener(this);
			Messenger.singleton().addListener(this);
			showTable(tableCombo.getSelectedString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** lists the tables of the database again **/
	protected void reloadTableNames()
	{
		try
		{
			if (connection != null)
			{
				tableCombo.setStringArray(connection.getTableNames());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the rows of a table of the database (at most the shared row limit) and records the view **/
	public void showTable(String tableName)
	{
		try
		{
			if (connection == null || tableName == null || !connection.hasTable(tableName))
			{
				return;
			}
			// the name comes from the database's own table list
			Table_Abstract table = connection.queryTable(tableName, "SELECT * FROM " + tableName, SharedApplicationData.defaultLimit);
			recordsView.getTable().setModel(new TableModelAdapter(table));
			records.add(new Record(tableName, table.row_count()));
			recordsModel.fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** lets the user pick one of the tables viewed before and shows it again **/
	protected void chooseRecord()
	{
		try
		{
			if (records.isEmpty())
			{
				return;
			}
			TableSelectionDialog dialog = new TableSelectionDialog(recordsModel, records);
			if (!dialog.confirmed || dialog.selectedIndex < 0 || dialog.selectedIndex >= records.size())
			{
				return;
			}
			String tableName = records.get(dialog.selectedIndex).tableName;
			tableCombo.setPreferredSelected(tableName);
			showTable(tableName);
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
			if (event.getSource() == historyButton)
			{
				chooseRecord();
			}
			String tableName = tableCombo.getSelectedString();
			if (event.getSource() == pickButton)
			{
				// the dialog leaves the picked table name in the shared user object
				SharedApplicationData.singleton().userObject = null;
				new ListPickerDialog(SharedApplicationData.singleton().appFrame(), "", connection);
				Object picked = SharedApplicationData.singleton().userObject;
				if (picked instanceof String)
				{
					tableCombo.setPreferredSelected((String) picked);
					showTable((String) picked);
				}
			}
			else if (event.getSource() == importButton)
			{
				new TextImportDialog(SharedApplicationData.singleton().appFrame(), "", connection, false);
				reloadTableNames();
			}
			else if (event.getSource() == columnButton)
			{
				new TableColumnDialog(viewMode, tableName);
				showTable(tableName);
			}
			else if (event.getSource() == copyButton)
			{
				new ColumnCopyDialog(tableName).showDialog();
				showTable(tableName);
			}
			else if (event.getSource() == interpolateButton)
			{
				new InterpolationDialog(tableName).refreshAndShow();
				showTable(tableName);
			}
			else if (event.getSource() == curveFitButton)
			{
				SharedApplicationData.singleton().getComponentManager().showComponent(CurveFitPane.class.getName(), null, null, true);
			}
			else if (event.getSource() == seriesButton)
			{
				SharedApplicationData.singleton().getComponentManager().showComponent(SeriesSelectorPane.class.getName(), null, null, true);
			}
			else if (event.getSource() == spreadsheetButton)
			{
				SharedApplicationData.singleton().getComponentManager().showComponent(SpreadsheetSplitPane.class.getName(), null, null, true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object value)
	{
		try
		{
			if (source == tableCombo)
			{
				showTable(tableCombo.getSelectedString());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object source, Object value)
	{
		try
		{
			if (message == Messenger.Message.ProjectVersionChanged && sessionConnection)
			{
				connection = RefractionSession.getInstance().getDatabaseConnection();
			}
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
			{
				reloadTableNames();
				showTable(tableCombo.getSelectedString());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
