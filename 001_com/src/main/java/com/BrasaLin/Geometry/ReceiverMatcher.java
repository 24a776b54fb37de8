package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;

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
}
