package com.BrasaLin.WaveEquation;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * First-arrival times by fast sweeping: the eikonal equation |grad T| = slowness solved with
 * Godunov upwind updates in the eight sweep orders of a 3D grid, repeated until the times settle.
 */
public class FirstArrivalSolver extends WavefrontSolver
{
	/** most rounds of the eight sweeps **/
	protected static final int MAX_ROUNDS = 6;

	@Override
	protected double[][][] computeTimes(VelocityModel model, float[][][] slowness, double[] source)
	{
		double h = model.getCellSize();
		double[][][] t = startTimes(slowness, source, h, h, h);
		sweep(slowness, h, h, h, t, MAX_ROUNDS);
		return t;
	}

	/**
	 * fast sweeping of a 3D time grid: nodes with finite times are sources, the others are filled in
	 * (times in the units of slowness * spacing); a grid of one node along an axis is solved in fewer dimensions
	 * @param rounds most rounds of the eight sweep orders; stops earlier when a round changes nothing
	 */
	public static void sweep(float[][][] slowness, double hx, double hy, double hz, double[][][] t, int rounds)
	{
		try
		{
			int cx = t.length, cy = t[0].length, cz = t[0][0].length;
			double[] m = new double[3];
			double[] h = { hx, hy, hz };
			for (int round = 0; round < rounds; round++)
			{
				boolean changed = false;
				for (int order = 0; order < 8; order++)
				{
					int dx = (order & 1) == 0 ? 1 : -1, dy = (order & 2) == 0 ? 1 : -1, dz = (order & 4) == 0 ? 1 : -1;
					for (int ix = dx > 0 ? 0 : cx - 1; ix >= 0 && ix < cx; ix += dx)
						for (int iy = dy > 0 ? 0 : cy - 1; iy >= 0 && iy < cy; iy += dy)
							for (int iz = dz > 0 ? 0 : cz - 1; iz >= 0 && iz < cz; iz += dz)
							{
								m[0] = Math.min(ix > 0 ? t[ix - 1][iy][iz] : Double.POSITIVE_INFINITY, ix < cx - 1 ? t[ix + 1][iy][iz] : Double.POSITIVE_INFINITY);
								m[1] = Math.min(iy > 0 ? t[ix][iy - 1][iz] : Double.POSITIVE_INFINITY, iy < cy - 1 ? t[ix][iy + 1][iz] : Double.POSITIVE_INFINITY);
								m[2] = Math.min(iz > 0 ? t[ix][iy][iz - 1] : Double.POSITIVE_INFINITY, iz < cz - 1 ? t[ix][iy][iz + 1] : Double.POSITIVE_INFINITY);
								double value = godunov(m, h, slowness[ix][iy][iz]);
								if (value < t[ix][iy][iz] - 1e-9)
								{
									t[ix][iy][iz] = value;
									changed = true;
								}
							}
				}
				if (!changed)
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the upwind solution of sum(((T - m_i) / h_i)^2) = s^2 over the smallest neighbour times m_i **/
	protected static double godunov(double[] m, double[] h, double s)
	{
		// order the axes by their neighbour time
		int[] order = { 0, 1, 2 };
		for (int i = 0; i < 2; i++)
			for (int j = i + 1; j < 3; j++)
				if (m[order[j]] < m[order[i]])
				{
					int k = order[i];
					order[i] = order[j];
					order[j] = k;
				}
		if (Double.isInfinite(m[order[0]]))
			return Double.POSITIVE_INFINITY;
		double result = m[order[0]] + s * h[order[0]];
		double a = 0, b = 0, c = -s * s;
		for (int n = 0; n < 3; n++)
		{
			int axis = order[n];
			if (Double.isInfinite(m[axis]) || result <= m[axis])
				break;
			double w = 1.0 / (h[axis] * h[axis]);
			a += w;
			b -= 2 * m[axis] * w;
			c += m[axis] * m[axis] * w;
			double disc = b * b - 4 * a * c;
			if (disc < 0)
				break;
			result = (-b + Math.sqrt(disc)) / (2 * a);
		}
		return result;
	}
}
