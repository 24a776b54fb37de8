package com.SoldeBex.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Builds a station table (shots, receivers, bins ...) from the trace headers of ensembles
 * <br><br>
 * The ensemble header group named like the table supplies the values: each entry of that group
 * is a table column. The table's first column is its ID column (the first entry of the group
 * when the table starts without columns): each ID gets one row, filled by the first trace that
 * carries it. A later trace with the same ID whose values differ from the row's is a conflict;
 * the conflicts are kept by ID. In merge mode the row then takes the mean of the values met.
 * In marine mode values that differ by less than half the marine spacing do not differ.
 */
public class TableParser
{
	/**
	 * A station met again takes the mean of the values met
	 */
	public boolean mergeMode = false;

	/**
	 * Values closer than half the marine spacing count as the same
	 */
	public boolean marineMode = false;

	/**
	 * Spacing to which marine positions are snapped
	 */
	public double marineSpacing = 0.0;

	protected Table_Abstract table;

	protected HashMap_Integer rowsById = new HashMap_Integer();

	/**
	 * Number of traces merged into each row
	 */
	protected ArrayList<Integer> rowTraceCounts = new ArrayList<Integer>();

	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();

	protected long totalConflicts = 0;

	/**
	 * Most differing values kept for one conflict
	 */
	protected static final int MAX_CONFLICT_COLUMNS = 100;

	/**
	 * Parses into a table, emptied first
	 * @param table Table to fill; its name is the ensemble header group it takes
	 */
	public TableParser(Table_Abstract table)
	{
		this(table, true);
	}

