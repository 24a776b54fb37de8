package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The refractor table of the delay-time method: one row per refractor with the offset
 * range in which its first breaks are used and its velocity. Rows are ordered by offset;
 * a row is valid when its range is not empty, starts at or after the end of the row
 * before, and its velocity is positive; the table is valid when, in addition, each
 * refractor is faster than the one above it. A trace belongs to the refractor whose
 * offset range holds its source-receiver offset (getBin).
 *
 * Files hold one row per line: minimum offset, maximum offset, velocity, separated by
 * blanks, tabs or commas.
 */
public class DelayTimeCalculator
{
	/** one refractor: offset range and velocity **/
	public static class Row
	{
		public double	minOffset;
		public double	maxOffset;
		public double	velocity;

		public Row(double minOffset, double maxOffset, double velocity)
		{
			this.minOffset = minOffset;
			this.maxOffset = maxOffset;
			this.velocity = velocity;
		}
	}

	protected final ArrayList<Row>				rows		= new ArrayList<Row>();
	protected final GenericObjectListener		listeners	= new GenericObjectListener();
	protected String							path		= null;

	/** why validate() failed, empty when it succeeded **/
	public String								errorMessage	= "";

	public void addListener(GenericObjectListener.Listener listener)
	{
		try
		{
			listeners.addListener(listener);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void changed()
	{
		listeners.broadcast(this, null);
	}

	public int getCount()
	{
		return rows.size();
	}

	public Row getRow(int index)
	{
		return rows.get(index);
	}

	public void setRow(int index, double minOffset, double maxOffset, double velocity)
	{
		try
		{
			Row row = rows.get(index);
			row.minOffset = minOffset;
			row.maxOffset = maxOffset;
			row.velocity = velocity;
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void addRow(double minOffset, double maxOffset, double velocity)
	{
		try
		{
			rows.add(new Row(minOffset, maxOffset, velocity));
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** true when the row's range is not empty, follows the row before and its velocity is positive **/
	public boolean isRowValid(int index)
	{
		try
		{
			Row row = rows.get(index);
			if (!(row.maxOffset > row.minOffset) || !(row.velocity > 0))
				return false;
			if (index > 0 && row.minOffset < rows.get(index - 1).maxOffset)
				return false;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** checks every row and that velocities increase downwards; sets errorMessage to the first fault **/
	public boolean validate()
	{
		try
		{
			errorMessage = "";
			for (int i = 0; i < rows.size(); i++)
			{
				if (!isRowValid(i))
				{
					errorMessage = Integer.toString(i + 1);
					return false;
				}
				if (i > 0 && rows.get(i).velocity <= rows.get(i - 1).velocity)
				{
					errorMessage = (i + 1) + ": " + rows.get(i).velocity + " <= " + rows.get(i - 1).velocity;
					return false;
				}
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * The refractor a trace belongs to.
	 *
	 * @param x      midpoint x (the table does not vary in space)
	 * @param y      midpoint y
	 * @param offset source-receiver offset
	 * @return index of the row whose offset range holds the offset, or -1
	 */
	public int getBin(double x, double y, double offset)
	{
		try
		{
			for (int i = 0; i < rows.size(); i++)
			{
				Row row = rows.get(i);
				if (offset >= row.minOffset && offset < row.maxOffset)
					return i;
			}
			return -1;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/** replace the rows by those of the file and remember it as this table's file **/
	public void open(String path)
	{
		try
		{
			ArrayList<Row> read = path != null && new java.io.File(path).isFile() ? read(path) : new ArrayList<Row>();
			rows.clear();
			rows.addAll(read);
			this.path = path;
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** append the rows of the file **/
	public void add(String path)
	{
		try
		{
			rows.addAll(read(path));
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** replace the rows by those of the file, keeping this table's own file **/
	public void replace(String path)
	{
		try
		{
			ArrayList<Row> read = read(path);
			rows.clear();
			rows.addAll(read);
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** merge the rows of the file: rows with the same offset range take the file's velocity, others are added, all sorted by offset **/
	public void importFile(String path)
	{
		try
		{
			for (Row row : read(path))
			{
				Row match = null;
				for (Row old : rows)
					if (old.minOffset == row.minOffset && old.maxOffset == row.maxOffset)
						match = old;
				if (match != null)
					match.velocity = row.velocity;
				else
					rows.add(row);
			}
			rows.sort((a, b) -> Double.compare(a.minOffset, b.minOffset));
			changed();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** write the rows to the file, comma-separated **/
	public void export(String path)
	{
		write(path, ",");
	}

	/** write the rows to the file and make it this table's file **/
	public void saveAs(String path)
	{
		if (write(path, "\t"))
			this.path = path;
	}

	protected boolean write(String path, String separator)
	{
		try (PrintWriter out = new PrintWriter(new FileWriter(path)))
		{
			for (Row row : rows)
				out.println(row.minOffset + separator + row.maxOffset + separator + row.velocity);
			return !out.checkError();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected static ArrayList<Row> read(String path) throws Exception
	{
		ArrayList<Row> read = new ArrayList<Row>();
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 3)
					continue;
				try
				{
					read.add(new Row(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2])));
				}
				catch (NumberFormatException header)
				{
					// a heading line
				}
			}
		}
		return read;
	}

	/**
	 * Puts into each trace of an ensemble the refractor its offset falls in: an Int entry of the
	 * given name in the TRACE group, 1 for the first row of the table, 0 when no row holds the
	 * offset. The offsets are computed from the source and receiver positions when the ensemble
	 * has none yet.
	 * @param ensemble ensemble whose traces are marked
	 * @param name name of the entry
	 */
	public void fillHeader(com.SoldeBex.Ensemble.Ensemble ensemble, String name)
	{
		try
		{
			if (ensemble == null || ensemble.traceCount() == 0)
				return;

			com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
			String trace = com.SoldeBex.Ensemble.Tools_Ensemble.TRACE;
			int offset = d.getEntryIndex(trace, com.SoldeBex.Ensemble.Tools_Ensemble.OFFSET);
			if (offset < 0)
			{
				if (!com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble))
					return;
				offset = d.getEntryIndex(trace, com.SoldeBex.Ensemble.Tools_Ensemble.OFFSET);
			}
			int sx = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE, com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE_X);
			int sy = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE, com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE_Y);
			int rx = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER, com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER_X);
			int ry = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER, com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER_Y);
			boolean positions = sx >= 0 && sy >= 0 && rx >= 0 && ry >= 0;

			int entry = d.addEntry(trace, name, com.SoldeBex.Data.DataType.Int);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				com.SoldeBex.Ensemble.EnsembleTrace tr = ensemble.trace(t);
				double x = positions ? 0.5 * (tr.header().getDouble(sx) + tr.header().getDouble(rx)) : 0.0;
				double y = positions ? 0.5 * (tr.header().getDouble(sy) + tr.header().getDouble(ry)) : 0.0;
				tr.header().putInt(entry, getBin(x, y, Math.abs(tr.header().getDouble(offset))) + 1);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
