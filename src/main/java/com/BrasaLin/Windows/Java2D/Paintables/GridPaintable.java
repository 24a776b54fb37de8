/*
 * Draws dotted grid lines over the visible plot rectangle, in the data pass only. The spacing
 * comes from lineStep, which picks a round world distance close to a target pixel spacing: 80
 * pixels for vertical lines and 60 for horizontal ones. The item reports no buffer and no extent,
 * so it never changes the plot's range. The graphics stroke is swapped for a dotted one and then
 * put back.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * Dotted grid lines across the shown part of a plot, at round world values (1, 2 or 5 times a
 * power of ten). It has no extent of its own.
 */
public class GridPaintable implements PlotItem
{
	/** lines of constant y **/
	public boolean horizontal = true;
	/** lines of constant x **/
	public boolean vertical = true;
	public Color color = new Color(160, 160, 160);

	/** the distance between lines: a round value about every pixelStep pixels **/
	protected static double lineStep(double worldSpan, double pixelSpan, double pixelStep)
	{
		// This is the world distance covered by pixelStep pixels; pixelSpan is clamped to 1 so
		// that an empty plot does not divide by zero.
		double raw = Math.abs(worldSpan) * pixelStep / Math.max(1.0, pixelSpan);
		// A zero, NaN or infinite distance falls back to a step of 1.
		if (!(raw > 0) || Double.isInfinite(raw))
			return 1.0;
		// Rounds up to 1, 2, 5 or 10 times a power of ten: a raw value of 37 gives power 10 and
		// fraction 3.7, so the step is 50; 0.012 gives 0.02.
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		return (fraction <= 1.0 ? 1.0 : fraction <= 2.0 ? 2.0 : fraction <= 5.0 ? 5.0 : 10.0) * power;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return false;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return 0;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	@Override
	public void paintBackground(Legend legend)
	{
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.DATA_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			// The current stroke is saved so that it can be restored after the dotted lines.
			Stroke stroke = g.getStroke();
			g.setColor(color);
			g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 1f, 3f }, 0f));
			int left = mode.getPlotLeft(), top = mode.getPlotTop();
			int right = left + mode.getPlotWidth(), bottom = top + mode.getPlotHeight();
			// Sorting the shown bounds lets the loops count upward even when an axis is reversed.
			double xMin = Math.min(mode.getShownXMin(), mode.getShownXMax()), xMax = Math.max(mode.getShownXMin(), mode.getShownXMax());
			double yMin = Math.min(mode.getShownYMin(), mode.getShownYMax()), yMax = Math.max(mode.getShownYMin(), mode.getShownYMax());
			if (vertical)
			{
				double step = lineStep(xMax - xMin, mode.getPlotWidth(), 80);
				// Starts at the first multiple of step at or above xMin; with xMin 13 and step 5,
				// lines fall at 15, 20 and so on up to xMax.
				for (double x = Math.ceil(xMin / step) * step; x <= xMax; x += step)
				{
					int px = (int) Math.round(mode.toPixelX(x));
					g.drawLine(px, top, px, bottom);
				}
			}
			if (horizontal)
			{
				double step = lineStep(yMax - yMin, mode.getPlotHeight(), 60);
				for (double y = Math.ceil(yMin / step) * step; y <= yMax; y += step)
				{
					int py = (int) Math.round(mode.toPixelY(y));
					g.drawLine(left, py, right, py);
				}
			}
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
