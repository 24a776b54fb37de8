package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.WaveEquation.FirstArrivalSolver;

/**
 * The near-surface velocity model of a project and its eikonal solver. The model is a set of
 * columns on a regular map grid of nodes (rangeCount() by depthCount() nodes over the survey);
 * each column hangs from its top (timeGrid(), the surface from the station elevations) and holds
 * velocities at the levels depths() below it. First-arrival times between stations are solved
 * on these nodes by fast sweeping; addRay and applyUpdate update the slownesses from picked times.
 */
public class EikonalSolver
{
	/** a shot or receiver station: its map position and elevation, with the times from it once solved **/
	public static class Station
	{
		public int id;
		public double x, y, z;
		/** first-arrival times from this station to every node (ms); null until solved **/
		protected double[][][] times;

		public Station(int id, double x, double y, double z)
		{
			this.id = id;
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}

	/** levels of the starting model, their spacing, and its velocity at the top and increase per unit depth **/
	public static final int START_LEVELS = 21;
	public static final float START_LEVEL_SPACING = 5f;
	public static final float START_VELOCITY = 600f;
	public static final float START_GRADIENT = 40f;
	/** most nodes along each map axis **/
	protected static final int MAX_NODES = 100;

	public HashMap_Integers<Station> shotStations = new HashMap_Integers<Station>();
	public HashMap_Integers<Station> receiverStations = new HashMap_Integers<Station>();

	/** world position of the current node or sample point **/
	public double currentX, currentY;
	/** result of evaluate: the slowness (ms per unit distance) **/
	public float value;
	/** results of sampleAt: elevations of the levels, and velocity and slowness at each **/
	public float[] profileDepth = new float[0];
	public float[] profileVelocity = new float[0];
	public float[] profileSlowness = new float[0];

	/** the RMS difference (ms) between the picked and the solved times that the last update was made from **/
	public double residual = Double.NaN;

	protected double originX, originY, spacing;
	protected int nx, ny;
	protected float[] depths;
	protected float[][] top;
	protected float[][][] velocity;
	protected float[][][] slowness;
	/** the slowness changes shared out by addRay and the ray lengths through each node, until applyUpdate **/
	protected double[][][] change, hits;

