package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;

import java.util.ArrayList;

/**
 * A trace table: one row per trace of a survey, one column per trace value (picks, offsets,
 * flags ...), too many rows to be held in memory at once
 * <br><br>
 * The column methods are those of {@link Table_Abstract}; rows are addressed by long indices.
 * Values put in the table are kept in memory section by section and reach the table's files
 * when another section is read and when {@link #saveCurrentSection()} is called.
 */
public interface ITraceTable
{
	/**
	 * Returns the number of rows
	 */
	int row_count();

	/** name of the trace table **/
	String name() throws Exception;

	int column_count();

	boolean column_exists(String name) throws Exception;

	/**
	 * Returns the index of a column
	 * @return Column index, or -1 if the table has no column of that name
	 */
	int column_indexOfColumn(String column) throws Exception;

	String column_name(int column_index) throws Exception;

	DataType column_type(int column_index) throws Exception;

	/**
	 * Adds a column, unless the table has one of that name already
	 * @return Index of the new column, or of the column already there
	 */
	int column_append(String column, DataType data_type) throws Exception;

	/**
	 * Returns the names of all the columns
	 */
	ArrayList<String> column_listOfNames() throws Exception;

	/**
	 * Returns the names of the columns whose name holds a text, ignoring case
	 * @param filter Text looked for in the names (an empty text matches every column)
	 */
	ArrayList<String> columns(String filter) throws Exception;

	int getInt(long row, int col) throws Exception;

	long getLong(long row, int col) throws Exception;

	float getFloat(long row, int col) throws Exception;

	String getString(long row, int col) throws Exception;

	void putInt(long row, int col, int value) throws Exception;

	void putFloat(long row, int col, float value) throws Exception;

	/**
	 * Sets every row of a column to one value
	 */
	void column_setToValue(int column_index, double value) throws Exception;

	/**
	 * Tells whether adding a column of a type needs more memory than the table holds in reserve
	 * for new columns, in which case adding it rewrites the whole table
	 */
	boolean needToExpandTableMemory(DataType type) throws Exception;

	/**
	 * Makes room in every row for more columns (the table's reserve again), rewriting the whole table
	 */
	void expandTableMemory() throws Exception;

	/**
	 * Writes the values put in the rows held in memory to the table's files
	 */
	void saveCurrentSection() throws Exception;

	/**
	 * Appends rows of the trace table to another table, adding to it the columns it lacks
	 * @param table Table receiving the rows
	 * @param firstRow First row to copy
	 * @param rowCount Number of rows to copy (fewer past the end of the trace table)
	 */
	void populateTable(Table_Abstract table, long firstRow, int rowCount) throws Exception;

	/**
	 * Puts the current values of the trace table into the headers of an ensemble whose traces came
	 * from it (their ID entry, the table's first column, finds their rows), adding the entries they lack
	 * @param ensemble Ensemble whose traces are updated; traces whose ID the table lacks are left as they are
	 */
	void fillEnsembleHeaders(Ensemble ensemble) throws Exception;
}
