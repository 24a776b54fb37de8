package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Edits the two string parameters that name an ensemble header entry (its
 * category and its name) in a parameter tree. The grid's first two rows hold the
 * two fields; further rows are free for the caller. A field's text is written to
 * its parameter when Enter is pressed or the field loses the focus, and each change
 * is then broadcast with the widget as sender and the parameter's key as object.
 */
public class ParameterWidget
	extends GridLayoutWidget
	implements ActionListener
{
	protected ParameterTree			parameters;
	protected GenericObjectListener	listener	= new GenericObjectListener();

	protected String				categoryKey;
	protected String				nameKey;
	protected JTextField			categoryField;
	protected JTextField			nameField;

	/**
	 * @param title
	 * title shown in a border around the widget, or <code>null</code>.
	 * @param spacing
	 * gap in pixels between the cells.
	 * @param parameters
	 * tree holding the two parameters.
	 * @param callback
	 * told of each change, or <code>null</code>.
	 * @param categoryKey
	 * key of the header category parameter.
	 * @param nameKey
	 * key of the header name parameter.
	 * @param defaultCategory
	 * category shown when the tree has none.
	 * @param defaultName
	 * name shown when the tree has none.
	 */
	public ParameterWidget(String title, int spacing, ParameterTree parameters, GenericObjectListener.Listener callback,
		String categoryKey, String nameKey, String defaultCategory, String defaultName)
	{
		super(spacing, title);

		try
		{
			this.parameters = parameters;
			this.categoryKey = categoryKey;
			this.nameKey = nameKey;
			if (callback != null)
				listener.addListener(callback);

			String category = (parameters != null) ? parameters.string_get(categoryKey, defaultCategory) : defaultCategory;
			String name = (parameters != null) ? parameters.string_get(nameKey, defaultName) : defaultName;

			categoryField = createField(category);
			nameField = createField(name);

			addSimple(0, new JLabel(" "), categoryField);
			addSimple(1, new JLabel(" "), nameField);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JTextField createField(String text)
	{
		final JTextField field = new JTextField((text == null) ? "" : text);
		field.addActionListener(this);
		field.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent event)
			{
				commit(field);
			}
		});
		return field;
	}

	/**
	 * Writes the text of the field to its parameter when it differs, and broadcasts the change.
	 */
	protected void commit(JTextField field)
	{
		try
		{
			if (parameters == null)
				return;

			String key = (field == categoryField) ? categoryKey : nameKey;
			String value = field.getText().trim();
			if (parameters.string_exists(key) && value.equals(parameters.string_get(key, "")))
				return;

			parameters.string_put(key, value);
			listener.broadcast(this, key);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if ((event.getSource() == categoryField) || (event.getSource() == nameField))
				commit((JTextField) event.getSource());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
