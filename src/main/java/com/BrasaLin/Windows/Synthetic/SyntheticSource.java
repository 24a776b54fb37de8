package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Random;

/**
 * The synthetic model of SyntheticPanel: a section of velocities on a regular grid, x across and
 * depth down, edited by layers, areas (AreaShape) and random anomalies. On a plot it shows as
 * coloured cells with the line that one vertical travel time (setTime) reaches.
 * Times are depth units per velocity unit times 1000 (milliseconds for metres and metres per second).
 */
public class SyntheticSource implements PlotItem
{
	/** most cells along one axis of a new grid **/
	protected static final int MAX_CELLS = 200;
	/** lowest velocity a cell can take **/
	protected static final float MIN_VELOCITY = 1.0f;

	protected double xStart = 0.0, depthStart = 0.0;
	protected double cellWidth = 1.0, cellHeight = 1.0;
	protected int columns = 0, rows = 0;
	/** velocities by [column][row] **/
	protected float[][] values = new float[0][0];
	/** the one-way vertical time whose depth is drawn; 0 draws none **/
	protected double time = 0.0;
	/** the name of the noise last added, kept with the model in its file **/
	protected String noiseName = "";

	/**
	 * A new grid over the depth and x ranges, every cell with one velocity
	 */
	public void createGrid(double depthFrom, double depthTo, double xFrom, double xTo, double velocity)
	{
		try
		{
			xStart = Math.min(xFrom, xTo);
			depthStart = Math.min(depthFrom, depthTo);
			double width = Math.abs(xTo - xFrom), height = Math.abs(depthTo - depthFrom);
			columns = (int) Math.max(1, Math.min(MAX_CELLS, Math.ceil(width)));
			rows = (int) Math.max(1, Math.min(MAX_CELLS, Math.ceil(height)));
			cellWidth = width > 0.0 ? width / columns : 1.0;
			cellHeight = height > 0.0 ? height / rows : 1.0;
			values = new float[columns][rows];
			for (int c = 0; c < columns; c++)
			{
				java.util.Arrays.fill(values[c], (float) Math.max(MIN_VELOCITY, velocity));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the grid with a layered model: down to the depth the velocity grows linearly from
	 * topVelocity at the top of the grid to baseVelocity, and below it is lowerVelocity
	 */
	public void createSource(double depth, double topVelocity, double baseVelocity, double lowerVelocity)
	{
		try
		{
			for (int r = 0; r < rows; r++)
			{
				double z = cellDepth(r);
				double v;
				if (z < depth)
				{
					double span = depth - depthStart;
					double w = span > 0.0 ? (z - depthStart) / span : 1.0;
					v = topVelocity + Math.max(0.0, Math.min(1.0, w)) * (baseVelocity - topVelocity);
				}
				else
				{
					v = lowerVelocity;
				}
				for (int c = 0; c < columns; c++)
				{
					values[c][r] = (float) Math.max(MIN_VELOCITY, v);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** sets the vertical travel time whose depth is drawn across the model **/
	public void setTime(double time)
	{
		this.time = Math.max(0.0, time);
	}

	/** gives every cell inside the area the velocity **/
	public void setAreaValue(AreaShape area, double velocity)
	{
		try
		{
			for (int c = 0; c < columns; c++)
			{
				for (int r = 0; r < rows; r++)
				{
					if (area.contains(cellX(c), cellDepth(r)))
					{
						values[c][r] = (float) Math.max(MIN_VELOCITY, velocity);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Scales the velocities inside the area, column by column, so that the vertical time through
	 * the area's cells grows by the time given (shrinks when it is negative)
	 */
	public void scaleArea(AreaShape area, double addedTime)
	{
		try
		{
			for (int c = 0; c < columns; c++)
			{
				double areaTime = 0.0;
				for (int r = 0; r < rows; r++)
				{
					if (area.contains(cellX(c), cellDepth(r)))
					{
						areaTime += 1000.0 * cellHeight / values[c][r];
					}
				}
				if (areaTime <= 0.0 || areaTime + addedTime <= 0.0)
				{
					continue;
				}
				double factor = areaTime / (areaTime + addedTime);
				for (int r = 0; r < rows; r++)
				{
					if (area.contains(cellX(c), cellDepth(r)))
					{
						values[c][r] = (float) Math.max(MIN_VELOCITY, values[c][r] * factor);
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds random anomalies to the velocities: round bumps (Gaussian) of the size given, each
	 * changing the velocity at its centre by up to the percentage given, up or down
	 * @param name Name of the noise, kept with the model
	 * @param size Width of the anomalies in x and depth units
	 * @param percent Largest change of velocity at an anomaly's centre, in percent
	 * @param minCount Fewest anomalies
	 * @param maxCount Most anomalies
	 * @param seed Seed of the random numbers (the same seed gives the same noise)
	 */
	public void generateNoise(String name, double size, double percent, int minCount, int maxCount, long seed)
	{
		try
		{
			if (columns < 1 || rows < 1)
			{
				return;
			}
			noiseName = name == null ? "" : name;
			Random random = new Random(seed);
			int count = minCount + random.nextInt(Math.max(1, maxCount - minCount + 1));
			double sigma = Math.max(1.0E-6, 0.5 * size);
			double[][] factor = new double[columns][rows];
			for (int k = 0; k < count; k++)
			{
				double x0 = xStart + random.nextDouble() * columns * cellWidth;
				double z0 = depthStart + random.nextDouble() * rows * cellHeight;
				double amplitude = 0.01 * percent * (2.0 * random.nextDouble() - 1.0);
				for (int c = 0; c < columns; c++)
				{
					double dx = (cellX(c) - x0) / sigma;
					for (int r = 0; r < rows; r++)
					{
						double dz = (cellDepth(r) - z0) / sigma;
						factor[c][r] += amplitude * Math.exp(-0.5 * (dx * dx + dz * dz));
					}
				}
			}
			for (int c = 0; c < columns; c++)
			{
				for (int r = 0; r < rows; r++)
				{
					values[c][r] = (float) Math.max(MIN_VELOCITY, values[c][r] * (1.0 + factor[c][r]));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the model as text: "columns rows xStart depthStart cellWidth cellHeight time", the
	 * noise name, then one line of velocities for each row
	 */
	public void save(String fileName)
	{
		try (PrintWriter writer = new PrintWriter(fileName))
		{
			writer.println(columns + " " + rows + " " + xStart + " " + depthStart + " " + cellWidth + " " + cellHeight + " " + time);
			writer.println(noiseName);
			for (int r = 0; r < rows; r++)
			{
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < columns; c++)
				{
					line.append(c == 0 ? "" : " ").append(values[c][r]);
				}
				writer.println(line);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads a model that save wrote; the model stays as it was when the file can't be read **/
	public void load(String fileName)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			String[] header = reader.readLine().trim().split("\\s+");
			int newColumns = Integer.parseInt(header[0]);
			int newRows = Integer.parseInt(header[1]);
			String name = reader.readLine();
			float[][] newValues = new float[newColumns][newRows];
			for (int r = 0; r < newRows; r++)
			{
				String[] line = reader.readLine().trim().split("\\s+");
				for (int c = 0; c < newColumns; c++)
				{
					newValues[c][r] = Float.parseFloat(line[c]);
				}
			}
			double newXStart = Double.parseDouble(header[2]);
			double newDepthStart = Double.parseDouble(header[3]);
			double newCellWidth = Double.parseDouble(header[4]);
			double newCellHeight = Double.parseDouble(header[5]);
			double newTime = Double.parseDouble(header[6]);
			columns = newColumns;
			rows = newRows;
			xStart = newXStart;
			depthStart = newDepthStart;
			cellWidth = newCellWidth;
			cellHeight = newCellHeight;
			time = newTime;
			noiseName = name == null ? "" : name;
			values = newValues;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** x of a column's centre **/
	protected double cellX(int column)
	{
		return xStart + (column + 0.5) * cellWidth;
	}

	/** depth of a row's centre **/
	protected double cellDepth(int row)
	{
		return depthStart + (row + 0.5) * cellHeight;
	}

	public boolean hasBuffer(int bufferId)
	{
		return columns > 0 && rows > 0;
	}

	public int bufferSize(int bufferId)
	{
		return columns * rows;
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (!hasBuffer(bufferId))
		{
			return;
		}
		xRange.expandRange(xStart);
		xRange.expandRange(xStart + columns * cellWidth);
		yRange.expandRange(depthStart);
		yRange.expandRange(depthStart + rows * cellHeight);
	}

	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (int c = 0; c < columns; c++)
		{
			valueRange.expandRange(values[c], rows);
		}
	}

	/** paints the cells, from blue (slowest) to red (fastest) **/
	public void paintBackground(Legend legend)
	{
		try
		{
			if (!hasBuffer(0))
			{
				return;
			}
			Range_Double range = new Range_Double();
			expandValueRange(range, 0);
			double min = range.rangeMin();
			double span = range.range();
			RenderMode rm = legend.renderMode;
			Graphics2D g2 = legend.graphics;
			for (int c = 0; c < columns; c++)
			{
				int left = (int) Math.floor(Math.min(rm.toPixelX(xStart + c * cellWidth), rm.toPixelX(xStart + (c + 1) * cellWidth)));
				int right = (int) Math.ceil(Math.max(rm.toPixelX(xStart + c * cellWidth), rm.toPixelX(xStart + (c + 1) * cellWidth)));
				for (int r = 0; r < rows; r++)
				{
					int top = (int) Math.floor(Math.min(rm.toPixelY(depthStart + r * cellHeight), rm.toPixelY(depthStart + (r + 1) * cellHeight)));
					int bottom = (int) Math.ceil(Math.max(rm.toPixelY(depthStart + r * cellHeight), rm.toPixelY(depthStart + (r + 1) * cellHeight)));
					float w = span > 0.0 ? (float) Math.max(0.0, Math.min(1.0, (values[c][r] - min) / span)) : 0.5f;
					g2.setColor(Color.getHSBColor(0.66f * (1.0f - w), 0.7f, 0.95f));
					g2.fillRect(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** draws the depth the vertical time reaches in each column, when a time is set **/
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.OVERLAY_PASS || time <= 0.0 || !hasBuffer(bufferId))
			{
				return;
			}
			RenderMode rm = legend.renderMode;
			Path2D.Double path = new Path2D.Double();
			for (int c = 0; c < columns; c++)
			{
				double remaining = time;
				double depth = depthStart;
				for (int r = 0; r < rows && remaining > 0.0; r++)
				{
					double cellTime = 1000.0 * cellHeight / values[c][r];
					depth += cellTime <= remaining ? cellHeight : cellHeight * remaining / cellTime;
					remaining -= cellTime;
				}
				double px = rm.toPixelX(cellX(c)), py = rm.toPixelY(depth);
				if (c == 0)
				{
					path.moveTo(px, py);
				}
				else
				{
					path.lineTo(px, py);
				}
			}
			Graphics2D g2 = (Graphics2D) legend.graphics.create();
			g2.setColor(Color.black);
			g2.setStroke(new BasicStroke(2.0f));
			g2.draw(path);
			g2.dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