	/** a starting model over the bins of a survey grid: velocity growing linearly with depth **/
	public EikonalSolver(Grid3D_Conversion grid)
	{
		try
		{
			double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
			int[] inlines = { grid.inlineMin(), grid.inlineMax() };
			int[] crosslines = { grid.crosslineMin(), grid.crosslineMax() };
			for (int inline : inlines)
				for (int crossline : crosslines)
				{
					double x = grid.getWorldX(inline, crossline), y = grid.getWorldY(inline, crossline);
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
			spacing = Math.max(grid.inlineBinSize(), grid.crosslineBinSize());
			spacing = Math.max(spacing, Math.max(maxX - minX, maxY - minY) / (MAX_NODES - 1));
			if (!(spacing > 0))
				spacing = 1.0;
			originX = minX;
			originY = minY;
			nx = 1 + (int) Math.ceil((maxX - minX) / spacing);
			ny = 1 + (int) Math.ceil((maxY - minY) / spacing);
			depths = new float[START_LEVELS];
			for (int k = 0; k < START_LEVELS; k++)
				depths[k] = k * START_LEVEL_SPACING;
			top = new float[nx][ny];
			velocity = new float[nx][ny][START_LEVELS];
			slowness = new float[nx][ny][START_LEVELS];
			for (int ix = 0; ix < nx; ix++)
				for (int iy = 0; iy < ny; iy++)
					for (int k = 0; k < START_LEVELS; k++)
					{
						velocity[ix][iy][k] = START_VELOCITY + START_GRADIENT * depths[k];
						slowness[ix][iy][k] = 1000f / velocity[ix][iy][k];
					}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** nodes along the first map axis **/
	public int rangeCount()
	{
		return nx;
	}

	/** nodes along the second map axis **/
	public int depthCount()
	{
		return ny;
	}

	/** the levels of each column, as depths below its top **/
	public float[] depths()
	{
		return depths;
	}

	/** slowness (ms per unit distance) by node and level **/
	public float[][][] slownessGrid()
	{
		return slowness;
	}

	/** velocity by node and level **/
	public float[][][] velocityGrid()
	{
		return velocity;
	}

	/** the top of each column: the surface elevation at the node **/
	public float[][] timeGrid()
	{
		return top;
	}

	/** makes node (ix, iy) current: currentX and currentY are its world position **/
	public void setCurrentNode(int ix, int iy)
	{
		currentX = originX + ix * spacing;
		currentY = originY + iy * spacing;
	}

	/** the mean velocity of each level over all nodes **/
	public float[] getVelocities()
	{
		float[] mean = new float[depths.length];
		try
		{
			for (int k = 0; k < depths.length; k++)
			{
				double sum = 0;
				for (int ix = 0; ix < nx; ix++)
					for (int iy = 0; iy < ny; iy++)
						sum += velocity[ix][iy][k];
				mean[k] = (float) (sum / Math.max(1, nx * ny));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return mean;
	}

	/**
	 * the column at a world point, interpolated between the four nodes around it
	 * @param withDepth fill profileDepth (elevations of the levels)
	 * @param withVelocity fill profileVelocity
	 * @param withSlowness fill profileSlowness
	 * @param clamp take the nearest edge column for points outside the grid (otherwise NaN values)
	 */
	public void sampleAt(double x, double y, boolean withDepth, boolean withVelocity, boolean withSlowness, boolean clamp)
	{
		try
		{
			currentX = x;
			currentY = y;
			int levels = depths.length;
			if (profileDepth.length != levels)
			{
				profileDepth = new float[levels];
				profileVelocity = new float[levels];
				profileSlowness = new float[levels];
			}
			double fx = (x - originX) / spacing, fy = (y - originY) / spacing;
			boolean outside = fx < 0 || fy < 0 || fx > nx - 1 || fy > ny - 1;
			double surface = bilinear(top, fx, fy);
			for (int k = 0; k < levels; k++)
			{
				if (withDepth)
					profileDepth[k] = outside && !clamp ? Float.NaN : (float) (surface - depths[k]);
				if (withVelocity)
					profileVelocity[k] = outside && !clamp ? Float.NaN : (float) bilinear(velocity, fx, fy, k);
				if (withSlowness)
					profileSlowness[k] = outside && !clamp ? Float.NaN : (float) bilinear(slowness, fx, fy, k);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * sets value to the slowness at a world point of elevation z
	 * @param clampMap take the nearest edge column for points outside the map grid (otherwise NaN)
	 * @param clampDepth take the top or bottom level for points above or below the column (otherwise NaN)
	 */
	public void evaluate(double x, double y, double z, boolean clampMap, boolean clampDepth)
	{
		try
		{
			double fx = (x - originX) / spacing, fy = (y - originY) / spacing;
			if (!clampMap && (fx < 0 || fy < 0 || fx > nx - 1 || fy > ny - 1))
			{
				value = Float.NaN;
				return;
			}
			double depth = bilinear(top, fx, fy) - z;
			double fk = levelIndex(depth);
			if (!clampDepth && (fk < 0 || fk > depths.length - 1))
			{
				value = Float.NaN;
				return;
			}
			fk = Math.max(0, Math.min(depths.length - 1, fk));
			int k = Math.min((int) fk, Math.max(0, depths.length - 2));
			double w = fk - k;
			int k2 = Math.min(k + 1, depths.length - 1);
			value = (float) ((1 - w) * bilinear(slowness, fx, fy, k) + w * bilinear(slowness, fx, fy, k2));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the shot elevations changed: their times are solved again when asked for, and the surface follows the stations **/
	public void shotsChanged()
	{
		stationsChanged(shotStations);
	}

	/** the receiver elevations changed: their times are solved again when asked for, and the surface follows the stations **/
	public void receiversChanged()
	{
		stationsChanged(receiverStations);
	}

	protected void stationsChanged(HashMap_Integers<Station> stations)
	{
		try
		{
			for (Station station : stations.getValues())
				station.times = null;
			updateSurface();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the top of each column becomes the elevation of the nearest station, when there are stations **/
	protected void updateSurface()
	{
		java.util.ArrayList<Station> all = new java.util.ArrayList<Station>(shotStations.getValues());
		all.addAll(receiverStations.getValues());
		if (all.isEmpty())
			return;
		for (int ix = 0; ix < nx; ix++)
			for (int iy = 0; iy < ny; iy++)
			{
				double x = originX + ix * spacing, y = originY + iy * spacing, best = Double.MAX_VALUE;
				for (Station station : all)
				{
					double d = (station.x - x) * (station.x - x) + (station.y - y) * (station.y - y);
					if (d < best)
					{
						best = d;
						top[ix][iy] = (float) station.z;
					}
				}
			}
		// the stations' times hang from the surface: solve them again
		for (Station station : all)
			station.times = null;
	}

	/** the first-arrival time (ms) from one station to another, solving the times from the first when needed **/
	public double travelTime(Station from, Station to)
	{
		try
		{
			if (from.times == null)
				from.times = solve(from);
			double[] node = nodeOf(to);
			int ix = Math.min((int) node[0], Math.max(0, nx - 2)), iy = Math.min((int) node[1], Math.max(0, ny - 2)), k = Math.min((int) node[2], Math.max(0, depths.length - 2));
			double u = node[0] - ix, v = node[1] - iy, w = node[2] - k;
			double sum = 0;
			for (int a = 0; a < 2; a++)
				for (int b = 0; b < 2; b++)
					for (int c = 0; c < 2; c++)
						sum += (a == 0 ? 1 - u : u) * (b == 0 ? 1 - v : v) * (c == 0 ? 1 - w : w) * from.times[Math.min(ix + a, nx - 1)][Math.min(iy + b, ny - 1)][Math.min(k + c, depths.length - 1)];
			return sum;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Double.NaN;
		}
	}

	/**
	 * traces the ray of the time from one station to another back down the gradient of the solved
	 * times, and shares a residual (picked less solved time, ms) out along it by SIRT: the slowness
	 * change residual / ray length, weighted by the ray's length in each node; applyUpdate applies
	 * the weighted mean of the changes
	 */
	public void addRay(Station from, Station to, double residual)
	{
		try
		{
			if (from.times == null)
				from.times = solve(from);
			int levels = depths.length;
			if (change == null)
			{
				change = new double[nx][ny][levels];
				hits = new double[nx][ny][levels];
			}
			double dz = levels > 1 ? depths[1] - depths[0] : 1.0;
			double[] h = { spacing, spacing, dz }, end = nodeOf(from), node = nodeOf(to);
			double[] position = { node[0] * h[0], node[1] * h[1], node[2] * h[2] };
			double step = 0.5 * Math.min(spacing, dz);
			java.util.HashMap<Integer, Double> lengths = new java.util.HashMap<Integer, Double>();
			int[] size = { nx, ny, levels };
			for (int n = 0; n < 4 * (nx + ny + levels) * Math.max(spacing, dz) / step; n++)
			{
				double remaining = Math.sqrt(Math.pow(position[0] - end[0] * h[0], 2) + Math.pow(position[1] - end[1] * h[1], 2) + Math.pow(position[2] - end[2] * h[2], 2));
				int[] at = new int[3];
				for (int a = 0; a < 3; a++)
					at[a] = (int) Math.max(0, Math.min(size[a] - 1, Math.round(position[a] / h[a])));
				int key = (at[0] * ny + at[1]) * levels + at[2];
				double length = Math.min(step, remaining);
				lengths.put(key, length + (lengths.containsKey(key) ? lengths.get(key) : 0.0));
				if (remaining <= step)
					break;
				// down the gradient of the times, by differences over the nodes around
				double[] gradient = new double[3];
				double norm = 0.0;
				for (int a = 0; a < 3; a++)
				{
					int[] lo = at.clone(), hi = at.clone();
					lo[a] = Math.max(0, at[a] - 1);
					hi[a] = Math.min(size[a] - 1, at[a] + 1);
					if (hi[a] > lo[a])
						gradient[a] = (from.times[hi[0]][hi[1]][hi[2]] - from.times[lo[0]][lo[1]][lo[2]]) / ((hi[a] - lo[a]) * h[a]);
					norm += gradient[a] * gradient[a];
				}
				norm = Math.sqrt(norm);
				double[] next = new double[3];
				double left = 0.0;
				for (int a = 0; a < 3; a++)
				{
					next[a] = norm > 0 && !Double.isInfinite(norm) ? Math.max(0, Math.min((size[a] - 1) * h[a], position[a] - step * gradient[a] / norm)) : position[a];
					left += Math.pow(next[a] - end[a] * h[a], 2);
				}
				// where the gradient leads no nearer (at the source's node, or against the edge of the grid), straight on to the source
				boolean straight = Math.sqrt(left) >= remaining - 0.1 * step;
				for (int a = 0; a < 3; a++)
					position[a] = straight ? position[a] + step * (end[a] * h[a] - position[a]) / remaining : next[a];
			}
			double total = 0.0;
			for (double length : lengths.values())
				total += length;
			if (total <= 0.0)
				return;
			for (java.util.Map.Entry<Integer, Double> entry : lengths.entrySet())
			{
				int key = entry.getKey(), k = key % levels, iy = (key / levels) % ny, ix = key / levels / ny;
				change[ix][iy][k] += entry.getValue() * residual / total;
				hits[ix][iy][k] += entry.getValue();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** applies the mean change of addRay's rays, times a relaxation, to the slowness of each node they crossed; the times are solved again when asked for **/
	public void applyUpdate(double relaxation)
	{
		try
		{
			if (change == null)
				return;
			for (int ix = 0; ix < nx; ix++)
				for (int iy = 0; iy < ny; iy++)
					for (int k = 0; k < depths.length; k++)
						if (hits[ix][iy][k] > 0)
						{
							slowness[ix][iy][k] = (float) Math.max(0.01, slowness[ix][iy][k] + relaxation * change[ix][iy][k] / hits[ix][iy][k]);
							velocity[ix][iy][k] = 1000f / slowness[ix][iy][k];
						}
			change = null;
			hits = null;
			for (Station station : shotStations.getValues())
				station.times = null;
			for (Station station : receiverStations.getValues())
				station.times = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** first-arrival times from a station to every node, by fast sweeping **/
	protected double[][][] solve(Station source)
	{
		int levels = depths.length;
		double[][][] t = new double[nx][ny][levels];
		for (double[][] plane : t)
			for (double[] row : plane)
				java.util.Arrays.fill(row, Double.POSITIVE_INFINITY);
		double[] node = nodeOf(source);
		double dz = levels > 1 ? depths[1] - depths[0] : 1.0;
		int sx = (int) Math.round(node[0]), sy = (int) Math.round(node[1]), sk = (int) Math.round(node[2]);
		float s = slowness[sx][sy][sk];
		for (int ix = Math.max(0, sx - 1); ix <= Math.min(nx - 1, sx + 1); ix++)
			for (int iy = Math.max(0, sy - 1); iy <= Math.min(ny - 1, sy + 1); iy++)
				for (int k = Math.max(0, sk - 1); k <= Math.min(levels - 1, sk + 1); k++)
				{
					double ex = (ix - node[0]) * spacing, ey = (iy - node[1]) * spacing, ez = (k - node[2]) * dz;
					t[ix][iy][k] = s * Math.sqrt(ex * ex + ey * ey + ez * ez);
				}
		FirstArrivalSolver.sweep(slowness, spacing, spacing, dz, t, 6);
		return t;
	}

	/** fractional node position (map, map, level) of a station, inside the grid **/
	protected double[] nodeOf(Station station)
	{
		double fx = Math.max(0, Math.min(nx - 1, (station.x - originX) / spacing));
		double fy = Math.max(0, Math.min(ny - 1, (station.y - originY) / spacing));
		double fk = Math.max(0, Math.min(depths.length - 1, levelIndex(bilinear(top, fx, fy) - station.z)));
		return new double[] { fx, fy, fk };
	}

	/** the fractional level of a depth below the top **/
	protected double levelIndex(double depth)
	{
		int levels = depths.length;
		if (levels < 2)
			return 0;
		int k = 0;
		while (k < levels - 2 && depth > depths[k + 1])
			k++;
		return k + (depth - depths[k]) / (depths[k + 1] - depths[k]);
	}

	protected double bilinear(float[][] grid, double fx, double fy)
	{
		fx = Math.max(0, Math.min(nx - 1, fx));
		fy = Math.max(0, Math.min(ny - 1, fy));
		int ix = Math.min((int) fx, Math.max(0, nx - 2)), iy = Math.min((int) fy, Math.max(0, ny - 2));
		int jx = Math.min(ix + 1, nx - 1), jy = Math.min(iy + 1, ny - 1);
		double u = fx - ix, v = fy - iy;
		return (grid[ix][iy] * (1 - u) + grid[jx][iy] * u) * (1 - v) + (grid[ix][jy] * (1 - u) + grid[jx][jy] * u) * v;
	}

	protected double bilinear(float[][][] grid, double fx, double fy, int level)
	{
		fx = Math.max(0, Math.min(nx - 1, fx));
		fy = Math.max(0, Math.min(ny - 1, fy));
		int ix = Math.min((int) fx, Math.max(0, nx - 2)), iy = Math.min((int) fy, Math.max(0, ny - 2));
		int jx = Math.min(ix + 1, nx - 1), jy = Math.min(iy + 1, ny - 1);
		double u = fx - ix, v = fy - iy;
		return (grid[ix][iy][level] * (1 - u) + grid[jx][iy][level] * u) * (1 - v) + (grid[ix][jy][level] * (1 - u) + grid[jx][jy][level] * u) * v;
	}
}
