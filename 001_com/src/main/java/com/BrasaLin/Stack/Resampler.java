package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.SeismicLine;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The profile of a seismic line: for each of its traces, the stack of the trace's records
 * resampled on a new axis (one StackPoint a trace). The resampled values are also saved to a file.
 */
public class Resampler
{
	protected String filePath;
	protected SeismicLine line;
	protected ArrayList<StackPoint> points = new ArrayList<StackPoint>();

	/**
	 * @param filePath File the resampled traces are saved to
	 * @param traceCount Number of traces of the line
	 * @param line The line whose traces are resampled
	 */
	public Resampler(String filePath, int traceCount, SeismicLine line)
	{
		this.filePath = filePath;
		this.line = line;
		for (int i = 0; i < traceCount; i++)
		{
			points.add(new StackPoint());
		}
	}

	/**
	 * Stacks the records of each trace of the line and resamples the stack linearly
	 * @param first Axis value of the first resampled sample
	 * @param step Axis step from one resampled sample to the next
	 * @param count Number of resampled samples
	 */
	public void resample(float first, float step, int count)
	{
		try
		{
			count = Math.max(0, count);
			points.clear();
			Ensemble ens = new Ensemble();
			int traceCount = line.getTraceCount();
			for (int t = 0; t < traceCount; t++)
			{
				StackPoint point = new StackPoint();
				points.add(point);
				line.readTraceInto(t, ens);
				float[] stack = null;
				float interval = line.getSampleInterval2();
				int added = 0;
				for (int r = 0; r < ens.traceCount(); r++)
				{
					if (!ens.trace(r).hasData())
					{
						continue;
					}
					float[] values = new float[ens.trace(r).data().length()];
					ens.trace(r).data().copyToArray(values);
					if (stack == null)
					{
						stack = new float[values.length];
					}
					for (int i = 0; i < Math.min(stack.length, values.length); i++)
					{
						stack[i] += values[i];
					}
					added++;
				}
				if (stack == null || interval <= 0.0f)
				{
					continue;
				}
				point.samples = new float[count];
				float peak = -1.0f;
				for (int k = 0; k < count; k++)
				{
					double position = (first + k * step) / interval;
					int i0 = (int) Math.floor(position);
					if (i0 < 0 || i0 >= stack.length)
					{
						continue;
					}
					double w = position - i0;
					double value = stack[i0] * (1.0 - w) + (i0 + 1 < stack.length ? stack[i0 + 1] * w : 0.0);
					point.samples[k] = (float) (value / added);
					if (Math.abs(point.samples[k]) > peak)
					{
						peak = Math.abs(point.samples[k]);
						point.time = k;
					}
				}
			}
			save(count);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the number of traces and samples, then each trace's samples (zeros for an empty trace) **/
	protected void save(int count) throws Exception
	{
		if (filePath == null)
		{
			return;
		}
		DataOutputStream out = new DataOutputStream(new java.io.BufferedOutputStream(new FileOutputStream(filePath)));
		try
		{
			out.writeInt(points.size());
			out.writeInt(count);
			for (StackPoint point : points)
			{
				for (int k = 0; k < count; k++)
				{
					out.writeFloat(k < point.samples.length ? point.samples[k] : 0.0f);
				}
			}
		}
		finally
		{
			out.close();
		}
	}

	/** the resampled values of a trace (empty when the trace has none) **/
	public float[] getResampledTrace(int index)
	{
		return points.get(index).samples;
	}

	public int size()
	{
		return points.size();
	}

	public StackPoint get(int index)
	{
		return points.get(index);
	}

	/** the number of traces that hold resampled values **/
	public int getFilledCount()
	{
		int count = 0;
		for (StackPoint point : points)
		{
			if (point.getSampleCount() > 0)
			{
				count++;
			}
		}
		return count;
	}
}
