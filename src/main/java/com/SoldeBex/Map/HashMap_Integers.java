package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Map from keys made of one, two or three int values to objects
 * <br><br>
 * A key of one value and a key of two or three values are different keys, even when the
 * other values are zero. The values are kept in the order their keys were first put.
 * @param <V> Type of the values
 */
public class HashMap_Integers<V>
{
	/**
	 * Key of one, two or three int values
	 */
	protected static class Key
	{
		protected final int count;
		protected final int first;
		protected final int second;
		protected final int third;

		protected Key(int count, int first, int second, int third)
		{
			this.count = count;
			this.first = first;
			this.second = second;
			this.third = third;
		}

		@Override
		public int hashCode()
		{
			return ((count * 31 + first) * 31 + second) * 31 + third;
		}

		@Override
		public boolean equals(Object other)
		{
			if (this == other)
			{
				return true;
			}
			if (!(other instanceof Key))
			{
				return false;
			}

			Key key = (Key) other;

			return count == key.count && first == key.first && second == key.second && third == key.third;
		}
	}

	protected LinkedHashMap<Key, V> map = new LinkedHashMap<Key, V>();

	/**
	 * Sets the value of a one-value key, replacing the value it had
	 */
	public void put(V value, int key)
	{
		map.put(new Key(1, key, 0, 0), value);
	}

	/**
	 * Sets the value of a two-value key, replacing the value it had
	 */
	public void put(V value, int key1, int key2)
	{
		map.put(new Key(2, key1, key2, 0), value);
	}

	/**
	 * Sets the value of a three-value key, replacing the value it had
	 */
	public void put(V value, int key1, int key2, int key3)
	{
		map.put(new Key(3, key1, key2, key3), value);
	}

	/**
	 * Returns the value of a one-value key
	 * @return The value, or null if the key has none
	 */
	public V get(int key)
	{
		return map.get(new Key(1, key, 0, 0));
	}

	/**
	 * Returns the value of a two-value key
	 * @return The value, or null if the key has none
	 */
	public V get(int key1, int key2)
	{
		return map.get(new Key(2, key1, key2, 0));
	}

	/**
	 * Returns the value of a three-value key
	 * @return The value, or null if the key has none
	 */
	public V get(int key1, int key2, int key3)
	{
		return map.get(new Key(3, key1, key2, key3));
	}

	public boolean containsKey(int key)
	{
		return map.containsKey(new Key(1, key, 0, 0));
	}

	public boolean containsKey(int key1, int key2)
	{
		return map.containsKey(new Key(2, key1, key2, 0));
	}

	public boolean containsKey(int key1, int key2, int key3)
	{
		return map.containsKey(new Key(3, key1, key2, key3));
	}

	/**
	 * Removes every key and value
	 */
	public void clear()
	{
		map.clear();
	}

	/**
	 * Returns the values, in the order their keys were first put
	 * @return New list of the values
	 */
	public ArrayList<V> getValues()
	{
		return new ArrayList<V>(map.values());
	}
}
