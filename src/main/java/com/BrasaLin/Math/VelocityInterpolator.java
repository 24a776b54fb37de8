package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayDeque;

/**
 * A velocity surface v(x,y) kriged from scattered values ({@link ParametricModel}), optionally
 * about a least-squares plane trend, smoothed and extrapolated over its whole grid, and read at
 * any place by {@link #interpolate(double, double)}.
 */
public class VelocityInterpolator extends ParametricModel
{
	/** the fitted grid is smoothed: each node becomes the mean of itself and its eight neighbours **/
	public boolean smoothed = false;
	/** nodes far from the data take the value of the nearest fitted node, and places off the grid that of its edge **/
	public boolean extrapolate = false;

	/**
	 * Estimates the surface on a grid over the data
	 * @param maxDistance Only points closer than this to a node take part in its value
	 * @param cellSize Grid spacing
	 * @param removeTrend Krige the residuals of a least-squares plane through the data and add the plane back
	 */
	public void fit(double maxDistance, double cellSize, boolean removeTrend)
	{
		try
		{
			values = null;
			if (xValues == null || xValues.length < 1)
			{
				return;
			}
			PlaneFit plane = new PlaneFit();
			double[] original = zValues;
			if (removeTrend && xValues.length >= 3)
			{
				for (int i = 0; i < xValues.length; i++)
				{
					plane.addPoint(xValues[i], yValues[i], zValues[i]);
				}
				plane.fit();
				double[] residuals = new double[zValues.length];
				for (int i = 0; i < residuals.length; i++)
				{
					residuals[i] = zValues[i] - (plane.a * xValues[i] + plane.b * yValues[i] + plane.c);
				}
				zValues = residuals;
			}
			try
			{
				fit(maxDistance, cellSize);
			}
			finally
			{
				zValues = original;
			}
			if (values == null)
			{
				return;
			}
			for (int c = 0; c < columnCount; c++)
			{
				for (int r = 0; r < rowCount; r++)
				{
					values[c][r] += plane.a * (xOrigin + c * this.cellSize) + plane.b * (yOrigin + r * this.cellSize) + plane.c;
				}
			}
			if (smoothed)
			{
				smoothGrid();
			}
			if (extrapolate)
			{
				fillGrid();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the surface at (x, y), bilinear between the grid's nodes; NaN where it has no value **/
	public float interpolate(double x, double y)
	{
		try
		{
			if (values == null)
			{
				return Float.NaN;
			}
			double u = (x - xOrigin) / cellSize;
			double w = (y - yOrigin) / cellSize;
			if (extrapolate)
			{
				u = Math.max(0.0, Math.min(columnCount - 1, u));
				w = Math.max(0.0, Math.min(rowCount - 1, w));
			}
			else if (u < 0.0 || w < 0.0 || u > columnCount - 1 || w > rowCount - 1)
			{
				return Float.NaN;
			}
			int c0 = Math.min((int) Math.floor(u), Math.max(0, columnCount - 2));
			int r0 = Math.min((int) Math.floor(w), Math.max(0, rowCount - 2));
			int c1 = Math.min(c0 + 1, columnCount - 1);
			int r1 = Math.min(r0 + 1, rowCount - 1);
			double fu = u - c0, fw = w - r0;
			double[] nodes = { values[c0][r0], values[c1][r0], values[c0][r1], values[c1][r1] };
			double[] weights = { (1 - fu) * (1 - fw), fu * (1 - fw), (1 - fu) * fw, fu * fw };
			double sum = 0.0, total = 0.0;
			for (int k = 0; k < 4; k++)
			{
				if (!Double.isNaN(nodes[k]))
				{
					sum += weights[k] * nodes[k];
					total += weights[k];
				}
			}
			return total > 0.0 ? (float) (sum / total) : Float.NaN;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Float.NaN;
		}
	}

	/** each node becomes the mean of the nodes with values in its 3x3 neighbourhood **/
	protected void smoothGrid()
	{
		double[][] smooth = new double[columnCount][rowCount];
		for (int c = 0; c < columnCount; c++)
		{
			for (int r = 0; r < rowCount; r++)
			{
				double sum = 0.0;
				int count = 0;
				for (int dc = -1; dc <= 1; dc++)
				{
					for (int dr = -1; dr <= 1; dr++)
					{
						int cc = c + dc, rr = r + dr;
						if (cc >= 0 && rr >= 0 && cc < columnCount && rr < rowCount && !Double.isNaN(values[cc][rr]))
						{
							sum += values[cc][rr];
							count++;
						}
					}
				}
				smooth[c][r] = Double.isNaN(values[c][r]) || count == 0 ? values[c][r] : sum / count;
			}
		}
		values = smooth;
	}

	/** gives each node without a value that of the nearest node with one (grid steps, breadth first) **/
	protected void fillGrid()
	{
		ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
		for (int c = 0; c < columnCount; c++)
		{
			for (int r = 0; r < rowCount; r++)
			{
				if (!Double.isNaN(values[c][r]))
				{
					queue.add(new int[] { c, r });
				}
			}
		}
		int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
		while (!queue.isEmpty())
		{
			int[] node = queue.poll();
			for (int[] step : steps)
			{
				int c = node[0] + step[0], r = node[1] + step[1];
				if (c >= 0 && r >= 0 && c < columnCount && r < rowCount && Double.isNaN(values[c][r]))
				{
					values[c][r] = values[node[0]][node[1]];
					queue.add(new int[] { c, r });
				}
			}
		}
	}
}
