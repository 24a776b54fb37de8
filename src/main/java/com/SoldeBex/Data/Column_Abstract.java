package com.SoldeBex.Data;

/**
 * One column of values addressed by index, such as a table column or the header of an ensemble trace
 * (there the index is the entry index of the ensemble's header dictionary)
 * <br><br>
 * Each subclass keeps its values in one storage type; the typed get and put methods convert
 * from and to that type (numbers to integer storage are rounded to the nearest integer,
 * booleans are stored as 1 and 0).
 * <br>
 * The column grows when a value is put beyond its end. An index that was never written reads
 * as zero, false or an empty text. A negative index is an error.
 */
public abstract class Column_Abstract
{
	/**
	 * Number of values in the column
	 */
	protected int count = 0;

	/**
	 * Returns the number of values in the column
	 * @return Value count
	 */
	public int size()
	{
		return count;
	}

	/**
	 * Sets the number of values; values added read as zero, values beyond the new size are dropped
	 * @param size New value count
	 */
	public abstract void setSize(int size);

	/**
	 * Removes the value at the index, moving the following values one index down
	 * @param index Index of the value to remove
	 */
	public abstract void remove(int index);

	/**
	 * Resets the value at the index to zero, false or an empty text
	 * @param index Index of the value to reset
	 */
	public abstract void clearValue(int index);

	public abstract int getInt(int index);

	public abstract void putInt(int index, int value);

	public abstract long getLong(int index);

	public abstract void putLong(int index, long value);

	public abstract float getFloat(int index);

	public abstract void putFloat(int index, float value);

	public abstract double getDouble(int index);

	public abstract void putDouble(int index, double value);

	public abstract String getString(int index);

	public abstract void putString(int index, String value);

	public boolean getBool(int index)
	{
		return getDouble(index) != 0.0;
	}

	public void putBool(int index, boolean value)
	{
		putInt(index, value ? 1 : 0);
	}

	/**
	 * Returns the storage capacity to use when a column must hold at least the given number of values
	 * @param capacity Current capacity
	 * @param needed Number of values to hold
	 * @return New capacity, at least twice the current one
	 */
	protected static int grownCapacity(int capacity, int needed)
	{
		return Math.max(needed, Math.max(16, capacity * 2));
	}

	/**
	 * Converts a number to the nearest int (halves rounded up), limited to the int range
	 */
	protected static int toInt(double value)
	{
		return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, Math.round(value)));
	}

	/**
	 * Converts a number to the nearest long (halves rounded up), limited to the long range
	 */
	protected static long toLong(double value)
	{
		return Math.round(value);
	}

	/**
	 * Reads a whole number from a text; blank text reads as zero, a decimal number is rounded,
	 * true and false read as 1 and 0
	 */
	protected static long parseLong(String value)
	{
		String text = value == null ? "" : value.trim();

		if (text.length() == 0)
		{
			return 0;
		}

		try
		{
			return Long.parseLong(text);
		}
		catch (NumberFormatException e)
		{
			return toLong(parseDouble(text));
		}
	}

	/**
	 * Reads a number from a text; blank text reads as zero, true and false read as 1 and 0
	 */
	protected static double parseDouble(String value)
	{
		String text = value == null ? "" : value.trim();

		if (text.length() == 0)
		{
			return 0.0;
		}
		if (text.equalsIgnoreCase(Boolean.TRUE.toString()))
		{
			return 1.0;
		}
		if (text.equalsIgnoreCase(Boolean.FALSE.toString()))
		{
			return 0.0;
		}

		return Double.parseDouble(text);
	}
}
