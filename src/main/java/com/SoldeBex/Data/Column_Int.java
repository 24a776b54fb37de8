package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * Column of int values (also the storage of Short and Bool table columns)
 */
public class Column_Int extends Column_Abstract
{
	protected int[] values = new int[0];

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
			Arrays.fill(values, count, size, 0);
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
			values[index] = 0;
		}
	}

	@Override
	public int getInt(int index)
	{
		return index < count ? values[index] : 0;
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
		return index < count ? values[index] : 0;
	}

	@Override
	public void putLong(int index, long value)
	{
		int stored = clampInt(value);
		ensureSize(index + 1);
		values[index] = stored;
	}

	@Override
	public float getFloat(int index)
	{
		return index < count ? values[index] : 0;
	}

	@Override
	public void putFloat(int index, float value)
	{
		int stored = toInt(value);
		ensureSize(index + 1);
		values[index] = stored;
	}

	@Override
	public double getDouble(int index)
	{
		return index < count ? values[index] : 0;
	}

	@Override
	public void putDouble(int index, double value)
	{
		int stored = toInt(value);
		ensureSize(index + 1);
		values[index] = stored;
	}

	@Override
	public String getString(int index)
	{
		return Integer.toString(getInt(index));
	}

	@Override
	public void putString(int index, String value)
	{
		int stored = clampInt(parseLong(value));
		ensureSize(index + 1);
		values[index] = stored;
	}

	/**
	 * Sorts the first values of the column in ascending order
	 * @param count Number of values to sort, from index 0 (limited to the column's size)
	 */
	public void sort(int count)
	{
		Arrays.sort(values, 0, Math.max(0, Math.min(count, this.count)));
	}

	/**
	 * Limits a long to the int range
	 */
	protected static int clampInt(long value)
	{
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
	}
}
