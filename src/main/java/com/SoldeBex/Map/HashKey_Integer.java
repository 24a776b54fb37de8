package com.SoldeBex.Map;

/**
 * Hash map key made of one int value
 * <br><br>
 * A key can be reused for look-ups by setting {@link #value}; a key that is stored in a map
 * must not be changed afterwards.
 */
public class HashKey_Integer
{
	public int value;

	public HashKey_Integer(int value)
	{
		this.value = value;
	}

	@Override
	public int hashCode()
	{
		return value;
	}

	@Override
	public boolean equals(Object other)
	{
		if (this == other)
		{
			return true;
		}
		if (!(other instanceof HashKey_Integer))
		{
			return false;
		}

		return value == ((HashKey_Integer) other).value;
	}
}
