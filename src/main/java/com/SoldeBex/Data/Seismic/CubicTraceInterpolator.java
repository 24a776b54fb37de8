package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Cubic interpolation of trace samples at any coordinate (time)
 * <br><br>
 * The samples are given with the coordinate of the first sample and the sample interval
 * ({@link #prepareInput(float[], float, float)}); values between them come from the cubic
 * convolution kernel of Keys (a = -1/2), which passes through every sample and reproduces
 * straight lines and parabolas exactly. Before the first and after the last sample the
 * interpolation reads zero.
 */
public class CubicTraceInterpolator
{
	/**
	 * Copy of the input samples
	 */
	protected float[] input = new float[0];

	protected int count = 0;

	protected float firstCoord = 0.0f;

	protected float interval = 0.0f;

	protected boolean valid = false;

	/**
	 * Takes the samples to interpolate; the array is copied, so the caller may reuse it
	 * @param samples Samples (all the values of the array are used)
	 * @param firstSampleCoord Coordinate of the first sample
	 * @param sampleInterval Coordinate step between samples
	 */
	public void prepareInput(float[] samples, float firstSampleCoord, float sampleInterval)
	{
		try
		{
			if (input.length < samples.length)
			{
				input = new float[samples.length];
			}
			System.arraycopy(samples, 0, input, 0, samples.length);

			count = samples.length;
			firstCoord = firstSampleCoord;
			interval = sampleInterval;

			valid = count >= 2 && interval > 0.0f && Float.isFinite(interval) && Float.isFinite(firstCoord);
			for (int i = 0; valid && i < count; i++)
			{
				valid = Float.isFinite(input[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			valid = false;
		}
	}

	/**
	 * Tells whether the input can be interpolated: at least two finite samples and a positive interval
	 */
	public boolean inputValid()
	{
		return valid;
	}

	/**
	 * Returns the interpolated value at a coordinate
	 * @param coord Coordinate (time) of the value
	 * @return Interpolated value; 0 outside the samples or when the input is not valid
	 */
	public float interpolate(float coord)
	{
		if (!valid)
		{
			return 0.0f;
		}

		double x = (coord - (double) firstCoord) / interval;

		if (x < 0.0 || x > count - 1)
		{
			return 0.0f;
		}

		int i = (int) Math.floor(x);
		double t = x - i;

		if (i >= count - 1)
		{
			return input[count - 1];
		}

		double p0 = sample(i - 1);
		double p1 = input[i];
		double p2 = input[i + 1];
		double p3 = sample(i + 2);

		return (float) (p1 + 0.5 * t * (p2 - p0 + t * (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3 + t * (3.0 * (p1 - p2) + p3 - p0))));
	}

	/**
	 * Fills an array with values interpolated at regular coordinates
	 * @param output Array receiving the values (all of it is filled)
	 * @param firstOutputCoord Coordinate of the first value
	 * @param outputInterval Coordinate step between values
	 */
	public void interpolate(float[] output, float firstOutputCoord, float outputInterval)
	{
		try
		{
			for (int i = 0; i < output.length; i++)
			{
				output[i] = interpolate((float) (firstOutputCoord + (double) i * outputInterval));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns a sample, extending the samples by one beyond each end with the end condition of
	 * Keys (which keeps parabolas exact), or linearly when there are only two samples
	 */
	protected double sample(int index)
	{
		if (index < 0)
		{
			return count >= 3 ? 3.0 * input[0] - 3.0 * input[1] + input[2] : 2.0 * input[0] - input[1];
		}
		if (index >= count)
		{
			return count >= 3 ? 3.0 * input[count - 1] - 3.0 * input[count - 2] + input[count - 3] : 2.0 * input[count - 1] - input[count - 2];
		}

		return input[index];
	}
}
