package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTextField;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers for Swing widgets: reading numbers from text fields and
 * enabling groups of components.
 */
public class Tools_Widget
{

	/**
	 * Reads a number from a text field. When the text is not a number the
	 * default value is taken; the result is kept within [minValue, maxValue].
	 * When the field did not show that value (bad text, or a value out of
	 * range), the value is written back into the field.
	 *
	 * @return the value, within [minValue, maxValue].
	 */
	public static double extractDouble(JTextField field, double defaultValue, double minValue, double maxValue)
	{
		try
		{
			if (field == null)
				return clamp(defaultValue, minValue, maxValue);

			String text = field.getText();
			double value = defaultValue;
			boolean parsed = false;
			try
			{
				if (text != null)
				{
					value = Double.parseDouble(text.trim());
					parsed = Double.isNaN(value) == false;
				}
			}
			catch (NumberFormatException notANumber)
			{
				parsed = false;
			}
			if (parsed == false)
				value = defaultValue;

			double result = clamp(value, minValue, maxValue);
			if (parsed == false || result != value)
				writeBack(field, formatDouble(result));

			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return clamp(defaultValue, minValue, maxValue);
	}

	/**
	 * Reads a number from a text. When the text is not a number the default
	 * value is taken; the result is kept within [minValue, maxValue].
	 */
	public static double extractDouble(String text, double defaultValue, double minValue, double maxValue)
	{
		try
		{
			double value = defaultValue;
			try
			{
				if (text != null)
				{
					value = Double.parseDouble(text.trim());
					if (Double.isNaN(value))
						value = defaultValue;
				}
			}
			catch (NumberFormatException notANumber)
			{
				value = defaultValue;
			}
			return clamp(value, minValue, maxValue);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return clamp(defaultValue, minValue, maxValue);
	}

	/**
	 * Reads a whole number from a text field. A decimal number is rounded;
	 * when the text is not a number the default value is taken. The result is
	 * kept within [minValue, maxValue]. When the field did not show that value (bad text,
	 * a decimal number, or a value out of range), the value is written back
	 * into the field.
	 *
	 * @return the value, within [minValue, maxValue].
	 */
	public static int extractInteger(JTextField field, int defaultValue, int minValue, int maxValue)
	{
		try
		{
			if (field == null)
				return (int)clamp(defaultValue, minValue, maxValue);

			String text = field.getText();
			long value = defaultValue;
			boolean parsed = false;
			boolean exact = false;
			try
			{
				if (text != null)
				{
					value = Long.parseLong(text.trim());
					parsed = true;
					exact = true;
				}
			}
			catch (NumberFormatException notAWholeNumber)
			{
				parsed = false;
			}
			if (parsed == false && text != null)
			{
				// a decimal number is rounded to the nearest whole number.
				try
				{
					double decimal = Double.parseDouble(text.trim());
					if (Double.isNaN(decimal) == false)
					{
						value = Math.round(decimal);
						parsed = true;
					}
				}
				catch (NumberFormatException notANumber)
				{
					parsed = false;
				}
			}
			if (parsed == false)
				value = defaultValue;

			int result = (int)clamp(value, minValue, maxValue);
			if (exact == false || result != value)
				writeBack(field, Integer.toString(result));

			return result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return (int)clamp(defaultValue, minValue, maxValue);
	}

	/**
	 * Enables or disables a component.
	 *
	 * @param recursive
	 * <code>true</code> to do the same to all components inside it.
	 */
	public static void setEnabled(Component component, boolean enabled, boolean recursive)
	{
		try
		{
			if (component == null)
				return;

			component.setEnabled(enabled);
			if (recursive && component instanceof Container)
			{
				for (Component child : ((Container)component).getComponents())
					setEnabled(child, enabled, true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static void writeBack(JTextField field, String text)
	{
		try
		{
			field.setText(text);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static double clamp(double value, double minValue, double maxValue)
	{
		if (value < minValue)
			value = minValue;
		if (value > maxValue)
			value = maxValue;
		return value;
	}

	private static String formatDouble(double value)
	{
		if (value == Math.rint(value) && Math.abs(value) < 1.0e15)
			return Long.toString((long)value);
		return Double.toString(value);
	}
}
