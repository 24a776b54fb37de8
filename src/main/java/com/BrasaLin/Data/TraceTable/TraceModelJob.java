package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.BinnedTracePaintable;

/**
 * Forward-model binning job: scans the trace table and adds each trace to the bins of the given
 * binned model whose centre lies within the model's radius of the trace's source.
 * Each binned trace keeps its trace row, its shot and its receiver position.
 * <br>
 * The model's grid is set up (initGrid) before the scan; the bins are compacted when the scan ends.
 */
public class TraceModelJob extends TraceTableScanner
{
	protected BinnedTracePaintable binned;

	public TraceModelJob(BinnedTracePaintable binned)
	{
		super();
		this.binned = binned;
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			binned.addTraceToBins(sourceX, sourceY, (int)rowIndex, shotValue, (float)recX, (float)recY);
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
			binned.compactBins();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
