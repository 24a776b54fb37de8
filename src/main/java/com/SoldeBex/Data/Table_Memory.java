package com.SoldeBex.Data;

import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Table held in memory: one typed {@link Column_Abstract} per column
 * <br><br>
 * Int, Short and Bool columns are stored as ints, Float and FloatIBM columns as floats.
 * Column names are matched ignoring case.
 * <br>
 * Each row also carries a trace header index ({@link #traceHeader_getIndex(int)}),
 * which is the row's own index when the row is added.
 */
public class Table_Memory extends Table_Abstract
{
	/**
	 * First int of a binary table file
	 */
	protected static final int BINARY_KEY = 0x54424c4d;

	/**
	 * Version of the binary table file format
	 */
	protected static final int BINARY_VERSION = 1000;

	/**
	 * One column of the table
	 */
	protected static class TableColumn
	{
		public String name;
		public DataType type;
		public Column_Abstract values;

		public TableColumn(String name, DataType type)
		{
			this.name = name;
			this.type = type;
			this.values = createValues(type);
		}
	}

	protected String name = "";

	protected int rowCount = 0;

	protected ArrayList<TableColumn> columns = new ArrayList<TableColumn>();

	/**
	 * Columns set aside by {@link #moveColumnsToUnusedStorage()}, reused by {@link #column_append(String, DataType)}
	 */
	protected ArrayList<TableColumn> unusedColumns = new ArrayList<TableColumn>();

	/**
	 * Trace header index of each row
	 */
	protected Column_Int traceHeaderIndices = new Column_Int();

	/**
	 * Reads the table of the given name that {@link #saveToPath(String)} wrote in a path
	 * @param path Path the table was saved to
	 * @param name Name of the table
	 * @return The table, or null if there is no such table file or it cannot be read
	 */
	public static Table_Memory readTable(String path, String name)
	{
		try
		{
			String fileName = savedFileName(path, name);

			if (!Tools_FileSystem.exists_file(fileName))
			{
				return null;
			}

			Table_Memory table = new Table_Memory();
			table.setName(name);
			if (isBinaryFile(fileName))
			{
				// written by saveBinary: the form that works while the XML element names are hidden
				table.readBinary(fileName);
			}
			else
			{
				table.importXML(fileName);
			}

			return table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Tells whether a file starts as {@link #saveBinary(String)} starts its files
	 */
	protected static boolean isBinaryFile(String fileName) throws Exception
	{
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(fileName))))
		{
			return input.available() >= 4 && input.readInt() == BINARY_KEY;
		}
	}

	/**
	 * Creates the storage of a column of the given type
	 */
	protected static Column_Abstract createValues(DataType type)
	{
		switch (type)
		{
			case Int:
			case Short:
			case Bool:
				return new Column_Int();
			case Long:
				return new Column_Long();
			case Float:
			case FloatIBM:
				return new Column_Float();
			case Double:
				return new Column_Double();
			default:
				return new Column_Text();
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

	@Override
	public synchronized void setName(String name)
	{
		this.name = name;
		modified = true;
	}

	@Override
	public synchronized void moveColumnsToUnusedStorage()
	{
		unusedColumns.addAll(columns);
		columns.clear();
		modified = true;
	}

	@Override
	public synchronized void deleteColumnsInUnusedStorage()
	{
		unusedColumns.clear();
	}

	@Override
	public synchronized int traceHeader_getIndex(int trace_index) throws Exception
	{
		try
		{
			checkRow(trace_index);

			return traceHeaderIndices.getInt(trace_index);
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

			traceHeaderIndices.putInt(trace_index, header_index);
			modified = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Maps the values of the ID column, the first column of the table, to their row indices
	 * (a value found in several rows maps to the last of them)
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

			Column_Abstract ids = columns.get(0).values;
			HashMap_Integer map = new HashMap_Integer();

			for (int row = 0; row < rowCount; row++)
			{
				map.put(ids.getInt(row), row);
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
	 * Maps the values of the first column to the values of the second column in the same rows
	 * (a value found in several rows maps to the value of the last of them)
	 */
	@Override
	public synchronized HashMap_Integer createMapTwoColumn(String col1, String col2) throws Exception
	{
		try
		{
			Column_Abstract keys = column(col1).values;
			Column_Abstract values = column(col2).values;
			HashMap_Integer map = new HashMap_Integer();

			for (int row = 0; row < rowCount; row++)
			{
				map.put(keys.getInt(row), values.getInt(row));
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
	// *****                      VALUE SET AND GET METHODS
	// ************************************************************************************
	@Override
	public synchronized void putBool(int row, int col, boolean value) throws Exception
	{
		cell(row, col).putBool(row, value);
		modified = true;
	}

	@Override
	public synchronized boolean getBool(int row, int col) throws Exception
	{
		return cell(row, col).getBool(row);
	}

	@Override
	public synchronized void putInt(int row, int col, int value) throws Exception
	{
		cell(row, col).putInt(row, value);
		modified = true;
	}

	@Override
	public synchronized int getInt(int row, int col) throws Exception
	{
		return cell(row, col).getInt(row);
	}

	@Override
	public synchronized void putLong(int row, int col, long value) throws Exception
	{
		cell(row, col).putLong(row, value);
		modified = true;
	}

	@Override
	public synchronized long getLong(int row, int col) throws Exception
	{
		return cell(row, col).getLong(row);
	}

	@Override
	public synchronized void putFloat(int row, int col, float value) throws Exception
	{
		cell(row, col).putFloat(row, value);
		modified = true;
	}

	@Override
	public synchronized float getFloat(int row, int col) throws Exception
	{
		return cell(row, col).getFloat(row);
	}

	@Override
	public synchronized void putDouble(int row, int col, double value) throws Exception
	{
		cell(row, col).putDouble(row, value);
		modified = true;
	}

	@Override
	public synchronized double getDouble(int row, int col) throws Exception
	{
		return cell(row, col).getDouble(row);
	}

	/**
	 * Puts a value given as text, read as the column's type (true or false for a Bool column)
	 */
	@Override
	public synchronized void putString(int row, int col, String value) throws Exception
	{
		Column_Abstract values = cell(row, col);

		if (columns.get(col).type == DataType.Bool)
		{
			String text = value == null ? "" : value.trim();
			values.putBool(row, text.equalsIgnoreCase(Boolean.TRUE.toString()) || (!text.equalsIgnoreCase(Boolean.FALSE.toString()) && Column_Abstract.parseDouble(text) != 0.0));
		}
		else
		{
			values.putString(row, value);
		}
		modified = true;
	}

	/**
	 * Returns a value as text (true or false for a Bool column)
	 */
	@Override
	public synchronized String getString(int row, int col) throws Exception
	{
		Column_Abstract values = cell(row, col);

		if (columns.get(col).type == DataType.Bool)
		{
			return Boolean.toString(values.getBool(row));
		}

		return values.getString(row);
	}

	/**
	 * Returns a value as text, padded with spaces on the right to the given length
	 * (a longer text is returned whole)
	 */
	@Override
	public synchronized String getString(int row, int col, int length) throws Exception
	{
		StringBuilder builder = new StringBuilder(getString(row, col));

		while (builder.length() < length)
		{
			builder.append(' ');
		}

		return builder.toString();
	}

	// ************************************************************************************
	// *****                      COLUMN MANIPULATION METHODS
	// ************************************************************************************
	@Override
	public synchronized void column_copy_double(String name_source, String name_destination) throws Exception
	{
		try
		{
			Column_Abstract source = column(name_source).values;
			Column_Abstract destination = column(name_destination).values;

			for (int row = 0; row < rowCount; row++)
			{
				destination.putDouble(row, source.getDouble(row));
			}
			modified = true;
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
	 * Adds a column, unless the table has one of that name already
	 * (a column of that name and type set aside by {@link #moveColumnsToUnusedStorage()} is reused, emptied)
	 * @return Index of the new column, or of the column already there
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

			TableColumn added = null;
			for (int i = 0; i < unusedColumns.size(); i++)
			{
				TableColumn unused = unusedColumns.get(i);
				if (unused.name.equalsIgnoreCase(column) && unused.type == data_type)
				{
					added = unusedColumns.remove(i);
					added.name = column;
					added.values.setSize(0);
					break;
				}
			}

			if (added == null)
			{
				added = new TableColumn(column, data_type);
			}

			added.values.setSize(rowCount);
			columns.add(added);
			modified = true;

			return columns.size() - 1;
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
		ArrayList<String> names = new ArrayList<String>();

		for (TableColumn column : columns)
		{
			names.add(column.name);
		}

		return names;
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

	/**
	 * Returns the index of a column
	 * @return Column index, or -1 if the table has no column of that name
	 */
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
			Column_Abstract values = column(column_index).values;

			for (int row = 0; row < rowCount; row++)
			{
				values.putDouble(row, value);
			}
			modified = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public synchronized void column_removeAll() throws Exception
	{
		columns.clear();
		modified = true;
	}

	/**
	 * Widens the given range to take in every value of the column
	 */
	@Override
	public synchronized void column_range(String column_name, Range_Double returned_Range) throws Exception
	{
		try
		{
			Column_Abstract values = column(column_name).values;

			for (int row = 0; row < rowCount; row++)
			{
				returned_Range.expandRange(values.getDouble(row));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                       ROW MANIPULATION METHODS
	// ************************************************************************************
	/**
	 * Sets the row count; rows added hold zero values, rows beyond the new count are dropped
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

			for (TableColumn column : columns)
			{
				column.values.setSize(count);
			}

			traceHeaderIndices.setSize(count);
			for (int row = rowCount; row < count; row++)
			{
				traceHeaderIndices.putInt(row, row);
			}

			rowCount = count;
			modified = true;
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

	@Override
	public synchronized void row_delete(int row_index) throws Exception
	{
		try
		{
			checkRow(row_index);

			for (TableColumn column : columns)
			{
				column.values.remove(row_index);
			}
			traceHeaderIndices.remove(row_index);

			rowCount--;
			modified = true;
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

			for (TableColumn column : columns)
			{
				column.values.clearValue(row_index);
			}
			modified = true;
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

		traceHeaderIndices.putInt(row, row);
		rowCount++;
		modified = true;

		return row;
	}

	/**
	 * Removes all the rows; with reset the columns also give back the memory they held
	 * @param reset True to release the columns' storage, false to keep it for new rows
	 */
	@Override
	public synchronized void row_clear(boolean reset) throws Exception
	{
		for (TableColumn column : columns)
		{
			if (reset)
			{
				column.values = createValues(column.type);
			}
			else
			{
				column.values.setSize(0);
			}
		}

		if (reset)
		{
			traceHeaderIndices = new Column_Int();
		}
		else
		{
			traceHeaderIndices.setSize(0);
		}

		rowCount = 0;
		modified = true;
	}

	// ************************************************************************************
	// *****                      BINARY FILES
	// ************************************************************************************
	/**
	 * Saves name, rows, columns, values and trace header indices to a binary file
	 */
	@Override
	public synchronized void saveBinary(String fullFileName) throws Exception
	{
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fullFileName))))
		{
			output.writeInt(BINARY_KEY);
			output.writeInt(BINARY_VERSION);
			writeText(output, name == null ? "" : name);
			output.writeInt(rowCount);
			output.writeInt(columns.size());

			for (TableColumn column : columns)
			{
				writeText(output, column.name);
				writeText(output, column.type.Description);

				for (int row = 0; row < rowCount; row++)
				{
					switch (column.type)
					{
						case Int:
						case Short:
						case Bool:
							output.writeInt(column.values.getInt(row));
							break;
						case Long:
							output.writeLong(column.values.getLong(row));
							break;
						case Float:
						case FloatIBM:
							output.writeFloat(column.values.getFloat(row));
							break;
						case Double:
							output.writeDouble(column.values.getDouble(row));
							break;
						default:
							writeText(output, column.values.getString(row));
							break;
					}
				}
			}

			for (int row = 0; row < rowCount; row++)
			{
				output.writeInt(traceHeaderIndices.getInt(row));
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
	 * Replaces the table with one read from a binary file written by {@link #saveBinary(String)}
	 */
	@Override
	public synchronized void readBinary(String fullFileName) throws Exception
	{
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(fullFileName))))
		{
			if (input.readInt() != BINARY_KEY)
			{
				throw new Exception("Not a table file: " + fullFileName);
			}

			int version = input.readInt();
			if (version != BINARY_VERSION)
			{
				throw new Exception("Unknown table file version " + version + ": " + fullFileName);
			}

			String tableName = readText(input);
			int rows = input.readInt();
			int columnCount = input.readInt();

			ArrayList<TableColumn> readColumns = new ArrayList<TableColumn>();
			for (int col = 0; col < columnCount; col++)
			{
				TableColumn column = new TableColumn(readText(input), DataType.typeFromDescription(readText(input)));
				column.values.setSize(rows);

				for (int row = 0; row < rows; row++)
				{
					switch (column.type)
					{
						case Int:
						case Short:
						case Bool:
							column.values.putInt(row, input.readInt());
							break;
						case Long:
							column.values.putLong(row, input.readLong());
							break;
						case Float:
						case FloatIBM:
							column.values.putFloat(row, input.readFloat());
							break;
						case Double:
							column.values.putDouble(row, input.readDouble());
							break;
						default:
							column.values.putString(row, readText(input));
							break;
					}
				}

				readColumns.add(column);
			}

			Column_Int readIndices = new Column_Int();
			for (int row = 0; row < rows; row++)
			{
				readIndices.putInt(row, input.readInt());
			}

			name = tableName;
			rowCount = rows;
			columns = readColumns;
			unusedColumns.clear();
			traceHeaderIndices = readIndices;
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
	protected void checkRow(int row) throws Exception
	{
		if (row < 0 || row >= rowCount)
		{
			throw new Exception("Row " + row + " outside the table's " + rowCount + " rows");
		}
	}

	protected TableColumn column(int col) throws Exception
	{
		if (col < 0 || col >= columns.size())
		{
			throw new Exception("Column " + col + " outside the table's " + columns.size() + " columns");
		}

		return columns.get(col);
	}

	protected TableColumn column(String columnName) throws Exception
	{
		int col = column_indexOfColumn(columnName);

		if (col < 0)
		{
			throw new Exception("No column " + columnName);
		}

		return columns.get(col);
	}

	/**
	 * Checks a cell's row and column and returns the column's values
	 */
	protected Column_Abstract cell(int row, int col) throws Exception
	{
		checkRow(row);

		return column(col).values;
	}

	protected static void writeText(DataOutputStream output, String text) throws Exception
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);

		output.writeInt(bytes.length);
		output.write(bytes);
	}

	protected static String readText(DataInputStream input) throws Exception
	{
		byte[] bytes = new byte[input.readInt()];

		input.readFully(bytes);

		return new String(bytes, StandardCharsets.UTF_8);
	}
}
