package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A grid of values painted as an image: columns along x (one a column index), rows along y from
 * an axis start by an axis step. Values are shown in grey from the lowest (white) to the highest (black).
 */
public class Grid2D implements PlotItem
{
	protected int width;
	protected int height;
	protected float[][] values;
	protected double axisStart = 0.0;
	protected double axisStep = 1.0;

	public Grid2D(int width, int height)
	{
		this.width = Math.max(0, width);
		this.height = Math.max(0, height);
		values = new float[this.width][this.height];
	}

	public void setValue(int column, int row, float value)
	{
		values[column][row] = value;
	}

	/** sets the y value of the first row and the step from one row to the next **/
	public void setAxis(double start, double step)
	{
		axisStart = start;
		axisStep = step;
	}

	public boolean hasBuffer(int bufferId)
	{
		return width > 0 && height > 0;
	}

	public int bufferSize(int bufferId)
	{
		return width * height;
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (!hasBuffer(bufferId))
		{
			return;
		}
		xRange.expandRange(0.0);
		xRange.expandRange(width - 1);
		yRange.expandRange(axisStart);
		yRange.expandRange(axisStart + (height - 1) * axisStep);
	}

	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (int c = 0; c < width; c++)
		{
			valueRange.expandRange(values[c], height);
		}
	}

	/** paints each cell as a rectangle around its point **/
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
			double sx = rm.getScaleX(), ox = rm.getOffsetX(), sy = rm.getScaleY(), oy = rm.getOffsetY();
			int cellWidth = Math.max(1, (int) Math.ceil(Math.abs(sx)));
			int cellHeight = Math.max(1, (int) Math.ceil(Math.abs(sy * axisStep)));
			for (int c = 0; c < width; c++)
			{
				int px = (int) (sx * c + ox) - cellWidth / 2;
				for (int r = 0; r < height; r++)
				{
					int py = (int) (sy * (axisStart + r * axisStep) + oy) - cellHeight / 2;
					double w = span > 0.0 ? (values[c][r] - min) / span : 0.0;
					int grey = (int) Math.round(255.0 * (1.0 - Math.max(0.0, Math.min(1.0, w))));
					g2.setColor(new Color(grey, grey, grey));
					g2.fillRect(px, py, cellWidth, cellHeight);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void paint(Legend legend, int bufferId)
	{
	}
}
