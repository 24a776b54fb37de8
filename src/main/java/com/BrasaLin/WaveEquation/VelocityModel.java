package com.BrasaLin.WaveEquation;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.LinkedHashMap;

/**
 * A regular 3D grid of named property grids (the velocities first) over a rotated box, with the
 * wavefield that a wavefront solver advances over the same nodes. Node (ix,iy,iz) lies at local
 * (ix,iy,iz) * cellSize from the origin; local x and y are turned by the angle from the world axes.
 */
public class VelocityModel
{
	protected int nx = 1, ny = 1, nz = 1;
	protected double angle = 0.0;
	protected double cellSize = 1.0;
	protected double originX = 0.0, originY = 0.0, originZ = 0.0;
	protected LinkedHashMap<String, float[][][]> grids = new LinkedHashMap<String, float[][][]>();
	/** the wavefield that the solvers write on each advance **/
	protected float[][][] wavefield;
	/** fractional node position of the current location **/
	protected double locationX, locationY, locationZ;

	/** sets the node counts; the grids are made again at the next request **/
	public void setDimensions(int countX, int countY, int countZ)
	{
		try
		{
			nx = Math.max(1, countX);
			ny = Math.max(1, countY);
			nz = Math.max(1, countZ);
			grids.clear();
			wavefield = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the angle of the local x axis from the world x axis, in degrees **/
	public void setAngle(double degrees)
	{
		angle = Math.toRadians(degrees);
	}

	/** the distance between nodes, the same along all axes **/
	public void setCellSize(double size)
	{
		if (size > 0)
			cellSize = size;
	}

	/** the world position of node (0,0,0) **/
	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public int countX() { return nx; }
	public int countY() { return ny; }
	public int countZ() { return nz; }
	public double getCellSize() { return cellSize; }

	/** the named grid, made (filled with zeros) when it does not exist yet **/
	public float[][][] getGrid(String name)
	{
		try
		{
			float[][][] grid = grids.get(name);
			if (grid == null)
			{
				grid = new float[nx][ny][nz];
				grids.put(name, grid);
			}
			return grid;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the velocities: the grid that was asked for first **/
	public float[][][] velocities()
	{
		if (grids.isEmpty())
			return null;
		return grids.values().iterator().next();
	}

	/** the wavefield of the solvers, made when needed **/
	public float[][][] wavefield()
	{
		if (wavefield == null)
			wavefield = new float[nx][ny][nz];
		return wavefield;
	}

	/** fractional node coordinates of a world point: {x, y, z} **/
	public double[] toNode(double x, double y, double z)
	{
		double dx = x - originX, dy = y - originY;
		double cos = Math.cos(angle), sin = Math.sin(angle);
		return new double[] { (cos * dx + sin * dy) / cellSize, (cos * dy - sin * dx) / cellSize, (z - originZ) / cellSize };
	}

	/**
	 * moves the current location to a world point
	 * @param clamp keep the location inside the grid; otherwise values outside it are NaN
	 */
	public void setLocation(double x, double y, double z, boolean clamp)
	{
		try
		{
			double[] node = toNode(x, y, z);
			locationX = node[0];
			locationY = node[1];
			locationZ = node[2];
			if (clamp)
			{
				locationX = Math.max(0, Math.min(nx - 1, locationX));
				locationY = Math.max(0, Math.min(ny - 1, locationY));
				locationZ = Math.max(0, Math.min(nz - 1, locationZ));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the value at the current location, interpolated between the nodes around it: of the named
	 * grid, or of the wavefield when no grid has that name
	 */
	public float getValue(String name)
	{
		try
		{
			float[][][] grid = grids.containsKey(name) ? grids.get(name) : wavefield();
			return (float) interpolate(grid, locationX, locationY, locationZ);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Float.NaN;
		}
	}

	/** trilinear interpolation of a grid at fractional node coordinates; NaN outside **/
	public static double interpolate(float[][][] grid, double fx, double fy, double fz)
	{
		int cx = grid.length, cy = grid[0].length, cz = grid[0][0].length;
		if (fx < 0 || fy < 0 || fz < 0 || fx > cx - 1 || fy > cy - 1 || fz > cz - 1)
			return Double.NaN;
		int ix = Math.min((int) fx, Math.max(0, cx - 2)), iy = Math.min((int) fy, Math.max(0, cy - 2)), iz = Math.min((int) fz, Math.max(0, cz - 2));
		double u = fx - ix, v = fy - iy, w = fz - iz;
		int jx = Math.min(ix + 1, cx - 1), jy = Math.min(iy + 1, cy - 1), jz = Math.min(iz + 1, cz - 1);
		double c00 = grid[ix][iy][iz] * (1 - u) + grid[jx][iy][iz] * u;
		double c10 = grid[ix][jy][iz] * (1 - u) + grid[jx][jy][iz] * u;
		double c01 = grid[ix][iy][jz] * (1 - u) + grid[jx][iy][jz] * u;
		double c11 = grid[ix][jy][jz] * (1 - u) + grid[jx][jy][jz] * u;
		return ((c00 * (1 - v) + c10 * v) * (1 - w)) + ((c01 * (1 - v) + c11 * v) * w);
	}
}
