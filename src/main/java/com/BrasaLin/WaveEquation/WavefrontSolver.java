package com.BrasaLin.WaveEquation;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * A first-arrival solver on the nodes of a VelocityModel: it computes the travel times from a
 * source once, then each advance moves its clock on and writes the wavefield of that moment (a
 * pulse at the wavefront) into the model. The subclasses differ in how they compute the times.
 */
public abstract class WavefrontSolver
{
	/** travel times from the source to each node, in ms **/
	protected double[][][] times;
	protected double sourceX, sourceY, sourceZ;
	/** the time resolution of the wavefront, in ms **/
	protected double timeStep = 1.0;
	/** the pulse width as a fraction of the advance interval (never below the time step) **/
	protected double widthFraction = 0.5;
	/** cells along the sides in which the wavefield fades out **/
	protected int borderCells = 0;
	/** the time of the wavefield, in ms **/
	protected double clock = 0.0;

	/** the source point (world coordinates) and the time resolution of the wavefront **/
	public void setSource(VelocityModel model, double x, double y, double z, double step)
	{
		sourceX = x;
		sourceY = y;
		sourceZ = z;
		if (step > 0)
			timeStep = step;
	}

	/**
	 * computes the travel times from the source through the model's velocities and sets the clock to zero
	 * @param border cells along the sides in which the wavefield fades out
	 * @param parameter the pulse width fraction (bending: the convergence tolerance)
	 */
	public void initialize(VelocityModel model, int border, double parameter)
	{
		try
		{
			borderCells = Math.max(0, border);
			setParameter(parameter);
			clock = 0.0;
			float[][][] velocities = model.velocities();
			if (velocities == null)
				return;
			float[][][] slowness = new float[model.countX()][model.countY()][model.countZ()];
			for (int ix = 0; ix < slowness.length; ix++)
				for (int iy = 0; iy < slowness[0].length; iy++)
					for (int iz = 0; iz < slowness[0][0].length; iz++)
					{
						float v = velocities[ix][iy][iz];
						slowness[ix][iy][iz] = v > 0 ? 1000.0f / v : 1.0e6f;
					}
			times = computeTimes(model, slowness, model.toNode(sourceX, sourceY, sourceZ));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void setParameter(double parameter)
	{
		widthFraction = parameter;
	}

	/** the travel times (ms) from the source at fractional node position source to every node **/
	protected abstract double[][][] computeTimes(VelocityModel model, float[][][] slowness, double[] source);

	/** moves the clock on by interval ms and writes the pulse at the wavefront into the model **/
	public void advance(VelocityModel model, double interval)
	{
		writeWavefield(model, interval, false);
	}

	/** writes the wavefield: a pulse at the wavefront, or (front) one behind it and zero ahead **/
	protected void writeWavefield(VelocityModel model, double interval, boolean front)
	{
		try
		{
			clock += interval;
			if (times == null)
				return;
			float[][][] field = model.wavefield();
			double width = Math.max(timeStep, widthFraction * interval);
			int cx = field.length, cy = field[0].length, cz = field[0][0].length;
			for (int ix = 0; ix < cx; ix++)
				for (int iy = 0; iy < cy; iy++)
					for (int iz = 0; iz < cz; iz++)
					{
						double lag = (times[ix][iy][iz] - clock) / width;
						double value = front ? 1.0 / (1.0 + Math.exp(4.0 * lag)) : Math.exp(-lag * lag);
						field[ix][iy][iz] = (float) (value * taper(ix, cx) * taper(iy, cy) * taper(iz, cz));
					}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** 1 inside, falling to 0 over the border cells at both ends of an axis **/
	protected double taper(int index, int count)
	{
		if (borderCells < 1)
			return 1.0;
		int edge = Math.min(index, count - 1 - index);
		if (edge >= borderCells)
			return 1.0;
		double f = (double) edge / borderCells;
		return f * f * (3 - 2 * f);
	}

	protected static int clamp(int index, int count)
	{
		return Math.max(0, Math.min(count - 1, index));
	}

	/** times of the nodes around the source: straight rays at the source node's slowness; the others infinite **/
	protected static double[][][] startTimes(float[][][] slowness, double[] source, double hx, double hy, double hz)
	{
		int cx = slowness.length, cy = slowness[0].length, cz = slowness[0][0].length;
		double[][][] t = new double[cx][cy][cz];
		for (double[][] plane : t)
			for (double[] row : plane)
				java.util.Arrays.fill(row, Double.POSITIVE_INFINITY);
		int sx = clamp((int) Math.round(source[0]), cx), sy = clamp((int) Math.round(source[1]), cy), sz = clamp((int) Math.round(source[2]), cz);
		float s = slowness[sx][sy][sz];
		for (int ix = Math.max(0, sx - 1); ix <= Math.min(cx - 1, sx + 1); ix++)
			for (int iy = Math.max(0, sy - 1); iy <= Math.min(cy - 1, sy + 1); iy++)
				for (int iz = Math.max(0, sz - 1); iz <= Math.min(cz - 1, sz + 1); iz++)
				{
					double dx = (ix - source[0]) * hx, dy = (iy - source[1]) * hy, dz = (iz - source[2]) * hz;
					t[ix][iy][iz] = s * Math.sqrt(dx * dx + dy * dy + dz * dz);
				}
		return t;
	}
}
