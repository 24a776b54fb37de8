package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The profile of a seismic line: for each of its traces, the stack of the trace's records
 * resampled on a new axis (one StackPoint a trace). The resampled values are also saved to a file.
 * Painted, the profile is the line through each trace's time (its sample of largest amplitude)
 * on the resampled axis, over the image of SeismicLine.buildImage.
 */
public class Resampler implements PlotItem
{
	protected String filePath;
	protected SeismicLine line;
	protected ArrayList<StackPoint> points = new ArrayList<StackPoint>();
	/** axis value of the first resampled sample, and the step between samples, of the last resample **/
	protected float first = 0.0f;
	protected float step = 1.0f;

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
			this.first = first;
			this.step = step;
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

	public boolean hasBuffer(int bufferId)
	{
		return getFilledCount() > 0;
	}

	public int bufferSize(int bufferId)
	{
		return getFilledCount();
	}

	/** the traces' indexes across, their times on the resampled axis along **/
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (int i = 0; i < points.size(); i++)
		{
			if (points.get(i).getSampleCount() > 0)
			{
				xRange.expandRange(i);
				yRange.expandRange(first + points.get(i).time * step);
			}
		}
	}

	/** the profile is drawn in one colour: it adds no values to colour by **/
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	/** the profile is a line: nothing is drawn behind the items **/
	public void paintBackground(Legend legend)
	{
	}

	/** draws the line through the times of the traces that hold resampled values **/
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.DATA_PASS)
			{
				return;
			}
			Graphics2D g2 = legend.graphics;
			g2.setColor(Color.red);
			int lastX = 0, lastY = 0;
			boolean started = false;
			for (int i = 0; i < points.size(); i++)
			{
				StackPoint point = points.get(i);
				if (point.getSampleCount() < 1)
				{
					started = false;
					continue;
				}
				int px = (int) legend.renderMode.toPixelX(i);
				int py = (int) legend.renderMode.toPixelY(first + point.time * step);
				if (started)
				{
					g2.drawLine(lastX, lastY, px, py);
				}
				g2.fillOval(px - 2, py - 2, 5, 5);
				lastX = px;
				lastY = py;
				started = true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
