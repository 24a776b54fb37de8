package com.SoldeBex.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/**
 * The integer-keyed maps: keys of one, two and three ints stay apart, values are replaced by
 * a later put and listed in the order their keys came; an int key object reused for look-ups
 * finds the key stored with the same value.
 */
public class HashMap_IntegersTest
{
	@Test
	public void keysOfOneTwoAndThreeIntsStayApart()
	{
		HashMap_Integers<String> map = new HashMap_Integers<String>();
		map.put("one", 5);
		map.put("two", 5, 0);
		map.put("three", 5, 0, 0);
		map.put("pair", 1, 2);
		map.put("pair again", 1, 2);

		assertEquals("one", map.get(5));
		assertEquals("two", map.get(5, 0));
		assertEquals("three", map.get(5, 0, 0));
		assertEquals("pair again", map.get(1, 2));
		assertTrue(map.containsKey(5, 0, 0));
		assertFalse(map.containsKey(2, 1));
		assertNull(map.get(6));
		assertEquals(Arrays.asList("one", "two", "three", "pair again"), map.getValues());

		map.clear();
		assertFalse(map.containsKey(5));
	}

	@Test
	public void intMapsFindTheirKeys()
	{
		HashMap_Integer ids = new HashMap_Integer();
		for (int i = 0; i < 1000; i++)
		{
			ids.put(i * 7919, i);
		}
		assertEquals(999, ids.get(999 * 7919));
		assertEquals(-1, ids.get(1));

		HashMap<HashKey_Integer, String> cache = new HashMap<HashKey_Integer, String>();
		cache.put(new HashKey_Integer(3), "three");
		HashKey_Integer lookup = new HashKey_Integer(0);
		lookup.value = 3;
		assertEquals("three", cache.get(lookup));
	}
}
