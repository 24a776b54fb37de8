/*
 * Paints a ParametricModel's value grid as colour-shaded cells, with values[c][r] placed at
 * xOrigin + c·cellSize and yOrigin + r·cellSize. hasBuffer, bufferSize and expandExtents build on
 * one another, and a null model, null values or an empty grid report nothing. paintBackground sets
 * its colour scale from expandValueRange, and both skip NaN values, so those nodes are neither
 * counted nor painted. paint draws nothing.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Math.ParametricModel;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The fitted grid of a surface model (ParametricModel and its subclasses) painted as cells
 * coloured from blue (lowest value) to red (highest); nodes without a value stay unpainted.
 */
public class SurfacePaintable implements PlotItem
{
	protected ParametricModel model;

	public SurfacePaintable(ParametricModel model)
	{
		this.model = model;
	}

	public boolean hasBuffer(int bufferId)
	{
		return model != null && model.getValues() != null;
	}

	public int bufferSize(int bufferId)
	{
		if (!hasBuffer(bufferId))
		{
			return 0;
		}
		double[][] values = model.getValues();
		// The grid is treated as rectangular, taking the row count from the first column.
		return values.length == 0 ? 0 : values.length * values[0].length;
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (bufferSize(bufferId) == 0)
		{
			return;
		}
		double[][] values = model.getValues();
		// Half a cell is added on each side so that the outer cells fit inside the extent; with
		// origin 0, cell size 10 and 3 columns, x runs from -5 to 25.
		double half = 0.5 * model.getCellSize();
		xRange.expandRange(model.getXOrigin() - half);
		xRange.expandRange(model.getXOrigin() + (values.length - 1) * model.getCellSize() + half);
		yRange.expandRange(model.getYOrigin() - half);
		yRange.expandRange(model.getYOrigin() + (values[0].length - 1) * model.getCellSize() + half);
	}

	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		if (!hasBuffer(bufferId))
		{
			return;
		}
		for (double[] column : model.getValues())
		{
			for (double value : column)
			{
				if (!Double.isNaN(value))
				{
					valueRange.expandRange(value);
				}
			}
		}
	}

	/** paints each node as a cell around it **/
	public void paintBackground(Legend legend)
	{
		try
		{
			if (bufferSize(0) == 0)
			{
				return;
			}
			Range_Double range = new Range_Double();
			expandValueRange(range, 0);
			// If the value range reports itself invalid, the method returns without painting
			// anything.
			if (!range.rangeValid())
			{
				return;
			}
			double min = range.rangeMin();
			double span = range.range();
			double[][] values = model.getValues();
			double cell = model.getCellSize();
			RenderMode rm = legend.renderMode;
			Graphics2D g2 = legend.graphics;
			for (int c = 0; c < values.length; c++)
			{
				double x = model.getXOrigin() + c * cell;
				// Both edges are mapped, then ordered by min and max, because the mapping may flip
				// the axis; floor and ceil round outward so that neighbouring cells meet without
				// gaps.
				int left = (int) Math.floor(Math.min(rm.toPixelX(x - 0.5 * cell), rm.toPixelX(x + 0.5 * cell)));
				int right = (int) Math.ceil(Math.max(rm.toPixelX(x - 0.5 * cell), rm.toPixelX(x + 0.5 * cell)));
				for (int r = 0; r < values[c].length; r++)
				{
					double value = values[c][r];
					if (Double.isNaN(value))
					{
						continue;
					}
					double y = model.getYOrigin() + r * cell;
					int top = (int) Math.floor(Math.min(rm.toPixelY(y - 0.5 * cell), rm.toPixelY(y + 0.5 * cell)));
					int bottom = (int) Math.ceil(Math.max(rm.toPixelY(y - 0.5 * cell), rm.toPixelY(y + 0.5 * cell)));
					// The value is normalised to 0..1 and clamped. When all values are equal the
					// span is 0, and every cell takes the middle colour, 0.5. For example, with
					// min 10 and span 20, a value of 15 gives w = 0.25.
					float w = span > 0.0 ? (float) Math.max(0.0, Math.min(1.0, (value - min) / span)) : 0.5f;
					// The hue runs from 0.66 (blue) at the lowest value down to 0 (red) at the
					// highest; w = 0.25 gives a hue of 0.495.
					g2.setColor(Color.getHSBColor(0.66f * (1.0f - w), 0.8f, 0.95f));
					// A size of at least one pixel keeps cells that are smaller than a pixel
					// visible.
					g2.fillRect(left, top, Math.max(1, right - left), Math.max(1, bottom - top));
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
