package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Stacks the live traces of an ensemble over a time window and adds the stack to the
 * ensemble as its last trace.
 */
public class StackProcessor
{
	public StackProcessor()
	{
	}

	/**
	 * @param ensemble Ensemble whose traces are stacked; receives the stack as a new trace
	 * @param source The stack-catalog entry the ensemble is stacked for (MoveoutStackWorker passes
	 * StackCatalog.getCancelCheck's result); not read by the stack itself
	 * @param startTime Time of the window's first sample
	 * @param windowLength Length of the window in time units (0 or less: to the end of the traces)
	 * @return The stack trace, or null when no live trace has samples in the window
	 */
	public EnsembleTrace process(Ensemble ensemble, CancelCheck source, float startTime, double windowLength)
	{
		try
		{
			float[] sum = null;
			int sumLength = 0;
			int added = 0;
			float sampleInterval = 1.0f;
			float stackStart = startTime;
			int traceCount = ensemble.traceCount();

			for (int t = 0; t < traceCount; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (trace.killed || !trace.hasData())
				{
					continue;
				}
				int count = trace.data().length();
				float interval = trace.data().getSampleInterval();
				if (interval <= 0.0f)
				{
					continue;
				}
				float[] values = new float[count];
				trace.data().copyToArray(values);

				// samples of this trace that fall in the window
				int first = (int) Math.ceil((startTime - trace.data().getFirstSampleCoord_WithShifts()) / interval);
				first = Math.max(0, first);
				int last = windowLength > 0.0 ? (int) Math.floor((startTime + windowLength - trace.data().getFirstSampleCoord_WithShifts()) / interval) : count - 1;
				last = Math.min(count - 1, last);
				int length = last - first + 1;
				if (length < 1)
				{
					continue;
				}

				if (sum == null)
				{
					sum = new float[length];
					sumLength = length;
					sampleInterval = interval;
					stackStart = trace.data().getFirstSampleCoord_WithShifts() + first * interval;
				}
				sumLength = Math.min(sumLength, length);
				for (int i = 0; i < sumLength; i++)
				{
					sum[i] += values[first + i];
				}
				added++;
			}

			if (added == 0)
			{
				return null;
			}
			for (int i = 0; i < sumLength; i++)
			{
				sum[i] /= added;
			}
			EnsembleTrace stack = ensemble.addTrace();
			stack.data().insertArray(sum, sumLength);
			stack.data().setSampleInterval(sampleInterval);
			stack.data().setFirstSampleCoord(stackStart);
			return stack;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}
