package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field with a label in front of it. Each change of the text is broadcast
 * with the widget as sender and the new text as object.
 */
public class LabeledFieldWidget
	extends LinearLayoutWidget
	implements DocumentListener
{
	protected GenericObjectListener	listener	= new GenericObjectListener();
	protected JLabel				label;
	protected JTextField			field;

	/**
	 * @param spacing
	 * gap in pixels between the label and the field.
	 * @param labelText
	 * text of the label.
	 */
	public LabeledFieldWidget(int spacing, String labelText)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, null);

		try
		{
			label = createLabel(labelText, SwingConstants.LEFT, 0);
			field = createTextField("", null, 10);
			field.getDocument().addDocumentListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the listener that broadcasts each change of the text.
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * @return the text of the field, without leading and trailing spaces.
	 */
	public String getValue()
	{
		return field.getText().trim();
	}

	protected void textChanged()
	{
		try
		{
			listener.broadcast(this, getValue());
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
