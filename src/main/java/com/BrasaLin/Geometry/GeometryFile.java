package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The geometry of a post-stack volume: for each trace its row (in-line) and column
 * (cross-line) and its x, y position. It is built trace by trace ({@link #allocate(int)},
 * {@link #addTrace(int, int, double, double)}, {@link #finish()}), written to and read
 * from a file, and answers the row and column nearest to a position. On a plot it shows
 * the trace positions.
 */
public class GeometryFile implements PlotItem
{
	protected int		traceCount	= 0;
	protected int[]		rows		= new int[0];
	protected int[]		columns		= new int[0];
	protected double[]	xs			= new double[0];
	protected double[]	ys			= new double[0];

	protected int		minRow		= 0;
	protected int		maxRow		= 0;
	protected int		minColumn	= 0;
	protected int		maxColumn	= 0;

	/**
	 * Empties the geometry and makes room for a number of traces.
	 */
	public void allocate(int traces)
	{
		try
		{
			int size = Math.max(0, traces);
			traceCount = 0;
			rows = new int[size];
			columns = new int[size];
			xs = new double[size];
			ys = new double[size];
			updateRanges();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a trace; the geometry grows when it has no room left.
	 */
	public void addTrace(int row, int column, double x, double y)
	{
		try
		{
			if (traceCount >= rows.length)
				resize(Math.max(16, rows.length * 2));
			rows[traceCount] = row;
			columns[traceCount] = column;
			xs[traceCount] = x;
			ys[traceCount] = y;
			traceCount++;

			if (traceCount == 1)
			{
				minRow = maxRow = row;
				minColumn = maxColumn = column;
			}
			else
			{
				minRow = Math.min(minRow, row);
				maxRow = Math.max(maxRow, row);
				minColumn = Math.min(minColumn, column);
				maxColumn = Math.max(maxColumn, column);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Ends the building: drops the room no trace took.
	 */
	public void finish()
	{
		try
		{
			resize(traceCount);
			updateRanges();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the geometry to a file.
	 */
	public void save(String path) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeInt(traceCount);
			for (int i = 0; i < traceCount; i++)
			{
				out.writeInt(rows[i]);
				out.writeInt(columns[i]);
				out.writeDouble(xs[i]);
				out.writeDouble(ys[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Replaces the geometry with the one a file holds (see {@link #save(String)}).
	 */
	public void read(String path) throws Exception
	{
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
		{
			int count = in.readInt();
			allocate(count);
			for (int i = 0; i < count; i++)
			{
				int row = in.readInt();
				int column = in.readInt();
				double x = in.readDouble();
				double y = in.readDouble();
				addTrace(row, column, x, y);
			}
			updateRanges();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getMinRow()
	{
		return minRow;
	}

	public int getMaxRow()
	{
		return maxRow;
	}

	public int getMinColumn()
	{
		return minColumn;
	}

	public int getMaxColumn()
	{
		return maxColumn;
	}

	/**
	 * @return the row of the trace nearest to a position, -1 when there are no traces.
	 */
	public int getRow(double x, double y)
	{
		int nearest = nearestTrace(x, y);
		return (nearest < 0) ? -1 : rows[nearest];
	}

	/**
	 * @return the column of the trace nearest to a position, -1 when there are no traces.
	 */
	public int getColumn(double x, double y)
	{
		int nearest = nearestTrace(x, y);
		return (nearest < 0) ? -1 : columns[nearest];
	}

	protected int nearestTrace(double x, double y)
	{
		int nearest = -1;
		try
		{
			double best = Double.MAX_VALUE;
			for (int i = 0; i < traceCount; i++)
			{
				double dx = xs[i] - x;
				double dy = ys[i] - y;
				double distance = (dx * dx) + (dy * dy);
				if (distance < best)
				{
					best = distance;
					nearest = i;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return nearest;
	}

	protected void resize(int size)
	{
		rows = Arrays.copyOf(rows, size);
		columns = Arrays.copyOf(columns, size);
		xs = Arrays.copyOf(xs, size);
		ys = Arrays.copyOf(ys, size);
	}

	protected void updateRanges()
	{
		if (traceCount == 0)
		{
			minRow = maxRow = minColumn = maxColumn = 0;
			return;
		}
		minRow = maxRow = rows[0];
		minColumn = maxColumn = columns[0];
		for (int i = 1; i < traceCount; i++)
		{
			minRow = Math.min(minRow, rows[i]);
			maxRow = Math.max(maxRow, rows[i]);
			minColumn = Math.min(minColumn, columns[i]);
			maxColumn = Math.max(maxColumn, columns[i]);
		}
	}

	public boolean hasBuffer(int bufferId)
	{
		return traceCount > 0;
	}

	public int bufferSize(int bufferId)
	{
		return traceCount;
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (int i = 0; i < traceCount; i++)
		{
			xRange.expandRange(xs[i]);
			yRange.expandRange(ys[i]);
		}
	}

	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	public void paintBackground(Legend legend)
	{
	}

	/** draws each trace position as a small grey dot **/
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.DATA_PASS)
				return;
			RenderMode rm = legend.renderMode;
			Graphics2D g2 = legend.graphics;
			g2.setColor(Color.gray);
			for (int i = 0; i < traceCount; i++)
			{
				int px = (int) Math.round(rm.toPixelX(xs[i]));
				int py = (int) Math.round(rm.toPixelY(ys[i]));
				g2.fillRect(px - 1, py - 1, 3, 3);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
