package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * One place of an uphole model: a surveyed uphole (depths and vertical travel times read in the
 * hole, with the near-surface layers fitted to them) or a node of the model's grid (layers
 * interpolated from the surveyed upholes).
 */
public class UpholeSite
{
	/** name of the uphole; empty for grid nodes **/
	public String name = "";
	public double x, y;
	/** the value the maps and contours show: the vertical time through the weathering layer, or a value the window puts there **/
	public double value = 0;
	/** readings in the hole, by increasing depth: depth and vertical travel time (ms) **/
	public ArrayList<double[]> readings = new ArrayList<double[]>();
	/** velocity of each near-surface layer, from the top **/
	public double[] velocities = new double[0];
	/** thickness of each layer; the last one reaches the deepest reading **/
	public double[] thicknesses = new double[0];

	public UpholeSite(String name, double x, double y)
	{
		this.name = name == null ? "" : name;
		this.x = x;
		this.y = y;
	}

	/** adds a reading, keeping the readings sorted by depth **/
	public void addReading(double depth, double time)
	{
		try
		{
			int index = readings.size();
			while (index > 0 && readings.get(index - 1)[0] > depth)
				index--;
			readings.add(index, new double[] { depth, time });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int layerCount()
	{
		return Math.min(velocities.length, thicknesses.length);
	}

	/** depth of the base of the first (weathering) layer; 0 without layers **/
	public double weatheringThickness()
	{
		return layerCount() > 0 ? thicknesses[0] : 0;
	}

	/** velocity of the first (weathering) layer; 0 without layers **/
	public double weatheringVelocity()
	{
		return layerCount() > 0 ? velocities[0] : 0;
	}

	/** vertical travel time (ms) from the surface down to depth through the layers **/
	public double timeAt(double depth)
	{
		double time = 0, top = 0;
		int count = layerCount();
		for (int i = 0; i < count && depth > top; i++)
		{
			double base = (i == count - 1) ? Math.max(depth, top) : top + thicknesses[i];
			double bottom = Math.min(depth, base);
			if (velocities[i] > 0)
				time += 1000.0 * (bottom - top) / velocities[i];
			top = base;
		}
		return time;
	}

	/** vertical time (ms) through the weathering layer **/
	public double weatheringTime()
	{
		return timeAt(weatheringThickness());
	}

	/**
	 * Fits up to maxLayers straight segments to the readings (time against depth, least squares,
	 * at least two readings each) and sets the layers from them: a velocity from each slope, a
	 * boundary where two segments meet. A layer is added only while it lowers the misfit markedly.
	 */
	public void fitLayers(int maxLayers)
	{
		try
		{
			velocities = new double[0];
			thicknesses = new double[0];
			int n = readings.size();
			if (n < 2)
				return;
			double[] z = new double[n], t = new double[n];
			for (int i = 0; i < n; i++)
			{
				z[i] = readings.get(i)[0];
				t[i] = readings.get(i)[1];
			}
			int layers = Math.max(1, Math.min(maxLayers, n / 2));
			// cost[k][j]: least misfit of the readings 0..j-1 in k+1 segments; start[k][j]: first reading of the last one
			double[][] cost = new double[layers][n + 1];
			int[][] start = new int[layers][n + 1];
			for (int k = 0; k < layers; k++)
				java.util.Arrays.fill(cost[k], Double.MAX_VALUE);
			for (int j = 2; j <= n; j++)
				cost[0][j] = segmentMisfit(z, t, 0, j);
			for (int k = 1; k < layers; k++)
				for (int j = 2 * (k + 1); j <= n; j++)
					for (int i = 2 * k; i <= j - 2; i++)
						if (cost[k - 1][i] < Double.MAX_VALUE)
						{
							double c = cost[k - 1][i] + segmentMisfit(z, t, i, j);
							if (c < cost[k][j])
							{
								cost[k][j] = c;
								start[k][j] = i;
							}
						}
			int best = 0;
			for (int k = 1; k < layers; k++)
				// a fit already exact but for rounding (misfit below 1e-9 ms^2 a reading) takes no more layers
				if (cost[best][n] > 1e-9 * n && cost[k][n] < 0.25 * cost[best][n] && cost[k][n] < Double.MAX_VALUE)
					best = k;
			int[] first = new int[best + 2];
			first[best + 1] = n;
			for (int k = best, j = n; k >= 0; k--)
			{
				first[k] = k == 0 ? 0 : start[k][j];
				j = first[k];
			}
			double[] slope = new double[best + 1], intercept = new double[best + 1];
			for (int k = 0; k <= best; k++)
			{
				double[] line = fitLine(z, t, first[k], first[k + 1]);
				intercept[k] = line[0];
				slope[k] = line[1];
			}
			velocities = new double[best + 1];
			thicknesses = new double[best + 1];
			double top = 0;
			for (int k = 0; k <= best; k++)
			{
				velocities[k] = slope[k] > 0 ? 1000.0 / slope[k] : 0;
				double base = z[n - 1];
				if (k < best)
				{
					double lower = z[first[k + 1] - 1], upper = z[first[k + 1]];
					base = slope[k] != slope[k + 1] ? (intercept[k + 1] - intercept[k]) / (slope[k] - slope[k + 1]) : 0.5 * (lower + upper);
					base = Math.max(lower, Math.min(upper, base));
				}
				thicknesses[k] = Math.max(0, base - top);
				top = base;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** least-squares line t = a + b z through the readings from (inclusive) to (exclusive): {a, b} **/
	protected static double[] fitLine(double[] z, double[] t, int from, int to)
	{
		double sz = 0, st = 0, szz = 0, szt = 0;
		int count = to - from;
		for (int i = from; i < to; i++)
		{
			sz += z[i];
			st += t[i];
			szz += z[i] * z[i];
			szt += z[i] * t[i];
		}
		double det = count * szz - sz * sz;
		if (count < 2 || Math.abs(det) < 1e-12)
			return new double[] { count > 0 ? st / count : 0, 0 };
		double b = (count * szt - sz * st) / det;
		return new double[] { (st - b * sz) / count, b };
	}

	protected static double segmentMisfit(double[] z, double[] t, int from, int to)
	{
		double[] line = fitLine(z, t, from, to);
		double sum = 0;
		for (int i = from; i < to; i++)
		{
			double r = t[i] - line[0] - line[1] * z[i];
			sum += r * r;
		}
		return sum;
	}
}