	/**
	 * Parses into a table
	 * @param table Table to fill; its name is the ensemble header group it takes
	 * @param clearTable true: the table's rows are removed first; false: its rows are kept, and
	 * stations met again are checked against them
	 */
	public TableParser(Table_Abstract table, boolean clearTable)
	{
		this.table = table;
		try
		{
			if (clearTable)
			{
				table.row_clear(false);
			}

			for (int row = 0; row < table.row_count(); row++)
			{
				if (table.column_count() > 0)
				{
					rowsById.put(table.getInt(row, 0), row);
				}
				rowTraceCounts.add(1);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the stations of an ensemble's traces to the table and checks the stations met again
	 * @param ensemble Ensemble whose trace headers hold the table's group
	 */
	public void handleEnsemble(Ensemble ensemble)
	{
		try
		{
			String group = table.name();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

			ArrayList<Integer> entryIndices = new ArrayList<Integer>();
			ArrayList<Integer> columnIndices = new ArrayList<Integer>();
			ArrayList<DataType> columnTypes = new ArrayList<DataType>();

			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (entry.group == null || !entry.group.equalsIgnoreCase(group) || entry.preferredType == DataType.Text)
				{
					continue;
				}

				if (!table.column_exists(entry.name))
				{
					table.column_append(entry.name, entry.preferredType == DataType.Short ? DataType.Int : entry.preferredType);
				}
				int column = table.column_indexOfColumn(entry.name);
				entryIndices.add(entry.index);
				columnIndices.add(column);
				columnTypes.add(table.column_type(column));
			}

			int idPosition = columnIndices.indexOf(0);
			if (idPosition < 0)
			{
				return;
			}
			int idEntry = entryIndices.get(idPosition);

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int id = trace.header().getInt(idEntry);

				if (!rowsById.containsKey(id))
				{
					int row = table.row_increment();
					for (int c = 0; c < columnIndices.size(); c++)
					{
						putValue(row, columnIndices.get(c), columnTypes.get(c), trace.header().getDouble(entryIndices.get(c)));
					}
					rowsById.put(id, row);
					while (rowTraceCounts.size() <= row)
					{
						rowTraceCounts.add(0);
					}
					rowTraceCounts.set(row, 1);
					continue;
				}

				int row = rowsById.get(id);
				while (rowTraceCounts.size() <= row)
				{
					rowTraceCounts.add(1);
				}
				int merged = rowTraceCounts.get(row);
				TableParserConflict conflict = null;

				for (int c = 0; c < columnIndices.size(); c++)
				{
					int column = columnIndices.get(c);
					if (column == 0 || columnTypes.get(c) == DataType.Bool)
					{
						continue;
					}

					double stored = table.getDouble(row, column);
					double value = trace.header().getDouble(entryIndices.get(c));

					if (differ(stored, value))
					{
						if (conflict == null)
						{
							conflict = conflicts.get(id);
							if (conflict == null)
							{
								conflict = new TableParserConflict(id, row, column);
								conflicts.put(conflict, id);
							}
							conflict.count++;
							totalConflicts++;
						}
						if (conflict.columns.size() < MAX_CONFLICT_COLUMNS)
						{
							conflict.columns.add(new TableParserConflict.ConflictColumn(table.column_name(column), value));
						}
					}

					if (mergeMode)
					{
						putValue(row, column, columnTypes.get(c), stored + (value - stored) / (merged + 1));
					}
				}

				rowTraceCounts.set(row, merged + 1);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected boolean differ(double a, double b)
	{
		double tolerance = 1.0e-6 * Math.max(1.0, Math.max(Math.abs(a), Math.abs(b)));
		if (marineMode)
		{
			tolerance = Math.max(tolerance, 0.5 * marineSpacing);
		}
		return Math.abs(a - b) > tolerance;
	}

	protected void putValue(int row, int column, DataType type, double value) throws Exception
	{
		switch (type)
		{
			case Int:
			case Short:
				table.putInt(row, column, (int) Math.round(value));
				break;
			case Long:
				table.putLong(row, column, Math.round(value));
				break;
			case Bool:
				table.putBool(row, column, value != 0.0);
				break;
			case Float:
				table.putFloat(row, column, (float) value);
				break;
			case Text:
				break;
			default:
				table.putDouble(row, column, value);
				break;
		}
	}

	/**
	 * Returns the number of traces that met a station with values differing from its row
	 */
	public long totalConflicts()
	{
		return totalConflicts;
	}

	/**
	 * Writes the conflicts to a text file, one station a line: its ID, row, first differing
	 * column and conflict count, then each differing value's column name and value, all
	 * separated by tabs
	 * @param fileName Path of the file
	 */
	public void saveConflicts(String fileName)
	{
		try (PrintWriter writer = new PrintWriter(fileName, "UTF-8"))
		{
			for (TableParserConflict conflict : conflicts.getValues())
			{
				StringBuilder line = new StringBuilder();
				line.append(conflict.id).append('\t').append(conflict.row).append('\t')
						.append(conflict.columnIndex).append('\t').append(conflict.count);
				for (TableParserConflict.ConflictColumn column : conflict.columns)
				{
					line.append('\t').append(column.name).append('\t').append(column.value);
				}
				writer.println(line);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns a summary of the table: the same columns (as doubles), with three rows: each
	 * column's smallest value, its largest value, and the number of stations whose conflicts
	 * start at that column
	 */
	public Table_Abstract createSimpleTable()
	{
		Table_Memory summary = new Table_Memory();
		try
		{
			summary.setName(table.name());
			int columns = table.column_count();
			for (int c = 0; c < columns; c++)
			{
				summary.column_append(table.column_name(c), DataType.Double);
			}

			int minimumRow = summary.row_increment();
			int maximumRow = summary.row_increment();
			int conflictRow = summary.row_increment();

			for (int c = 0; c < columns; c++)
			{
				double minimum = 0.0;
				double maximum = 0.0;
				if (table.column_type(c) != DataType.Text && table.row_count() > 0)
				{
					minimum = Double.MAX_VALUE;
					maximum = -Double.MAX_VALUE;
					for (int row = 0; row < table.row_count(); row++)
					{
						double value = table.getDouble(row, c);
						minimum = Math.min(minimum, value);
						maximum = Math.max(maximum, value);
					}
				}

				int conflicting = 0;
				for (TableParserConflict conflict : conflicts.getValues())
				{
					if (conflict.columnIndex == c)
					{
						conflicting++;
					}
				}

				summary.putDouble(minimumRow, c, minimum);
				summary.putDouble(maximumRow, c, maximum);
				summary.putDouble(conflictRow, c, conflicting);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return summary;
	}
}
