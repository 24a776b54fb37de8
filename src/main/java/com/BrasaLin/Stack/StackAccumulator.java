package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleWindow;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * Stacks the traces of an ensemble in windows of traces that slide along it: each window of
 * windowSize traces starts windowStep traces after the one before, and its live traces are
 * dealt in turn to stackCount stacks (several stacks of one window let their differences show
 * the noise). The window starts are moved by a percentage of the step (setOffset).
 * The stacks of the accumulator configured last are shown by openWindow.
 */
public class StackAccumulator
{
	protected static volatile StackAccumulator latest = null;

	protected Ensemble input = null;
	protected volatile Ensemble stacks = new Ensemble();
	protected int stackCount = 1;
	protected float windowSize = 1.0f;
	protected float windowStep = 1.0f;
	protected double offsetPercent = 0.0;

	/** opens a window showing the stacks of the accumulator configured last **/
	public static void openWindow()
	{
		try
		{
			StackAccumulator accumulator = latest;
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(new EnsembleWindow(accumulator == null ? new Ensemble() : accumulator.stacks));
			frame.setSize(800, 600);
			frame.setLocationRelativeTo(null);
			frame.setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Stacks the ensemble anew
	 * @param input Ensemble whose traces are stacked
	 * @param stackCount Number of stacks made from each window (at least 1)
	 * @param windowSize Traces in one window (at least 1)
	 * @param windowStep Traces from one window start to the next (at least 1)
	 */
	public void configure(Ensemble input, int stackCount, float windowSize, float windowStep)
	{
		try
		{
			this.input = input;
			this.stackCount = Math.max(1, stackCount);
			this.windowSize = Math.max(1.0f, windowSize);
			this.windowStep = Math.max(1.0f, windowStep);
			latest = this;
			accumulate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Moves the window starts by a percentage (0..100) of the window step and stacks anew
	 */
	public void setOffset(double percent)
	{
		try
		{
			offsetPercent = Math.max(0.0, Math.min(100.0, percent));
			accumulate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Ensemble getStacks()
	{
		return stacks;
	}

	/** makes the stacks of every window; each is the mean of its traces' samples **/
	protected void accumulate()
	{
		try
		{
			Ensemble result = new Ensemble();
			if (input == null)
			{
				stacks = result;
				return;
			}

			int traceCount = input.traceCount();
			int size = Math.round(windowSize);
			int step = Math.round(windowStep);
			int first = (int) Math.round(step * offsetPercent / 100.0) % step;

			for (int start = first; start < traceCount; start += step)
			{
				int end = Math.min(traceCount, start + size);
				for (int s = 0; s < stackCount; s++)
				{
					float[] sum = null;
					int length = Integer.MAX_VALUE;
					int added = 0;
					EnsembleTrace model = null;
					for (int t = start + s; t < end; t += stackCount)
					{
						EnsembleTrace trace = input.trace(t);
						if (trace.killed || !trace.hasData())
						{
							continue;
						}
						int count = trace.data().length();
						float[] values = new float[count];
						trace.data().copyToArray(values);
						if (sum == null)
						{
							sum = new float[count];
							model = trace;
						}
						length = Math.min(length, count);
						for (int i = 0; i < length; i++)
						{
							sum[i] += values[i];
						}
						added++;
					}
					if (added == 0)
					{
						continue;
					}
					for (int i = 0; i < length; i++)
					{
						sum[i] /= added;
					}
					EnsembleTrace stack = result.addTrace();
					stack.data().insertArray(sum, length);
					stack.data().setSampleInterval(model.data().getSampleInterval());
					stack.data().setFirstSampleCoord(model.data().getFirstSampleCoord_WithShifts());
					stack.key = start;
					stack.id = s;
				}
				if (end >= traceCount)
				{
					break;
				}
			}
			stacks = result;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
