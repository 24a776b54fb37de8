package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Arrays;

/**
 * A surface z(x,y) fitted to scattered values by ordinary kriging with a parametric (exponential)
 * variogram: gamma(h) = nugget + sill * (1 - exp(-3h / range)). {@link #fit(double, double)} estimates
 * the surface on a regular grid over the data.
 */
public class ParametricModel
{
	/** most neighbours used for one grid node **/
	protected static final int MAX_NEIGHBOURS = 16;
	/** most grid nodes along one axis; the cell grows beyond it **/
	protected static final int MAX_NODES = 400;

	protected double[] xValues, yValues, zValues;
	/** indices of the values, sorted by x **/
	protected Integer[] order;
	protected double nugget = 0.0, sill = 10.0, range = 100.0;

	/** the fitted grid: origin (the smallest x, y), cell size, node counts and values (NaN far from data) **/
	protected double xOrigin, yOrigin, cellSize;
	protected int columnCount, rowCount;
	protected double[][] values;

	/** the fitted grid's values by [column][row] (NaN far from data), or null before a fit **/
	public double[][] getValues()
	{
		return values;
	}

	/** x of the fitted grid's first column **/
	public double getXOrigin()
	{
		return xOrigin;
	}

	/** y of the fitted grid's first row **/
	public double getYOrigin()
	{
		return yOrigin;
	}

	/** distance between the fitted grid's nodes **/
	public double getCellSize()
	{
		return cellSize;
	}

	/** the values to fit, one point each **/
	public void setData(double[] x, double[] y, double[] z)
	{
		try
		{
			xValues = x;
			yValues = y;
			zValues = z;
			order = new Integer[x.length];
			for (int i = 0; i < order.length; i++)
			{
				order[i] = i;
			}
			Arrays.sort(order, (a, b) -> Double.compare(xValues[a], xValues[b]));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the variogram's nugget, sill and range (distance where it reaches 95% of the sill) **/
	public void setParameters(double nugget, double sill, double range)
	{
		this.nugget = nugget;
		this.sill = sill;
		this.range = Math.max(range, 1.0E-6);
	}

	/** the variogram at distance h **/
	protected double variogram(double h)
	{
		if (h <= 0.0)
		{
			return 0.0;
		}
		return nugget + sill * (1.0 - Math.exp(-3.0 * h / range));
	}

	/**
	 * Estimates the surface on a grid over the data
	 * @param maxDistance Only points closer than this to a node take part in its value
	 * @param cellSize Grid spacing
	 */
	public void fit(double maxDistance, double cellSize)
	{
		try
		{
			values = null;
			if (xValues == null || xValues.length < 1)
			{
				return;
			}
			double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = Double.MAX_VALUE, yMax = -Double.MAX_VALUE;
			for (int i = 0; i < xValues.length; i++)
			{
				xMin = Math.min(xMin, xValues[i]);
				xMax = Math.max(xMax, xValues[i]);
				yMin = Math.min(yMin, yValues[i]);
				yMax = Math.max(yMax, yValues[i]);
			}
			double cell = Math.max(cellSize, Math.max(xMax - xMin, yMax - yMin) / MAX_NODES);
			if (cell <= 0.0)
			{
				cell = 1.0;
			}
			this.xOrigin = xMin;
			this.yOrigin = yMin;
			this.cellSize = cell;
			columnCount = (int) Math.floor((xMax - xMin) / cell) + 1;
			rowCount = (int) Math.floor((yMax - yMin) / cell) + 1;
			double[][] grid = new double[columnCount][rowCount];
			for (int c = 0; c < columnCount; c++)
			{
				for (int r = 0; r < rowCount; r++)
				{
					grid[c][r] = estimate(xOrigin + c * cell, yOrigin + r * cell, maxDistance);
				}
			}
			values = grid;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the kriged value at (x, y) from the nearest points within maxDistance; NaN when there are none **/
	protected double estimate(double x, double y, double maxDistance)
	{
		// nearest points within the distance, found in the x window of the sorted order
		int first = lowerBound(x - maxDistance);
		int[] nearest = new int[MAX_NEIGHBOURS];
		double[] distances = new double[MAX_NEIGHBOURS];
		int count = 0;
		for (int k = first; k < order.length && xValues[order[k]] <= x + maxDistance; k++)
		{
			int i = order[k];
			double d = Math.hypot(xValues[i] - x, yValues[i] - y);
			if (d > maxDistance)
			{
				continue;
			}
			if (count < MAX_NEIGHBOURS)
			{
				nearest[count] = i;
				distances[count++] = d;
				continue;
			}
			int farthest = 0;
			for (int j = 1; j < count; j++)
			{
				if (distances[j] > distances[farthest])
				{
					farthest = j;
				}
			}
			if (d < distances[farthest])
			{
				nearest[farthest] = i;
				distances[farthest] = d;
			}
		}
		if (count < 1)
		{
			return Double.NaN;
		}
		for (int j = 0; j < count; j++)
		{
			if (distances[j] == 0.0)
			{
				return zValues[nearest[j]];
			}
		}
		// ordinary kriging system: variograms between the points, and a Lagrange row for unbiasedness
		int n = count + 1;
		double[][] a = new double[n][n + 1];
		for (int i = 0; i < count; i++)
		{
			for (int j = 0; j < count; j++)
			{
				a[i][j] = variogram(Math.hypot(xValues[nearest[i]] - xValues[nearest[j]], yValues[nearest[i]] - yValues[nearest[j]]));
			}
			a[i][count] = 1.0;
			a[count][i] = 1.0;
			a[i][n] = variogram(distances[i]);
		}
		a[count][n] = 1.0;
		double[] weights = solve(a, n);
		double sum = 0.0;
		if (weights == null)
		{
			// singular: inverse-distance mean
			double total = 0.0;
			for (int j = 0; j < count; j++)
			{
				sum += zValues[nearest[j]] / distances[j];
				total += 1.0 / distances[j];
			}
			return sum / total;
		}
		for (int j = 0; j < count; j++)
		{
			sum += weights[j] * zValues[nearest[j]];
		}
		return sum;
	}

	/** first position in the sorted order whose x is at least the value **/
	protected int lowerBound(double value)
	{
		int low = 0, high = order.length;
		while (low < high)
		{
			int middle = (low + high) >>> 1;
			if (xValues[order[middle]] < value)
			{
				low = middle + 1;
			}
			else
			{
				high = middle;
			}
		}
		return low;
	}

	/** Gaussian elimination with partial pivoting of an n x (n+1) augmented matrix; null when singular **/
	protected static double[] solve(double[][] a, int n)
	{
		for (int col = 0; col < n; col++)
		{
			int pivot = col;
			for (int row = col + 1; row < n; row++)
			{
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col]))
				{
					pivot = row;
				}
			}
			if (Math.abs(a[pivot][col]) < 1.0E-12)
			{
				return null;
			}
			double[] swap = a[col];
			a[col] = a[pivot];
			a[pivot] = swap;
			for (int row = col + 1; row < n; row++)
			{
				double factor = a[row][col] / a[col][col];
				for (int k = col; k <= n; k++)
				{
					a[row][k] -= factor * a[col][k];
				}
			}
		}
		double[] result = new double[n];
		for (int row = n - 1; row >= 0; row--)
		{
			double sum = a[row][n];
			for (int k = row + 1; k < n; k++)
			{
				sum -= a[row][k] * result[k];
			}
			result[row] = sum / a[row][row];
		}
		return result;
	}
}
