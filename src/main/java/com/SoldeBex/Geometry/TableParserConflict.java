package com.SoldeBex.Geometry;

import java.util.ArrayList;

/**
 * A station that {@link TableParser} met with values that differ from those in its table row
 */
public class TableParserConflict
{
	/**
	 * One differing value
	 */
	public static class ConflictColumn
	{
		/**
		 * Name of the table column
		 */
		public String name;

		/**
		 * The value met, which differs from the row's
		 */
		public double value;

		public ConflictColumn(String name, double value)
		{
			this.name = name;
			this.value = value;
		}
	}

	/**
	 * Identifier (ID column value) of the station
	 */
	public int id;

	/**
	 * Table row of the station
	 */
	public int row;

	/**
	 * Index of the first table column whose value differed
	 */
	public int columnIndex;

	/**
	 * Number of traces that met the station with differing values
	 */
	public int count;

	/**
	 * The differing values met, in the order they were met
	 */
	public ArrayList<ConflictColumn> columns = new ArrayList<ConflictColumn>();

	public TableParserConflict(int id, int row, int columnIndex)
	{
		this.id = id;
		this.row = row;
		this.columnIndex = columnIndex;
	}
}
