package com.SoldeBex.Windows.Parameter;

import java.util.LinkedHashMap;

import javax.swing.JLabel;
import javax.swing.JTextField;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

/**
 * A grid of numeric parameters, one per row: a label, a field holding the value, and a
 * unit. The values are kept in a {@link ParameterTree} under the keys of the rows; a
 * field shows the value of its key when the tree has one.
 * <br>
 * Made and read through a {@link ParameterManager}.
 */
public class Parameter_Grid
	extends GridLayoutWidget
{
	protected static final int						FIELD_COLUMNS	= 8;

	protected ParameterTree							parameters;
	protected LinkedHashMap<String, JTextField>		fields			= new LinkedHashMap<String, JTextField>();

	/**
	 * @param parameters
	 * tree that keeps the values of the rows.
	 * @param title
	 * title of the grid's border, or <code>null</code>.
	 */
	public Parameter_Grid(ParameterTree parameters, String title)
	{
		super(3, title);

		this.parameters = (parameters == null) ? new ParameterTree() : parameters;
	}

	/**
	 * Adds a row for a parameter.
	 *
	 * @param key
	 * key of the parameter, in the tree and for {@link ParameterManager#getGridDouble}.
	 * @param labelText
	 * text in front of the field.
	 * @param unitText
	 * text behind the field.
	 */
	public void addRow(String key, String labelText, String unitText)
	{
		try
		{
			JTextField field = new JTextField(FIELD_COLUMNS);
			if (parameters.string_exists(key))
				field.setText(parameters.string_get(key));

			int row = fields.size();
			fields.put(key, field);
			addSimple(row, new JLabel(labelText), field, new JLabel(unitText), 0, 10, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the value of a parameter from its field, keeps it within [minValue, maxValue]
	 * (the default value when the field holds no number; the field is corrected then)
	 * and stores it in the tree. A key without row is read from the tree.
	 */
	protected double getDouble(String key, double defaultValue, double minValue, double maxValue)
	{
		double value = defaultValue;
		try
		{
			JTextField field = fields.get(key);
			if (field != null)
				value = Tools_Widget.extractDouble(field, defaultValue, minValue, maxValue);
			else
				value = Tools_Widget.extractDouble(parameters.string_get(key, Double.toString(defaultValue)), defaultValue, minValue, maxValue);

			parameters.double_put(key, value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return value;
	}
}
