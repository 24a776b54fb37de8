package com.BrasaLin.Refraction.FWI;

import com.SoldeBex.Data.History;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * An FWI project of the open project: a 3D velocity model on the project's bin grid (a column of
 * cellsZ() levels under each bin, verticalSpacing() apart from startDepth() below the surface), the
 * starting model it was made from, the surface elevations, the corrections of the shots and receivers
 * (ms) and a history. It lives in its own folder (its name) under RefractionSession.fwiFolder().
 */
public class FwiModel
{
	/** the correction (ms) of a shot or receiver station **/
	public static class FwiReceiver
	{
		public int id;
		public double correction;

		public FwiReceiver(int id, double correction)
		{
			this.id = id;
			this.correction = correction;
		}
	}

	/** the model file and the history file in the project's folder **/
	public static final String MODEL_FILE = "model.bin";
	public static final String HISTORY_FILE = "fwi.history";
	protected static final int FILE_MAGIC = 1000925;

	public HashMap_Integers<FwiReceiver> shotCorrections = new HashMap_Integers<FwiReceiver>();
	public HashMap_Integers<FwiReceiver> receiverCorrections = new HashMap_Integers<FwiReceiver>();
	/** the time (ms) found by the last traceRay **/
	public double travelTime = 0.0;

	protected String name;
	protected String folder;
	protected History history;
	/** the bin grid of the columns; its values are the surface elevations **/
	protected FieldData grid;
	protected int levels = 0;
	protected double spacing = 1.0, top = 0.0;
	/** velocities (m/s) and starting velocities by [inline][crossline][level] **/
	protected float[][][] velocity, start;

