package com.SoldeBex.FFT;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Short-window spectral analysis of a trace: the amplitude spectrum of a window of samples
 * around each sample
 * <br><br>
 * Use: {@link #insertTraceData(float[], float, float)}, {@link #computeResampledTrace()},
 * {@link #computeAllData(float, float, boolean)}, then {@link #fftAmp()} and
 * {@link #frequencyIncrement()}. Coordinates and the sample interval are in milliseconds.
 */
public class FFT_ShortWindowAnalysis
{
	/**
	 * Samples of the trace as inserted
	 */
	protected float[] trace = new float[0];

	protected float firstSampleCoord = 0.0f;

	protected float sampleInterval = 1.0f;

	/**
	 * Trace resampled at whole multiples of the sample interval
	 */
	protected float[] resampled = new float[0];

	/**
	 * Coordinate of the first resampled value
	 */
	protected float resampledFirstCoord = 0.0f;

	/**
	 * Amplitude spectrum around each sample of the inserted trace
	 */
	protected float[][] amplitudes = new float[0][0];

	/**
	 * Number of values of each transform
	 */
	protected int transformSize = 1;

	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

	protected FFT_1D_Wrapper fft;

	/**
	 * Takes the samples of a trace; the array is copied
	 * @param samples Samples (all the values of the array are used)
	 * @param firstCoord Coordinate of the first sample (ms)
	 * @param interval Sample interval (ms), above zero
	 */
	public void insertTraceData(float[] samples, float firstCoord, float interval)
	{
		try
		{
			if (!(interval > 0.0f))
			{
				throw new IllegalArgumentException("Sample interval " + interval);
			}

			trace = samples.clone();
			firstSampleCoord = firstCoord;
			sampleInterval = interval;
			resampled = new float[0];
			amplitudes = new float[0][0];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Resamples the trace by cubic interpolation at the whole multiples of the sample interval
	 * that fall within it, so that analysis windows sit at the same times on every trace,
	 * whatever the trace's time shift
	 */
	public void computeResampledTrace()
	{
		try
		{
			interpolator.prepareInput(trace, firstSampleCoord, sampleInterval);

			double first = Math.ceil(firstSampleCoord / sampleInterval - 1.0e-6);
			double last = Math.floor((firstSampleCoord + (trace.length - 1) * (double) sampleInterval) / sampleInterval + 1.0e-6);
			int count = Math.max(0, (int) (last - first) + 1);

			resampledFirstCoord = (float) (first * sampleInterval);
			resampled = new float[count];
			interpolator.interpolate(resampled, resampledFirstCoord, sampleInterval);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Computes the amplitude spectra: one window every spacing milliseconds along the resampled
	 * trace, each transformed with a size that is the window's sample count rounded up to a
	 * power of two; the spectrum of each sample of the inserted trace is interpolated linearly
	 * between the spectra of the two nearest windows
	 * @param windowLength Window length (ms)
	 * @param spacing Distance between window centers (ms); at least one sample interval is used
	 * @param taper True to taper each window with a Hann window before transforming it
	 */
	public void computeAllData(float windowLength, float spacing, boolean taper)
	{
		try
		{
			int windowSamples = Math.max(2, Math.round(windowLength / sampleInterval));
			int step = Math.max(1, Math.round(spacing / sampleInterval));

			transformSize = 1;
			while (transformSize < windowSamples)
			{
				transformSize <<= 1;
			}
			if (fft == null || fft.size() != transformSize)
			{
				fft = new FFT_1D_Wrapper(transformSize);
			}

			int centerCount = resampled.length < 1 ? 0 : 1 + (resampled.length - 1) / step;
			float[][] spectra = new float[centerCount][];
			float[] real = new float[transformSize];
			float[] imaginary = new float[transformSize];

			for (int c = 0; c < centerCount; c++)
			{
				int first = c * step - windowSamples / 2;

				java.util.Arrays.fill(real, 0.0f);
				java.util.Arrays.fill(imaginary, 0.0f);
				for (int k = 0; k < windowSamples; k++)
				{
					int index = first + k;
					if (index < 0 || index >= resampled.length)
					{
						continue;
					}
					double weight = taper ? 0.5 * (1.0 - Math.cos(2.0 * Math.PI * (k + 0.5) / windowSamples)) : 1.0;
					real[k] = (float) (resampled[index] * weight);
				}

				fft.forward(real, imaginary);

				spectra[c] = new float[transformSize];
				for (int f = 0; f < transformSize; f++)
				{
					spectra[c][f] = (float) Math.hypot(real[f], imaginary[f]);
				}
			}

			amplitudes = new float[trace.length][transformSize];
			for (int s = 0; s < trace.length && centerCount > 0; s++)
			{
				double coord = firstSampleCoord + s * (double) sampleInterval;
				double position = (coord - resampledFirstCoord) / (step * (double) sampleInterval);
				position = Math.max(0.0, Math.min(centerCount - 1, position));

				int lower = (int) Math.floor(position);
				int upper = Math.min(centerCount - 1, lower + 1);
				float fraction = (float) (position - lower);

				for (int f = 0; f < transformSize; f++)
				{
					amplitudes[s][f] = (1.0f - fraction) * spectra[lower][f] + fraction * spectra[upper][f];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Returns the amplitude spectra: one per sample of the inserted trace, each with one value
	 * per transform frequency (index i is frequency i times {@link #frequencyIncrement()};
	 * the second half mirrors the first)
	 */
	public float[][] fftAmp()
	{
		return amplitudes;
	}

	/**
	 * Returns the frequency step between spectrum values, in Hz
	 */
	public float frequencyIncrement()
	{
		return (float) (1000.0 / (transformSize * (double) sampleInterval));
	}
}
