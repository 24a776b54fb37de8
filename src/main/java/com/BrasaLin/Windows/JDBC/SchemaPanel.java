package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Windows.Shared.TableWidget;

import javax.swing.JSplitPane;

/**
 * The schema tab of {@link TableTabs}: the tables of a database above, the columns of its tables
 * below, both as the database's metadata reports them. Reloads when columns change.
 */
public class SchemaPanel extends JSplitPane implements Messenger.Listener
{
	protected DatabaseConnection connection;
	/** true when the panel shows the session's database, which it takes again when the project changes **/
	protected boolean sessionConnection;
	protected String databaseName;
	protected DataSourceType viewMode;
	protected TableWidget tablesView = new TableWidget();
	protected TableWidget columnsView = new TableWidget();

	/**
	 * @param connection Database to show
	 * @param databaseName Name of the table group the tabs show
	 * @param viewMode Kind of data the tabs show
	 */
	public SchemaPanel(DatabaseConnection connection, String databaseName, DataSourceType viewMode)
	{
		super(JSplitPane.VERTICAL_SPLIT);
		try
		{
			this.connection = connection;
			sessionConnection = connection == RefractionSession.getInstance().getDatabaseConnection();
			this.databaseName = databaseName;
			this.viewMode = viewMode;
			setTopComponent(tablesView);
			setBottomComponent(columnsView);
			setResizeWeight(0.3);
			reload();
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the table and column lists from the database again **/
	public void reload()
	{
		try
		{
			if (connection == null)
			{
				return;
			}
			tablesView.getTable().setModel(new TableModelAdapter(connection.getTables()));
			columnsView.getTable().setModel(new TableModelAdapter(connection.getColumns()));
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
				reload();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
