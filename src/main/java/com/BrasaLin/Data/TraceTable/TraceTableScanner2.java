package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.BitSet;

/**
 * Filters one column of a trace table: the values of the traces that are not kept are set to {@link #missingValue}.
 * <br><br>
 * In range mode a value is kept when it lies between {@link #lowerBound} and {@link #upperBound}.
 * Otherwise a trace is kept when it passes every filter (addFilter: a shot, receiver or trace column
 * and the range its value must lie in; with {@link #includeBlanks} a blank value passes too) and lies inside
 * the project area for each option that is set: source ({@link #includeFirst}), receiver ({@link #includeSecond})
 * and midpoint ({@link #includeThird}). Traces whose shot or receiver is unknown can't pass a filter or an area
 * option, so they are not kept when one is set.
 * <br>
 * The shot and receiver of each trace are looked up by a {@link TraceTableScanner}.
 */
public class TraceTableScanner2
{
	public int columnIndex = -9999;         // column that is filtered
	public float missingValue = -9999.0f;   // value of a blank cell
	public boolean rangeMode = false;
	public double lowerBound = 0.0;
	public double upperBound = 0.0;
	public boolean includeFirst = false;
	public boolean includeSecond = false;
	public boolean includeThird = false;
	public boolean includeBlanks = false;

	protected ITraceTable traceTable;
	protected ITraceTableScannerMonitor monitor;
	protected FilterScanner scanner = new FilterScanner();
	protected BitSet keptRows = new BitSet();

	/**
	 * Adds a filter: the trace's value in the column must lie within [min, max]
	 * @param type Table the column belongs to (shot, receiver or trace)
	 * @param column Name of the column
	 * @param min Lower bound of the accepted range
	 * @param max Upper bound of the accepted range
	 */
	public void addFilter(String type, String column, double min, double max)
	{
		try
		{
			scanner.addBinding(type, column, min, max);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Filters the column of the table
	 * @param table Trace table holding the column
	 * @param progressMonitor Monitor for reporting progress
	 */
	public void run(ITraceTable table, ITraceTableScannerMonitor progressMonitor) throws Exception
	{
		try
		{
			this.traceTable = table;
			this.monitor = progressMonitor;
			if (rangeMode)
			{
				clearRows(null);
				return;
			}
			keptRows.clear();
			scanner.checkSource = includeFirst;
			scanner.checkReceiver = includeSecond;
			scanner.checkMidpoint = includeThird;
			scanner.scan(table, progressMonitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Tells whether the scanner's current trace passes every filter and area option
	 */
	protected boolean isKept()
	{
		for (int i = 0; i < scanner.bindingCount(); i++)
		{
			TraceTableScanner.ColumnBinding binding = scanner.getBinding(i);
			if (binding.inRange) continue;
			if (includeBlanks && (float)binding.value == missingValue) continue;
			return false;
		}
		if (scanner.checkSource && !scanner.sourceInside) return false;
		if (scanner.checkReceiver && !scanner.receiverInside) return false;
		if (scanner.checkMidpoint && !scanner.midpointInside) return false;
		return true;
	}

	/**
	 * Tells whether any filter or area option applies
	 */
	protected boolean hasConditions()
	{
		return scanner.bindingCount() > 0 || scanner.checkSource || scanner.checkReceiver || scanner.checkMidpoint;
	}

	/**
	 * Sets the column to the missing value in every non-blank row that is not kept:
	 * in range mode, the rows whose value is out of range; otherwise the rows not in kept
	 */
	protected void clearRows(BitSet kept) throws Exception
	{
		long rows = traceTable.row_count();
		for (long row = 0; row < rows; row++)
		{
			float value = traceTable.getFloat(row, columnIndex);
			if (value == missingValue) continue;
			boolean keep = (kept == null) ? (value >= lowerBound && value <= upperBound) : kept.get((int)row);
			if (!keep) traceTable.putFloat(row, columnIndex, missingValue);
			if (monitor != null && row % 50000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		traceTable.saveCurrentSection();
	}

	/**
	 * Scanner that marks the traces to keep; when the scan ends the others are cleared
	 */
	protected class FilterScanner extends TraceTableScanner
	{
		@Override
		public void processRow() throws Exception
		{
			try
			{
				if (isKept()) keptRows.set((int)rowIndex);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				throw e;
			}
		}

		@Override
		public void finish() throws Exception
		{
			try
			{
				if (hasConditions()) clearRows(keptRows);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				throw e;
			}
		}
	}
}
