package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.PickSettings;

/**
 * First-break picking on the samples of an ensemble's traces
 * <br><br>
 * A pick is a time (in the traces' time unit, milliseconds) kept in a trace header value.
 * New pick values go into the group {@link Tools_Ensemble#TRACE}; a pick already in the
 * dictionary is found by its name in any group. A header value of 0 (a cleared value, see
 * {@link com.SoldeBex.Data.Column_Abstract#clearValue(int)}) means that the trace has no pick.
 * <br><br>
 * The time of sample i is the trace's first sample coordinate (with its shifts) plus i sample intervals.
 */
public class Ensemble_Base
{
	/**
	 * Picks every live trace where its amplitude first reaches a fraction of the trace's largest
	 * absolute amplitude, and moves the pick to the event the signal type names
	 * @param ensemble Ensemble to pick
	 * @param signalType Name of a {@link PickSettings} (case ignored): Peak or Trough moves the pick to the
	 * next peak or trough, NoEvent keeps the threshold crossing; any other name moves the pick back to the
	 * zero crossing where the arrival starts
	 * @param pickName Name of the header value that receives the picks
	 * @param fraction Fraction of the largest absolute amplitude (0 to 1)
	 */
	public static void applyPick(Ensemble ensemble, String signalType, String pickName, float fraction)
	{
		try
		{
			PickSettings event = eventOf(signalType);
			int index = pickEntry(ensemble, pickName);

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				if (samples == null || trace.killed)
				{
					trace.header().clearValue(index);
					continue;
				}

				float level = fraction * absoluteMax(samples, 0, samples.length);
				double position = thresholdCrossing(samples, 0, level, 0.0f);
				if (position >= 0.0)
				{
					position = event == null ? onset(samples, (int) Math.ceil(position)) : nextEvent(samples, position, event);
				}
				putPick(trace, index, position);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the event a name gives, or null when the name is none of {@link PickSettings}
	 */
	protected static PickSettings eventOf(String name)
	{
		for (PickSettings event : PickSettings.values())
		{
			if (event.name().equalsIgnoreCase(name == null ? "" : name.trim()))
			{
				return event;
			}
		}
		return null;
	}

	/**
	 * Returns the index of a pick's header value: the entry of that name (in {@link Tools_Ensemble#TRACE}
	 * first, then in any group), added to {@link Tools_Ensemble#TRACE} when the dictionary has none
	 */
	protected static int pickEntry(Ensemble ensemble, String pickName)
	{
		int index = findEntry(ensemble, pickName);
		if (index < 0)
		{
			index = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, pickName, DataType.Float);
		}
		return index;
	}

	/**
	 * Returns the index of the header value of a name (in {@link Tools_Ensemble#TRACE} first,
	 * then in any group, case ignored), or -1
	 */
	protected static int findEntry(Ensemble ensemble, String name)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int index = dictionary.getEntryIndex(Tools_Ensemble.TRACE, name);
		for (int e = 0; index < 0 && e < dictionary.size(); e++)
		{
			if (dictionary.getEntry(e).name.equalsIgnoreCase(name))
			{
				index = dictionary.getEntry(e).index;
			}
		}
		return index;
	}

	/**
	 * Returns a copy of a trace's samples, or null when it has none
	 */
	protected static float[] samplesOf(EnsembleTrace trace)
	{
		if (!trace.hasData() || trace.data().length() < 1)
		{
			return null;
		}
		float[] samples = new float[trace.data().length()];
		trace.data().copyToArray(samples);
		return samples;
	}

	/**
	 * Returns the time of a (fractional) sample position of a trace
	 */
	protected static double timeOf(EnsembleTrace trace, double position)
	{
		FloatArrayWrapper data = trace.data();
		return data.getFirstSampleCoord_WithShifts() + position * data.getSampleInterval();
	}

	/**
	 * Returns the (fractional) sample position of a time on a trace
	 */
	protected static double positionOf(EnsembleTrace trace, double time)
	{
		FloatArrayWrapper data = trace.data();
		return (time - data.getFirstSampleCoord_WithShifts()) / Math.max(1e-9, data.getSampleInterval());
	}

	/**
	 * Writes the pick at a sample position into a trace's header value, or clears it when the position is negative
	 */
	protected static void putPick(EnsembleTrace trace, int index, double position)
	{
		if (position < 0.0)
		{
			trace.header().clearValue(index);
		}
		else
		{
			trace.header().putDouble(index, timeOf(trace, position));
		}
	}

	/**
	 * Tells whether a pick value is a pick (see the class comment)
	 */
	protected static boolean isPick(double value)
	{
		return value != 0.0 && !Double.isNaN(value);
	}

	/**
	 * Returns the largest absolute amplitude of the samples from first to end (excluded)
	 */
	protected static float absoluteMax(float[] samples, int first, int end)
	{
		float max = 0.0f;
		for (int i = Math.max(0, first); i < Math.min(end, samples.length); i++)
		{
			max = Math.max(max, Math.abs(samples[i]));
		}
		return max;
	}

