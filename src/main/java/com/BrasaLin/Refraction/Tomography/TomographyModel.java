package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A delay-time refraction tomography model on a regular map grid over the survey. Each cell
 * holds the slowness of the near-surface layer, the slowness of the refractor below it and the
 * refractor elevation. Short offsets are straight rays through the near-surface layer; longer
 * ones are refracted rays (RayPath): a delay at each end plus the time along the refractor.
 * Picked times update the slownesses along each ray (SIRT: the residual shared by the cells in
 * proportion to the ray length in each).
 */
public class TomographyModel
{
	/** running statistics of the residuals (ms) of one station **/
	public static class Bin
	{
		public int id;
		public int count = 0;
		public double sum = 0.0;
		public double sumSquares = 0.0;
		public double mean = 0.0;

		public Bin(int id)
		{
			this.id = id;
		}

		/** adds a residual **/
		public void add(float value)
		{
			count++;
			sum += value;
			sumSquares += (double) value * value;
			mean = sum / count;
		}
	}

	/** the residuals of a station and the correction already applied for it **/
	public static class Entry extends Bin
	{
		/** the sum of the mean residuals applied to the station's statics (ms) **/
		public double applied = 0.0;

		public Entry(int id)
		{
			super(id);
		}
	}

	/** velocities of the starting model: near-surface layer and refractor, and the refractor depth below the first station of a cell **/
	public static final float START_SURFACE_VELOCITY = 800f;
	public static final float START_REFRACTOR_VELOCITY = 2000f;
	public static final float START_REFRACTOR_DEPTH = 10f;
	/** most cells along each map axis **/
	protected static final int MAX_CELLS = 400;

	/** residuals by shot and by receiver station **/
	public HashMap_Integers<Entry> shotEntries = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<Entry>();

	/** the time (ms) of the last straight ray (traceStraight) **/
	public double rayResult = 0.0;
	/** the refractor elevation found by locate (NaN where there is none) **/
	public double locatedDepth = Double.NaN;
	/** the RMS difference (ms) between the picked and the traced times that the last update was made from **/
	public double residual = Double.NaN;

	protected double originX, originY, cellSizeX, cellSizeY;
	protected int nx, ny;
	protected float[][] surfaceSlowness;
	protected float[][] slowness;
	protected float[][] refractor;
	/** the last straight ray: its cells and its length in each **/
	protected RayPath straight;

