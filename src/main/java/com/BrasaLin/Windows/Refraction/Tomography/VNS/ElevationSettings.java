package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The station data that the VNS tomography works on: the shot table (top) and the
 * receiver table (bottom) of the open project, with their elevations. Numeric cells can be
 * edited; an edit is written to the table, saved with the project and announced as a change of
 * the shot or receiver geometry. The view follows the project, the geometry and the VNS model
 * (ElevationUpdater writes elevations back from the model's traces).
 */
public class ElevationSettings extends JSplitPane implements Messenger.Listener
{
	/** shared state that stops ElevationUpdater before it writes; null in the usual state **/
	protected static String[] controlFlags = null;

	protected StationTableModel shotModel = new StationTableModel(true);
	protected StationTableModel receiverModel = new StationTableModel(false);
	protected TableWidget shotWidget = new TableWidget();
	protected TableWidget receiverWidget = new TableWidget();

	public ElevationSettings()
	{
		super(JSplitPane.VERTICAL_SPLIT);
		try
		{
			shotWidget.getTable().setModel(shotModel);
			receiverWidget.getTable().setModel(receiverModel);
			setTopComponent(shotWidget);
			setBottomComponent(receiverWidget);
			setResizeWeight(0.5);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the state that ElevationUpdater tests before it writes elevations
	 */
	public static String[] controlFlags()
	{
		return controlFlags;
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		try
		{
			if (sender == this)
				return;
			switch (message)
			{
			case ProjectVersionChanged:
			case TraceTableReloaded:
			case ColumnsModified:
			case TomoVNSModelChanged:
			case ShotGeometryChanged:
			case ReceiverGeometryChanged:
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						shotModel.fireTableStructureChanged();
						receiverModel.fireTableStructureChanged();
					}
				});
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The shot or the receiver table of the open session, as a table model.
	 */
	protected class StationTableModel extends AbstractTableModel
	{
		protected boolean shots;

		public StationTableModel(boolean shots)
		{
			this.shots = shots;
		}

		protected Table_Abstract table()
		{
			RefractionSession session = RefractionSession.getInstance();
			return shots ? session.shotTable() : session.receiverTable();
		}

		@Override
		public int getRowCount()
		{
			try
			{
				Table_Abstract table = table();
				return (table == null) ? 0 : table.row_count();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}

		@Override
		public int getColumnCount()
		{
			try
			{
				Table_Abstract table = table();
				return (table == null) ? 0 : table.column_count();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0;
			}
		}

		@Override
		public String getColumnName(int column)
		{
			try
			{
				Table_Abstract table = table();
				return (table == null) ? "" : table.column_name(column);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return "";
			}
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			try
			{
				Table_Abstract table = table();
				return (table == null) ? "" : table.getString(row, column);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return "";
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			try
			{
				Table_Abstract table = table();
				return (table != null) && (column > 0) && (table.column_type(column) != DataType.Text);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return false;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				Table_Abstract table = table();
				if ((table == null) || (value == null))
					return;
				double number;
				try
				{
					number = Double.parseDouble(value.toString().trim());
				}
				catch (NumberFormatException notNumber)
				{
					return;
				}
				table.putDouble(row, column, number);
				RefractionSession.getInstance().writer().save(table, shots ? RefractionSession.SHOT_TABLE_NAME : RefractionSession.RECEIVER_TABLE_NAME);
				RefractionSession.getInstance().setModified(true);
				fireTableCellUpdated(row, column);
				Messenger.broadcast(shots ? Messenger.Message.ShotGeometryChanged : Messenger.Message.ReceiverGeometryChanged,
						ElevationSettings.this, Integer.valueOf(row));
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
