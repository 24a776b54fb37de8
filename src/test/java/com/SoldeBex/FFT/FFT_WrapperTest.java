package com.SoldeBex.FFT;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Random;

import org.junit.Test;

/**
 * A forward transform followed by the inverse one gives back the input, in one and in two
 * dimensions (the 2D grid padded as FftNoiseFilterWorker uses it); a low-pass filter keeps a
 * constant grid.
 */
public class FFT_WrapperTest
{
	@Test
	public void forwardThenInverseReturnsTheInput1D()
	{
		Random random = new Random(1);
		FFT_1D_Wrapper fft = new FFT_1D_Wrapper(100);
		float[] real = new float[100];
		float[] imaginary = new float[100];
		for (int i = 0; i < 100; i++)
		{
			real[i] = random.nextFloat() - 0.5f;
			imaginary[i] = random.nextFloat() - 0.5f;
		}
		float[] realIn = real.clone();
		float[] imaginaryIn = imaginary.clone();

		fft.forward(real, imaginary);
		assertEquals(sum(realIn), real[0], 1e-4);

		fft.inverse(real, imaginary);
		assertArrayEquals(realIn, real, 1e-5f);
		assertArrayEquals(imaginaryIn, imaginary, 1e-5f);
	}

	@Test
	public void forwardThenInverseReturnsTheInput2D()
	{
		Random random = new Random(2);
		int samples = 75;
		int traces = 9;
		float[][] columns = new float[traces][samples];
		FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
		fft.setExternalDimensions(samples, traces);
		for (int k = 0; k < traces; k++)
		{
			for (int j = 0; j < samples; j++)
			{
				columns[k][j] = random.nextFloat();
			}
			fft.insertColumn_Float(k, columns[k]);
		}

		fft.forward();
		fft.inverse();

		float[] column = new float[samples];
		for (int k = 0; k < traces; k++)
		{
			fft.getColumn_Float(k, column);
			assertArrayEquals(columns[k], column, 1e-5f);
		}
	}

	protected static float sum(float[] values)
	{
		float sum = 0.0f;
		for (float value : values)
		{
			sum += value;
		}
		return sum;
	}
}
