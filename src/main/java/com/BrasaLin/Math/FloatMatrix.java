/*
 * Dense single-precision matrix operations: multiply, transpose and the scaled sums each build a
 * new matrix and leave both operands unchanged. Any error, such as mismatched shapes, goes to
 * ExceptionMonitor, and the method then returns null (squaredNorm returns 0), so callers must
 * check the result.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A dense matrix of floats, data[row][column].
 */
public class FloatMatrix implements RealMatrix<FloatMatrix> {

	/**
	 * rows and cols stand in for data's lengths in every loop, so they must stay equal to them if
	 * data is replaced directly.
	 */
	public int rows;
	public int cols;
	public float[][] data;

	public FloatMatrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.data = new float[rows][cols];
	}

	/** a deep copy **/
	public static FloatMatrix copy(FloatMatrix source) {
		try {
			FloatMatrix result = new FloatMatrix(source.rows, source.cols);
			for (int i = 0; i < source.rows; i++)
				System.arraycopy(source.data[i], 0, result.data[i], 0, source.cols);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public FloatMatrix multiply(FloatMatrix other) {
		try {
			// The inner sizes must agree: a 2x3 times a 3x4 gives a 2x4 result.
			if (cols != other.rows)
				throw new IllegalArgumentException(rows + "x" + cols + " * " + other.rows + "x" + other.cols);
			FloatMatrix result = new FloatMatrix(rows, other.cols);
			for (int i = 0; i < rows; i++) {
				// Looping i, k, j adds a times row k of other into row i of the result; a zero a
				// adds nothing, so that pass is skipped.
				for (int k = 0; k < cols; k++) {
					float a = data[i][k];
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
	public FloatMatrix transpose() {
		try {
			FloatMatrix result = new FloatMatrix(cols, rows);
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
	public float squaredNorm() {
		try {
			float sum = 0;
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
	public FloatMatrix addScaled(FloatMatrix other, double scale) {
		return combine(other, scale);
	}

	@Override
	public FloatMatrix subtractScaled(FloatMatrix other, double scale) {
		return combine(other, -scale);
	}

	protected FloatMatrix combine(FloatMatrix other, double scale) {
		try {
			if (rows != other.rows || cols != other.cols)
				throw new IllegalArgumentException(rows + "x" + cols + " + " + other.rows + "x" + other.cols);
			FloatMatrix result = new FloatMatrix(rows, cols);
			for (int i = 0; i < rows; i++)
				for (int j = 0; j < cols; j++)
					result.data[i][j] = (float) (data[i][j] + scale * other.data[i][j]);
			return result;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
