package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Splits an ensemble into groups of traces: by an integer header value, by a number of traces,
 * or into one group holding every trace
 * <br><br>
 * Each group is an ensemble of its own that holds the parent's trace objects (not copies) under
 * a copy of the parent's dictionary, so the entry indices are the parent's: work on a group's
 * traces is work on the parent's traces, while sorting a group reorders that group only.
 */
public class EnsembleGroupManager
{
	/**
	 * A group of traces
	 */
	public static class GroupInfo
	{
		/**
		 * The traces of the group
		 */
		public Ensemble ensemble = new Ensemble();

		/**
		 * The header value the traces of the group share, or the group's number for groups
		 * made by count (0 for the single group of no grouping)
		 */
		public int groupValue = 0;
	}

	/**
	 * The groups, by ascending group value
	 */
	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();

	/**
	 * The ensemble that is split into groups
	 */
	protected Ensemble parent = null;

	/**
	 * Sets the ensemble to split, and drops the groups of the one before
	 * @param ensemble The ensemble
	 */
	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
		groups.clear();
	}

	/**
	 * Makes one group holding every trace of the parent ensemble
	 */
	public void prepareNoGrouping()
	{
		try
		{
			groups.clear();
			if (parent == null)
			{
				return;
			}
			GroupInfo group = newGroup(0);
			group.ensemble.traces.addAll(parent.traces);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes groups of consecutive traces of the parent ensemble, each holding a number of
	 * traces (the last one the rest); group values count from 0
	 * @param count Number of traces in a group (at least 1)
	 */
	public void prepareGroupsBasedOnCount(int count)
	{
		try
		{
			groups.clear();
			if (parent == null)
			{
				return;
			}
			int size = Math.max(1, count);
			for (int first = 0; first < parent.traceCount(); first += size)
			{
				GroupInfo group = newGroup(groups.size());
				group.ensemble.traces.addAll(parent.traces.subList(first, Math.min(parent.traceCount(), first + size)));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes one group for each value of an integer header entry, holding the traces with that
	 * value in their order in the parent; no group when the parent's dictionary has no such entry
	 * @param group Group of the header entry
	 * @param name Name of the header entry
	 */
	public void prepareGroupsBasedOnInteger(String group, String name)
	{
		try
		{
			groups.clear();
			if (parent == null)
			{
				return;
			}
			int index = parent.dictionary().getEntryIndex(group, name);
			if (index < 0)
			{
				return;
			}

			TreeMap<Integer, GroupInfo> byValue = new TreeMap<Integer, GroupInfo>();
			for (EnsembleTrace trace : parent.traces)
			{
				int value = trace.header().getInt(index);
				GroupInfo info = byValue.get(value);
				if (info == null)
				{
					info = new GroupInfo();
					info.groupValue = value;
					copyDictionary(info.ensemble);
					byValue.put(value, info);
				}
				info.ensemble.traces.add(trace);
			}
			groups.addAll(byValue.values());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds an empty group with the parent's dictionary at the end of the groups
	 */
	protected GroupInfo newGroup(int groupValue)
	{
		GroupInfo info = new GroupInfo();
		info.groupValue = groupValue;
		copyDictionary(info.ensemble);
		groups.add(info);
		return info;
	}

	/**
	 * Gives a group's ensemble the entries of the parent's dictionary, at the same indices
	 */
	protected void copyDictionary(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = parent.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			ensemble.dictionary().addEntry(entry.group, entry.name, entry.preferredType);
		}
	}
}
