package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

/**
 * Column layout of an ASCII (text) file: one row per column of the file, telling where the
 * column lies in each line (character positions, or value numbers when the values are delimited),
 * its data type and how it is written into a trace header. The layout also holds the lines of the
 * file being previewed and the files of a folder, and parses lines into a table.
 * Every change of the layout is broadcast to {@link #getListeners()} with the layout as sender.
 */
@SuppressWarnings("serial")
public class AsciiFileLayout extends AbstractTableModel {

	/**
	 * One column of the file.
	 */
	public static class AsciiColumn {
		/** name of the column, also the name of its table column */
		public String name = "";
		/** data type of the values */
		public DataType dataType = DataType.Double;
		/** first character (delimited: first value) of the column in a line, from 1 */
		public int firstChar = 1;
		/** last character (delimited: last value) of the column in a line, from 1 */
		public int lastChar = 1;
		/** position, from 1, of the value in a trace header */
		public int bytePosition = 1;
		/** true when the column is written into the trace headers */
		public boolean selected = false;
		/** true when the value is scaled by the source scale factor before it is written */
		public boolean scaleSource = false;
		/** true when the value is scaled by the receiver scale factor before it is written */
		public boolean scaleReceiver = false;
		/** index of the column in the table set by {@link AsciiFileLayout#linkTable}, -1 when not written */
		public int columnIndex = -1;
	}

	/** values of a delimited line are separated by blanks, tabs, commas or semicolons */
	protected static final String DELIMITERS = "[\\s,;]+";

	protected ArrayList<AsciiColumn> columns = new ArrayList<AsciiColumn>();
	protected GenericObjectListener listeners = new GenericObjectListener();
	/** true when the column type is chosen from a list in the editor */
	public boolean typedColumns = false;
	/** row of the column selected in the editor, -1 when none */
	public int selectedRow = -1;
	/** false: columns are character positions; true: columns are value numbers of delimited lines */
	protected boolean delimited = false;
	/** file (or folder) shown */
	protected String path = "";
	/** folder whose files are listed */
	protected String directory = "";
	protected ArrayList<String> files = new ArrayList<String>();
	protected ArrayList<String> lines = new ArrayList<String>();

	/**
	 * @return listeners told of every change of the layout.
	 */
	public GenericObjectListener getListeners() {
		return listeners;
	}

	/**
	 * @return the columns of the layout.
	 */
	public ArrayList<AsciiColumn> getColumns() {
		return columns;
	}

	/**
	 * @return the lines of the file read last.
	 */
	public ArrayList<String> getLines() {
		return lines;
	}

	/**
	 * @return the files listed from the folder or added.
	 */
	public ArrayList<String> getFiles() {
		return files;
	}

	/**
	 * @return the file shown.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return true when the values of a line are delimited rather than at fixed positions.
	 */
	public boolean isDelimited() {
		return delimited;
	}

