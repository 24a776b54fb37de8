package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.WaveEquation.FirstArrivalSolver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * First-arrival times of a layered near-surface model, solved in 2D: offset from the source
 * against depth below the source's surface elevation, by fast sweeping. The model is read from
 * the file MODEL_FILE of a model folder: one "depth velocity" pair per line (depth below the
 * surface, velocity in distance units per second; lines starting with # are skipped), velocity
 * interpolated linearly between the depths.
 */
public class Eikonal2DSolver
{
	/** the model file in a model folder **/
	public static final String MODEL_FILE = "eikonal2d.model";
	/** most grid cells along the longer side of a solved section **/
	protected static final int MAX_CELLS = 400;

	/** times from one source: the grid (offset, 1, depth) in ms, with the source and grid spacing **/
	protected static class Section
	{
		double x, y, elevation, spacing;
		double[][][] times;
	}

	protected float[] modelDepths = new float[0];
	protected float[] modelVelocities = new float[0];
	protected HashMap<Integer, Section> sections = new HashMap<Integer, Section>();

	/** reads the model of a model folder (the folder path, or the model file itself) **/
	public Eikonal2DSolver(String path)
	{
		try
		{
			File file = new File(path);
			if (file.isDirectory())
				file = new File(file, MODEL_FILE);
			if (!file.isFile())
				return;
			ArrayList<float[]> pairs = new ArrayList<float[]>();
			try (BufferedReader reader = new BufferedReader(new FileReader(file)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					line = line.trim();
					if (line.isEmpty() || line.startsWith("#"))
						continue;
					String[] parts = line.split("[\\s,;]+");
					if (parts.length < 2)
						continue;
					float depth = Float.parseFloat(parts[0]);
					float velocity = Float.parseFloat(parts[1]);
					if (velocity > 0)
						pairs.add(new float[] { depth, velocity });
				}
			}
			pairs.sort((a, b) -> Float.compare(a[0], b[0]));
			modelDepths = new float[pairs.size()];
			modelVelocities = new float[pairs.size()];
			for (int i = 0; i < pairs.size(); i++)
			{
				modelDepths[i] = pairs.get(i)[0];
				modelVelocities[i] = pairs.get(i)[1];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** true when the model holds at least one velocity **/
	public boolean isValid()
	{
		return modelVelocities.length > 0;
	}

	/** the model velocity at a depth below the surface **/
	protected double velocityAt(double depth)
	{
		int n = modelDepths.length;
		if (depth <= modelDepths[0])
			return modelVelocities[0];
		for (int i = 1; i < n; i++)
			if (depth <= modelDepths[i])
			{
				double f = (depth - modelDepths[i - 1]) / Math.max(1e-9, modelDepths[i] - modelDepths[i - 1]);
				return modelVelocities[i - 1] + f * (modelVelocities[i] - modelVelocities[i - 1]);
			}
		return modelVelocities[n - 1];
	}

	/**
	 * solves the times from a source out to an offset
	 * @param id the key the times are kept under for travelTime
	 * @param elevation the surface elevation at the source
	 * @param sourceDepth the depth of the source below the surface
	 */
	public void setSource(int id, double x, double y, double elevation, double sourceDepth, double offset)
	{
		try
		{
			if (!isValid())
				return;
			double bottom = Math.max(Math.max(modelDepths[modelDepths.length - 1] * 1.5, 0.5 * offset), sourceDepth + 1.0);
			double spacing = Math.max(1.0, Math.max(offset, bottom) / MAX_CELLS);
			int nr = 2 + (int) Math.ceil(offset / spacing);
			int nz = 2 + (int) Math.ceil(bottom / spacing);
			float[][][] slowness = new float[nr][1][nz];
			for (int iz = 0; iz < nz; iz++)
			{
				float s = (float) (1000.0 / velocityAt(iz * spacing));
				for (int ir = 0; ir < nr; ir++)
					slowness[ir][0][iz] = s;
			}
			double[][][] t = new double[nr][1][nz];
			for (double[][] column : t)
				java.util.Arrays.fill(column[0], Double.POSITIVE_INFINITY);
			double sz = Math.max(0, sourceDepth) / spacing;
			int k = (int) Math.round(sz);
			for (int ir = 0; ir <= Math.min(1, nr - 1); ir++)
				for (int iz = Math.max(0, k - 1); iz <= Math.min(nz - 1, k + 1); iz++)
					t[ir][0][iz] = slowness[0][0][Math.min(nz - 1, k)] * spacing * Math.hypot(ir, iz - sz);
			FirstArrivalSolver.sweep(slowness, spacing, spacing, spacing, t, 6);
			Section section = new Section();
			section.x = x;
			section.y = y;
			section.elevation = elevation;
			section.spacing = spacing;
			section.times = t;
			sections.put(id, section);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the first-arrival time (ms) from the source kept under id to a receiver; infinite beyond the solved offset **/
	public float travelTime(int id, double x, double y, double elevation)
	{
		try
		{
			Section section = sections.get(id);
			if (section == null)
				return Float.POSITIVE_INFINITY;
			double[][][] t = section.times;
			double fr = Math.hypot(x - section.x, y - section.y) / section.spacing;
			double depth = section.elevation - elevation;
			// a receiver above the source's surface: the way up at the top velocity
			double above = depth < 0 ? -depth * 1000.0 / velocityAt(0) : 0.0;
			double fz = Math.max(0, depth) / section.spacing;
			if (fr > t.length - 1 || fz > t[0][0].length - 1)
				return Float.POSITIVE_INFINITY;
			int ir = Math.min((int) fr, t.length - 2), iz = Math.min((int) fz, t[0][0].length - 2);
			double u = fr - ir, w = fz - iz;
			double time = (t[ir][0][iz] * (1 - u) + t[ir + 1][0][iz] * u) * (1 - w) + (t[ir][0][iz + 1] * (1 - u) + t[ir + 1][0][iz + 1] * u) * w;
			return (float) (time + above);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Float.POSITIVE_INFINITY;
		}
	}
}
