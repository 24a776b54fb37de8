package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A row of a grid holding a label and a text field. Each change of the text is
 * broadcast to the listener given, with the row as sender and the text as object.
 */
public class TextFieldRow
	implements DocumentListener
{
	public JTextField				textField	= new JTextField("");

	protected JLabel				label;
	protected GenericObjectListener	listener	= new GenericObjectListener();

	/**
	 * Adds the label and the field to a row of the grid.
	 *
	 * @param grid
	 * the grid the row is added to.
	 * @param row
	 * index of the row in the grid.
	 * @param labelText
	 * text of the label.
	 * @param callback
	 * told of each change of the text, or <code>null</code>.
	 */
	public TextFieldRow(GridLayoutWidget grid, int row, String labelText, GenericObjectListener.Listener callback)
	{
		try
		{
			label = new JLabel(labelText);
			if (callback != null)
				listener.addListener(callback);

			textField.getDocument().addDocumentListener(this);
			grid.addSimple(row, label, textField);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return true when the field holds more than spaces.
	 */
	public boolean isInputValid()
	{
		try
		{
			return textField.getText().trim().length() > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected void textChanged()
	{
		try
		{
			listener.broadcast(this, textField.getText());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		textChanged();
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		textChanged();
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		textChanged();
	}
}