	/**
	 * Shows a file: reads its lines; a folder lists its files instead.
	 */
	public void setPath(String rhs) {
		try {
			path = (rhs == null) ? "" : rhs;
			if (new File(path).isDirectory()) {
				setDirectory(path);
				lines.clear();
				return;
			}
			loadFile(path);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Lists the files of a folder, sorted by name.
	 */
	public void setDirectory(String rhs) {
		try {
			directory = (rhs == null) ? "" : rhs;
			files.clear();
			File[] list = new File(directory).listFiles();
			if (list == null) return;
			Arrays.sort(list);
			for (File file : list) {
				if (file.isFile()) files.add(file.getPath());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Adds a file to the listed files unless it is listed already.
	 */
	public void addFile(String rhs) {
		try {
			if (rhs == null || rhs.isEmpty() || files.contains(rhs)) return;
			files.add(rhs);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads the lines of a file to show; a path that is not a file leaves no lines.
	 */
	public void loadFile(String rhs) {
		try {
			lines.clear();
			if (rhs == null || !new File(rhs).isFile()) return;
			path = rhs;
			BufferedReader reader = new BufferedReader(new FileReader(rhs));
			try {
				String line = reader.readLine();
				while (line != null) {
					lines.add(line);
					line = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Parses every non-empty line of a file into new rows of a table set up by {@link #addColumns}.
	 */
	public void loadFile(Table_Abstract table, String rhs) {
		try {
			int firstColumn = columns.isEmpty() ? 0 : table.column_indexOfColumn(columns.get(0).name);
			BufferedReader reader = new BufferedReader(new FileReader(rhs));
			try {
				String line = reader.readLine();
				while (line != null) {
					if (!line.trim().isEmpty()) parseLine(table, line, firstColumn);
					line = reader.readLine();
				}
			} finally {
				reader.close();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reads the lines of the file shown again.
	 */
	public void reload() {
		loadFile(path);
	}

	/**
	 * Lists the files of the folder again.
	 */
	public void refresh() {
		setDirectory(directory);
	}

	/**
	 * Removes every column.
	 */
	public void clear() {
		try {
			columns.clear();
			selectedRow = -1;
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Orders the columns by their position in the line.
	 */
	public void sort() {
		try {
			Collections.sort(columns, (a, b) -> Integer.compare(a.firstChar, b.firstChar));
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Appends a column just after the last one.
	 */
	public void addRow() {
		try {
			AsciiColumn column = new AsciiColumn();
			column.name = "column" + (columns.size() + 1);
			if (!columns.isEmpty()) {
				column.firstChar = columns.get(columns.size() - 1).lastChar + 1;
				column.lastChar = column.firstChar;
			}
			columns.add(column);
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Removes a column; an index out of range does nothing.
	 */
	public void removeRow(int row) {
		try {
			if (row < 0 || row >= columns.size()) return;
			columns.remove(row);
			if (selectedRow >= columns.size()) selectedRow = columns.size() - 1;
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Places a column on the characters (delimited: values) marked in the preview.
	 *
	 * @param row column to place
	 * @param first one end of the marked range, from 1
	 * @param last other end of the marked range, from 1
	 */
	public void updateCell(int row, int first, int last) {
		try {
			if (row < 0 || row >= columns.size()) return;
			AsciiColumn column = columns.get(row);
			column.firstChar = Math.max(Math.min(first, last), 1);
			column.lastChar = Math.max(Math.max(first, last), 1);
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return true when the layout has a column of that name (case ignored).
	 */
	public boolean hasField(String name) {
		for (AsciiColumn column : columns) {
			if (column.name.equalsIgnoreCase(name)) return true;
		}
		return false;
	}

	/**
	 * Tells the listeners that the layout changed.
	 */
	public void apply() {
		try {
			listeners.broadcast(this, this);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/** Columns at fixed character positions. */
	public void initDefaultMode() {
		delimited = false;
	}

	/** Columns at fixed character positions; the listeners are told. */
	public void initDefaultModeFinal() {
		initDefaultMode();
		apply();
	}

	/** Columns numbered among the delimited values of a line. */
	public void initAlternateMode() {
		delimited = true;
	}

	/** Columns numbered among the delimited values of a line; the listeners are told. */
	public void initAlternateModeFinal() {
		initAlternateMode();
		apply();
	}

	/**
	 * Appends one table column per layout column, of the column's type.
	 *
	 * @return false when the layout has no column or a column has no name or an existing name
	 */
	public boolean addColumns(Table_Abstract table) {
		try {
			if (columns.isEmpty()) return false;
			for (AsciiColumn column : columns) {
				if (column.name.trim().isEmpty() || table.column_exists(column.name)) return false;
				column.columnIndex = table.column_append(column.name, column.dataType);
			}
			return true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	/**
	 * Finds, in a loaded table, the column of each layout column written into the trace headers;
	 * a column not written or not in the table gets -1.
	 */
	public void linkTable(Table_Abstract table) {
		try {
			for (AsciiColumn column : columns) {
				column.columnIndex = -1;
				if (column.selected && table.column_exists(column.name)) column.columnIndex = table.column_indexOfColumn(column.name);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return the text of a column in a line, trimmed; empty when the line is too short.
	 */
	public String extract(AsciiColumn column, String line) {
		if (!delimited) {
			int first = Math.max(column.firstChar, 1) - 1;
			int last = Math.min(column.lastChar, line.length());
			if (first >= last) return "";
			return line.substring(first, last).trim();
		}
		String[] values = line.trim().split(DELIMITERS);
		StringBuilder text = new StringBuilder();
		for (int i = Math.max(column.firstChar, 1) - 1; i < Math.min(column.lastChar, values.length); i++) {
			if (text.length() > 0) text.append(' ');
			text.append(values[i]);
		}
		return text.toString();
	}

	/**
	 * Appends a row to a table and fills it from a line; a value that does not read as a number stays unset.
	 *
	 * @param firstColumn table column of the first layout column
	 */
	public void parseLine(Table_Abstract table, String line, int firstColumn) {
		try {
			int row = table.row_increment();
			for (int i = 0; i < columns.size(); i++) {
				AsciiColumn column = columns.get(i);
				String text = extract(column, line);
				int col = firstColumn + i;
				if (column.dataType == DataType.Text) {
					table.putString(row, col, text);
					continue;
				}
				double value;
				try {
					value = Double.parseDouble(text);
				} catch (NumberFormatException nfe) {
					continue;
				}
				if (column.dataType == DataType.Int || column.dataType == DataType.Short)
					table.putInt(row, col, (int) Math.round(value));
				else if (column.dataType == DataType.Long)
					table.putLong(row, col, Math.round(value));
				else if (column.dataType == DataType.Float || column.dataType == DataType.FloatIBM)
					table.putFloat(row, col, (float) value);
				else
					table.putDouble(row, col, value);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * @return the layout as text: a first line with the mode and the file shown, then one line per
	 * column with its fields separated by tabs.
	 */
	public String getText() {
		StringBuilder text = new StringBuilder();
		text.append(delimited).append('\t').append(path).append('\n');
		for (AsciiColumn c : columns) {
			text.append(c.name).append('\t').append(c.dataType.Description).append('\t').append(c.firstChar).append('\t')
					.append(c.lastChar).append('\t').append(c.bytePosition).append('\t').append(c.selected).append('\t')
					.append(c.scaleSource).append('\t').append(c.scaleReceiver).append('\n');
		}
		return text.toString();
	}

	/**
	 * Reads a layout written by {@link #getText()}; the file it names is read.
	 */
	public void setText(String rhs) {
		try {
			columns.clear();
			selectedRow = -1;
			if (rhs == null || rhs.isEmpty()) return;
			String[] rows = rhs.split("\n");
			String[] head = rows[0].split("\t", -1);
			delimited = Boolean.parseBoolean(head[0]);
			for (int i = 1; i < rows.length; i++) {
				String[] f = rows[i].split("\t", -1);
				if (f.length < 8) continue;
				AsciiColumn c = new AsciiColumn();
				c.name = f[0];
				c.dataType = DataType.typeFromDescription(f[1]);
				c.firstChar = Integer.parseInt(f[2]);
				c.lastChar = Integer.parseInt(f[3]);
				c.bytePosition = Integer.parseInt(f[4]);
				c.selected = Boolean.parseBoolean(f[5]);
				c.scaleSource = Boolean.parseBoolean(f[6]);
				c.scaleReceiver = Boolean.parseBoolean(f[7]);
				columns.add(c);
			}
			if (head.length > 1) setPath(head[1]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public int getRowCount() {
		return columns.size();
	}

	/** name, type, first and last position */
	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int col) {
		return (col < 2) ? String.class : Integer.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return true;
	}

	@Override
	public Object getValueAt(int row, int col) {
		AsciiColumn column = columns.get(row);
		switch (col) {
			case 0:
				return column.name;
			case 1:
				return column.dataType.Description;
			case 2:
				return column.firstChar;
			default:
				return column.lastChar;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		try {
			if (row < 0 || row >= columns.size() || value == null) return;
			AsciiColumn column = columns.get(row);
			String text = value.toString().trim();
			switch (col) {
				case 0:
					column.name = text;
					break;
				case 1:
					DataType type = DataType.typeFromDescription(text);
					if (type != null) column.dataType = type;
					break;
				case 2:
					column.firstChar = Math.max(Integer.parseInt(text), 1);
					break;
				default:
					column.lastChar = Math.max(Integer.parseInt(text), 1);
					break;
			}
			apply();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
