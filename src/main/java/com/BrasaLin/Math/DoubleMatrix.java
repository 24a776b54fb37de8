/*
 * A dense matrix whose operations never change their operands and always build a new result. On a
 * shape mismatch or any other failure the error goes to ExceptionMonitor and the method returns
 * null (squaredNorm returns 0).
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A dense matrix of doubles, data[row][column].
 */
public class DoubleMatrix implements RealMatrix<DoubleMatrix> {

	/**
	 * rows and cols must match the data array's sizes, since every loop bounds itself by them
	 * rather than by data's lengths.
	 */
	public int rows;
	public int cols;
	public double[][] data;

	public DoubleMatrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.data = new double[rows][cols];
	}

	/** a deep copy **/
	public static DoubleMatrix copy(DoubleMatrix source) {
		try {
			DoubleMatrix result = new DoubleMatrix(source.rows, source.cols);
			for (int i = 0; i < source.rows; i++)
				System.arraycopy(source.data[i], 0, result.data[i], 0, source.cols);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public DoubleMatrix multiply(DoubleMatrix other) {
		try {
			// Inner sizes must agree: 2x3 times 3x4 gives 2x4, while 2x3 times 2x3 throws here and
			// returns null.
			if (cols != other.rows)
				throw new IllegalArgumentException(rows + "x" + cols + " * " + other.rows + "x" + other.cols);
			DoubleMatrix result = new DoubleMatrix(rows, other.cols);
			for (int i = 0; i < rows; i++) {
				// The i-k-j order walks the other matrix's row k in sequence; a zero entry adds
				// nothing and is skipped.
				for (int k = 0; k < cols; k++) {
					double a = data[i][k];
					if (a == 0)
						continue;
					for (int j = 0; j < other.cols; j++)
						result.data[i][j] += a * other.data[k][j];
				}
			}
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public DoubleMatrix transpose() {
		try {
			DoubleMatrix result = new DoubleMatrix(cols, rows);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					result.data[j][i] = data[i][j];
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the sum of the squares of all elements **/
	public double squaredNorm() {
		try {
			double sum = 0;
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					sum += data[i][j] * data[i][j];
			return sum;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	@Override
	public DoubleMatrix addScaled(DoubleMatrix other, double scale) {
		return combine(other, scale);
	}

	@Override
	public DoubleMatrix subtractScaled(DoubleMatrix other, double scale) {
		// Negating the scale reuses combine: A minus 2B is A plus (-2)B.
		return combine(other, -scale);
	}

	protected DoubleMatrix combine(DoubleMatrix other, double scale) {
		try {
			// Both shapes must be equal.
			if (rows != other.rows || cols != other.cols)
				throw new IllegalArgumentException(rows + "x" + cols + " + " + other.rows + "x" + other.cols);
			DoubleMatrix result = new DoubleMatrix(rows, cols);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					result.data[i][j] = data[i][j] + scale * other.data[i][j];
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
