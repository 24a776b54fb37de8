package com.BrasaLin.WaveEquation;

/**
 * First-arrival times by ray bending: the ray to each node starts as a straight line of a few
 * segments from the source; its inner points are moved, one axis at a time, while that shortens the
 * time along it, with steps halved until they fall below the tolerance (a fraction of the ray length).
 */
public class BendingSolver extends WavefrontSolver
{
	/** segments of each ray **/
	protected static final int SEGMENTS = 4;
	/** integration points along each segment **/
	protected static final int POINTS = 4;
	/** the smallest step, as a fraction of the ray length **/
	protected double tolerance = 0.01;

	@Override
	protected void setParameter(double parameter)
	{
		if (parameter > 0)
			tolerance = parameter;
		widthFraction = 0.0;
	}

	/** moves the clock on; mode 0 writes the pulse at the wavefront, 1 the wavefront (one behind it, zero ahead) **/
	public void advance(VelocityModel model, double interval, int mode)
	{
		writeWavefield(model, interval, mode == 1);
	}

	@Override
	protected double[][][] computeTimes(VelocityModel model, float[][][] slowness, double[] source)
	{
		int cx = slowness.length, cy = slowness[0].length, cz = slowness[0][0].length;
		double h = model.getCellSize();
		double[][][] t = new double[cx][cy][cz];
		double[][] ray = new double[SEGMENTS + 1][3];
		for (int ix = 0; ix < cx; ix++)
			for (int iy = 0; iy < cy; iy++)
				for (int iz = 0; iz < cz; iz++)
				{
					for (int k = 0; k <= SEGMENTS; k++)
					{
						double f = (double) k / SEGMENTS;
						ray[k][0] = source[0] + f * (ix - source[0]);
						ray[k][1] = source[1] + f * (iy - source[1]);
						ray[k][2] = source[2] + f * (iz - source[2]);
					}
					t[ix][iy][iz] = bend(slowness, ray, h);
				}
		return t;
	}

	/** bends a ray (node coordinates, ends fixed) to its least time and returns that time in ms **/
	protected double bend(float[][][] slowness, double[][] ray, double h)
	{
		double length = 0;
		for (int k = 1; k < ray.length; k++)
			length += distance(ray[k - 1], ray[k]);
		double time = rayTime(slowness, ray, h);
		if (length < 1e-9)
			return time;
		double step = length / SEGMENTS;
		while (step > tolerance * length)
		{
			boolean improved = false;
			for (int k = 1; k < ray.length - 1; k++)
				for (int axis = 0; axis < 3; axis++)
					for (int sign = -1; sign <= 1; sign += 2)
					{
						double old = ray[k][axis];
						ray[k][axis] = old + sign * step;
						double trial = rayTime(slowness, ray, h);
						if (trial < time)
						{
							time = trial;
							improved = true;
						}
						else
							ray[k][axis] = old;
					}
			if (!improved)
				step *= 0.5;
		}
		return time;
	}

	/** the time along a ray: slowness sampled along each segment times its length **/
	protected double rayTime(float[][][] slowness, double[][] ray, double h)
	{
		int cx = slowness.length, cy = slowness[0].length, cz = slowness[0][0].length;
		double time = 0;
		for (int k = 1; k < ray.length; k++)
		{
			double sum = 0;
			for (int p = 0; p < POINTS; p++)
			{
				double f = (p + 0.5) / POINTS;
				double x = Math.max(0, Math.min(cx - 1, ray[k - 1][0] + f * (ray[k][0] - ray[k - 1][0])));
				double y = Math.max(0, Math.min(cy - 1, ray[k - 1][1] + f * (ray[k][1] - ray[k - 1][1])));
				double z = Math.max(0, Math.min(cz - 1, ray[k - 1][2] + f * (ray[k][2] - ray[k - 1][2])));
				sum += VelocityModel.interpolate(slowness, x, y, z);
			}
			time += sum / POINTS * distance(ray[k - 1], ray[k]) * h;
		}
		return time;
	}

	protected static double distance(double[] a, double[] b)
	{
		double dx = a[0] - b[0], dy = a[1] - b[1], dz = a[2] - b[2];
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}
}
