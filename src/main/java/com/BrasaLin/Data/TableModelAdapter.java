package com.BrasaLin.Data;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model over a {@link Table_Abstract}: one view row per table row, one view column per table column.
 * <br><br>
 * Values are shown as the table's text form of each cell. An edited cell is written back into the table
 * as text, which the table reads as the column's type; a text that a numeric column can't read leaves the cell unchanged.
 * <br>
 * The model holds no copy of the values: after the table changes, its users call
 * {@link #fireTableDataChanged()} or {@link #fireTableStructureChanged()}.
 */
public class TableModelAdapter extends AbstractTableModel
{
	protected Table_Abstract table;

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		try
		{
			if (table == null) return 0;
			return table.row_count();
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
			if (table == null) return 0;
			return table.column_count();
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
			return table.column_name(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return super.getColumnName(column);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try
		{
			return table.getString(rowIndex, columnIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Every cell of the table is editable
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		try
		{
			if (table == null) return false;
			return rowIndex >= 0 && rowIndex < table.row_count() && columnIndex >= 0 && columnIndex < table.column_count();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Writes an edited value into the table, read as the column's type
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		try
		{
			if (!isCellEditable(rowIndex, columnIndex)) return;
			String text = (value == null) ? "" : value.toString();
			if (!isReadable(table.column_type(columnIndex), text)) return;
			table.putString(rowIndex, columnIndex, text);
			fireTableCellUpdated(rowIndex, columnIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Tells whether a column of the given type can read the text: any text for a text column;
	 * for the other types a number, true, false or a blank text (read as zero)
	 */
	protected static boolean isReadable(DataType type, String text)
	{
		if (type == DataType.Text) return true;
		String trimmed = text.trim();
		if (trimmed.length() == 0) return true;
		if (trimmed.equalsIgnoreCase(Boolean.TRUE.toString()) || trimmed.equalsIgnoreCase(Boolean.FALSE.toString())) return true;
		try
		{
			Double.parseDouble(trimmed);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}
}
