package com.SoldeBex.FFT;

import com.SoldeBex.Shared.ExceptionMonitor;

import org.jtransforms.fft.DoubleFFT_2D;

/**
 * Two-dimensional fast Fourier transform of a grid of values (such as the samples of a gather,
 * one column per trace), done by JTransforms
 * <br><br>
 * The grid has external dimensions, the rows and columns of the data; the transform runs on a
 * grid padded with zeros to the next powers of two, so that filtering wraps less data around
 * its edges. {@link #inverse()} after {@link #forward()} gives back the data.
 */
public class FFT_2D_Wrapper
{
	protected int externalRows = 0;
	protected int externalColumns = 0;
	protected int rows = 0;
	protected int columns = 0;

	/**
	 * Padded grid: rows of interleaved real and imaginary parts
	 */
	protected double[][] grid = new double[0][0];

	protected DoubleFFT_2D transform;

	/**
	 * Sets the dimensions of the data and clears the grid
	 * @param rowCount Number of rows (samples of each column)
	 * @param columnCount Number of columns (traces)
	 */
	public void setExternalDimensions(int rowCount, int columnCount)
	{
		try
		{
			if (rowCount < 1 || columnCount < 1)
			{
				throw new IllegalArgumentException("Grid of " + rowCount + " by " + columnCount);
			}

			int paddedRows = nextPowerOfTwo(rowCount);
			int paddedColumns = nextPowerOfTwo(columnCount);

			if (transform == null || paddedRows != rows || paddedColumns != columns)
			{
				transform = new DoubleFFT_2D(paddedRows, paddedColumns);
				grid = new double[paddedRows][2 * paddedColumns];
			}
			else
			{
				for (double[] row : grid)
				{
					java.util.Arrays.fill(row, 0.0);
				}
			}

			externalRows = rowCount;
			externalColumns = columnCount;
			rows = paddedRows;
			columns = paddedColumns;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Puts the values of one column of the data (real values)
	 * @param column Column index, below the external column count
	 * @param values Values of the rows; values beyond the external row count are not used,
	 *               rows beyond the values are zero
	 */
	public void insertColumn_Float(int column, float[] values)
	{
		try
		{
			checkColumn(column);

			int count = Math.min(externalRows, values.length);

			for (int row = 0; row < rows; row++)
			{
				grid[row][2 * column] = row < count ? values[row] : 0.0;
				grid[row][2 * column + 1] = 0.0;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Copies the real values of one column of the data
	 * @param column Column index, below the external column count
	 * @param values Array receiving the rows (at most the external row count are copied)
	 */
	public void getColumn_Float(int column, float[] values)
	{
		try
		{
			checkColumn(column);

			int count = Math.min(externalRows, values.length);

			for (int row = 0; row < count; row++)
			{
				values[row] = (float) grid[row][2 * column];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Transforms the grid to the frequency domain
	 */
	public void forward()
	{
		try
		{
			checkDimensions();
			transform.complexForward(grid);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Transforms the grid back from the frequency domain
	 */
	public void inverse()
	{
		try
		{
			checkDimensions();
			transform.complexInverse(grid, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Low-pass filter of the transformed grid: frequencies are measured as the distance from zero
	 * of both normalized frequencies (1 at the Nyquist frequency of each dimension); those up to
	 * the pass fraction are kept, those beyond it are damped by a cosine taper that reaches zero
	 * the taper fraction further on
	 * @param passFraction Normalized frequency kept whole
	 * @param taperFraction Width of the taper, in normalized frequency (0 for a sharp cut)
	 */
	public void filter(double passFraction, double taperFraction)
	{
		try
		{
			checkDimensions();

			for (int row = 0; row < rows; row++)
			{
				double rowFrequency = normalizedFrequency(row, rows);

				for (int column = 0; column < columns; column++)
				{
					double columnFrequency = normalizedFrequency(column, columns);
					double radius = Math.sqrt(rowFrequency * rowFrequency + columnFrequency * columnFrequency);
					double weight;

					if (radius <= passFraction)
					{
						weight = 1.0;
					}
					else if (taperFraction > 0.0 && radius < passFraction + taperFraction)
					{
						weight = 0.5 * (1.0 + Math.cos(Math.PI * (radius - passFraction) / taperFraction));
					}
					else
					{
						weight = 0.0;
					}

					grid[row][2 * column] *= weight;
					grid[row][2 * column + 1] *= weight;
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
	 * Frequency of a transform index, as a fraction of the Nyquist frequency (0 to 1)
	 */
	protected static double normalizedFrequency(int index, int size)
	{
		if (size < 2)
		{
			return 0.0;
		}

		int folded = Math.min(index, size - index);

		return folded / (0.5 * size);
	}

	protected static int nextPowerOfTwo(int value)
	{
		int power = 1;

		while (power < value)
		{
			power <<= 1;
		}

		return power;
	}

	protected void checkDimensions()
	{
		if (transform == null)
		{
			throw new IllegalStateException("Grid dimensions are not set");
		}
	}

	protected void checkColumn(int column)
	{
		checkDimensions();

		if (column < 0 || column >= externalColumns)
		{
			throw new IndexOutOfBoundsException("Column " + column + " outside " + externalColumns + " columns");
		}
	}
}
