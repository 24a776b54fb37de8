package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Names the values of the trace headers of an ensemble
 * <br><br>
 * Each entry is a header value named by a group (such as the table it comes from) and a name,
 * with the type its values are meant to have. The entry index is where the value sits in each
 * trace header ({@link EnsembleTrace#header()}). Groups and names are matched ignoring case.
 */
public class EnsembleHeaderDictionary
{
	/**
	 * One header value of the dictionary
	 */
	public static class Entry
	{
		public final String group;
		public final String name;
		public final DataType preferredType;
		public final int index;

		public Entry(String group, String name, DataType preferredType, int index)
		{
			this.group = group;
			this.name = name;
			this.preferredType = preferredType;
			this.index = index;
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	protected HashMap<String, Entry> entriesByKey = new HashMap<String, Entry>();

	/**
	 * Adds an entry, unless the dictionary already has one with this group and name
	 * @param group Group of the entry
	 * @param name Name of the entry
	 * @param preferredType Type of the entry's values
	 * @return Index of the new entry, or of the entry already there
	 */
	public synchronized int addEntry(String group, String name, DataType preferredType)
	{
		String key = key(group, name);
		Entry entry = entriesByKey.get(key);

		if (entry == null)
		{
			entry = new Entry(group, name, preferredType, entries.size());
			entries.add(entry);
			entriesByKey.put(key, entry);
		}

		return entry.index;
	}

	/**
	 * Tells whether the dictionary has an entry with this group and name
	 */
	public synchronized boolean containsEntry(String group, String name)
	{
		return entriesByKey.containsKey(key(group, name));
	}

	/**
	 * Returns the index of the entry with this group and name
	 * @return Entry index, or -1 if the dictionary has no such entry
	 */
	public synchronized int getEntryIndex(String group, String name)
	{
		Entry entry = entriesByKey.get(key(group, name));

		return entry == null ? -1 : entry.index;
	}

	/**
	 * Returns the type of the values of the entry with this group and name
	 * @return Type of the entry, or null if the dictionary has no such entry
	 */
	public synchronized DataType getPreferredType(String group, String name)
	{
		Entry entry = entriesByKey.get(key(group, name));

		return entry == null ? null : entry.preferredType;
	}

	/**
	 * Returns the number of entries
	 */
	public synchronized int size()
	{
		return entries.size();
	}

	/**
	 * Returns an entry by its index
	 * @param index Entry index, from 0 to the entry count
	 */
	public synchronized Entry getEntry(int index)
	{
		return entries.get(index);
	}

	/**
	 * Removes every entry
	 */
	public synchronized void clear()
	{
		entries.clear();
		entriesByKey.clear();
	}

	protected static String key(String group, String name)
	{
		return (group == null ? "" : group.toLowerCase()) + '\u0000' + (name == null ? "" : name.toLowerCase());
	}

	/**
	 * Returns a new dictionary with the same entries, at the same indices
	 */
	public synchronized EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		for (Entry entry : entries)
		{
			copy.addEntry(entry.group, entry.name, entry.preferredType);
		}

		return copy;
	}
}