	/**
	 * Finds where the absolute amplitude first reaches a level, from a first sample on
	 * @param samples Samples
	 * @param first First sample searched
	 * @param level Level to reach (a level of 0 or less finds nothing)
	 * @param minimumHalfCycle Shortest half-cycle (samples between the zero crossings around a sample)
	 * that counts: a shorter one is a spike and the search goes on after it; 0 takes every half-cycle
	 * @return Position between the sample before and the sample that reaches the level (linear
	 * interpolation of the absolute amplitude), or -1
	 */
	protected static double thresholdCrossing(float[] samples, int first, float level, float minimumHalfCycle)
	{
		if (level <= 0.0f)
		{
			return -1.0;
		}
		for (int i = Math.max(0, first); i < samples.length; i++)
		{
			float a = Math.abs(samples[i]);
			if (a < level)
			{
				continue;
			}
			if (minimumHalfCycle > 0.0f && halfCycle(samples, i) < minimumHalfCycle)
			{
				continue;
			}
			if (i == 0 || i == first || Math.abs(samples[i - 1]) >= level)
			{
				return i;
			}
			float before = Math.abs(samples[i - 1]);
			return (i - 1) + (level - before) / Math.max(1e-30f, a - before);
		}
		return -1.0;
	}

	/**
	 * Returns the length, in samples, of the half-cycle around a sample: from the zero crossing
	 * before it to the zero crossing after it (the trace's ends count as crossings)
	 */
	protected static double halfCycle(float[] samples, int i)
	{
		boolean positive = samples[i] >= 0.0f;
		int start = i;
		while (start > 0 && (samples[start - 1] >= 0.0f) == positive)
		{
			start--;
		}
		int end = i;
		while (end < samples.length - 1 && (samples[end + 1] >= 0.0f) == positive)
		{
			end++;
		}
		return end - start + 1;
	}

	/**
	 * Tells whether a sample is the event sought: a positive local maximum for a peak,
	 * a negative local minimum for a trough
	 */
	protected static boolean isEvent(float[] samples, int i, PickSettings event)
	{
		float before = i > 0 ? samples[i - 1] : samples[i];
		float after = i < samples.length - 1 ? samples[i + 1] : samples[i];
		if (event == PickSettings.Peak)
		{
			return samples[i] > 0.0f && samples[i] >= before && samples[i] >= after;
		}
		return samples[i] < 0.0f && samples[i] <= before && samples[i] <= after;
	}

	/**
	 * Returns the position of the first peak or trough at or after a position, refined by a parabola through
	 * the event sample and its neighbours; NoEvent returns the position unchanged
	 * @return Position of the event, or -1 when the trace has none after the position
	 */
	protected static double nextEvent(float[] samples, double position, PickSettings event)
	{
		if (event == PickSettings.NoEvent)
		{
			return position;
		}
		for (int i = Math.max(0, (int) Math.floor(position)); i < samples.length; i++)
		{
			if (isEvent(samples, i, event))
			{
				return refine(samples, i);
			}
		}
		return -1.0;
	}

	/**
	 * Returns the position of the peak or trough nearest to a position (either side), no farther than a
	 * number of samples away; NoEvent returns the position unchanged
	 * @param limit Largest distance in samples (0 or less: the whole trace)
	 * @return Position of the event, or -1 when there is none within the limit
	 */
	protected static double nearestEvent(float[] samples, double position, PickSettings event, int limit)
	{
		if (event == PickSettings.NoEvent)
		{
			return position;
		}
		int center = (int) Math.round(position);
		int reach = limit > 0 ? limit : samples.length;
		for (int d = 0; d <= reach; d++)
		{
			int before = center - d;
			int after = center + d;
			boolean found = false;
			double best = -1.0;
			if (before >= 0 && before < samples.length && isEvent(samples, before, event))
			{
				best = refine(samples, before);
				found = true;
			}
			if (after >= 0 && after < samples.length && isEvent(samples, after, event))
			{
				double other = refine(samples, after);
				if (!found || Math.abs(other - position) < Math.abs(best - position))
				{
					best = other;
				}
				found = true;
			}
			if (found)
			{
				return best;
			}
			if (before < 0 && after >= samples.length)
			{
				break;
			}
		}
		return -1.0;
	}

	/**
	 * Returns the position of the zero crossing where the half-cycle holding a sample starts (linear interpolation)
	 */
	protected static double onset(float[] samples, int i)
	{
		i = Math.min(Math.max(0, i), samples.length - 1);
		boolean positive = samples[i] >= 0.0f;
		int start = i;
		while (start > 0 && (samples[start - 1] >= 0.0f) == positive)
		{
			start--;
		}
		if (start == 0)
		{
			return 0.0;
		}
		float a = samples[start - 1];
		float b = samples[start];
		return (start - 1) + a / (a - b);
	}

	/**
	 * Refines the position of a local extremum with a parabola through it and its neighbours
	 */
	protected static double refine(float[] samples, int i)
	{
		if (i < 1 || i > samples.length - 2)
		{
			return i;
		}
		double a = samples[i - 1];
		double b = samples[i];
		double c = samples[i + 1];
		double denominator = a - 2.0 * b + c;
		if (denominator == 0.0)
		{
			return i;
		}
		double shift = 0.5 * (a - c) / denominator;
		return i + Math.max(-0.5, Math.min(0.5, shift));
	}

	/**
	 * Returns the amplitude at a fractional sample position (linear interpolation)
	 */
	protected static float amplitudeAt(float[] samples, double position)
	{
		int i = (int) Math.floor(position);
		if (i < 0 || i >= samples.length)
		{
			return 0.0f;
		}
		if (i == samples.length - 1)
		{
			return samples[i];
		}
		double f = position - i;
		return (float) ((1.0 - f) * samples[i] + f * samples[i + 1]);
	}
}
