package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Amplitude renormalizations of trace samples (AGC, RMS, logarithmic gain, pre/post balancing)
 * and the noise level estimate of a trace
 * <br><br>
 * The apply methods change the samples in place. Sums over windows use running sums, so each
 * call takes time in proportion to the number of samples, whatever the window length.
 */
public class ArrayRenormalization
{
	/**
	 * Where a sample sits in the window whose amplitude scales it
	 */
	public enum AgcMethod
	{
		/**
		 * The window is centered on the sample
		 */
		Center,
		/**
		 * The sample is at the bottom (the end) of the window: the window covers the samples before it
		 */
		Bottom
	}

	/**
	 * Automatic gain control: each sample is divided by the mean absolute amplitude of its window
	 * plus a stabilizing part of the trace's mean absolute amplitude
	 * @param samples Samples, changed in place
	 * @param offsetPercent Stabilizer, in percent of the trace's mean absolute amplitude
	 * @param windowSamples Window length in samples (at least 1 is used)
	 * @param method Position of the sample in its window
	 */
	public void applyAGC(float[] samples, float offsetPercent, int windowSamples, AgcMethod method)
	{
		try
		{
			int count = samples.length;
			int window = Math.max(1, windowSamples);
			double[] sums = absoluteSums(samples);
			double stabilizer = 0.01 * offsetPercent * (count > 0 ? sums[count] / count : 0.0);
			float[] gains = new float[count];

			for (int i = 0; i < count; i++)
			{
				int first = (method == AgcMethod.Bottom) ? i - window + 1 : i - window / 2;
				gains[i] = gain(sums, first, first + window, stabilizer);
			}

			for (int i = 0; i < count; i++)
			{
				samples[i] *= gains[i];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Scales the samples so that their root mean square is one
	 * @param samples Samples, changed in place (left as they are when they are all zero)
	 * @return Root mean square of the samples before scaling
	 */
	public float rms(float[] samples)
	{
		try
		{
			double sum = 0.0;

			for (float sample : samples)
			{
				sum += (double) sample * sample;
			}

			double rms = samples.length > 0 ? Math.sqrt(sum / samples.length) : 0.0;

			if (rms > 0.0)
			{
				for (int i = 0; i < samples.length; i++)
				{
					samples[i] = (float) (samples[i] / rms);
				}
			}

			return (float) rms;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0f;
		}
	}

	/**
	 * Logarithmic gain in time: sample i is multiplied by 1 + amount * ln(1 + i / cutoff),
	 * so the gain grows with the logarithm of the time after the first sample
	 * @param samples Samples, changed in place
	 * @param amount Strength of the gain (0 leaves the samples unchanged)
	 * @param cutoff Number of samples over which the gain rises by amount * ln(2) (at least 1 is used)
	 */
	public void applyLogAmp(float[] samples, double amount, int cutoff)
	{
		try
		{
			double scale = 1.0 / Math.max(1, cutoff);

			for (int i = 0; i < samples.length; i++)
			{
				samples[i] = (float) (samples[i] * (1.0 + amount * Math.log1p(i * scale)));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Balances the amplitudes against the window before (pre) or after (post) each sample:
	 * each sample is divided by the mean absolute amplitude of that window plus a stabilizing
	 * part of the trace's mean absolute amplitude
	 * @param samples Samples, changed in place
	 * @param fraction Stabilizer, as a fraction of the trace's mean absolute amplitude
	 * @param windowSamples Window length in samples (at least 1 is used)
	 * @param pre True to use the window before each sample, false the window after it
	 * @param smooth True to smooth the gains with a running mean over the window before applying them
	 */
	public void applyPrePost(float[] samples, float fraction, int windowSamples, boolean pre, boolean smooth)
	{
		try
		{
			int count = samples.length;
			int window = Math.max(1, windowSamples);
			double[] sums = absoluteSums(samples);
			double stabilizer = fraction * (count > 0 ? sums[count] / count : 0.0);
			float[] gains = new float[count];

			for (int i = 0; i < count; i++)
			{
				int first = pre ? i - window : i + 1;
				gains[i] = gain(sums, first, first + window, stabilizer);
			}

			if (smooth)
			{
				double[] gainSums = new double[count + 1];
				for (int i = 0; i < count; i++)
				{
					gainSums[i + 1] = gainSums[i] + gains[i];
				}
				for (int i = 0; i < count; i++)
				{
					int first = Math.max(0, i - window / 2);
					int last = Math.min(count, first + window);
					gains[i] = (float) ((gainSums[last] - gainSums[first]) / (last - first));
				}
			}

			for (int i = 0; i < count; i++)
			{
				samples[i] *= gains[i];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Estimates the noise level of a trace: the root mean square of its first window of samples
	 * (before the signal arrives) divided by the largest root mean square of any window of the
	 * same length
	 * @param samples Samples of the trace
	 * @param windowSamples Window length in samples (limited to 1 and the sample count)
	 * @return Noise level from 0 (no noise before the signal) to 1; 0 for a trace of zeros
	 */
	public float computeNoiseLevel(float[] samples, int windowSamples)
	{
		try
		{
			int count = samples.length;
			if (count < 1)
			{
				return 0.0f;
			}

			int window = Math.max(1, Math.min(count, windowSamples));
			double[] sums = new double[count + 1];

			for (int i = 0; i < count; i++)
			{
				sums[i + 1] = sums[i] + (double) samples[i] * samples[i];
			}

			double largest = 0.0;
			for (int first = 0; first + window <= count; first++)
			{
				largest = Math.max(largest, sums[first + window] - sums[first]);
			}

			if (largest <= 0.0)
			{
				return 0.0f;
			}

			return (float) Math.sqrt(sums[window] / largest);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0f;
		}
	}

	/**
	 * Running sums of the absolute amplitudes: sums[i] is the sum of the first i samples
	 */
	protected static double[] absoluteSums(float[] samples)
	{
		double[] sums = new double[samples.length + 1];

		for (int i = 0; i < samples.length; i++)
		{
			sums[i + 1] = sums[i] + Math.abs(samples[i]);
		}

		return sums;
	}

	/**
	 * Gain of a window: one over its mean absolute amplitude plus the stabilizer
	 * (the window is clipped to the samples; a window of zeros without stabilizer gives 1)
	 */
	protected static float gain(double[] sums, int first, int last, double stabilizer)
	{
		int count = sums.length - 1;
		int from = Math.max(0, Math.min(count, first));
		int to = Math.max(from, Math.min(count, last));

		double mean = (to > from) ? (sums[to] - sums[from]) / (to - from) : 0.0;
		double level = mean + stabilizer;

		return level > 0.0 ? (float) (1.0 / level) : 1.0f;
	}
}
