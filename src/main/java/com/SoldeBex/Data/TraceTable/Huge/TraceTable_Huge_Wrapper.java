package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The trace table of a directory, opened for the jobs of a project
 * <br><br>
 * The directory holds one {@link TraceTable_Huge}, found by its layout file. Opening it checks
 * that every section file holds the rows its layout promises.
 */
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected TraceTable_Huge table;

	/**
	 * Rows of each value of the column last used by {@link #populateEnsemble(Ensemble, String, int, int)}
	 */
	protected HashMap<Integer, ArrayList<Integer>> rowsByValue = new HashMap<Integer, ArrayList<Integer>>();

	protected int indexedColumn = -1;

	/**
	 * Change count of the table when the rows by value were gathered
	 */
	protected long indexedChangeCount = -1;

	/**
	 * Opens the trace table of a directory
	 * @param path Directory holding one trace table
	 * @throws Exception If the directory holds no trace table, several, or one whose files are short of rows
	 */
	public TraceTable_Huge_Wrapper(String path) throws Exception
	{
		try
		{
			File[] layouts = new File(path).listFiles((directory, fileName) -> fileName.endsWith(TraceTable_Huge.LAYOUT_ENDING));

			if (layouts == null || layouts.length != 1)
			{
				throw new Exception("Expected one trace table in " + path + ", found " + (layouts == null ? 0 : layouts.length));
			}

			String fileName = layouts[0].getName();
			table = new TraceTable_Huge(path, fileName.substring(0, fileName.length() - TraceTable_Huge.LAYOUT_ENDING.length()));

			for (int s = 0; s < table.sectionCount(table.rowCount); s++)
			{
				File section = table.sectionFile(s);
				long expected = (long) table.rowsInSection(s) * table.recordSize;

				if (!section.exists() || section.length() < expected)
				{
					throw new Exception("Trace table section " + section + " holds fewer than " + table.rowsInSection(s) + " rows");
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public ITraceTable traceTable()
	{
		return table;
	}

	/**
	 * Returns the name the table was written under (that of its layout file), which may be empty
	 */
	public String tableName()
	{
		return table.name;
	}

	/**
	 * Adds to an ensemble one trace per row whose value in a column lies within a range, in row
	 * order; each column of the table becomes a header entry of the group named as the table ({@link #tableName()})
	 * @param ensemble Ensemble receiving the traces (its traces are kept)
	 * @param columnName Column holding the values, such as an ensemble number
	 * @param firstValue Lowest value of the range
	 * @param lastValue Highest value of the range
	 * @throws Exception If the table has no such column
	 */
	public void populateEnsemble(Ensemble ensemble, String columnName, int firstValue, int lastValue) throws Exception
	{
		try
		{
			synchronized (table)
			{
				int keyColumn = table.existingColumn(columnName);
				ArrayList<Integer> rows = new ArrayList<Integer>();

				if (lastValue - (long) firstValue > rowsByValueSize(keyColumn))
				{
					for (java.util.Map.Entry<Integer, ArrayList<Integer>> entry : rowsByValue.entrySet())
					{
						if (entry.getKey() >= firstValue && entry.getKey() <= lastValue)
						{
							rows.addAll(entry.getValue());
						}
					}
				}
				else
				{
					for (int value = firstValue; value <= lastValue; value++)
					{
						ArrayList<Integer> valueRows = rowsByValue.get(value);
						if (valueRows != null)
						{
							rows.addAll(valueRows);
						}
						if (value == Integer.MAX_VALUE)
						{
							break;
						}
					}
				}
				rows.sort(null);

				String group = tableName();
				int[] entries = new int[table.column_count()];
				for (int col = 0; col < entries.length; col++)
				{
					entries[col] = ensemble.dictionary().addEntry(group, table.column_name(col), table.column_type(col));
				}

				for (int row : rows)
				{
					EnsembleTrace trace = ensemble.addTrace();

					for (int col = 0; col < entries.length; col++)
					{
						DataType stored = TraceTable_Huge.storage(table.column_type(col));

						if (stored == DataType.Int)
						{
							trace.header().putInt(entries[col], table.getInt((long) row, col));
						}
						else if (stored == DataType.Long)
						{
							trace.header().putLong(entries[col], table.getLong((long) row, col));
						}
						else
						{
							trace.header().putDouble(entries[col], table.getDouble((long) row, col));
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Gathers again the rows of each value of the column last indexed, after the table changed
	 * @throws Exception If the table can't be read
	 */
	public void recreateIndexers() throws Exception
	{
		try
		{
			synchronized (table)
			{
				int keyColumn = indexedColumn;
				rowsByValue.clear();
				indexedColumn = -1;
				indexedChangeCount = -1;

				if (keyColumn >= 0 && keyColumn < table.column_count())
				{
					rowsByValueSize(keyColumn);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Gathers the rows of each value of a column, unless they are gathered already for an unchanged table
	 * @return Number of distinct values of the column
	 */
	protected int rowsByValueSize(int keyColumn) throws Exception
	{
		if (keyColumn != indexedColumn || table.changeCount() != indexedChangeCount)
		{
			rowsByValue.clear();

			for (int row = 0; row < table.row_count(); row++)
			{
				rowsByValue.computeIfAbsent(table.getInt((long) row, keyColumn), value -> new ArrayList<Integer>()).add(row);
			}

			indexedColumn = keyColumn;
			indexedChangeCount = table.changeCount();
		}

		return rowsByValue.size();
	}
}
