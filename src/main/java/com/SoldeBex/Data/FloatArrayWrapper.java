package com.SoldeBex.Data;

import java.util.Arrays;

/**
 * The samples of a trace, with the coordinate (time) of the first sample and the sample interval
 * <br><br>
 * Time shifts added through {@link #addShiftToFirstSampleCoord(float)} move the trace in time
 * without touching its samples: {@link #getFirstSampleCoord_WithShifts()} is the first sample's
 * coordinate plus every shift added since it was set.
 */
public class FloatArrayWrapper
{
	protected float[] samples = new float[0];

	protected int count = 0;

	protected float sampleInterval = 1.0f;

	protected float firstSampleCoord = 0.0f;

	/**
	 * Sum of the shifts added since the first sample coordinate was set
	 */
	protected float shifts = 0.0f;

	/**
	 * Sign of the samples relative to their recorded polarity: 1 or -1
	 */
	protected int polarity = 1;

	protected ArrayRenormalization renormalization = new ArrayRenormalization();

	/**
	 * Returns the number of samples
	 */
	public int length()
	{
		return count;
	}

	/**
	 * Replaces the samples with the first values of an array
	 * @param values Values to copy
	 * @param valueCount Number of values to copy, the new sample count
	 */
	public void insertArray(float[] values, int valueCount)
	{
		if (valueCount < 0 || valueCount > values.length)
		{
			throw new IllegalArgumentException("Cannot copy " + valueCount + " of " + values.length + " values");
		}
		if (samples.length < valueCount)
		{
			samples = new float[valueCount];
		}

		System.arraycopy(values, 0, samples, 0, valueCount);
		count = valueCount;
	}

	/**
	 * Copies the samples to the start of an array
	 * @param destination Array of at least {@link #length()} values
	 */
	public void copyToArray(float[] destination)
	{
		System.arraycopy(samples, 0, destination, 0, count);
	}

	/**
	 * Returns a sample as text
	 * @param index Sample index
	 */
	public String getStringValue(int index)
	{
		if (index < 0 || index >= count)
		{
			throw new IndexOutOfBoundsException(index);
		}

		return Float.toString(samples[index]);
	}

	/**
	 * Returns the largest absolute sample value (0 for no samples)
	 */
	public float absoluteMax()
	{
		float max = 0.0f;

		for (int i = 0; i < count; i++)
		{
			max = Math.max(max, Math.abs(samples[i]));
		}

		return max;
	}

	/**
	 * Estimates the noise level of the trace from its first samples
	 * (see {@link ArrayRenormalization#computeNoiseLevel(float[], int)})
	 * @param windowSamples Number of samples before the signal
	 * @return Noise level from 0 to 1
	 */
	public float noise(int windowSamples)
	{
		return renormalization.computeNoiseLevel(Arrays.copyOf(samples, count), windowSamples);
	}

	/**
	 * Sets the polarity of the samples: changing it from 1 to -1 or back negates every sample
	 * @param newPolarity 1 or -1 (any negative value means -1)
	 */
	public void setPolarity(int newPolarity)
	{
		int sign = newPolarity < 0 ? -1 : 1;

		if (sign != polarity)
		{
			for (int i = 0; i < count; i++)
			{
				samples[i] = -samples[i];
			}
			polarity = sign;
		}
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval;
	}

	/**
	 * Sets the coordinate of the first sample; the shifts added before are dropped
	 */
	public void setFirstSampleCoord(float firstSampleCoord)
	{
		this.firstSampleCoord = firstSampleCoord;
		this.shifts = 0.0f;
	}

	/**
	 * Moves the trace in time by a shift
	 */
	public void addShiftToFirstSampleCoord(float shift)
	{
		shifts += shift;
	}

	/**
	 * Returns the coordinate of the first sample with the shifts added
	 */
	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + shifts;
	}
}
