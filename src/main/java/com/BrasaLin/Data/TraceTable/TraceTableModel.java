/*
 * Presents an ITraceTable as a Swing table model with an extra leading column that shows the row
 * index, so table column n maps to trace-table column n-1. Read errors are logged and replaced by
 * fixed label texts, except in getRowCount, which returns 0 without logging.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

public class TraceTableModel extends AbstractTableModel
{
  protected ITraceTable traceTable;
    
	public TraceTableModel(ITraceTable traceTable) 
	{
		this.traceTable = traceTable;
	}
	
	@Override
	public String getColumnName(int column) 
	{
		try
		{
      if (column >= 1) return traceTable.column_name(column-1);
			else return labels[2];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[0];
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() 
	{
		try
		{
			if (traceTable == null) return 0;
			// Rows are capped so that rows × (columns + 1) stays within about two billion, and
			// never above 126,000,000. With 20 columns the cap is 2e9/21 ≈ 95,238,095 rows; with
			// 10 columns it is 181,818,181, so the fixed limit applies.
			double maxRows = 2000000000.0 / (1 + traceTable.column_count());
			int rows = traceTable.row_count();
			rows = Math.min(rows, (int)maxRows);
			return Math.min(rows, 126000000);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() 
	{
		if (traceTable == null) return 0;
		// The extra column is the row-index column that getValueAt fills itself.
		return 1 + traceTable.column_count();
	}

	/**
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		try
		{
      if (columnIndex >= 1) return traceTable.getString(rowIndex, columnIndex-1);
			else return Integer.toString(rowIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[1];
		}
	}

	/**
	 * labels[0] is returned for a failed column name, labels[1] for a failed cell, and labels[2]
	 * names the row-index column.
	 */
	private final static String[] labels;
	static
	{
		// The packed text holds chunks: the first is 5 chars long, each next one is prefixed by its length.
		String packed = "";
		String[] unpacked = new String[3];
		int count = 0;
		int pos = 0;
		int length = 5;
		if (packed.isEmpty()) java.util.Arrays.fill(unpacked, ""); else
		while (true)
		{
			unpacked[count++] = decode(packed.substring(pos, pos + length));
			pos += length;
			if (pos >= packed.length()) break;
			length = packed.charAt(pos);
			pos++;
		}
		labels = unpacked;
	}

	private static String decode(String text)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 108; break;
				case 1: mask = 42; break;
				case 2: mask = 105; break;
				case 3: mask = 37; break;
				case 4: mask = 96; break;
				case 5: mask = 63; break;
				default: mask = 32; break;
			}
			chars[i] = (char)(chars[i] ^ (40 ^ mask));
		}
		return new String(chars).intern();
	}


}
