package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.PickSettings;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks first breaks on an ensemble's traces and edits the picks kept in their headers
 * (the pick conventions are those of {@link Ensemble_Base})
 */
public class EnsembleEditor extends Ensemble_Base
{
	/**
	 * Moves every pick the ensemble has to carry (its pick plot data's required picks) by a time shift,
	 * then to the peak or trough nearest to it
	 * @param ensemble Ensemble whose picks move
	 * @param event Event the picks move to (NoEvent only shifts them)
	 * @param shift Time added to each pick before it moves to the event
	 */
	public static void applyPick(Ensemble ensemble, PickSettings event, float shift)
	{
		try
		{
			RequiredPicks required = new RequiredPicks();
			required.copyFrom(ensemble.pickPlotData());
			for (String pickName : required.names())
			{
				int index = findEntry(ensemble, pickName);
				for (int t = 0; index >= 0 && t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					float[] samples = samplesOf(trace);
					double pick = trace.header().getDouble(index);
					if (samples == null || !isPick(pick))
					{
						continue;
					}
					putPick(trace, index, nearestEvent(samples, positionOf(trace, pick + shift), event == null ? PickSettings.NoEvent : event, 0));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A copy of an ensemble's pick plot data that gives the names of its required picks
	 */
	protected static class RequiredPicks extends EnsembleFirstBreakPickPlotData
	{
		protected synchronized ArrayList<String> names()
		{
			return new ArrayList<String>(requiredPicks);
		}
	}

	/**
	 * Picks every live trace where its absolute amplitude first reaches a fraction of its largest
	 * absolute amplitude after a first time
	 * @param ensemble Ensemble to pick
	 * @param pickName Name of the header value that receives the picks
	 * @param cutoff Fraction of the largest absolute amplitude (0 to 1)
	 * @param flag Flags the traces that get no pick, and clears the flag of the others
	 * @param minimumTime Earliest pick time
	 * @param maximumFrequency Highest frequency (Hz, times in ms) of the half-cycle that reaches the
	 * level: a shorter half-cycle is taken for a spike and passed over; 0 takes every half-cycle
	 */
	public static void createPicks(Ensemble ensemble, String pickName, float cutoff, boolean flag, float minimumTime, float maximumFrequency)
	{
		try
		{
			int index = pickEntry(ensemble, pickName);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double position = -1.0;
				if (samples != null && !trace.killed)
				{
					int first = (int) Math.max(0, Math.ceil(positionOf(trace, minimumTime)));
					float minimumHalfCycle = maximumFrequency > 0.0f
						? (float) (500.0 / maximumFrequency / Math.max(1e-9, trace.data().getSampleInterval())) : 0.0f;
					float level = cutoff * absoluteMax(samples, first, samples.length);
					position = thresholdCrossing(samples, first, level, minimumHalfCycle);
				}
				putPick(trace, index, position);
				if (flag)
				{
					trace.flagged = position < 0.0;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Picks every live trace where its amplitude first rises a fraction of the way from the noise level to
	 * its largest absolute amplitude, and moves the pick to the next peak or trough
	 * @param ensemble Ensemble to pick
	 * @param pickName Name of the header value that receives the picks
	 * @param event Event the picks move to (NoEvent keeps the threshold crossing)
	 * @param threshold Fraction of the way from the noise level to the largest absolute amplitude (0 to 1)
	 * @param removeNoise Measures the noise level as the largest absolute amplitude of the samples
	 * that start the search; without it the noise level is 0
	 * @param firstSample First sample searched
	 * @param noiseSamples Number of samples over which the noise level is measured
	 * @param limitOffsets Leaves the traces whose absolute offset ({@link Tools_Ensemble#TRACE}
	 * {@link Tools_Ensemble#OFFSET}) lies outside the offset range without a pick
	 * @param minimumOffset Lowest offset picked
	 * @param maximumOffset Highest offset picked
	 */
	public static void createPicks(Ensemble ensemble, String pickName, PickSettings event, float threshold, boolean removeNoise, int firstSample, float noiseSamples, boolean limitOffsets, double minimumOffset, double maximumOffset)
	{
		try
		{
			int index = pickEntry(ensemble, pickName);
			int offset = limitOffsets ? offsetEntry(ensemble) : -1;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double position = -1.0;
				boolean inRange = true;
				if (offset >= 0)
				{
					double value = Math.abs(trace.header().getDouble(offset));
					inRange = value >= minimumOffset && value <= maximumOffset;
				}
				if (samples != null && !trace.killed && inRange)
				{
					int first = Math.max(0, firstSample);
					float noise = removeNoise ? absoluteMax(samples, first, first + Math.max(1, (int) noiseSamples)) : 0.0f;
					float max = absoluteMax(samples, first, samples.length);
					position = thresholdCrossing(samples, first, noise + threshold * (max - noise), 0.0f);
					if (position >= 0.0)
					{
						position = nextEvent(samples, position, event == null ? PickSettings.NoEvent : event);
					}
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
	 * Moves the picks of every trace to the peak or trough nearest to them
	 * @param ensemble Ensemble whose picks move
	 * @param pickName Name of the header value holding the picks; the moved picks go back into it
	 * @param event Event the picks move to (NoEvent leaves them)
	 * @param threshold Smallest absolute amplitude of the event, as a fraction of the trace's largest
	 * absolute amplitude: a pick whose event is weaker is cleared
	 * @param limitSearch Searches no farther than a number of samples from each pick
	 * @param searchSamples Number of samples searched on either side of the pick when the search is limited
	 * (0: the whole trace)
	 * @param moveToEvent Moves the picks; without it only the threshold test applies to the picks where they are
	 */
	public static void applyPicks(Ensemble ensemble, String pickName, PickSettings event, float threshold, boolean limitSearch, int searchSamples, boolean moveToEvent)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			if (index < 0)
			{
				return;
			}
			PickSettings target = moveToEvent && event != null ? event : PickSettings.NoEvent;
			int limit = limitSearch ? searchSamples : 0;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double pick = trace.header().getDouble(index);
				if (samples == null || !isPick(pick))
				{
					continue;
				}
				double position = nearestEvent(samples, positionOf(trace, pick), target, limit);
				if (position >= 0.0 && Math.abs(amplitudeAt(samples, position)) < threshold * absoluteMax(samples, 0, samples.length))
				{
					position = -1.0;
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
	 * Clears the picks whose amplitude stands out from the others: below a fraction of the trace's
	 * largest absolute amplitude, or farther from the median absolute amplitude of all picks than a
	 * percentage of that median
	 * @param ensemble Ensemble whose picks are filtered
	 * @param pickName Name of the header value holding the picks
	 * @param threshold Smallest absolute amplitude kept, as a fraction of the trace's largest absolute amplitude
	 * @param radius Largest distance from the median absolute amplitude kept, percent of the median
	 */
	public static void applyRadiusFilter(Ensemble ensemble, String pickName, float threshold, float radius)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			if (index < 0)
			{
				return;
			}
			int count = ensemble.traceCount();
			float[] amplitudes = new float[count];
			float[] maxima = new float[count];
			ArrayList<Float> picked = new ArrayList<Float>();
			for (int t = 0; t < count; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double pick = trace.header().getDouble(index);
				amplitudes[t] = Float.NaN;
				if (samples != null && isPick(pick))
				{
					amplitudes[t] = Math.abs(amplitudeAt(samples, positionOf(trace, pick)));
					maxima[t] = absoluteMax(samples, 0, samples.length);
					picked.add(amplitudes[t]);
				}
			}
			if (picked.isEmpty())
			{
				return;
			}
			Collections.sort(picked);
			float median = picked.get(picked.size() / 2);
			float reach = 0.01f * radius * median;
			for (int t = 0; t < count; t++)
			{
				if (Float.isNaN(amplitudes[t]))
				{
					continue;
				}
				if (amplitudes[t] < threshold * maxima[t] || Math.abs(amplitudes[t] - median) > reach)
				{
					ensemble.trace(t).header().clearValue(index);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Flags the picked traces whose signal at the pick is of too high a frequency (measured from the
	 * length of the half-cycle holding the pick; times in ms)
	 * @param ensemble Ensemble whose traces are flagged
	 * @param pickName Name of the header value holding the picks
	 * @param maximumFrequency Highest frequency accepted, Hz
	 */
	public static void flagPicks(Ensemble ensemble, String pickName, float maximumFrequency)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			if (index < 0 || maximumFrequency <= 0.0f)
			{
				return;
			}
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double pick = trace.header().getDouble(index);
				if (samples == null || !isPick(pick))
				{
					continue;
				}
				int i = (int) Math.min(samples.length - 1, Math.max(0, Math.round(positionOf(trace, pick))));
				double period = 2.0 * halfCycle(samples, i) * trace.data().getSampleInterval();
				if (period > 0.0 && 1000.0 / period > maximumFrequency)
				{
					trace.flagged = true;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the picks whose time lies outside a range (ends kept)
	 * @param ensemble Ensemble whose picks are limited
	 * @param pickName Name of the header value holding the picks
	 * @param minimumTime Earliest pick kept
	 * @param maximumTime Latest pick kept
	 */
	public static void limitPicks(Ensemble ensemble, String pickName, float minimumTime, float maximumTime)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			for (int t = 0; index >= 0 && t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double pick = trace.header().getDouble(index);
				if (isPick(pick) && (pick < minimumTime || pick > maximumTime))
				{
					trace.header().clearValue(index);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the picks of the traces whose absolute offset ({@link Tools_Ensemble#TRACE}
	 * {@link Tools_Ensemble#OFFSET}) lies outside a range (ends kept)
	 * @param ensemble Ensemble whose picks are limited
	 * @param pickName Name of the header value holding the picks
	 * @param minimumOffset Lowest offset kept
	 * @param maximumOffset Highest offset kept
	 */
	public static void applyOffsetRange(Ensemble ensemble, String pickName, float minimumOffset, float maximumOffset)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			int offset = offsetEntry(ensemble);
			for (int t = 0; index >= 0 && offset >= 0 && t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double value = Math.abs(trace.header().getDouble(offset));
				if (value < minimumOffset || value > maximumOffset)
				{
					trace.header().clearValue(index);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a summary of an ensemble's picks to the standard output: how many traces are picked,
	 * and the earliest, mean and latest pick
	 * @param ensemble Ensemble whose picks are summed up
	 * @param pickName Name of the header value holding the picks
	 * @param event Event the picks were moved to
	 * @return The summary
	 */
	public static String reportPicks(Ensemble ensemble, String pickName, PickSettings event)
	{
		try
		{
			int index = findEntry(ensemble, pickName);
			int picked = 0;
			double sum = 0.0;
			double earliest = Double.MAX_VALUE;
			double latest = -Double.MAX_VALUE;
			for (int t = 0; index >= 0 && t < ensemble.traceCount(); t++)
			{
				double pick = ensemble.trace(t).header().getDouble(index);
				if (isPick(pick))
				{
					picked++;
					sum += pick;
					earliest = Math.min(earliest, pick);
					latest = Math.max(latest, pick);
				}
			}
			String report = picked == 0
				? String.format("%s (%s): 0/%d", pickName, event, ensemble.traceCount())
				: String.format("%s (%s): %d/%d, %.3f .. %.3f, %.3f", pickName, event, picked, ensemble.traceCount(), earliest, latest, sum / picked);
			System.out.println(report);
			return report;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	/**
	 * Puts into each trace's header value of a name ({@link Tools_Ensemble#TRACE} group, added when needed)
	 * the RMS amplitude of its samples over a time window (ends kept); a trace without samples in the window gets 0
	 * @param ensemble Ensemble to measure
	 * @param valueName Name of the header value
	 * @param startTime Start of the window
	 * @param endTime End of the window
	 */
	public static void addValueColumn(Ensemble ensemble, String valueName, float startTime, float endTime)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, valueName, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				float[] samples = samplesOf(trace);
				double sum = 0.0;
				int count = 0;
				if (samples != null)
				{
					int first = (int) Math.max(0, Math.ceil(positionOf(trace, Math.min(startTime, endTime))));
					int last = (int) Math.min(samples.length - 1, Math.floor(positionOf(trace, Math.max(startTime, endTime))));
					for (int i = first; i <= last; i++)
					{
						sum += samples[i] * (double) samples[i];
						count++;
					}
				}
				trace.header().putFloat(index, count > 0 ? (float) Math.sqrt(sum / count) : 0.0f);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the index of the offset header value, computing the offsets from the source and receiver
	 * coordinates when the ensemble has none; -1 when it can't
	 */
	protected static int offsetEntry(Ensemble ensemble)
	{
		int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		if (index < 0 && Tools_Ensemble.computeAzimuthAndOffset(ensemble))
		{
			index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		}
		return index;
	}
}
