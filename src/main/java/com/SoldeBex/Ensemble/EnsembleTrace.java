package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

/**
 * One trace of an {@link Ensemble}
 * <br><br>
 * The header holds the trace's header values, at the entry indices of the ensemble's
 * {@link EnsembleHeaderDictionary}; a value never put reads as zero. The samples are in
 * {@link #data()}; a trace without samples has no data ({@link #hasData()} is false).
 */
public class EnsembleTrace
{
	/**
	 * How a trace is shown in a trace display
	 */
	public static class PaintInfo
	{
		/**
		 * The trace is drawn
		 */
		public boolean displayed = true;

		/**
		 * The trace takes picks
		 */
		public boolean pickable = true;

		public void copyFrom(PaintInfo other)
		{
			displayed = other.displayed;
			pickable = other.pickable;
		}
	}

	protected Column_Abstract header = new Column_Double();

	protected FloatArrayWrapper data = new FloatArrayWrapper();

	/**
	 * Named sample series computed from the trace (attributes), on their own time axes
	 */
	protected LinkedHashMap<String, FloatArrayWrapper> supplementalData = new LinkedHashMap<String, FloatArrayWrapper>();

	/**
	 * The trace is killed: its samples are not to be used
	 */
	public boolean killed = false;

	/**
	 * The trace is flagged by the user
	 */
	public boolean flagged = false;

	/**
	 * The trace is flagged as noisy
	 */
	public boolean noiseFlagged = false;

	/**
	 * The trace is flagged for a DC bias
	 */
	public boolean biasFlagged = false;

	/**
	 * The trace's samples are clipped
	 */
	public boolean clipped = false;

	/**
	 * The trace is cut out (muted away)
	 */
	public boolean cutOut = false;

	public PaintInfo paintInfo = new PaintInfo();

	/**
	 * The trace's record as read from its file (header and samples), when kept
	 */
	public ByteBuffer z = null;

	/**
	 * Key of the station (shot or receiver) that the trace stands for
	 */
	public int key = 0;

	/**
	 * Identifier of the station (shot or receiver) whose table row the trace updates
	 */
	public int id = 0;

	/**
	 * Returns the header values of the trace
	 * @return Header column, indexed by dictionary entry index
	 */
	public Column_Abstract header()
	{
		return header;
	}

	/**
	 * Returns the samples of the trace
	 */
	public FloatArrayWrapper data()
	{
		return data;
	}

	/**
	 * Tells whether the trace has samples
	 */
	public boolean hasData()
	{
		return data != null && data.length() > 0;
	}

	/**
	 * Stores a named series of values computed from the trace, replacing one stored under the same name
	 * @param name Name of the series
	 * @param values Values of the series (copied)
	 * @param sampleInterval Interval between the values
	 * @param firstSampleCoord Coordinate (time) of the first value
	 */
	public void putSupplementalData(String name, float[] values, float sampleInterval, float firstSampleCoord)
	{
		try
		{
			FloatArrayWrapper series = new FloatArrayWrapper();

			series.insertArray(values, values.length);
			series.setSampleInterval(sampleInterval);
			series.setFirstSampleCoord(firstSampleCoord);
			supplementalData.put(name, series);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Copies the header values, samples, supplemental series and flags of another trace into this one
	 * @param other Trace to copy
	 */
	public void copyFrom(EnsembleTrace other)
	{
		try
		{
			header = new Column_Double();
			for (int i = 0; i < other.header.size(); i++)
			{
				header.putDouble(i, other.header.getDouble(i));
			}

			float[] samples = new float[other.data.length()];
			other.data.copyToArray(samples);
			data = new FloatArrayWrapper();
			data.insertArray(samples, samples.length);
			data.setSampleInterval(other.data.getSampleInterval());
			data.setFirstSampleCoord(other.data.getFirstSampleCoord_WithShifts());

			supplementalData.clear();
			supplementalData.putAll(other.supplementalData);

			killed = other.killed;
			flagged = other.flagged;
			noiseFlagged = other.noiseFlagged;
			biasFlagged = other.biasFlagged;
			clipped = other.clipped;
			cutOut = other.cutOut;
			paintInfo.copyFrom(other.paintInfo);
			z = other.z;
			key = other.key;
			id = other.id;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the error estimate of a trace's delay-time pick (filled by PickErrorEstimator.estimate) **/
	public static class DelayTimePickError
	{
		/** number of picks the estimate is made of; 0 when the trace has no pick **/
		public int		nPicks	= 0;
		/** root-mean-square misfit of those picks to the delay-time model, in ms **/
		public double	std		= 0.0;
	}

	protected DelayTimePickError delayTimePickError = null;

	/** the trace's pick error estimate; empty (no picks) until one is estimated **/
	public DelayTimePickError delayTimePickErrorData()
	{
		if (delayTimePickError == null)
			delayTimePickError = new DelayTimePickError();
		return delayTimePickError;
	}
}
