package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Complex fast Fourier transform of one size, done by JTransforms
 * <br><br>
 * The forward transform is unscaled, the inverse transform is scaled by 1/size, so that
 * {@link #inverse(float[], float[])} after {@link #forward(float[], float[])} gives back the input.
 */
public class FFT_1D_Wrapper
{
	protected int size;

	protected DoubleFFT_1D transform;

	/**
	 * Interleaved real and imaginary parts of the values being transformed
	 */
	protected double[] buffer;

	/**
	 * @param size Number of complex values of each transform (any positive size)
	 */
	public FFT_1D_Wrapper(int size)
	{
		if (size < 1)
		{
			throw new IllegalArgumentException("FFT size " + size);
		}

		this.size = size;
		this.transform = new DoubleFFT_1D(size);
		this.buffer = new double[2 * size];
	}

	/**
	 * Returns the number of complex values of each transform
	 */
	public int size()
	{
		return size;
	}

	/**
	 * Transforms complex values to the frequency domain, in place
	 * @param real Real parts, at least {@link #size()} values (the first size are used)
	 * @param imaginary Imaginary parts, at least {@link #size()} values
	 */
	public void forward(float[] real, float[] imaginary)
	{
		try
		{
			load(real, imaginary);
			transform.complexForward(buffer);
			store(real, imaginary);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Transforms complex values back from the frequency domain, in place, scaled by 1/size
	 * @param real Real parts, at least {@link #size()} values
	 * @param imaginary Imaginary parts, at least {@link #size()} values
	 */
	public void inverse(float[] real, float[] imaginary)
	{
		try
		{
			load(real, imaginary);
			transform.complexInverse(buffer, true);
			store(real, imaginary);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void load(float[] real, float[] imaginary)
	{
		for (int i = 0; i < size; i++)
		{
			buffer[2 * i] = real[i];
			buffer[2 * i + 1] = imaginary[i];
		}
	}

	protected void store(float[] real, float[] imaginary)
	{
		for (int i = 0; i < size; i++)
		{
			real[i] = (float) buffer[2 * i];
			imaginary[i] = (float) buffer[2 * i + 1];
		}
	}
}
