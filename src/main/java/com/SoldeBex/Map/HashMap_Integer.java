package com.SoldeBex.Map;

/**
 * Map from int keys to int values, such as a table's ID values to its row indices
 * <br><br>
 * Keys and values are kept in open-addressed int arrays, so no objects are created per entry.
 */
public class HashMap_Integer
{
	protected int[] keys;
	protected int[] values;
	protected boolean[] used;
	protected int size = 0;

	public HashMap_Integer()
	{
		allocate(16);
	}

	/**
	 * Tells whether the key has a value
	 * @param key Key to look for
	 * @return True if the key was put in the map
	 */
	public boolean containsKey(int key)
	{
		return used[slot(key)];
	}

	/**
	 * Returns the value of a key
	 * @param key Key to look for
	 * @return Value put for the key, or -1 if the key has no value
	 */
	public int get(int key)
	{
		int slot = slot(key);

		return used[slot] ? values[slot] : -1;
	}

	/**
	 * Sets the value of a key, replacing the value it had
	 * @param key Key
	 * @param value Value of the key
	 */
	public void put(int key, int value)
	{
		int slot = slot(key);

		if (!used[slot])
		{
			if (2 * (size + 1) > keys.length)
			{
				grow();
				slot = slot(key);
			}
			used[slot] = true;
			keys[slot] = key;
			size++;
		}

		values[slot] = value;
	}

	/**
	 * Finds the slot holding the key, or the free slot where it would go
	 */
	protected int slot(int key)
	{
		int mask = keys.length - 1;
		int slot = mix(key) & mask;

		while (used[slot] && keys[slot] != key)
		{
			slot = (slot + 1) & mask;
		}

		return slot;
	}

	protected static int mix(int key)
	{
		int h = key * 0x9E3779B9;

		return h ^ (h >>> 16);
	}

	protected void allocate(int capacity)
	{
		keys = new int[capacity];
		values = new int[capacity];
		used = new boolean[capacity];
		size = 0;
	}

	/**
	 * Doubles the capacity and puts every entry in its new slot
	 */
	protected void grow()
	{
		int[] oldKeys = keys;
		int[] oldValues = values;
		boolean[] oldUsed = used;

		allocate(oldKeys.length * 2);

		for (int i = 0; i < oldKeys.length; i++)
		{
			if (oldUsed[i])
			{
				int slot = slot(oldKeys[i]);
				used[slot] = true;
				keys[slot] = oldKeys[i];
				values[slot] = oldValues[i];
				size++;
			}
		}
	}
}
