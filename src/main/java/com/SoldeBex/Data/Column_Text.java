/*
 * Keeps each value as a String, so a numeric put stores the text form: putInt 7 stores "7" and
 * putDouble 7 stores "7.0". Every numeric get parses the text again through parseLong or
 * parseDouble. An index that was never written, and a null put, read as empty text, which parses
 * as zero. A stored text that is not a number makes getDouble and getFloat throw
 * NumberFormatException; getLong and getInt first try Long.parseLong and then fall back to
 * parseDouble.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * Column of text values; numbers are read from and written as their text form
 */
public class Column_Text extends Column_Abstract
{
	protected String[] values = new String[0];

	/**
	 * Makes the column hold at least the given number of values, the values added read as empty text
	 * @param size Value count needed
	 */
	protected void ensureSize(int size)
	{
		if (size > values.length)
		{
			values = Arrays.copyOf(values, grownCapacity(values.length, size));
		}
		if (size > count)
		{
			Arrays.fill(values, count, size, "");
			count = size;
		}
	}

	@Override
	public void setSize(int size)
	{
		if (size < 0)
		{
			throw new IllegalArgumentException(Integer.toString(size));
		}
		ensureSize(size);
		// The slots from size to the end of the array are set to null so that dropped texts are no
		// longer held; ensureSize fills them with empty text when the column grows again.
		Arrays.fill(values, size, values.length, null);
		count = size;
	}

	@Override
	public void remove(int index)
	{
		if (index < 0)
		{
			throw new IndexOutOfBoundsException(index);
		}
		if (index >= count)
		{
			return;
		}
		System.arraycopy(values, index + 1, values, index, count - index - 1);
		count--;
		// Clears the slot freed by the shift so that it keeps no reference to the old last text.
		values[count] = null;
	}

	@Override
	public void clearValue(int index)
	{
		if (index < count)
		{
			values[index] = "";
		}
	}

	@Override
	public String getString(int index)
	{
		return index < count ? values[index] : "";
	}

	@Override
	public void putString(int index, String value)
	{
		ensureSize(index + 1);
		values[index] = value == null ? "" : value;
	}

	@Override
	public int getInt(int index)
	{
		// The long is clamped, not cast, so "3000000000" reads as 2147483647.
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, parseLong(getString(index))));
	}

	@Override
	public void putInt(int index, int value)
	{
		putString(index, Integer.toString(value));
	}

	@Override
	public long getLong(int index)
	{
		return parseLong(getString(index));
	}

	@Override
	public void putLong(int index, long value)
	{
		putString(index, Long.toString(value));
	}

	@Override
	public float getFloat(int index)
	{
		return (float) parseDouble(getString(index));
	}

	@Override
	public void putFloat(int index, float value)
	{
		putString(index, Float.toString(value));
	}

	@Override
	public double getDouble(int index)
	{
		return parseDouble(getString(index));
	}

	@Override
	public void putDouble(int index, double value)
	{
		putString(index, Double.toString(value));
	}

	/**
	 * Stores "true" or "false" instead of the 1 or 0 the base class writes; parseDouble reads
	 * these texts back as 1 and 0, so getBool still works.
	 */
	@Override
	public void putBool(int index, boolean value)
	{
		putString(index, Boolean.toString(value));
	}
}
