package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Edits the refractor table of a DelayTimeCalculator in a table: one line per refractor
 * with its minimum offset, maximum offset and velocity. Invalid lines (see
 * DelayTimeCalculator.isRowValid) are marked by the row number column.
 * The list kind says from which menu item the panel was opened: below the table, the Picks
 * list shows the project's picks that the solver uses, the Traces list every trace of the
 * project's trace table.
 */
public class DelayTimePanel extends JPanel
{
	public enum ListKind
	{
		Picks,
		Traces
	}

	protected DelayTimeCalculator	model;
	protected ListKind				listKind;
	protected RowTableModel			tableModel	= new RowTableModel();
	protected JTable				table;
	/** the list of the kind: the picks the solver uses, or every trace of the trace table **/
	protected ListTableModel		listModel	= new ListTableModel();
	protected JTable				list;

	public DelayTimePanel(DelayTimeCalculator model, ListKind listKind)
	{
		super(new BorderLayout());

		try
		{
			this.model = model;
			this.listKind = listKind;
			table = new JTable(tableModel);
			add(new JScrollPane(table), BorderLayout.CENTER);
			list = new JTable(listModel);
			listModel.read();
			add(new JScrollPane(list), BorderLayout.SOUTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** show the calculator's rows again after they were replaced **/
	public void reset()
	{
		try
		{
			tableModel.fireTableStructureChanged();
			listModel.read();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** finish an edit still open in the table, so its value reaches the calculator **/
	public void commitEdits()
	{
		try
		{
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** drop the edit in progress and release the table **/
	public void disposePanel()
	{
		try
		{
			if (table.isEditing())
				table.getCellEditor().cancelCellEditing();
			removeAll();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The list of the panel's kind, from the open project: Picks shows the picks the delay-time
	 * solver uses (DelayTimeRecord.getData), Traces every trace of the project's trace table
	 * (DelayTimeData.readTraces). Columns: shot, receiver, offset, pick time, and the refractor
	 * of the current table that the offset falls in (1 = the first, 0 = none).
	 */
	protected class ListTableModel extends AbstractTableModel
	{
		protected DelayTimeData.Picks	rows	= new DelayTimeData.Picks();

		/** read the list again from the open project **/
		public void read()
		{
			try
			{
				RefractionSession session = RefractionSession.getInstance();
				DelayTimeData.Picks read = null;
				if (listKind == ListKind.Picks && session.getDelayTimeRecord() != null)
					read = session.getDelayTimeRecord().getData().picks();
				else if (listKind == ListKind.Traces && session.getData() != null)
					read = DelayTimeData.readTraces(session.getData().traceTable(), false);
				rows = read == null ? new DelayTimeData.Picks() : read;
				fireTableDataChanged();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public int getRowCount()
		{
			return rows.count();
		}

		@Override
		public int getColumnCount()
		{
			return 5;
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return column < 2 || column == 4 ? Integer.class : Double.class;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			DelayTimeData.Pick pick = rows.get(row);
			switch (column)
			{
				case 0:
					return pick.shot;
				case 1:
					return pick.receiver;
				case 2:
					return pick.offset;
				case 3:
					return pick.time;
				default:
					return model == null ? 0 : model.getBin(0.0, 0.0, pick.offset) + 1;
			}
		}
	}

	/** columns: row number (with * when invalid), minimum offset, maximum offset, velocity **/
	protected class RowTableModel extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			return model == null ? 0 : model.getCount();
		}

		@Override
		public int getColumnCount()
		{
			return 4;
		}

		@Override
		public String getColumnName(int column)
		{
			return "";
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			return column == 0 ? String.class : Double.class;
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			return column > 0;
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			DelayTimeCalculator.Row entry = model.getRow(row);
			switch (column)
			{
				case 0:
					return (row + 1) + (model.isRowValid(row) ? "" : " *");
				case 1:
					return entry.minOffset;
				case 2:
					return entry.maxOffset;
				default:
					return entry.velocity;
			}
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			try
			{
				DelayTimeCalculator.Row entry = model.getRow(row);
				double number = ((Number) value).doubleValue();
				model.setRow(row, column == 1 ? number : entry.minOffset, column == 2 ? number : entry.maxOffset,
						column == 3 ? number : entry.velocity);
				fireTableRowsUpdated(row, row);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
