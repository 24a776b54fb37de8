package com.SoldeBex.Windows.Parameter;

import java.util.LinkedHashMap;

import javax.swing.JComponent;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * Edits groups of numeric parameters kept in a {@link ParameterTree}: each group is a
 * {@link Parameter_Grid}, whose values are kept in the sub-tree of the group's key.
 * The grids are shown one below the other in the {@link #editor()}.
 */
public class ParameterManager
{
	protected ParameterTree								parameters;
	protected LinkedHashMap<String, Parameter_Grid>	grids	= new LinkedHashMap<String, Parameter_Grid>();
	protected LinearLayoutWidget						editor;

	/**
	 * @param parameters
	 * tree that keeps the values, or <code>null</code> for a new, empty tree.
	 */
	public ParameterManager(ParameterTree parameters)
	{
		try
		{
			this.parameters = (parameters == null) ? new ParameterTree() : parameters;
			editor = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a group of parameters to the editor.
	 *
	 * @param key
	 * key of the group: its values are kept in the sub-tree of this key.
	 * @param title
	 * title of the group's border, or <code>null</code>.
	 * @return the grid, to which the rows are added.
	 */
	public Parameter_Grid create_Parameter_Grid(String key, String title)
	{
		Parameter_Grid grid = null;
		try
		{
			grid = new Parameter_Grid(parameters.ParameterTree_get(key), title);
			Parameter_Grid old = grids.put(key, grid);
			if (old != null)
				editor.remove(old);
			editor.addComponent(grid, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return grid;
	}

	/**
	 * @return the panel showing the grids.
	 */
	public JComponent editor()
	{
		return editor;
	}

	/**
	 * Reads a value from a grid, see {@link Parameter_Grid#getDouble}; for a key without
	 * grid, the value is read from the group's sub-tree.
	 *
	 * @param gridKey
	 * key of the grid.
	 * @param key
	 * key of the row.
	 * @return the value, within [minValue, maxValue].
	 */
	public double getGridDouble(String gridKey, String key, double defaultValue, double minValue, double maxValue)
	{
		try
		{
			Parameter_Grid grid = grids.get(gridKey);
			if (grid != null)
				return grid.getDouble(key, defaultValue, minValue, maxValue);

			// a group without grid: the value is read from the tree.
			ParameterTree tree = parameters.ParameterTree_get(gridKey);
			double value = Tools_Widget.extractDouble(tree.string_get(key, Double.toString(defaultValue)), defaultValue, minValue, maxValue);
			tree.double_put(key, value);
			return value;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return Math.max(minValue, Math.min(maxValue, defaultValue));
	}
}
