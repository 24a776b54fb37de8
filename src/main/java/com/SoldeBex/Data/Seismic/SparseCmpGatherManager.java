package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Sparse CMP gathers: the traces of a survey sorted into bins of their midpoint, kept in a
 * directory so that the gather nearest to a map position can be shown quickly
 * <br><br>
 * Filling: {@link #prepare(double, double)} sets the bin size, {@link #append(Ensemble)} sorts
 * the traces of each ensemble into the bins, {@link #flush(boolean)} writes the gathers.
 * The midpoint of a trace is read from the header entries that {@link #headerGroup},
 * {@link #xName} and {@link #yName} name. Each gather keeps the whole header of its traces.
 * <br>
 * Using: a manager made on a directory reads the gathers written there;
 * {@link #selectNearestCMP(double, double, Ensemble)} puts the traces of the gather nearest to
 * a position in an ensemble.
 */
public class SparseCmpGatherManager
{
	/**
	 * Name of the file holding the gathers in the manager's directory
	 */
	public static final String GATHER_FILE = "SparseCmpGathers.bin";

	protected static final int FILE_KEY = 0x53434d50;

	protected static final int FILE_VERSION = 1000;

	/**
	 * Fewest traces a gather must hold to be written
	 */
	public double lowerLimit = 0.0;

	/**
	 * Most traces a gather takes; traces beyond are left out
	 */
	public double upperLimit = Double.MAX_VALUE;

	/**
	 * Center of the gather chosen by the last {@link #selectNearestCMP(double, double, Ensemble)}
	 */
	public double selectedX = 0.0;

	public double selectedY = 0.0;

	/**
	 * Group of the header entries holding the midpoint coordinates of a trace
	 */
	public String headerGroup;

	/**
	 * Name of the header entry holding the midpoint X coordinate of a trace
	 */
	public String xName;

	/**
	 * Name of the header entry holding the midpoint Y coordinate of a trace
	 */
	public String yName;

	/**
	 * One header entry kept for the traces: group, name and type
	 */
	protected static class HeaderEntry
	{
		public final String group;
		public final String name;
		public final DataType type;

		public HeaderEntry(String group, String name, DataType type)
		{
			this.group = group;
			this.name = name;
			this.type = type;
		}
	}

	/**
	 * One gather: the center of its bin and the header values of its traces
	 */
	protected static class Gather
	{
		public double x;
		public double y;
		public ArrayList<double[]> traces = new ArrayList<double[]>();

		public Gather(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}

	protected String path;

	protected double binWidth = 0.0;

	protected double binHeight = 0.0;

	/**
	 * Header entries kept, in the order of the values of each trace
	 */
	protected ArrayList<HeaderEntry> entries = new ArrayList<HeaderEntry>();

	/**
	 * Gathers by bin
	 */
	protected LinkedHashMap<Long, Gather> gathers = new LinkedHashMap<Long, Gather>();

	/**
	 * Whether the gathers were read from the directory or written to it
	 */
	protected boolean stored = false;

	/**
	 * Opens the gathers of a directory; a directory without gathers gives an empty manager
	 * @param path Directory of the gathers
	 */
	public SparseCmpGatherManager(String path)
	{
		this.path = path;

		try
		{
			File file = new File(path, GATHER_FILE);
			if (file.exists())
			{
				read(file);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			entries.clear();
			gathers.clear();
			stored = false;
		}
	}

	/**
	 * Tells whether the manager holds gathers read from its directory or written to it
	 */
	public boolean valid()
	{
		return stored;
	}

	/**
	 * Returns the number of gathers
	 */
	public int size()
	{
		return gathers.size();
	}

	/**
	 * Returns the gathers for drawing: for each, the center of its bin and its trace count
	 * ({x, y, count})
	 */
	public ArrayList<double[]> gatherCenters()
	{
		ArrayList<double[]> centers = new ArrayList<double[]>();
		for (Gather gather : gathers.values())
		{
			centers.add(new double[] { gather.x, gather.y, gather.traces.size() });
		}
		return centers;
	}

	/**
	 * Starts a new set of gathers with the given bin size
	 * @param gridWidth Bin size along X
	 * @param gridHeight Bin size along Y
	 */
	public void prepare(double gridWidth, double gridHeight)
	{
		try
		{
			if (!(gridWidth > 0.0) || !(gridHeight > 0.0))
			{
				throw new IllegalArgumentException("Bin size " + gridWidth + " by " + gridHeight);
			}

			binWidth = gridWidth;
			binHeight = gridHeight;
			entries.clear();
			gathers.clear();
			stored = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Sorts the traces of an ensemble into the bins of their midpoints
	 * @param ensemble Traces to sort
	 * @throws Exception If no bin size was prepared, or the ensemble lacks the midpoint entries
	 */
	public void append(Ensemble ensemble) throws Exception
	{
		try
		{
			if (binWidth <= 0.0 || binHeight <= 0.0)
			{
				throw new Exception("Sparse CMP bins are not prepared");
			}

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int xEntry = dictionary.getEntryIndex(headerGroup, xName);
			int yEntry = dictionary.getEntryIndex(headerGroup, yName);
			if (xEntry < 0 || yEntry < 0)
			{
				throw new Exception("Ensemble has no midpoint header entries");
			}

			int[] sources = new int[dictionary.size()];
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				sources[i] = entryIndex(entry.group, entry.name, entry.preferredType);
			}

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double x = trace.header().getDouble(xEntry);
				double y = trace.header().getDouble(yEntry);
				long column = (long) Math.floor(x / binWidth);
				long row = (long) Math.floor(y / binHeight);
				long key = binKey(column, row);

				Gather gather = gathers.get(key);
				if (gather == null)
				{
					gather = new Gather((column + 0.5) * binWidth, (row + 0.5) * binHeight);
					gathers.put(key, gather);
				}
				if (gather.traces.size() >= upperLimit)
				{
					continue;
				}

				double[] values = new double[entries.size()];
				for (int i = 0; i < sources.length; i++)
				{
					values[sources[i]] = trace.header().getDouble(dictionary.getEntry(i).index);
				}
				gather.traces.add(values);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the gathers that hold at least {@link #lowerLimit} traces to the directory
	 * @param releaseMemory True to drop the gathers from memory once written (a manager made on the directory reads them back)
	 */
	public void flush(boolean releaseMemory) throws Exception
	{
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(new File(path, GATHER_FILE)))))
		{
			ArrayList<Gather> kept = new ArrayList<Gather>();
			for (Gather gather : gathers.values())
			{
				if (gather.traces.size() >= lowerLimit)
				{
					kept.add(gather);
				}
			}

			output.writeInt(FILE_KEY);
			output.writeInt(FILE_VERSION);
			output.writeDouble(binWidth);
			output.writeDouble(binHeight);

			output.writeInt(entries.size());
			for (HeaderEntry entry : entries)
			{
				writeText(output, entry.group);
				writeText(output, entry.name);
				writeText(output, entry.type.Description);
			}

			output.writeInt(kept.size());
			for (Gather gather : kept)
			{
				output.writeDouble(gather.x);
				output.writeDouble(gather.y);
				output.writeInt(gather.traces.size());
				for (double[] values : gather.traces)
				{
					for (int i = 0; i < entries.size(); i++)
					{
						output.writeDouble(i < values.length ? values[i] : 0.0);
					}
				}
			}

			stored = true;
			if (releaseMemory)
			{
				gathers.clear();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Replaces the traces of an ensemble with those of the gather whose center is nearest to a
	 * position, and sets {@link #selectedX} and {@link #selectedY} to that center
	 * @param x X coordinate of the position
	 * @param y Y coordinate of the position
	 * @param ensemble Ensemble receiving the traces, with every kept header entry
	 * @throws Exception If the manager holds no gathers
	 */
	public void selectNearestCMP(double x, double y, Ensemble ensemble) throws Exception
	{
		try
		{
			Gather nearest = null;
			double best = Double.MAX_VALUE;

			for (Gather gather : gathers.values())
			{
				double distance = (gather.x - x) * (gather.x - x) + (gather.y - y) * (gather.y - y);
				if (distance < best)
				{
					best = distance;
					nearest = gather;
				}
			}

			if (nearest == null)
			{
				throw new Exception("No sparse CMP gathers");
			}

			selectedX = nearest.x;
			selectedY = nearest.y;

			for (int t = ensemble.traceCount() - 1; t >= 0; t--)
			{
				ensemble.removeTrace(t);
			}

			int[] targets = new int[entries.size()];
			for (int i = 0; i < entries.size(); i++)
			{
				HeaderEntry entry = entries.get(i);
				targets[i] = ensemble.dictionary().addEntry(entry.group, entry.name, entry.type);
			}

			for (double[] values : nearest.traces)
			{
				EnsembleTrace trace = ensemble.addTrace();
				for (int i = 0; i < targets.length; i++)
				{
					trace.header().putDouble(targets[i], i < values.length ? values[i] : 0.0);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Returns the index of a kept header entry, adding it when it is new
	 */
	protected int entryIndex(String group, String name, DataType type)
	{
		for (int i = 0; i < entries.size(); i++)
		{
			HeaderEntry entry = entries.get(i);
			if (entry.group.equalsIgnoreCase(group) && entry.name.equalsIgnoreCase(name))
			{
				return i;
			}
		}

		entries.add(new HeaderEntry(group, name, type));

		return entries.size() - 1;
	}

	/**
	 * Key of a bin from its column and row numbers
	 */
	protected static long binKey(long column, long row)
	{
		return (column << 32) ^ (row & 0xffffffffL);
	}

	protected void read(File file) throws Exception
	{
		try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(file))))
		{
			if (input.readInt() != FILE_KEY || input.readInt() != FILE_VERSION)
			{
				throw new Exception("Not a sparse CMP gather file: " + file);
			}

			binWidth = input.readDouble();
			binHeight = input.readDouble();

			entries.clear();
			for (int count = input.readInt(); count > 0; count--)
			{
				String group = readText(input);
				String name = readText(input);
				entries.add(new HeaderEntry(group, name, DataType.typeFromDescription(readText(input))));
			}

			gathers.clear();
			int gatherCount = input.readInt();
			for (int g = 0; g < gatherCount; g++)
			{
				Gather gather = new Gather(input.readDouble(), input.readDouble());
				for (int count = input.readInt(); count > 0; count--)
				{
					double[] values = new double[entries.size()];
					for (int i = 0; i < values.length; i++)
					{
						values[i] = input.readDouble();
					}
					gather.traces.add(values);
				}
				gathers.put(binKey((long) Math.floor(gather.x / binWidth), (long) Math.floor(gather.y / binHeight)), gather);
			}

			stored = true;
		}
	}

	protected static void writeText(DataOutputStream output, String text) throws Exception
	{
		byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);

		output.writeInt(bytes.length);
		output.write(bytes);
	}

	protected static String readText(DataInputStream input) throws Exception
	{
		byte[] bytes = new byte[input.readInt()];

		input.readFully(bytes);

		return new String(bytes, StandardCharsets.UTF_8);
	}
}
