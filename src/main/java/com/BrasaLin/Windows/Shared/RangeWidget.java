package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JTextField;

/**
 * Two text fields side by side for the first and the last value of a range.
 */
public class RangeWidget
	extends LinearLayoutWidget
{
	protected JTextField	firstField;
	protected JTextField	lastField;

	/**
	 * @param spacing
	 * gap in pixels between the two fields.
	 */
	public RangeWidget(int spacing)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, null);

		try
		{
			firstField = createTextField("", null, 10);
			createGapLabel(Math.max(spacing, 3));
			lastField = createTextField("", null, 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the range as text: "first,last" when both fields are filled, the one value
	 * when only one is, an empty string when neither is.
	 */
	public String getValue()
	{
		try
		{
			String first = firstField.getText().trim();
			String last = lastField.getText().trim();

			if (first.length() == 0)
				return last;
			if (last.length() == 0)
				return first;
			return first + "," + last;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}
}
