package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Links the rows of the receiver table to the rows of the auxiliary table that hold the
 * same receiver, as {@link LinkedTableBuilder} does for the sources.
 */
public class ReceiverMatcher
	extends LinkedTableBuilder
{
	/**
	 * @param receiverTable
	 * the receiver table.
	 * @param auxTable
	 * the auxiliary table.
	 * @param names
	 * the names of the receivers, by key.
	 */
	public ReceiverMatcher(Table_Abstract receiverTable, Table_Abstract auxTable, HashMap_Integers<String> names)
	{
		super(receiverTable, auxTable, names);
	}

	/**
	 * Finds the receiver row of a trace: the receiver number of the trace is looked up with the line
	 * (and sub-index) that each of the given auxiliary rows, those of the trace's source, names.
	 *
	 * @param auxRows
	 * rows of the auxiliary table linked to the source of the trace.
	 * @param receiver
	 * receiver number of the trace.
	 * @return the row of the receiver table, -1 when none matches.
	 */
	public int match(ArrayList<Integer> auxRows, int receiver)
	{
		try
		{
			for (Integer row : auxRows)
			{
				int parent = 0;
				int sub = 0;
				if (otherParentIndex >= 0)
					parent = otherTable.getInt(row, otherParentIndex);
				if (otherSubIndex >= 0)
					sub = otherTable.getInt(row, otherSubIndex);
				if (rowLookup.containsKey(sub, receiver, parent))
					return rowLookup.get(sub, receiver, parent);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return -1;
	}
}
