package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

/**
 * Lists and ranges that the windows and workers take from the open project's tables.
 */
public class ChoiceLists
{
	/**
	 * The range of the values of one column over the shot table, the receiver table or
	 * both; values that hold nothing yet (RefractionSession.NO_VALUE) are left out.
	 *
	 * @param columnName
	 * column of the shot and receiver tables; a table without it adds nothing
	 * @param useShots
	 * include the shot table
	 * @param useReceivers
	 * include the receiver table
	 * @return the range; not valid (rangeValid() false) when no value was found
	 */
	public static Range_Double rangeFor(String columnName, boolean useShots, boolean useReceivers)
	{
		Range_Double range = new Range_Double();
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (useShots)
				expandRange(range, session.shotTable(), columnName);
			if (useReceivers)
				expandRange(range, session.receiverTable(), columnName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return range;
	}

	/** adds the values of one numeric column of a table to a range **/
	protected static void expandRange(Range_Double range, Table_Abstract table, String columnName)
	{
		try
		{
			if ((table == null) || (columnName == null) || !table.column_exists(columnName))
				return;
			int column = table.column_indexOfColumn(columnName);
			if (table.column_type(column) == DataType.Text)
				return;
			for (int row = 0; row < table.row_count(); row++)
			{
				double value = table.getDouble(row, column);
				if ((value != RefractionSession.NO_VALUE) && !Double.isNaN(value))
					range.expandRange(value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
