package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.BitSet;

/**
 * Computes a pick column from another trace table column: for each selected trace, the target column
 * gets the source column's value (or a fixed value when {@link #valueEnabled} is set).
 * <br><br>
 * A trace is selected when:
 * <ul>
 * <li>every column binding (addBinding: a shot, receiver or trace column and its range) holds a value within its range,</li>
 * <li>its source, receiver and midpoint lie inside the project area, for each of the three options that is set
 * ({@link #useFirstOption}, {@link #useSecondOption}, {@link #useThirdOption}),</li>
 * <li>its quality equals the chosen quality, when the quality limit is on,</li>
 * <li>its source value is above the minimum value, and above the blank value when blanks are skipped.</li>
 * </ul>
 * Traces whose shot or receiver is unknown can't be tested against bindings or the area; they are
 * copied only when the selection uses neither.
 */
public class RefractionTask extends TraceTableScanner
{
	public boolean valueEnabled = false;   // write value instead of the source value
	public float value = 0.0f;
	public boolean useFirstOption = false;  // source inside the area
	public boolean useSecondOption = false; // receiver inside the area
	public boolean useThirdOption = false;  // midpoint inside the area

	protected int sourceIndex = -9999;
	protected int targetIndex = -9999;
	protected boolean qualityLimited;
	protected int qualityLimit;
	protected boolean skipBlanks;
	protected float blankValue;
	protected float minimumValue;

	// Rows the scan has reached
	protected BitSet visitedRows = new BitSet();
	protected ITraceTableScannerMonitor progressMonitor;

	/**
	 * @param table Trace table holding both columns
	 * @param sourceColumn Column the values are read from
	 * @param targetColumn Column the values are written to
	 * @param qualityLimited Whether only traces of one quality are selected
	 * @param qualityLimit The quality selected when qualityLimited is set
	 * @param skipBlanks Whether source values at or below blankValue are left out
	 * @param blankValue Highest source value that counts as blank
	 * @param minimumValue Source values at or below it are left out
	 */
	public RefractionTask(ITraceTable table, String sourceColumn, String targetColumn, boolean qualityLimited, int qualityLimit,
			boolean skipBlanks, float blankValue, float minimumValue)
	{
		super();
		try
		{
			this.traceTable = table;
			this.sourceIndex = table.column_indexOfColumn(sourceColumn);
			this.targetIndex = table.column_indexOfColumn(targetColumn);
			this.qualityLimited = qualityLimited;
			this.qualityLimit = qualityLimit;
			this.skipBlanks = skipBlanks;
			this.blankValue = blankValue;
			this.minimumValue = minimumValue;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs the task over the table: the area options are applied, then the rows are scanned
	 */
	@Override
	public void scan(ITraceTable table, ITraceTableScannerMonitor progressMonitor) throws Exception
	{
		try
		{
			this.checkSource = useFirstOption;
			this.checkReceiver = useSecondOption;
			this.checkMidpoint = useThirdOption;
			this.progressMonitor = progressMonitor;
			this.visitedRows.clear();
			super.scan(table, progressMonitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			visitedRows.set((int)rowIndex);
			if (!isInSelection()) return;
			if (qualityLimited && qualityValue != qualityLimit) return;
			copyRow(rowIndex);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Copies the rows that the scan passed over (their shot or receiver is unknown),
	 * when the selection needs neither bindings nor the area
	 */
	@Override
	public void finish() throws Exception
	{
		try
		{
			if (bindingCount() > 0 || checkSource || checkReceiver || checkMidpoint) return;

			long rows = traceTable.row_count();
			boolean written = false;
			for (int row = visitedRows.nextClearBit(0); row < rows; row = visitedRows.nextClearBit(row + 1))
			{
				if (qualityLimited)
				{
					int quality = (qualityColumn >= 0) ? traceTable.getInt(row, qualityColumn) : -99999;
					if (quality != qualityLimit) continue;
				}
				written |= copyRow(row);
				if (progressMonitor != null && row % 50000 == 0)
					progressMonitor.setPercentDone(100.0 * row / rows);
			}
			if (written) traceTable.saveCurrentSection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Tells whether the current row satisfies every binding and area option
	 */
	protected boolean isInSelection()
	{
		for (int i = 0; i < bindingCount(); i++)
		{
			if (!getBinding(i).inRange) return false;
		}
		if (checkSource && !sourceInside) return false;
		if (checkReceiver && !receiverInside) return false;
		if (checkMidpoint && !midpointInside) return false;
		return true;
	}

	/**
	 * Writes the target value of a row when its source value is accepted
	 * @return Whether the row was written
	 */
	protected boolean copyRow(long row) throws Exception
	{
		float source = traceTable.getFloat(row, sourceIndex);
		if (source <= minimumValue) return false;
		if (skipBlanks && source <= blankValue) return false;
		traceTable.putFloat(row, targetIndex, valueEnabled ? value : source);
		return true;
	}
}
