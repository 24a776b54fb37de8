package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeSite;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A map of the weathering velocity from the surveyed upholes of a model, in square bins over
 * their area: each bin takes the inverse-distance-squared average of the upholes within the
 * maximum offset of its centre (interpolate) or the velocity of the nearest one within it. A
 * maximum offset of 0 takes every uphole. Bins without an uphole in reach stay empty.
 */
public class UpholeGridCalculator implements PlotItem
{
	/** the most bins along one axis; the bins are widened beyond it **/
	public static final int MAX_BINS = 1000;

	protected double originX = 0, originY = 0, binSize = 0;
	protected int columns = 0, rows = 0;
	/** velocity of each bin, row by row; NaN when empty **/
	protected double[] values = new double[0];
	protected Range_Double valueRange = new Range_Double();

	public UpholeGridCalculator(UpholeModel model, double binSize, boolean interpolate, double maxOffset)
	{
		try
		{
			Range_Double xRange = new Range_Double(), yRange = new Range_Double();
			for (UpholeSite site : model.surveys)
				if (site.layerCount() > 0)
				{
					xRange.expandRange(site.x);
					yRange.expandRange(site.y);
				}
			if (!xRange.rangeValid() || !(binSize > 0))
				return;
			double pad = maxOffset > 0 ? maxOffset : binSize;
			double width = xRange.rangeMax() - xRange.rangeMin() + 2 * pad;
			double height = yRange.rangeMax() - yRange.rangeMin() + 2 * pad;
			this.binSize = Math.max(binSize, Math.max(width, height) / MAX_BINS);
			originX = xRange.rangeMin() - pad;
			originY = yRange.rangeMin() - pad;
			columns = (int) Math.ceil(width / this.binSize);
			rows = (int) Math.ceil(height / this.binSize);
			values = new double[columns * rows];
			double reach2 = maxOffset > 0 ? maxOffset * maxOffset : Double.MAX_VALUE;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
				{
					double x = originX + (c + 0.5) * this.binSize, y = originY + (r + 0.5) * this.binSize;
					double weights = 0, sum = 0, nearest = Double.MAX_VALUE, nearestValue = Double.NaN;
					for (UpholeSite site : model.surveys)
					{
						if (site.layerCount() < 1)
							continue;
						double d2 = (site.x - x) * (site.x - x) + (site.y - y) * (site.y - y);
						if (d2 > reach2)
							continue;
						double w = 1.0 / (1e-6 + d2);
						weights += w;
						sum += w * site.weatheringVelocity();
						if (d2 < nearest)
						{
							nearest = d2;
							nearestValue = site.weatheringVelocity();
						}
					}
					double value = weights > 0 ? (interpolate ? sum / weights : nearestValue) : Double.NaN;
					values[r * columns + c] = value;
					if (!Double.isNaN(value))
						valueRange.expandRange(value);
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the velocity of the bin holding (x, y); NaN outside the bins or in an empty one **/
	public double valueAt(double x, double y)
	{
		int c = (int) Math.floor((x - originX) / binSize), r = (int) Math.floor((y - originY) / binSize);
		if (binSize <= 0 || c < 0 || r < 0 || c >= columns || r >= rows)
			return Double.NaN;
		return values[r * columns + c];
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return values.length > 0;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return values.length;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (values.length < 1)
			return;
		xRange.expandRange(originX);
		xRange.expandRange(originX + columns * binSize);
		yRange.expandRange(originY);
		yRange.expandRange(originY + rows * binSize);
	}

	@Override
	public void expandValueRange(Range_Double range, int bufferId)
	{
		try
		{
			if (valueRange.rangeValid())
			{
				range.expandRange(valueRange.rangeMin());
				range.expandRange(valueRange.rangeMax());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paintBackground(Legend legend)
	{
		try
		{
			if (values.length < 1 || !valueRange.rangeValid())
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			double low = valueRange.rangeMin(), span = valueRange.rangeMax() - low;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
				{
					double value = values[r * columns + c];
					if (Double.isNaN(value))
						continue;
					int ax = (int) Math.floor(mode.toPixelX(originX + c * binSize)), bx = (int) Math.ceil(mode.toPixelX(originX + (c + 1) * binSize));
					int ay = (int) Math.floor(mode.toPixelY(originY + r * binSize)), by = (int) Math.ceil(mode.toPixelY(originY + (r + 1) * binSize));
					float f = span > 0 ? (float) ((value - low) / span) : 0.5f;
					g.setColor(Color.getHSBColor(0.66f * (1f - f), 0.8f, 0.95f));
					g.fillRect(Math.min(ax, bx), Math.min(ay, by), Math.max(1, Math.abs(bx - ax)), Math.max(1, Math.abs(by - ay)));
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
	}
}
