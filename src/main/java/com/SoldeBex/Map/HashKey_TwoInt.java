package com.SoldeBex.Map;

/**
 * Hash map key made of two int values
 * <br><br>
 * A key can be reused for look-ups through {@link #setKey(int, int)}; a key that is stored in a map
 * must not be changed afterwards.
 */
public class HashKey_TwoInt
{
	protected int first;
	protected int second;

	public HashKey_TwoInt(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	/**
	 * Sets both values of the key
	 * @param first First value
	 * @param second Second value
	 */
	public void setKey(int first, int second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public int hashCode()
	{
		return 31 * first + second;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof HashKey_TwoInt))
		{
			return false;
		}

		HashKey_TwoInt key = (HashKey_TwoInt) other;

		return first == key.first && second == key.second;
	}
}
