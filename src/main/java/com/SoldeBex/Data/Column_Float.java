/*
 * Keeps float values in an array that ensureSize grows, at least doubling its capacity through
 * grownCapacity, while count holds the number of values in use. Every put first calls
 * ensureSize(index + 1), so writing past the end grows the column and fills the gap with zeros; a
 * get beyond count returns zero. Ints and longs are stored as floats, so whole numbers above 2^24
 * lose precision. Reads as int or long round to the nearest value through toInt and toLong, so
 * 2.5f reads as 3 and -2.5f as -2.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * Column of float values (also the storage of FloatIBM table columns)
 */
public class Column_Float extends Column_Abstract
{
	protected float[] values = new float[0];

	/**
	 * Makes the column hold at least the given number of values, the values added read as zero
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
			// The fill is needed because setSize and remove lower count but leave the old values
			// in the array; without it, growing the column again would bring them back instead of
			// zeros.
			Arrays.fill(values, count, size, 0.0f);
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
	}

	@Override
	public void clearValue(int index)
	{
		if (index < count)
		{
			values[index] = 0.0f;
		}
	}

	@Override
	public int getInt(int index)
	{
		return index < count ? toInt(values[index]) : 0;
	}

	@Override
	public void putInt(int index, int value)
	{
		ensureSize(index + 1);
		values[index] = value;
	}

	@Override
	public long getLong(int index)
	{
		return index < count ? toLong(values[index]) : 0;
	}

	@Override
	public void putLong(int index, long value)
	{
		ensureSize(index + 1);
		values[index] = value;
	}

	@Override
	public float getFloat(int index)
	{
		return index < count ? values[index] : 0;
	}

	@Override
	public void putFloat(int index, float value)
	{
		ensureSize(index + 1);
		values[index] = value;
	}

	@Override
	public double getDouble(int index)
	{
		return index < count ? values[index] : 0;
	}

	@Override
	public void putDouble(int index, double value)
	{
		float stored = (float) value;
		ensureSize(index + 1);
		values[index] = stored;
	}

	@Override
	public String getString(int index)
	{
		return Float.toString(getFloat(index));
	}

	@Override
	public void putString(int index, String value)
	{
		// Parsing comes before ensureSize, so a text that Double.parseDouble rejects throws
		// without growing the column. Blank text stores 0, and true or false store 1 or 0.
		float stored = (float) parseDouble(value);
		ensureSize(index + 1);
		values[index] = stored;
	}
}