	/** a starting model over the bins of a survey grid **/
	public TomographyModel(Grid3D_Conversion grid)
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
			cellSizeX = Math.max(grid.inlineBinSize(), (maxX - minX) / (MAX_CELLS - 1));
			cellSizeY = Math.max(grid.crosslineBinSize(), (maxY - minY) / (MAX_CELLS - 1));
			if (!(cellSizeX > 0))
				cellSizeX = 1.0;
			if (!(cellSizeY > 0))
				cellSizeY = 1.0;
			originX = minX - 0.5 * cellSizeX;
			originY = minY - 0.5 * cellSizeY;
			nx = 1 + (int) Math.ceil((maxX - minX) / cellSizeX);
			ny = 1 + (int) Math.ceil((maxY - minY) / cellSizeY);
			surfaceSlowness = new float[nx][ny];
			slowness = new float[nx][ny];
			refractor = new float[nx][ny];
			for (int ix = 0; ix < nx; ix++)
			{
				java.util.Arrays.fill(surfaceSlowness[ix], 1000f / START_SURFACE_VELOCITY);
				java.util.Arrays.fill(slowness[ix], 1000f / START_REFRACTOR_VELOCITY);
				java.util.Arrays.fill(refractor[ix], Float.NaN);
			}
			straight = new RayPath(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** a copy of a model (its grids, not its residuals), to be updated on its own (one per thread) **/
	public TomographyModel(TomographyModel template)
	{
		try
		{
			originX = template.originX;
			originY = template.originY;
			cellSizeX = template.cellSizeX;
			cellSizeY = template.cellSizeY;
			nx = template.nx;
			ny = template.ny;
			surfaceSlowness = copy(template.surfaceSlowness);
			slowness = copy(template.slowness);
			refractor = copy(template.refractor);
			straight = new RayPath(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected static float[][] copy(float[][] grid)
	{
		float[][] result = new float[grid.length][];
		for (int i = 0; i < grid.length; i++)
			result[i] = grid[i].clone();
		return result;
	}

	public double getCellSizeX()
	{
		return cellSizeX;
	}

	public double getCellSizeY()
	{
		return cellSizeY;
	}

	/** a new ray path through this model **/
	public RayPath createRayPath()
	{
		return new RayPath(this);
	}

	/** the cells of the straight map line from (sx,sy) to (rx,ry), each with the length (times scale) of the line in it **/
	protected void walk(RayPath path, double sx, double sy, double rx, double ry, double scale)
	{
		path.reset(sx, sy, rx, ry);
		double length = Math.hypot(rx - sx, ry - sy);
		int steps = 1 + (int) Math.ceil(4.0 * length / Math.min(cellSizeX, cellSizeY));
		float piece = (float) (scale * length / steps);
		for (int i = 0; i < steps; i++)
		{
			double f = (i + 0.5) / steps;
			int ix = cellX(sx + f * (rx - sx)), iy = cellY(sy + f * (ry - sy));
			path.addSegment(ix, iy, piece);
		}
	}

	protected int cellX(double x)
	{
		return Math.max(0, Math.min(nx - 1, (int) Math.floor((x - originX) / cellSizeX)));
	}

	protected int cellY(double y)
	{
		return Math.max(0, Math.min(ny - 1, (int) Math.floor((y - originY) / cellSizeY)));
	}

	/** traces the straight ray between two points through the near-surface layer; its time goes to rayResult **/
	public void traceStraight(double sx, double sy, double sz, double rx, double ry, double rz)
	{
		try
		{
			double map = Math.hypot(rx - sx, ry - sy);
			double full = Math.sqrt(map * map + (rz - sz) * (rz - sz));
			walk(straight, sx, sy, rx, ry, map > 1e-9 ? full / map : 1.0);
			if (straight.segmentCount == 0 || map <= 1e-9)
				straight.addSegment(cellX(sx), cellY(sy), (float) full);
			double time = 0.0;
			for (int i = 0; i < straight.segmentCount; i++)
				time += surfaceSlowness[straight.cellX[i]][straight.cellY[i]] * straight.lengths[i];
			rayResult = time;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** updates the near-surface slowness along the last straight ray toward a picked time **/
	public void applyStraight(float pickTime, float weight)
	{
		try
		{
			update(surfaceSlowness, straight, pickTime - rayResult, weight / (weight + 1.0), 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** traces the refracted ray between two map points into a path: its cells and its time along the refractor **/
	public void tracePath(RayPath path, double sx, double sy, double rx, double ry)
	{
		try
		{
			walk(path, sx, sy, rx, ry, 1.0);
			double time = 0.0;
			for (int i = 0; i < path.segmentCount; i++)
				time += slowness[path.cellX[i]][path.cellY[i]] * path.lengths[i];
			path.refractorTime = time;
			path.travelTime = time;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * updates the refractor slowness along a path toward a picked time
	 * @param radius the update is spread over the cells within this many cells of the path
	 * @param factor relaxation: the part of the residual applied
	 */
	public void applyPath(RayPath path, float pickTime, float weight, int radius, float factor)
	{
		try
		{
			update(slowness, path, pickTime - path.travelTime, factor * weight / (weight + 1.0), radius);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** SIRT step: each cell of the path takes residual * length / sum(length^2), times the relaxation, spread over a radius **/
	protected void update(float[][] grid, RayPath path, double residual, double relaxation, int radius)
	{
		double sumSquares = 0.0;
		for (int i = 0; i < path.segmentCount; i++)
			sumSquares += (double) path.lengths[i] * path.lengths[i];
		if (sumSquares <= 0.0)
			return;
		for (int i = 0; i < path.segmentCount; i++)
		{
			double change = relaxation * residual * path.lengths[i] / sumSquares;
			for (int dx = -radius; dx <= radius; dx++)
				for (int dy = -radius; dy <= radius; dy++)
				{
					int ix = path.cellX[i] + dx, iy = path.cellY[i] + dy;
					if (ix < 0 || iy < 0 || ix >= nx || iy >= ny)
						continue;
					double kernel = (radius + 1.0 - Math.max(Math.abs(dx), Math.abs(dy))) / (radius + 1.0);
					grid[ix][iy] = (float) Math.max(0.01, grid[ix][iy] + change * kernel);
				}
		}
	}

	/**
	 * the delay (ms) of a station at a map point and elevation: the time down to the refractor and
	 * back up at the critical angle, thickness * sqrt(surfaceSlowness^2 - slowness^2). A cell without
	 * a refractor takes it START_REFRACTOR_DEPTH below the first station seen in it.
	 */
	public double delay(double x, double y, double elevation)
	{
		int ix = cellX(x), iy = cellY(y);
		if (Float.isNaN(refractor[ix][iy]))
			refractor[ix][iy] = (float) (elevation - START_REFRACTOR_DEPTH);
		double thickness = Math.max(0.0, elevation - refractor[ix][iy]);
		double s0 = surfaceSlowness[ix][iy], s1 = slowness[ix][iy];
		return s0 > s1 ? thickness * Math.sqrt(s0 * s0 - s1 * s1) : 0.0;
	}

	/** sets the refractor elevation of the cells of a path **/
	public void setRefractor(RayPath path, double elevation)
	{
		for (int i = 0; i < path.segmentCount; i++)
			refractor[path.cellX[i]][path.cellY[i]] = (float) elevation;
	}

	/**
	 * sets locatedDepth to the refractor elevation at a map point
	 * @param interpolate between the cell centres around it (otherwise the cell's own value)
	 * @param clamp take the nearest edge cell for points outside the grid (otherwise NaN)
	 */
	public void locate(double x, double y, boolean interpolate, boolean clamp)
	{
		try
		{
			double fx = (x - originX) / cellSizeX - 0.5, fy = (y - originY) / cellSizeY - 0.5;
			if (!clamp && (fx < -0.5 || fy < -0.5 || fx > nx - 0.5 || fy > ny - 0.5))
			{
				locatedDepth = Double.NaN;
				return;
			}
			locatedDepth = interpolate ? bilinear(refractor, fx, fy) : refractor[cellX(x)][cellY(y)];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** bilinear value between cell centres, skipping cells without a value (NaN when all four have none) **/
	protected double bilinear(float[][] grid, double fx, double fy)
	{
		fx = Math.max(0, Math.min(nx - 1, fx));
		fy = Math.max(0, Math.min(ny - 1, fy));
		int ix = Math.min((int) fx, Math.max(0, nx - 2)), iy = Math.min((int) fy, Math.max(0, ny - 2));
		double u = fx - ix, v = fy - iy, sum = 0.0, weights = 0.0;
		for (int a = 0; a < 2; a++)
			for (int b = 0; b < 2; b++)
			{
				float value = grid[Math.min(ix + a, nx - 1)][Math.min(iy + b, ny - 1)];
				double w = (a == 0 ? 1 - u : u) * (b == 0 ? 1 - v : v);
				if (Float.isNaN(value) || w <= 0)
					continue;
				sum += w * value;
				weights += w;
			}
		return weights > 0 ? sum / weights : Double.NaN;
	}

	/** the velocities (m/s) of the near-surface layer and of the refractor in the cell at a map point **/
	public double[] velocitiesAt(double x, double y)
	{
		int ix = cellX(x), iy = cellY(y);
		return new double[] { 1000.0 / surfaceSlowness[ix][iy], 1000.0 / slowness[ix][iy] };
	}

	/** a new, empty section for fillProfile **/
	public ProfileLine createProfile()
	{
		return new ProfileLine();
	}

	/** fills a section along the line between two map points: a sample every half cell **/
	public void fillProfile(ProfileLine profile, double x1, double y1, double x2, double y2)
	{
		try
		{
			double length = Math.hypot(x2 - x1, y2 - y1);
			int samples = 2 + (int) Math.ceil(2.0 * length / Math.min(cellSizeX, cellSizeY));
			profile.allocate(samples);
			for (int i = 0; i < samples; i++)
			{
				double f = (double) i / (samples - 1);
				double x = x1 + f * (x2 - x1), y = y1 + f * (y2 - y1);
				profile.distance[i] = (float) (f * length);
				profile.elevation[i] = (float) bilinear(refractor, (x - originX) / cellSizeX - 0.5, (y - originY) / cellSizeY - 0.5);
				float s = slowness[cellX(x)][cellY(y)];
				profile.velocity[i] = s > 0 ? 1000f / s : Float.NaN;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the shot statics now hold the mean residuals of the shot entries: they count as applied and the entries start again **/
	public void updateShots()
	{
		applyEntries(shotEntries);
	}

	/** the receiver statics now hold the mean residuals of the receiver entries: they count as applied and the entries start again **/
	public void updateReceivers()
	{
		applyEntries(receiverEntries);
	}

	protected void applyEntries(HashMap_Integers<Entry> entries)
	{
		try
		{
			for (Entry entry : entries.getValues())
			{
				entry.applied += entry.mean;
				entry.count = 0;
				entry.sum = 0.0;
				entry.sumSquares = 0.0;
				entry.mean = 0.0;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
