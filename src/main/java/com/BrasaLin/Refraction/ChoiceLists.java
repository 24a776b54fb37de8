package com.BrasaLin.Refraction;

import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Lists and ranges that the windows and workers take from the open project's tables.
 */
public class ChoiceLists
{
	/**
	 * The range of the values of one column over the shot table, the receiver table or
	 * both; values that hold nothing yet (RefractionSession.NO_VALUE) are left out.
	 *
	 * @param columnName
	 * column of the shot and receiver tables; a table without it adds nothing
	 * @param useShots
	 * include the shot table
	 * @param useReceivers
	 * include the receiver table
	 * @return the range; not valid (rangeValid() false) when no value was found
	 */
	public static Range_Double rangeFor(String columnName, boolean useShots, boolean useReceivers)
	{
		Range_Double range = new Range_Double();
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (useShots)
				expandRange(range, session.shotTable(), columnName);
			if (useReceivers)
				expandRange(range, session.receiverTable(), columnName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}

	/** adds the values of one numeric column of a table to a range **/
	protected static void expandRange(Range_Double range, Table_Abstract table, String columnName)
	{
		try
		{
			if ((table == null) || (columnName == null) || !table.column_exists(columnName))
				return;
			int column = table.column_indexOfColumn(columnName);
			if (table.column_type(column) == DataType.Text)
				return;
			for (int row = 0; row < table.row_count(); row++)
			{
				double value = table.getDouble(row, column);
				if ((value != RefractionSession.NO_VALUE) && !Double.isNaN(value))
					range.expandRange(value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** parameter key of the choice last selected (select) **/
	public static final String KEY_SELECTED_CHOICE = "selectedChoice";

	/** the shot and the receiver table of the open project **/
	protected static Table_Abstract[] stationTables()
	{
		RefractionSession session = RefractionSession.getInstance();
		return new Table_Abstract[] { session.shotTable(), session.receiverTable() };
	}

	/**
	 * The choices of the open project: the names of the numeric columns of its shot and
	 * receiver tables, each once, in table order.
	 */
	public static ArrayList<String> getChoices()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			return listFromTables(session.shotTable(), session.receiverTable());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return new ArrayList<String>();
		}
	}

	/**
	 * The choices of the open project whose names start with a prefix (case ignored).
	 *
	 * @param prefix
	 * start of the names; null or empty gives all choices
	 */
	public static ArrayList<String> getChoices(String prefix)
	{
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			for (String name : getChoices())
			{
				if ((prefix == null) || name.regionMatches(true, 0, prefix, 0, prefix.length()))
					list.add(name);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return list;
	}

	/** the names of the numeric columns of two tables, each once, in table order; a null table adds nothing **/
	public static ArrayList<String> listFromTables(Table_Abstract first, Table_Abstract second)
	{
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			for (Table_Abstract table : new Table_Abstract[] { first, second })
			{
				if (table == null)
					continue;
				for (int column = 0; column < table.column_count(); column++)
				{
					String name = table.column_name(column);
					if ((table.column_type(column) != DataType.Text) && !list.contains(name))
						list.add(name);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return list;
	}

	/** true when the shot table (inShots) or the receiver table (inReceivers) has a column of that name **/
	public static boolean nameExists(String name, boolean inShots, boolean inReceivers)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			Table_Abstract shots = session.shotTable();
			Table_Abstract receivers = session.receiverTable();
			if (inShots && (shots != null) && shots.column_exists(name))
				return true;
			if (inReceivers && (receivers != null) && receivers.column_exists(name))
				return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** keeps the name as the project's selected choice, in its saved parameters **/
	public static void select(String name)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			session.getParameters().string_put(KEY_SELECTED_CHOICE, name);
			session.saveParameters();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the project's bin grid **/
	public static Grid3D_Conversion currentGrid()
	{
		try
		{
			return RefractionSession.getInstance().gridConversion();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** sets a grid's inline and crossline range (after changes of its origin, angle or bins) to cover all shots and receivers **/
	public static void updateGrid(Grid3D_Conversion grid)
	{
		try
		{
			if (grid == null)
				return;
			grid.computeInternals(false);
			RefractionGeometry.addStations(grid, stationTables(), 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the direction (radians) of the survey that stations are projected on: the principal axis of the shots and receivers **/
	public static double getProjectionAngle()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			return RefractionGeometry.computeInlineAngle(session.shotTable(), session.receiverTable());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/**
	 * Keeps the values of the numeric columns of a table within limits: a value below
	 * the low limit becomes the low limit, one above the high limit the high limit;
	 * values that hold nothing (RefractionSession.NO_VALUE) stay.
	 */
	public static void applyLimits(Table_Abstract table, double low, double high)
	{
		try
		{
			if (table == null)
				return;
			for (int column = 0; column < table.column_count(); column++)
			{
				DataType type = table.column_type(column);
				if ((type != DataType.Float) && (type != DataType.Double))
					continue;
				for (int row = 0; row < table.row_count(); row++)
				{
					double value = table.getDouble(row, column);
					if ((value == RefractionSession.NO_VALUE) || Double.isNaN(value))
						continue;
					if (value < low)
						table.putDouble(row, column, low);
					else if (value > high)
						table.putDouble(row, column, high);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the values of a table that are no numbers (NaN, infinite) in its
	 * floating-point columns: they get RefractionSession.NO_VALUE, so that every row can
	 * be written to a database.
	 */
	public static void clearTable(Table_Abstract table)
	{
		try
		{
			if (table == null)
				return;
			for (int column = 0; column < table.column_count(); column++)
			{
				DataType type = table.column_type(column);
				if ((type != DataType.Float) && (type != DataType.Double))
					continue;
				for (int row = 0; row < table.row_count(); row++)
				{
					double value = table.getDouble(row, column);
					if (Double.isNaN(value) || Double.isInfinite(value))
						table.putDouble(row, column, RefractionSession.NO_VALUE);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * adds the values of a shot and receiver column to a field, at the stations'
	 * coordinates; values that hold nothing are left out
	 */
	protected static void addSamples(FieldData field, String columnName) throws Exception
	{
		for (Table_Abstract table : stationTables())
		{
			if ((table == null) || (columnName == null) || !table.column_exists(columnName))
				continue;
			int column = table.column_indexOfColumn(columnName);
			int[] xy = RefractionGeometry.coordinateColumns(table);
			if ((xy == null) || (table.column_type(column) == DataType.Text))
				continue;
			for (int row = 0; row < table.row_count(); row++)
			{
				double value = table.getDouble(row, column);
				if ((value == RefractionSession.NO_VALUE) || Double.isNaN(value))
					continue;
				field.addSample(table.getDouble(row, xy[0]), table.getDouble(row, xy[1]), (float) value, 1.0f);
			}
		}
	}

	/**
	 * Fills a field from a column of the shot and receiver tables: the mean value of the
	 * stations in each cell, the cells within the given number of cells of them
	 * interpolated, the others from their nearest filled cells.
	 */
	public static void fillField(FieldData field, String columnName, int cells)
	{
		try
		{
			if (field == null)
				return;
			field.clear();
			addSamples(field, columnName);
			field.interpolate(cells, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the map of a shot and receiver column over the project's bin grid: the cells that hold stations get their mean value **/
	public static FieldData lookup(String columnName)
	{
		try
		{
			FieldData field = RefractionSession.getInstance().createFieldData();
			if (field != null)
				addSamples(field, columnName);
			return field;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the map of a column (lookup) drawn as an overlay: its outline, the cells not filled **/
	public static FieldData overlay(String columnName)
	{
		try
		{
			FieldData field = lookup(columnName);
			if (field != null)
			{
				field.fillCells = false;
				field.drawOutline = true;
			}
			return field;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * an overlay of a column, its stations widened by the given number of cells
	 * (FieldData keeps no colour of its own: the colour is not used yet)
	 */
	public static FieldData loadOverlay(String columnName, int cells, Color color)
	{
		try
		{
			FieldData field = overlay(columnName);
			if (field != null)
				field.interpolate(cells, false);
			return field;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * A map of a column over the area of the shots and receivers, cut into about the
	 * given numbers of inline and crossline cells (at the grid's angle).
	 *
	 * @param fillAll
	 * true fills the cells without stations from their nearest filled cells
	 */
	public static FieldData createLayer(int inlineCells, int crosslineCells, String columnName, boolean fillAll)
	{
		try
		{
			Grid3D_Conversion grid = RefractionSession.getInstance().gridConversion().clone();
			if (!RefractionGeometry.addStations(grid, stationTables(), 0))
				return null;
			double width = Math.max(1, grid.numInline()) * grid.inlineBinSize() / grid.inlineIncrement();
			double height = Math.max(1, grid.numCrossline()) * grid.crosslineBinSize() / grid.crosslineIncrement();
			grid.setBinSize(width / Math.max(1, inlineCells), height / Math.max(1, crosslineCells));
			RefractionGeometry.addStations(grid, stationTables(), 0);
			FieldData field = new FieldData(grid);
			addSamples(field, columnName);
			if (fillAll)
				field.interpolate(0, true);
			return field;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the shot or the receiver table of the open project whose name is given (case ignored), else null **/
	protected static Table_Abstract stationTable(String tableName) throws Exception
	{
		for (Table_Abstract table : stationTables())
		{
			if ((table != null) && (tableName != null) && tableName.equalsIgnoreCase(table.name()))
				return table;
		}
		return null;
	}

	/**
	 * A map layer of the stations of the shot or the receiver table (by name) at their
	 * coordinates (the table's first two floating-point columns); null when there is no such
	 * table or it has no coordinates.
	 */
	public static PointLayer loadPointLayer(String tableName)
	{
		try
		{
			Table_Abstract table = stationTable(tableName);
			int[] xy = (table == null) ? null : RefractionGeometry.coordinateColumns(table);
			if (xy == null)
				return null;
			PointLayer layer = new PointLayer();
			layer.setName(tableName);
			layer.setTable(table);
			layer.setXColumn(table.column_name(xy[0]));
			layer.setYColumn(table.column_name(xy[1]));
			layer.showLabels = false;
			return layer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * A map layer of the stations of the shot or the receiver table (loadPointLayer), each
	 * labelled with its value in a column of that table (a choice); without that column the
	 * stations are drawn unlabelled.
	 */
	public static PointLayer createPointLayer(String tableName, String columnName)
	{
		try
		{
			PointLayer layer = loadPointLayer(tableName);
			if ((layer != null) && (columnName != null) && stationTable(tableName).column_exists(columnName))
			{
				layer.setLabelColumn(columnName);
				layer.showLabels = true;
			}
			return layer;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
