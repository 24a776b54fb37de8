package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Helpers that read and write the header values and samples of ensembles
 * <br><br>
 * The geometry values are read from and written to the entries that the SEG-Y dictionary
 * gives an ensemble (groups {@link #SOURCE}, {@link #RECEIVER} and {@link #TRACE}).
 */
public class Tools_Ensemble
{
	public static final String TRACE = "TRACE";
	public static final String SOURCE = "SOURCE";
	public static final String RECEIVER = "RECEIVER";

	public static final String SOURCE_POINT = "SOURCE_POINT";
	public static final String SOURCE_X = "SOURCE_X";
	public static final String SOURCE_Y = "SOURCE_Y";
	public static final String RECEIVER_POINT = "RECEIVER_POINT";
	public static final String RECEIVER_X = "RECEIVER_X";
	public static final String RECEIVER_Y = "RECEIVER_Y";
	public static final String OFFSET = "OFFSET";
	public static final String AZIMUTH = "AZIMUTH";
	public static final String INLINE = "INLINE";
	public static final String CROSSLINE = "CROSSLINE";
	public static final String TRACE_ID = "TRACE_ID";

	/**
	 * SEG-Y trace identification code of a dead trace
	 */
	public static final int DEAD_TRACE_ID = 2;

	protected ArrayRenormalization renormalization = new ArrayRenormalization();

	/**
	 * Puts a counting integer header value into the traces: trace firstTrace + k gets value + k * increment
	 * (the entry is added if needed)
	 * @param ensemble Ensemble to change
	 * @param group Group of the header value
	 * @param name Name of the header value
	 * @param firstTrace Index of the first trace to set
	 * @param value Value of the first trace set
	 * @param increment Step from one trace to the next
	 */
	public static void setHeaderValue(Ensemble ensemble, String group, String name, int firstTrace, int value, int increment)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Int);
			for (int t = Math.max(0, firstTrace), k = 0; t < ensemble.traceCount(); t++, k++)
			{
				ensemble.trace(t).header().putInt(index, value + k * increment);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts a counting long integer header value into the traces (see {@link #setHeaderValue})
	 */
	public static void setHeaderLong(Ensemble ensemble, String group, String name, int firstTrace, long value, long increment)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Long);
			for (int t = Math.max(0, firstTrace), k = 0; t < ensemble.traceCount(); t++, k++)
			{
				ensemble.trace(t).header().putLong(index, value + k * increment);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts one float header value into every trace (the entry is added if needed)
	 */
	public static void setHeaderFloat(Ensemble ensemble, String group, String name, float value)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(group, name, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				ensemble.trace(t).header().putFloat(index, value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Computes each trace's source-to-receiver offset and azimuth (degrees clockwise from north,
	 * 0 to 360) from the source and receiver coordinates, into the entries {@link #TRACE}
	 * {@link #OFFSET} and {@link #AZIMUTH}
	 * @return False if the ensemble lacks source or receiver coordinates
	 */
	public static boolean computeAzimuthAndOffset(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex(SOURCE, SOURCE_X);
			int sy = d.getEntryIndex(SOURCE, SOURCE_Y);
			int rx = d.getEntryIndex(RECEIVER, RECEIVER_X);
			int ry = d.getEntryIndex(RECEIVER, RECEIVER_Y);
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			{
				return false;
			}

			int offset = d.addEntry(TRACE, OFFSET, DataType.Double);
			int azimuth = d.addEntry(TRACE, AZIMUTH, DataType.Double);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double dx = trace.header().getDouble(rx) - trace.header().getDouble(sx);
				double dy = trace.header().getDouble(ry) - trace.header().getDouble(sy);
				double degrees = Math.toDegrees(Math.atan2(dx, dy));

				trace.header().putDouble(offset, Math.sqrt(dx * dx + dy * dy));
				trace.header().putDouble(azimuth, degrees < 0 ? degrees + 360.0 : degrees);
			}

			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Tells whether all traces come from one shot
	 * @return The shot's source point number, or -1 if the traces come from several shots (or none)
	 */
	public static int isShotEnsemble(Ensemble ensemble)
	{
		return commonValue(ensemble, SOURCE, SOURCE_POINT);
	}

	/**
	 * Tells whether all traces go to one receiver
	 * @return The receiver's station number, or -1 if the traces go to several receivers (or none)
	 */
	public static int isReceiverEnsemble(Ensemble ensemble)
	{
		return commonValue(ensemble, RECEIVER, RECEIVER_POINT);
	}

	/**
	 * Returns the integer header value all traces share, or -1 if they do not share one
	 */
	protected static int commonValue(Ensemble ensemble, String group, String name)
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(group, name);
			if (index < 0 || ensemble.traceCount() < 1)
			{
				return -1;
			}

			int value = ensemble.trace(0).header().getInt(index);
			for (int t = 1; t < ensemble.traceCount(); t++)
			{
				if (ensemble.trace(t).header().getInt(index) != value)
				{
					return -1;
				}
			}

			return value;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/**
	 * Returns the largest absolute offset of the traces (entry {@link #TRACE} {@link #OFFSET}; 0 without it)
	 */
	public static double maximumOffset(Ensemble ensemble)
	{
		double maximum = 0.0;
		try
		{
			int index = ensemble.dictionary().getEntryIndex(TRACE, OFFSET);
			for (int t = 0; index >= 0 && t < ensemble.traceCount(); t++)
			{
				maximum = Math.max(maximum, Math.abs(ensemble.trace(t).header().getDouble(index)));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return maximum;
	}

	/**
	 * Computes each trace's inline and crossline numbers from the midpoint of its source and
	 * receiver, into the entries {@link #TRACE} {@link #INLINE} and {@link #CROSSLINE}
	 * @param grid Bin grid
	 */
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid)
	{
		try
		{
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex(SOURCE, SOURCE_X);
			int sy = d.getEntryIndex(SOURCE, SOURCE_Y);
			int rx = d.getEntryIndex(RECEIVER, RECEIVER_X);
			int ry = d.getEntryIndex(RECEIVER, RECEIVER_Y);
			if (grid == null || sx < 0 || sy < 0 || rx < 0 || ry < 0)
			{
				return;
			}

			int inline = d.addEntry(TRACE, INLINE, DataType.Int);
			int crossline = d.addEntry(TRACE, CROSSLINE, DataType.Int);
			grid.computeInternals(false);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double x = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
				double y = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));

				grid.setWorldLocation(x, y);
				trace.header().putInt(inline, grid.inlineCoord);
				trace.header().putInt(crossline, grid.crosslineCoord);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Kills the dead traces: those without samples, whose samples are all zero, or whose
	 * trace identification code ({@link #TRACE} {@link #TRACE_ID}) marks them dead
	 */
	public static void killTraces(Ensemble ensemble)
	{
		try
		{
			int id = ensemble.dictionary().getEntryIndex(TRACE, TRACE_ID);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				boolean dead = !trace.hasData() || trace.data().absoluteMax() == 0.0f;
				if (id >= 0 && trace.header().getInt(id) == DEAD_TRACE_ID)
				{
					dead = true;
				}
				if (dead)
				{
					trace.killed = true;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Tells whether a bit of an integer header value is set
	 * @param trace Trace
	 * @param index Entry index of the value
	 * @param bit Bit mask to test
	 */
	public static boolean getFlag(EnsembleTrace trace, int index, int bit)
	{
		return index >= 0 && (trace.header().getInt(index) & bit) != 0;
	}

	/**
	 * Flags the traces whose header value lies in a range (ends included) and clears the flag of the others
	 * @param group Group of the header value
	 * @param name Name of the header value
	 */
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String group, String name, double minimum, double maximum)
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(group, name);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double value = index < 0 ? Double.NaN : trace.header().getDouble(index);
				trace.flagged = value >= minimum && value <= maximum;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Clears the flag of every trace
	 */
	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			ensemble.trace(t).flagged = false;
		}
	}

	/**
	 * Flags the traces that carry a DC bias: the mean of their samples, over the window that
	 * starts the trace, is large against their mean absolute value
	 * @param ensemble Ensemble to check
	 * @param flagBiased Sets {@link EnsembleTrace#biasFlagged} on the biased traces (and clears it on the others)
	 * @param windowLength Length of the window, in the traces' time unit
	 */
	public void computeDCBias(Ensemble ensemble, boolean flagBiased, double windowLength)
	{
		try
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData())
				{
					continue;
				}

				FloatArrayWrapper data = trace.data();
				float[] samples = new float[data.length()];
				data.copyToArray(samples);
				int count = (int) Math.min(samples.length, Math.max(1.0, windowLength / Math.max(1e-6, data.getSampleInterval())));

				double sum = 0.0;
				double absoluteSum = 0.0;
				for (int s = 0; s < count; s++)
				{
					sum += samples[s];
					absoluteSum += Math.abs(samples[s]);
				}

				boolean biased = absoluteSum > 0.0 && Math.abs(sum) > 0.5 * absoluteSum;
				if (flagBiased)
				{
					trace.biasFlagged = biased;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Measures each trace's noise level (in percent, see {@link ArrayRenormalization#computeNoiseLevel})
	 * over the samples before the first break window, and flags or kills the traces out of range
	 * @param ensemble Ensemble to check
	 * @param flagNoisy Sets {@link EnsembleTrace#noiseFlagged} on the traces out of range
	 * @param killNoisy Kills the traces out of range
	 * @param maximum Highest noise level accepted, percent
	 * @param minimum Lowest noise level accepted, percent (a lower one means a dead trace)
	 * @param skipKilled Leaves the traces already killed alone
	 */
	public void computeNoiseLevel(Ensemble ensemble, boolean flagNoisy, boolean killNoisy, float maximum, float minimum, boolean skipKilled)
	{
		try
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData() || (skipKilled && trace.killed))
				{
					continue;
				}

				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				float level = 100.0f * renormalization.computeNoiseLevel(samples, Math.max(1, samples.length / 10));
				boolean outOfRange = level > maximum || level < minimum;

				if (flagNoisy)
				{
					trace.noiseFlagged = outOfRange;
				}
				if (killNoisy && outOfRange)
				{
					trace.killed = true;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Finds the first sample that is neither zero nor NaN, over all traces of an ensemble
	 * @return Lowest such sample index among the traces, or -1 if every sample is zero or NaN
	 */
	public static int findFirstValidSample(Ensemble ensemble)
	{
		int first = -1;
		try
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData())
				{
					continue;
				}

				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				int end = first < 0 ? samples.length : Math.min(first, samples.length);
				for (int s = 0; s < end; s++)
				{
					if (samples[s] != 0.0f && !Float.isNaN(samples[s]))
					{
						first = s;
						break;
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return first;
	}

	/**
	 * Puts each trace's largest absolute sample into the float entry {@link #TRACE} name (0 for a trace without samples)
	 */
	public static void computeMaximumAmplitude(Ensemble ensemble, String name)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				trace.header().putFloat(index, trace.hasData() ? trace.data().absoluteMax() : 0.0f);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts each trace's mean absolute sample into the float entry {@link #TRACE} name (0 for a trace without samples)
	 */
	public static void computeAverageAmplitude(Ensemble ensemble, String name)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Float);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double sum = 0.0;
				int count = trace.hasData() ? trace.data().length() : 0;
				if (count > 0)
				{
					float[] samples = new float[count];
					trace.data().copyToArray(samples);
					for (float sample : samples)
					{
						sum += Math.abs(sample);
					}
				}
				trace.header().putFloat(index, count > 0 ? (float) (sum / count) : 0.0f);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Puts each trace's energy (mean squared sample) over the window that starts the trace
	 * into the double entry {@link #TRACE} name
	 * @param windowLength Length of the window, in the traces' time unit
	 */
	public static void computeEnergy(Ensemble ensemble, String name, float windowLength)
	{
		try
		{
			int index = ensemble.dictionary().addEntry(TRACE, name, DataType.Double);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double energy = 0.0;
				if (trace.hasData() && trace.data().length() > 0)
				{
					FloatArrayWrapper data = trace.data();
					float[] samples = new float[data.length()];
					data.copyToArray(samples);
					int count = (int) Math.min(samples.length, Math.max(1.0, windowLength / Math.max(1e-6, data.getSampleInterval())));
					for (int s = 0; s < count; s++)
					{
						energy += (double) samples[s] * samples[s];
					}
					energy /= count;
				}
				trace.header().putDouble(index, energy);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes an empty table named as a header group, with one column per entry of that group
	 * (of the entry's type), ready for {@link Table_Abstract#populateFromEnsemble(Ensemble)}
	 * @param group Header group, also the table's name
	 */
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String group)
	{
		Table_Memory table = new Table_Memory();
		try
		{
			table.setName(group);
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if (entry.group.equals(group))
				{
					table.column_append(entry.name, entry.preferredType);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return table;
	}

	/**
	 * The linear moveout time of each trace, 1000 * offset / velocity (ms for m/s or ft/s)
	 * @param signed True: signed offsets (times of opposite sign on either side); else absolute offsets
	 * @return The times, or null when the ensemble has no {@link #OFFSET} entry
	 */
	protected static double[] linearMoveoutTimes(Ensemble ensemble, double velocity, boolean signed)
	{
		int index = ensemble.dictionary().getEntryIndex(TRACE, OFFSET);
		if (index < 0 || velocity == 0.0)
		{
			return null;
		}
		double[] times = new double[ensemble.traceCount()];
		for (int t = 0; t < times.length; t++)
		{
			double offset = ensemble.trace(t).header().getDouble(index);
			times[t] = 1000.0 * (signed ? offset : Math.abs(offset)) / velocity;
		}
		return times;
	}

	/**
	 * Applies a linear moveout: moves each trace earlier by its moveout time (reduced time t - x/v)
	 * @param signed True: signed offsets; else absolute offsets
	 * @return False when the ensemble has no offsets
	 */
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean signed)
	{
		try
		{
			double[] times = linearMoveoutTimes(ensemble, velocity, signed);
			if (times == null)
			{
				return false;
			}
			for (int t = 0; t < times.length; t++)
			{
				ensemble.trace(t).data().addShiftToFirstSampleCoord((float) -times[t]);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Applies a linear moveout less its mean over the traces, so that the ensemble keeps its mean time
	 * @param signed True: signed offsets; else absolute offsets
	 * @return False when the ensemble has no offsets
	 */
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean signed)
	{
		try
		{
			double[] times = linearMoveoutTimes(ensemble, velocity, signed);
			if (times == null)
			{
				return false;
			}
			double mean = 0.0;
			for (double time : times)
			{
				mean += time;
			}
			mean = times.length > 0 ? mean / times.length : 0.0;
			for (int t = 0; t < times.length; t++)
			{
				ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (mean - times[t]));
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Applies a normal moveout: each output sample at t0 takes the input at sqrt(t0^2 + (1000 x / v)^2);
	 * samples stretched by more than the stretch limit are muted
	 * @param stretch Stretch limit in percent of t0
	 * @return False when the ensemble has no offsets
	 */
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double stretch)
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(TRACE, OFFSET);
			if (index < 0 || velocity == 0.0)
			{
				return false;
			}
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.hasData())
				{
					continue;
				}
				int count = trace.data().length();
				float interval = trace.data().getSampleInterval();
				float first = trace.data().getFirstSampleCoord_WithShifts();
				if (interval <= 0.0f || count < 1)
				{
					continue;
				}
				float[] input = new float[count];
				trace.data().copyToArray(input);
				float[] output = new float[count];
				double moveout = 1000.0 * trace.header().getDouble(index) / velocity;
				for (int k = 0; k < count; k++)
				{
					double t0 = first + k * interval;
					double time = Math.sqrt(t0 * t0 + moveout * moveout);
					if (t0 <= 0.0 || 100.0 * (time - t0) / t0 > stretch)
					{
						continue;
					}
					double position = (time - first) / interval;
					int i0 = (int) Math.floor(position);
					if (i0 < 0 || i0 >= count)
					{
						continue;
					}
					double w = position - i0;
					output[k] = (float) (input[i0] * (1.0 - w) + (i0 + 1 < count ? input[i0 + 1] * w : 0.0));
				}
				trace.data().insertArray(output, count);
				trace.data().setSampleInterval(interval);
				trace.data().setFirstSampleCoord(first);
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