	/** opens the FWI project of that name (its folder is made when missing) and reads its model when there is one on the project's bin grid **/
	public FwiModel(String name)
	{
		try
		{
			this.name = name;
			RefractionSession session = RefractionSession.getInstance();
			folder = Tools_FileSystem.confirmSubDirectoryExists(session.fwiFolder(), name);
			history = new History(folder + HISTORY_FILE);
			grid = new FieldData(session.getFieldData());
			grid.fill(0f);
			load();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String name()
	{
		return name;
	}

	public History history()
	{
		return history;
	}

	public int cellsX()
	{
		return grid.numInline();
	}

	public int cellsY()
	{
		return grid.numCrossline();
	}

	public int cellsZ()
	{
		return velocity == null ? 0 : levels;
	}

	/** the bin size along the inlines **/
	public double horizontalSpacing()
	{
		return grid.inlineBinSize();
	}

	public double verticalSpacing()
	{
		return spacing;
	}

	/** the depth of the first level below the surface **/
	public double startDepth()
	{
		return top;
	}

	/** the bin grid of the model, its cells holding the surface elevations **/
	public FieldData getGrid()
	{
		return grid;
	}

	/**
	 * makes a new model: levels levels every spacing from startDepth below the surface; the
	 * velocities and the starting velocities are set by the caller through velocities()
	 */
	public void allocate(int levels, double spacing, double startDepth)
	{
		this.levels = levels;
		this.spacing = spacing;
		this.top = startDepth;
		velocity = new float[cellsX()][cellsY()][levels];
		start = new float[cellsX()][cellsY()][levels];
	}

	/** the velocities by [inline][crossline][level] **/
	public float[][][] velocities()
	{
		return velocity;
	}

	/** the starting velocities by [inline][crossline][level] **/
	public float[][][] startVelocities()
	{
		return start;
	}

	/** a map of the surface elevations **/
	public FieldData surfaceGrid()
	{
		FieldData slice = new FieldData(grid);
		slice.fill(0f);
		float[][] values = slice.getValues(), surface = grid.getValues();
		for (int i = 0; i < values.length; i++)
			System.arraycopy(surface[i], 0, values[i], 0, values[i].length);
		return slice;
	}

	/** a map of the velocities of a level **/
	public FieldData sliceAtIndex(int level)
	{
		return slice(level, 0.0, false);
	}

	/** a map of the change of the velocities of a level from the starting model **/
	public FieldData differenceSliceAtIndex(int level)
	{
		return slice(level, 0.0, true);
	}

	/** a map of the velocities at a depth below the surface, between the levels around it **/
	public FieldData sliceAtDepth(float depth)
	{
		double f = Math.max(0, Math.min(levels - 1, (depth - top) / spacing));
		int level = Math.min((int) f, Math.max(0, levels - 2));
		return slice(level, f - level, false);
	}

	/** the velocities (or their change) at level + fraction, or null without a model **/
	protected FieldData slice(int level, double fraction, boolean difference)
	{
		try
		{
			if (velocity == null || level < 0 || level >= levels)
				return null;
			FieldData slice = new FieldData(grid);
			slice.fill(0f);
			float[][] values = slice.getValues();
			int next = Math.min(level + 1, levels - 1);
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
				{
					double v = (1 - fraction) * velocity[i][j][level] + fraction * velocity[i][j][next];
					if (difference)
						v -= (1 - fraction) * start[i][j][level] + fraction * start[i][j][next];
					values[i][j] = (float) v;
				}
			return slice;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * smooths each level over a radius (same units as the bin size) and saves the model
	 * @param fillEmpty cells without a velocity are filled from their neighbours first
	 */
	public void smooth(float radius, boolean fillEmpty)
	{
		try
		{
			if (velocity == null)
				return;
			double cells = radius / Math.max(1e-9, horizontalSpacing());
			for (int k = 0; k < levels; k++)
			{
				FieldData slice = sliceAtIndex(k);
				slice.smooth(cells, fillEmpty);
				float[][] values = slice.getValues();
				for (int i = 0; i < values.length; i++)
					for (int j = 0; j < values[i].length; j++)
						velocity[i][j][k] = values[i][j];
			}
			save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * sets travelTime to the one-way vertical time (ms) from elevation z down to elevation depth,
	 * averaged over the columns whose map distance from (x, y) lies between minOffset and maxOffset
	 * (the column at (x, y) alone when there is none)
	 */
	public void traceRay(double x, double y, double z, double depth, double minOffset, double maxOffset)
	{
		try
		{
			travelTime = 0.0;
			if (velocity == null)
				return;
			double sum = 0.0;
			int count = 0;
			int reach = 1 + (int) Math.ceil(maxOffset / Math.max(1e-9, Math.min(grid.inlineBinSize(), grid.crosslineBinSize())));
			int ci = grid.inlineAt(x, y) - grid.inlineMin(), cj = grid.crosslineAt(x, y) - grid.crosslineMin();
			for (int i = Math.max(0, ci - reach); i <= Math.min(cellsX() - 1, ci + reach); i++)
				for (int j = Math.max(0, cj - reach); j <= Math.min(cellsY() - 1, cj + reach); j++)
				{
					double d = Math.hypot(grid.getX(i, j) - x, grid.getY(i, j) - y);
					if (d < minOffset || d > maxOffset)
						continue;
					sum += verticalTime(i, j, z, depth);
					count++;
				}
			if (count == 0)
			{
				int i = Math.max(0, Math.min(cellsX() - 1, ci)), j = Math.max(0, Math.min(cellsY() - 1, cj));
				sum = verticalTime(i, j, z, depth);
				count = 1;
			}
			travelTime = sum / count;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the vertical time (ms) through a column between two elevations, the levels holding their velocity half a spacing up and down **/
	protected double verticalTime(int i, int j, double z, double depth)
	{
		double surface = grid.getValues()[i][j], time = 0.0;
		double upper = Math.max(z, depth), lower = Math.min(z, depth);
		for (int k = 0; k < levels; k++)
		{
			double centre = surface - (top + k * spacing);
			double cellTop = k == 0 ? Double.MAX_VALUE : centre + 0.5 * spacing;
			double cellBottom = k == levels - 1 ? -Double.MAX_VALUE : centre - 0.5 * spacing;
			double length = Math.min(upper, cellTop) - Math.max(lower, cellBottom);
			if (length > 0 && velocity[i][j][k] > 0)
				time += 1000.0 * length / velocity[i][j][k];
		}
		return time;
	}

	/** writes the model, the surface and the corrections to the model file **/
	public void save()
	{
		try
		{
			if (velocity == null)
				return;
			try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(folder + MODEL_FILE))))
			{
				out.writeInt(FILE_MAGIC);
				out.writeInt(cellsX());
				out.writeInt(cellsY());
				out.writeInt(levels);
				out.writeDouble(spacing);
				out.writeDouble(top);
				float[][] surface = grid.getValues();
				for (int i = 0; i < cellsX(); i++)
					for (int j = 0; j < cellsY(); j++)
					{
						out.writeFloat(surface[i][j]);
						for (int k = 0; k < levels; k++)
						{
							out.writeFloat(velocity[i][j][k]);
							out.writeFloat(start[i][j][k]);
						}
					}
				for (HashMap_Integers<FwiReceiver> corrections : new HashMap_Integers[] { shotCorrections, receiverCorrections })
				{
					out.writeInt(corrections.getValues().size());
					for (FwiReceiver station : corrections.getValues())
					{
						out.writeInt(station.id);
						out.writeDouble(station.correction);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the model file, when there is one made on a grid of the project's size **/
	protected void load() throws Exception
	{
		File file = new File(folder + MODEL_FILE);
		if (!file.isFile())
			return;
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			if (in.readInt() != FILE_MAGIC || in.readInt() != cellsX() || in.readInt() != cellsY())
				return;
			int n = in.readInt();
			double dz = in.readDouble(), first = in.readDouble();
			allocate(n, dz, first);
			float[][] surface = grid.getValues();
			for (int i = 0; i < cellsX(); i++)
				for (int j = 0; j < cellsY(); j++)
				{
					surface[i][j] = in.readFloat();
					for (int k = 0; k < levels; k++)
					{
						velocity[i][j][k] = in.readFloat();
						start[i][j][k] = in.readFloat();
					}
				}
			for (HashMap_Integers<FwiReceiver> corrections : new HashMap_Integers[] { shotCorrections, receiverCorrections })
			{
				int count = in.readInt();
				for (int c = 0; c < count; c++)
				{
					FwiReceiver station = new FwiReceiver(in.readInt(), in.readDouble());
					corrections.put(station, station.id);
				}
			}
		}
	}
}
