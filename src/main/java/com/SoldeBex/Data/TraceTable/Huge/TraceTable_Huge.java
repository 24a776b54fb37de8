package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Trace table kept in files, one section of rows in memory at a time
 * <br><br>
 * A table lives in a directory: a layout file (the table's name with the ending
 * {@link #LAYOUT_ENDING}) holds its columns and row count, and section files (the name, the
 * section number and {@link #SECTION_ENDING}) hold the rows, {@link #rowsPerSection} to a file.
 * Each row is a record of fixed size; each column has its place in the record, 4 bytes for
 * Int, Short, Bool and Float columns, 8 bytes for Long and Double ones. Text columns are not
 * held. Records keep room in reserve for new columns: a column that finds no room rewrites
 * every section with larger records ({@link #needToExpandTableMemory(DataType)} tells when).
 * <br><br>
 * Rows are written in an append session: the constructors that take a template start one on
 * a new table; on an opened table {@link #createAppender()} starts one at the first row and
 * {@link #seekToEnd()} moves it after the last row. {@link #appendEnsemble(Ensemble)} and
 * {@link #appendTable(Table_Abstract)} write rows, {@link #finishedAppending(Logger)} ends the
 * session (the table then ends with the last row written) and saves the table.
 */
public class TraceTable_Huge extends Table_Abstract implements ITraceTable
{
	/**
	 * Ending of the name of the layout file
	 */
	public static final String LAYOUT_ENDING = ".layout";

	/**
	 * Ending of the name of a section file
	 */
	public static final String SECTION_ENDING = ".section";

	/**
	 * First int of a layout file
	 */
	protected static final int LAYOUT_KEY = 0x54544847;

	protected static final int LAYOUT_VERSION = 1000;

	/**
	 * First int of a binary file written by {@link #saveBinary(String)}
	 */
	protected static final int BINARY_KEY = 0x54544842;

	/**
	 * Size of the memory a section of rows takes, from which the rows per section of a new table follow
	 */
	protected static final int SECTION_BYTES = 1 << 24;

	/**
	 * Bytes of room in reserve for one new column
	 */
	protected static final int SPARE_COLUMN_BYTES = 4;

	/**
	 * One column: its name, type, and place in the row record
	 */
	protected static class TraceColumn
	{
		public String name;
		public DataType type;
		public int offset;

		public TraceColumn(String name, DataType type, int offset)
		{
			this.name = name;
			this.type = type;
			this.offset = offset;
		}
	}

	protected String path;

	protected String name;

	protected ArrayList<TraceColumn> columns = new ArrayList<TraceColumn>();

	/**
	 * Columns set aside by {@link #moveColumnsToUnusedStorage()}: their places in the record stay taken
	 */
	protected ArrayList<TraceColumn> unusedColumns = new ArrayList<TraceColumn>();

	/**
	 * Free places in the record: pairs of offset and size, in order of offset
	 */
	protected ArrayList<int[]> freeBlocks = new ArrayList<int[]>();

	/**
	 * Number of columns of room in reserve asked for when the table was made, and added each time it expands
	 */
	protected int spareColumns;

	protected int recordSize;

	protected int rowsPerSection;

	protected int rowCount = 0;

	/**
	 * Section held in memory, -1 for none
	 */
	protected int sectionIndex = -1;

	protected ByteBuffer section;

	protected boolean sectionModified = false;

	protected boolean layoutModified = false;

	/**
	 * Row the append session writes next, -1 when no session is open
	 */
	protected long appendRow = -1;

	/**
	 * Trace header indices of rows whose index was set to something else than the row itself
	 */
	protected TreeMap<Integer, Integer> traceHeaderIndices = new TreeMap<Integer, Integer>();

	/**
	 * Counts the changes of the table's values, rows and columns
	 */
	protected long changeCount = 0;

	/**
	 * Opens the table of the given name in a directory
	 * @param path Directory of the table
	 * @param name Name of the table
	 * @throws Exception If the directory holds no such table or its layout cannot be read
	 */
	public TraceTable_Huge(String path, String name) throws Exception
	{
		try
		{
			this.path = path;
			this.name = name;
			readLayout();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Makes a new table, replacing any table of that name in the directory, with one column per
	 * header entry that the ensemble's dictionary holds in the group named as the table; an
	 * append session starts at the first row
	 * @param path Directory of the table
	 * @param name Name of the table, and group of the header entries that become its columns
	 * @param template Ensemble whose dictionary gives the columns
	 * @param spareColumns Number of 4-byte columns of room to keep in reserve
	 */
	public TraceTable_Huge(String path, String name, Ensemble template, int spareColumns) throws Exception
	{
		try
		{
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<DataType> types = new ArrayList<DataType>();
			EnsembleHeaderDictionary dictionary = template.dictionary();

			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (entry.group.equalsIgnoreCase(name))
				{
					names.add(entry.name);
					types.add(entry.preferredType);
				}
			}

			create(path, name, names, types, spareColumns);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Makes a new table, replacing any table of that name in the directory, with the columns of
	 * another table; an append session starts at the first row
	 * @param path Directory of the table
	 * @param name Name of the table
	 * @param template Table whose columns the new table takes
	 * @param spareColumns Number of 4-byte columns of room to keep in reserve
	 */
	public TraceTable_Huge(String path, String name, Table_Abstract template, int spareColumns) throws Exception
	{
		try
		{
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<DataType> types = new ArrayList<DataType>();

			for (int col = 0; col < template.column_count(); col++)
			{
				names.add(template.column_name(col));
				types.add(template.column_type(col));
			}

			create(path, name, names, types, spareColumns);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      APPENDING
	// ************************************************************************************
	/**
	 * Starts an append session at the first row: the rows it writes replace the table's rows
	 */
	public synchronized void createAppender()
	{
		appendRow = 0;
	}

	/**
	 * Moves the append session after the table's last row, so the rows written are added to it
	 * @throws Exception If no append session is open
	 */
	public synchronized void seekToEnd() throws Exception
	{
		try
		{
			checkAppending();
			appendRow = rowCount;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes one row per trace: each column takes the value of the header entry of the same name
	 * in the group named as the table (zero when the ensemble has no such entry)
	 * @param ensemble Traces to write
	 * @return Number of rows written
	 * @throws Exception If no append session is open
	 */
	public synchronized int appendEnsemble(Ensemble ensemble) throws Exception
	{
		try
		{
			checkAppending();

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int[] entries = new int[columns.size()];
			for (int col = 0; col < columns.size(); col++)
			{
				entries[col] = dictionary.getEntryIndex(name, columns.get(col).name);
			}

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int row = nextAppendRow();

				for (int col = 0; col < columns.size(); col++)
				{
					int entry = entries[col];
					if (entry < 0)
					{
						putLong(row, col, 0);
						continue;
					}

					switch (storage(columns.get(col).type))
					{
						case Int:
							putInt(row, col, trace.header().getInt(entry));
							break;
						case Float:
							putFloat(row, col, trace.header().getFloat(entry));
							break;
						case Long:
							putLong(row, col, trace.header().getLong(entry));
							break;
						default:
							putDouble(row, col, trace.header().getDouble(entry));
							break;
					}
				}
			}

			return ensemble.traceCount();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes one row per row of another table: each column takes the value of the column of the
	 * same name (zero when the other table has no such column)
	 * @param table Rows to write
	 * @throws Exception If no append session is open
	 */
	public synchronized void appendTable(Table_Abstract table) throws Exception
	{
		try
		{
			checkAppending();

			int[] sources = new int[columns.size()];
			for (int col = 0; col < columns.size(); col++)
			{
				sources[col] = table.column_indexOfColumn(columns.get(col).name);
			}

			for (int source = 0; source < table.row_count(); source++)
			{
				int row = nextAppendRow();

				for (int col = 0; col < columns.size(); col++)
				{
					int from = sources[col];
					if (from < 0)
					{
						putLong(row, col, 0);
						continue;
					}

					switch (storage(columns.get(col).type))
					{
						case Int:
							putInt(row, col, table.getInt(source, from));
							break;
						case Float:
							putFloat(row, col, table.getFloat(source, from));
							break;
						case Long:
							putLong(row, col, table.getLong(source, from));
							break;
						default:
							putDouble(row, col, table.getDouble(source, from));
							break;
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
	 * Ends the append session: the table ends with the last row the session wrote; the table is saved
	 * @param logger Log told the table's row count, or null
	 */
	public synchronized void finishedAppending(Logger logger) throws Exception
	{
		try
		{
			checkAppending();

			if (appendRow < rowCount)
			{
				row_countset((int) appendRow);
			}
			appendRow = -1;

			saveCurrentSection();
			writeLayout();

			if (logger != null)
			{
				logger.log(Level.INFO, name + " " + rowCount);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      TRACE TABLE
	// ************************************************************************************
	@Override
	public synchronized ArrayList<String> columns(String filter) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		String text = filter == null ? "" : filter.toLowerCase();

		for (TraceColumn column : columns)
		{
			if (column.name.toLowerCase().contains(text))
			{
				names.add(column.name);
			}
		}

		return names;
	}

	@Override
	public synchronized boolean needToExpandTableMemory(DataType type) throws Exception
	{
		return findFreeBlock(valueSize(type)) < 0;
	}

	@Override
	public synchronized void expandTableMemory() throws Exception
	{
		try
		{
			expand(valueSize(DataType.Double) + spareColumns * SPARE_COLUMN_BYTES);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void saveCurrentSection() throws Exception
	{
		try
		{
			if (sectionIndex >= 0 && sectionModified)
			{
				int rows = rowsInSection(sectionIndex);
				File file = sectionFile(sectionIndex);

				if (rows <= 0)
				{
					file.delete();
				}
				else
				{
					try (FileOutputStream output = new FileOutputStream(file))
					{
						output.write(section.array(), 0, rows * recordSize);
					}
				}
				sectionModified = false;
			}

			if (layoutModified)
			{
				writeLayout();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void populateTable(Table_Abstract table, long firstRow, int count) throws Exception
	{
		try
		{
			int[] targets = new int[columns.size()];
			for (int col = 0; col < columns.size(); col++)
			{
				targets[col] = table.column_append(columns.get(col).name, columns.get(col).type);
			}

			long last = Math.min(rowCount, firstRow + Math.max(0, count));
			for (long row = Math.max(0, firstRow); row < last; row++)
			{
				int target = table.row_increment();

				for (int col = 0; col < columns.size(); col++)
				{
					switch (storage(columns.get(col).type))
					{
						case Int:
							table.putInt(target, targets[col], getInt(row, col));
							break;
						case Float:
							table.putFloat(target, targets[col], getFloat(row, col));
							break;
						case Long:
							table.putLong(target, targets[col], getLong(row, col));
							break;
						default:
							table.putDouble(target, targets[col], getDouble(row, col));
							break;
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

	// ************************************************************************************
	// *****                      VALUES BY LONG ROW INDEX
	// ************************************************************************************
	@Override
	public synchronized int getInt(long row, int col) throws Exception
	{
		TraceColumn column = column(col);
		int offset = locate(row) + column.offset;

		switch (storage(column.type))
		{
			case Int:
				return section.getInt(offset);
			case Float:
				return toInt(section.getFloat(offset));
			case Long:
				return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, section.getLong(offset)));
			default:
				return toInt(section.getDouble(offset));
		}
	}

	@Override
	public synchronized long getLong(long row, int col) throws Exception
	{
		TraceColumn column = column(col);
		int offset = locate(row) + column.offset;

		switch (storage(column.type))
		{
			case Int:
				return section.getInt(offset);
			case Float:
				return Math.round((double) section.getFloat(offset));
			case Long:
				return section.getLong(offset);
			default:
				return Math.round(section.getDouble(offset));
		}
	}

	@Override
	public synchronized float getFloat(long row, int col) throws Exception
	{
		return (float) getDouble(row, col);
	}

	public synchronized double getDouble(long row, int col) throws Exception
	{
		TraceColumn column = column(col);
		int offset = locate(row) + column.offset;

		switch (storage(column.type))
		{
			case Int:
				return section.getInt(offset);
			case Float:
				return section.getFloat(offset);
			case Long:
				return section.getLong(offset);
			default:
				return section.getDouble(offset);
		}
	}

	/**
	 * Returns a value as text (true or false for a Bool column)
	 */
	@Override
	public synchronized String getString(long row, int col) throws Exception
	{
		TraceColumn column = column(col);

		switch (column.type)
		{
			case Bool:
				return Boolean.toString(getInt(row, col) != 0);
			case Float:
			case FloatIBM:
				return Float.toString(getFloat(row, col));
			case Double:
				return Double.toString(getDouble(row, col));
			case Long:
				return Long.toString(getLong(row, col));
			default:
				return Integer.toString(getInt(row, col));
		}
	}

	@Override
	public synchronized void putInt(long row, int col, int value) throws Exception
	{
		putLong(row, col, value);
	}

	@Override
	public synchronized void putFloat(long row, int col, float value) throws Exception
	{
		putDouble(row, col, value);
	}

	public synchronized void putLong(long row, int col, long value) throws Exception
	{
		TraceColumn column = column(col);
		int offset = locate(row) + column.offset;

		switch (storage(column.type))
		{
			case Int:
				section.putInt(offset, (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value)));
				break;
			case Float:
				section.putFloat(offset, value);
				break;
			case Long:
				section.putLong(offset, value);
				break;
			default:
				section.putDouble(offset, value);
				break;
		}
		sectionModified = true;
		changed();
	}

	public synchronized void putDouble(long row, int col, double value) throws Exception
	{
		TraceColumn column = column(col);
		int offset = locate(row) + column.offset;

		switch (storage(column.type))
		{
			case Int:
				section.putInt(offset, toInt(value));
				break;
			case Float:
				section.putFloat(offset, (float) value);
				break;
			case Long:
				section.putLong(offset, Math.round(value));
				break;
			default:
				section.putDouble(offset, value);
				break;
		}
		sectionModified = true;
		changed();
	}

	/**
	 * Puts a value given as text, read as the column's type (true or false, or a number, for a Bool column)
	 */
	public synchronized void putString(long row, int col, String value) throws Exception
	{
		String text = value == null ? "" : value.trim();

		if (text.equalsIgnoreCase(Boolean.TRUE.toString()))
		{
			putLong(row, col, 1);
		}
		else if (text.equalsIgnoreCase(Boolean.FALSE.toString()) || text.length() == 0)
		{
			putLong(row, col, 0);
		}
		else if (storage(column(col).type) == DataType.Long)
		{
			putLong(row, col, Long.parseLong(text));
		}
		else
		{
			putDouble(row, col, Double.parseDouble(text));
		}
	}

	// ************************************************************************************
	// *****                      TABLE MANAGEMENT
	// ************************************************************************************
	@Override
	public synchronized String name() throws Exception
	{
		if (name == null || name.length() == 0)
		{
			throw new Exception("Table has no name");
		}

		return name;
	}

	/**
	 * Renames the table and its files
	 */
	@Override
	public synchronized void setName(String newName)
	{
		try
		{
			saveCurrentSection();

			for (int s = 0; s < sectionCount(rowCount); s++)
			{
				File file = sectionFile(s);
				if (file.exists() && !file.renameTo(new File(path, newName + "_" + s + SECTION_ENDING)))
				{
					throw new Exception("Cannot rename " + file);
				}
			}
			layoutFile().delete();

			name = newName;
			writeLayout();
			modified = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sets every column aside: its place in the records stays taken, and a column of the same
	 * name and type appended later takes it again (emptied)
	 */
	@Override
	public synchronized void moveColumnsToUnusedStorage()
	{
		try
		{
			unusedColumns.addAll(columns);
			columns.clear();
			changed();
			writeLayout();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Frees the places in the records of the columns set aside
	 */
	@Override
	public synchronized void deleteColumnsInUnusedStorage()
	{
		try
		{
			for (TraceColumn column : unusedColumns)
			{
				release(column.offset, valueSize(column.type));
			}
			unusedColumns.clear();
			writeLayout();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the trace header index of a row: the row itself unless it was set to another
	 */
	@Override
	public synchronized int traceHeader_getIndex(int trace_index) throws Exception
	{
		try
		{
			checkRow(trace_index);

			Integer index = traceHeaderIndices.get(trace_index);

			return index == null ? trace_index : index;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void traceHeader_setIndex(int trace_index, int header_index) throws Exception
	{
		try
		{
			checkRow(trace_index);

			if (header_index == trace_index)
			{
				traceHeaderIndices.remove(trace_index);
			}
			else
			{
				traceHeaderIndices.put(trace_index, header_index);
			}
			modified = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Maps the values of the ID column, the first column, to their rows (the last row of a value repeated)
	 */
	@Override
	public synchronized HashMap_Integer createMapID() throws Exception
	{
		try
		{
			if (columns.size() < 1)
			{
				throw new Exception("Table has no ID column");
			}

			HashMap_Integer map = new HashMap_Integer();
			for (int row = 0; row < rowCount; row++)
			{
				map.put(getInt((long) row, 0), row);
			}

			return map;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Puts the current values of the rows of an ensemble's traces into their headers (group: the
	 * table's name), the rows found by the ID entry (the first column) of each trace
	 */
	@Override
	public synchronized void fillEnsembleHeaders(Ensemble ensemble) throws Exception
	{
		try
		{
			if (ensemble == null || ensemble.traceCount() == 0)
			{
				return;
			}

			String group = name();
			int idEntry = ensemble.dictionary().getEntryIndex(group, column_name(0));
			if (idEntry < 0)
			{
				throw new Exception("Ensemble has no " + group + " ID entry");
			}

			int[] entries = new int[column_count()];
			for (int col = 0; col < entries.length; col++)
			{
				entries[col] = ensemble.dictionary().addEntry(group, column_name(col), column_type(col));
			}

			HashMap_Integer rows = createMapID();
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int id = trace.header().getInt(idEntry);
				if (!rows.containsKey(id))
				{
					continue;
				}
				long row = rows.get(id);

				for (int col = 0; col < entries.length; col++)
				{
					DataType stored = storage(column_type(col));

					if (stored == DataType.Int)
					{
						trace.header().putInt(entries[col], getInt(row, col));
					}
					else if (stored == DataType.Long)
					{
						trace.header().putLong(entries[col], getLong(row, col));
					}
					else
					{
						trace.header().putDouble(entries[col], getDouble(row, col));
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
	 * Maps the values of one column to the values of another in the same rows (the last row of a value repeated)
	 */
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String col1, String col2) throws Exception
	{
		try
		{
			int keys = existingColumn(col1);
			int values = existingColumn(col2);
			HashMap_Integer map = new HashMap_Integer();

			for (int row = 0; row < rowCount; row++)
			{
				map.put(getInt((long) row, keys), getInt((long) row, values));
			}

			return map;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      VALUES BY INT ROW INDEX
	// ************************************************************************************
	@Override
	public synchronized void putBool(int row, int col, boolean value) throws Exception
	{
		putLong((long) row, col, value ? 1 : 0);
	}

	@Override
	public synchronized boolean getBool(int row, int col) throws Exception
	{
		return getDouble((long) row, col) != 0.0;
	}

	@Override
	public synchronized void putInt(int row, int col, int value) throws Exception
	{
		putLong((long) row, col, value);
	}

	@Override
	public synchronized int getInt(int row, int col) throws Exception
	{
		return getInt((long) row, col);
	}

	@Override
	public synchronized void putLong(int row, int col, long value) throws Exception
	{
		putLong((long) row, col, value);
	}

	@Override
	public synchronized long getLong(int row, int col) throws Exception
	{
		return getLong((long) row, col);
	}

	@Override
	public synchronized void putFloat(int row, int col, float value) throws Exception
	{
		putDouble((long) row, col, value);
	}

	@Override
	public synchronized float getFloat(int row, int col) throws Exception
	{
		return getFloat((long) row, col);
	}

	@Override
	public synchronized void putDouble(int row, int col, double value) throws Exception
	{
		putDouble((long) row, col, value);
	}

	@Override
	public synchronized double getDouble(int row, int col) throws Exception
	{
		return getDouble((long) row, col);
	}

	@Override
	public synchronized void putString(int row, int col, String value) throws Exception
	{
		putString((long) row, col, value);
	}

	@Override
	public synchronized String getString(int row, int col) throws Exception
	{
		return getString((long) row, col);
	}

	/**
	 * Returns a value as text, padded with spaces on the right to the given length
	 */
	@Override
	public synchronized String getString(int row, int col, int length) throws Exception
	{
		StringBuilder builder = new StringBuilder(getString((long) row, col));

		while (builder.length() < length)
		{
			builder.append(' ');
		}

		return builder.toString();
	}

	// ************************************************************************************
	// *****                      COLUMNS
	// ************************************************************************************
	@Override
	public synchronized void column_copy_double(String name_source, String name_destination) throws Exception
	{
		try
		{
			int source = existingColumn(name_source);
			int destination = existingColumn(name_destination);

			for (long row = 0; row < rowCount; row++)
			{
				putDouble(row, destination, getDouble(row, source));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized int column_count()
	{
		return columns.size();
	}

	@Override
	public synchronized boolean column_exists(String name) throws Exception
	{
		return column_indexOfColumn(name) >= 0;
	}

	/**
	 * Adds a column with zero values, unless the table has one of that name already; when the
	 * records have no room left for it, every section is rewritten with larger records
	 * @throws Exception For a Text column, which a trace table does not hold
	 */
	@Override
	public synchronized int column_append(String column, DataType data_type) throws Exception
	{
		try
		{
			if (column == null || data_type == null)
			{
				throw new Exception("Column needs a name and a type");
			}

			int existing = column_indexOfColumn(column);
			if (existing >= 0)
			{
				return existing;
			}

			int size = valueSize(data_type);
			TraceColumn added = null;

			for (int i = 0; i < unusedColumns.size(); i++)
			{
				TraceColumn unused = unusedColumns.get(i);
				if (unused.name.equalsIgnoreCase(column) && unused.type == data_type)
				{
					added = unusedColumns.remove(i);
					added.name = column;
					break;
				}
			}

			if (added == null)
			{
				if (findFreeBlock(size) < 0)
				{
					expand(size + spareColumns * SPARE_COLUMN_BYTES);
				}
				added = new TraceColumn(column, data_type, allocate(size));
			}

			columns.add(added);
			int index = columns.size() - 1;

			for (long row = 0; row < rowCount; row++)
			{
				putLong(row, index, 0);
			}

			changed();
			writeLayout();

			return index;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized ArrayList<String> column_listOfNames() throws Exception
	{
		return columns("");
	}

	@Override
	public synchronized String column_name(int column_index) throws Exception
	{
		return column(column_index).name;
	}

	@Override
	public synchronized DataType column_type(int column_index) throws Exception
	{
		return column(column_index).type;
	}

	@Override
	public synchronized int column_indexOfColumn(String column) throws Exception
	{
		for (int i = 0; i < columns.size(); i++)
		{
			if (columns.get(i).name.equalsIgnoreCase(column))
			{
				return i;
			}
		}

		return -1;
	}

	@Override
	public synchronized void column_setToValue(int column_index, double value) throws Exception
	{
		try
		{
			column(column_index);

			for (long row = 0; row < rowCount; row++)
			{
				putDouble(row, column_index, value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Removes every column; their places in the records become free
	 */
	@Override
	public synchronized void column_removeAll() throws Exception
	{
		try
		{
			columns.clear();
			unusedColumns.clear();
			freeBlocks.clear();
			freeBlocks.add(new int[] { 0, recordSize });
			changed();
			writeLayout();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void column_range(String column_name, Range_Double returned_Range) throws Exception
	{
		try
		{
			int col = existingColumn(column_name);

			for (long row = 0; row < rowCount; row++)
			{
				returned_Range.expandRange(getDouble(row, col));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      ROWS
	// ************************************************************************************
	/**
	 * Sets the row count; rows added hold zero values, rows beyond the new count are dropped from the files
	 */
	@Override
	public synchronized void row_countset(int count) throws Exception
	{
		try
		{
			if (count < 0)
			{
				throw new Exception("Negative row count " + count);
			}

			if (count < rowCount)
			{
				saveCurrentSection();
				sectionIndex = -1;

				for (int s = sectionCount(count); s < sectionCount(rowCount); s++)
				{
					sectionFile(s).delete();
				}

				int last = count % rowsPerSection;
				if (last > 0)
				{
					File file = sectionFile(count / rowsPerSection);
					if (file.exists())
					{
						try (RandomAccessFile output = new RandomAccessFile(file, "rw"))
						{
							output.setLength(Math.min(output.length(), (long) last * recordSize));
						}
					}
				}

				traceHeaderIndices.tailMap(count).clear();
			}

			rowCount = count;
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized int row_count()
	{
		return rowCount;
	}

	/**
	 * Removes a row, moving the following rows one row up
	 */
	@Override
	public synchronized void row_delete(int row_index) throws Exception
	{
		try
		{
			checkRow(row_index);

			byte[] record = new byte[recordSize];
			for (long row = row_index; row < rowCount - 1; row++)
			{
				int from = locate(row + 1);
				section.get(from, record);
				int to = locate(row);
				section.put(to, record);
				sectionModified = true;
			}

			TreeMap<Integer, Integer> shifted = new TreeMap<Integer, Integer>(traceHeaderIndices.headMap(row_index));
			for (java.util.Map.Entry<Integer, Integer> entry : traceHeaderIndices.tailMap(row_index + 1).entrySet())
			{
				shifted.put(entry.getKey() - 1, entry.getValue());
			}
			traceHeaderIndices = shifted;

			row_countset(rowCount - 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void row_clearRowValues(int row_index) throws Exception
	{
		try
		{
			checkRow(row_index);

			int offset = locate(row_index);
			section.put(offset, new byte[recordSize]);
			sectionModified = true;
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized int row_increment() throws Exception
	{
		int row = rowCount;

		rowCount++;
		changed();

		return row;
	}

	/**
	 * Removes all the rows and their files; with reset the section memory is also released
	 */
	@Override
	public synchronized void row_clear(boolean reset) throws Exception
	{
		try
		{
			row_countset(0);
			saveCurrentSection();

			if (reset)
			{
				section = null;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      BINARY FILES
	// ************************************************************************************
	/**
	 * Saves name, columns, rows and trace header indices to one binary file
	 */
	@Override
	public synchronized void saveBinary(String fullFileName) throws Exception
	{
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fullFileName))))
		{
			output.writeInt(BINARY_KEY);
			output.writeInt(LAYOUT_VERSION);
			writeText(output, name);
			output.writeInt(rowCount);
			output.writeInt(columns.size());

			for (TraceColumn column : columns)
			{
				writeText(output, column.name);
				writeText(output, column.type.Description);
			}

			for (long row = 0; row < rowCount; row++)
			{
				for (int col = 0; col < columns.size(); col++)
				{
					if (storage(columns.get(col).type) == DataType.Long)
					{
						output.writeLong(getLong(row, col));
					}
					else
					{
						output.writeDouble(getDouble(row, col));
					}
				}
			}

			for (int row = 0; row < rowCount; row++)
			{
				output.writeInt(traceHeader_getIndex(row));
			}

			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Replaces the table (its files in the table's directory) with one read from a binary file
	 * written by {@link #saveBinary(String)}
	 */
	@Override
	public synchronized void readBinary(String fullFileName) throws Exception
	{
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(fullFileName))))
		{
			if (input.readInt() != BINARY_KEY || input.readInt() != LAYOUT_VERSION)
			{
				throw new Exception("Not a trace table file: " + fullFileName);
			}

			String tableName = readText(input);
			int rows = input.readInt();
			int columnCount = input.readInt();
			ArrayList<String> names = new ArrayList<String>();
			ArrayList<DataType> types = new ArrayList<DataType>();

			for (int col = 0; col < columnCount; col++)
			{
				names.add(readText(input));
				types.add(DataType.typeFromDescription(readText(input)));
			}

			row_clear(true);
			layoutFile().delete();
			create(path, tableName, names, types, spareColumns);

			for (int row = 0; row < rows; row++)
			{
				int written = nextAppendRow();
				for (int col = 0; col < columnCount; col++)
				{
					if (storage(types.get(col)) == DataType.Long)
					{
						putLong(written, col, input.readLong());
					}
					else
					{
						putDouble(written, col, input.readDouble());
					}
				}
			}

			for (int row = 0; row < rows; row++)
			{
				traceHeader_setIndex(row, input.readInt());
			}

			appendRow = -1;
			saveCurrentSection();
			writeLayout();
			modified = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      INTERNALS
	// ************************************************************************************
	/**
	 * Returns the number of changes made to the table's values, rows and columns so far
	 */
	protected synchronized long changeCount()
	{
		return changeCount;
	}

	protected void changed()
	{
		changeCount++;
		modified = true;
		layoutModified = true;
	}

	/**
	 * Sets up a new empty table and its layout file, deleting the files of a table of that name,
	 * and starts an append session at the first row
	 */
	protected void create(String tablePath, String tableName, ArrayList<String> names, ArrayList<DataType> types, int spare) throws Exception
	{
		path = tablePath;
		name = tableName;
		spareColumns = Math.max(0, spare);

		deleteFiles();

		columns.clear();
		unusedColumns.clear();
		freeBlocks.clear();
		traceHeaderIndices.clear();

		int offset = 0;
		for (int col = 0; col < names.size(); col++)
		{
			if (column_indexOfColumn(names.get(col)) >= 0)
			{
				continue;
			}
			columns.add(new TraceColumn(names.get(col), types.get(col), offset));
			offset += valueSize(types.get(col));
		}

		recordSize = Math.max(1, offset + spareColumns * SPARE_COLUMN_BYTES);
		if (recordSize > offset)
		{
			freeBlocks.add(new int[] { offset, recordSize - offset });
		}
		rowsPerSection = Math.max(1024, SECTION_BYTES / recordSize);

		rowCount = 0;
		sectionIndex = -1;
		section = null;
		sectionModified = false;
		appendRow = 0;

		writeLayout();
	}

	/**
	 * Deletes the layout and section files of a table of this table's name
	 */
	protected void deleteFiles()
	{
		File[] files = new File(path).listFiles();

		if (files == null)
		{
			return;
		}

		String prefix = name + "_";
		for (File file : files)
		{
			String fileName = file.getName();
			if (fileName.equals(name + LAYOUT_ENDING) || (fileName.startsWith(prefix) && fileName.endsWith(SECTION_ENDING) && isNumber(fileName.substring(prefix.length(), fileName.length() - SECTION_ENDING.length()))))
			{
				file.delete();
			}
		}
	}

	protected static boolean isNumber(String text)
	{
		if (text.length() == 0)
		{
			return false;
		}
		for (int i = 0; i < text.length(); i++)
		{
			if (!Character.isDigit(text.charAt(i)))
			{
				return false;
			}
		}
		return true;
	}

	protected File layoutFile()
	{
		return new File(path, name + LAYOUT_ENDING);
	}

	protected File sectionFile(int index)
	{
		return new File(path, name + "_" + index + SECTION_ENDING);
	}

	protected int sectionCount(int rows)
	{
		return (rows + rowsPerSection - 1) / rowsPerSection;
	}

	/**
	 * Number of the table's rows that fall in a section
	 */
	protected int rowsInSection(int index)
	{
		return Math.max(0, Math.min(rowsPerSection, rowCount - index * rowsPerSection));
	}

	/**
	 * Brings the section holding a row into memory and returns the byte position of the row's record in it
	 */
	protected int locate(long row) throws Exception
	{
		if (row < 0 || row >= rowCount)
		{
			throw new Exception("Row " + row + " outside the table's " + rowCount + " rows");
		}

		int index = (int) (row / rowsPerSection);

		if (index != sectionIndex)
		{
			saveCurrentSection();
			readSection(index);
		}

		return (int) (row % rowsPerSection) * recordSize;
	}

	/**
	 * Reads a section into memory; rows its file does not hold read as zero
	 */
	protected void readSection(int index) throws Exception
	{
		int bytes = rowsPerSection * recordSize;

		if (section == null || section.capacity() != bytes)
		{
			section = ByteBuffer.allocate(bytes);
		}
		else
		{
			Arrays.fill(section.array(), (byte) 0);
		}

		File file = sectionFile(index);
		if (file.exists())
		{
			try (FileInputStream input = new FileInputStream(file))
			{
				int length = (int) Math.min(bytes, file.length());
				int read = 0;
				while (read < length)
				{
					int n = input.read(section.array(), read, length - read);
					if (n < 0)
					{
						break;
					}
					read += n;
				}
			}
		}

		sectionIndex = index;
		sectionModified = false;
	}

	/**
	 * Makes every record larger by a number of bytes, rewriting every section file
	 */
	protected void expand(int extraBytes) throws Exception
	{
		saveCurrentSection();
		sectionIndex = -1;
		section = null;

		int newSize = recordSize + extraBytes;

		for (int s = 0; s < sectionCount(rowCount); s++)
		{
			File file = sectionFile(s);
			if (!file.exists())
			{
				continue;
			}

			byte[] old = java.nio.file.Files.readAllBytes(file.toPath());
			int rows = old.length / recordSize;
			byte[] larger = new byte[rows * newSize];
			for (int r = 0; r < rows; r++)
			{
				System.arraycopy(old, r * recordSize, larger, r * newSize, recordSize);
			}
			java.nio.file.Files.write(file.toPath(), larger);
		}

		release(recordSize, extraBytes);
		recordSize = newSize;
		writeLayout();
	}

	/**
	 * Returns the index of the first free block that holds a value of the given size, or -1
	 */
	protected int findFreeBlock(int size)
	{
		for (int i = 0; i < freeBlocks.size(); i++)
		{
			if (freeBlocks.get(i)[1] >= size)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Takes a place of the given size in the records
	 * @return Offset of the place
	 */
	protected int allocate(int size) throws Exception
	{
		int index = findFreeBlock(size);

		if (index < 0)
		{
			throw new Exception("No room for a value of " + size + " bytes");
		}

		int[] block = freeBlocks.get(index);
		int offset = block[0];

		if (block[1] == size)
		{
			freeBlocks.remove(index);
		}
		else
		{
			block[0] += size;
			block[1] -= size;
		}

		return offset;
	}

	/**
	 * Gives back a place in the records, joining it to the free places beside it
	 */
	protected void release(int offset, int size)
	{
		freeBlocks.add(new int[] { offset, size });
		freeBlocks.sort((a, b) -> Integer.compare(a[0], b[0]));

		for (int i = freeBlocks.size() - 2; i >= 0; i--)
		{
			int[] block = freeBlocks.get(i);
			int[] next = freeBlocks.get(i + 1);
			if (block[0] + block[1] == next[0])
			{
				block[1] += next[1];
				freeBlocks.remove(i + 1);
			}
		}
	}

	protected void writeLayout() throws Exception
	{
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(layoutFile()))))
		{
			output.writeInt(LAYOUT_KEY);
			output.writeInt(LAYOUT_VERSION);
			writeText(output, name);
			output.writeInt(rowCount);
			output.writeInt(rowsPerSection);
			output.writeInt(recordSize);
			output.writeInt(spareColumns);

			output.writeInt(columns.size());
			for (TraceColumn column : columns)
			{
				writeColumn(output, column);
			}

			output.writeInt(unusedColumns.size());
			for (TraceColumn column : unusedColumns)
			{
				writeColumn(output, column);
			}

			output.writeInt(freeBlocks.size());
			for (int[] block : freeBlocks)
			{
				output.writeInt(block[0]);
				output.writeInt(block[1]);
			}
		}

		layoutModified = false;
	}

	protected void readLayout() throws Exception
	{
		File file = layoutFile();

		if (!file.exists())
		{
			throw new Exception("No trace table " + name + " in " + path);
		}

		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			if (input.readInt() != LAYOUT_KEY || input.readInt() != LAYOUT_VERSION)
			{
				throw new Exception("Not a trace table layout: " + file);
			}

			name = readText(input);
			rowCount = input.readInt();
			rowsPerSection = input.readInt();
			recordSize = input.readInt();
			spareColumns = input.readInt();

			columns.clear();
			for (int count = input.readInt(); count > 0; count--)
			{
				columns.add(readColumn(input));
			}

			unusedColumns.clear();
			for (int count = input.readInt(); count > 0; count--)
			{
				unusedColumns.add(readColumn(input));
			}

			freeBlocks.clear();
			for (int count = input.readInt(); count > 0; count--)
			{
				freeBlocks.add(new int[] { input.readInt(), input.readInt() });
			}
		}

		sectionIndex = -1;
		section = null;
		appendRow = -1;
		layoutModified = false;
	}

	protected static void writeColumn(DataOutputStream output, TraceColumn column) throws Exception
	{
		writeText(output, column.name);
		writeText(output, column.type.Description);
		output.writeInt(column.offset);
	}

	protected static TraceColumn readColumn(DataInputStream input) throws Exception
	{
		String columnName = readText(input);
		DataType type = DataType.typeFromDescription(readText(input));

		return new TraceColumn(columnName, type, input.readInt());
	}

	protected static void writeText(DataOutputStream output, String text) throws Exception
	{
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);

		output.writeInt(bytes.length);
		output.write(bytes);
	}

	protected static String readText(DataInputStream input) throws Exception
	{
		byte[] bytes = new byte[input.readInt()];

		input.readFully(bytes);

		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Returns the next row of the append session, adding it to the table when it is past the end
	 */
	protected int nextAppendRow() throws Exception
	{
		int row = (int) appendRow++;

		if (row >= rowCount)
		{
			rowCount = row + 1;
			changed();
		}

		return row;
	}

	protected void checkAppending() throws Exception
	{
		if (appendRow < 0)
		{
			throw new Exception("Trace table " + name + " is not open for appending");
		}
	}

	protected void checkRow(int row) throws Exception
	{
		if (row < 0 || row >= rowCount)
		{
			throw new Exception("Row " + row + " outside the table's " + rowCount + " rows");
		}
	}

	protected TraceColumn column(int col) throws Exception
	{
		if (col < 0 || col >= columns.size())
		{
			throw new Exception("Column " + col + " outside the table's " + columns.size() + " columns");
		}

		return columns.get(col);
	}

	protected int existingColumn(String columnName) throws Exception
	{
		int col = column_indexOfColumn(columnName);

		if (col < 0)
		{
			throw new Exception("No column " + columnName);
		}

		return col;
	}

	/**
	 * Returns the type a column's values are stored as: Int, Float, Long or Double
	 * @throws Exception For Text, which a trace table does not hold
	 */
	protected static DataType storage(DataType type) throws Exception
	{
		switch (type)
		{
			case Int:
			case Short:
			case Bool:
				return DataType.Int;
			case Float:
			case FloatIBM:
				return DataType.Float;
			case Long:
				return DataType.Long;
			case Double:
				return DataType.Double;
			default:
				throw new Exception("A trace table holds no " + type.Description + " values");
		}
	}

	/**
	 * Returns the bytes a value of a type takes in a record
	 */
	protected static int valueSize(DataType type) throws Exception
	{
		DataType stored = storage(type);

		return (stored == DataType.Long || stored == DataType.Double) ? 8 : 4;
	}

	/**
	 * Converts a number to the nearest int (halves rounded up), limited to the int range
	 */
	protected static int toInt(double value)
	{
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
	}
}
