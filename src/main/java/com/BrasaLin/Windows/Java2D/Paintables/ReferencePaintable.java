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
 * Horizontal reference lines of a trace plot at round values of y (time): major lines over one
 * range of values (majorFrom to majorTo), minor lines, five to a major step, over another.
 * The ranges also belong to the plot's extent, so that the lines can be seen.
 */
public class ReferencePaintable implements PlotItem
{
	public boolean majorLines = true;
	public double majorFrom = 0, majorTo = 0;
	public boolean minorLines = false;
	public double minorFrom = 0, minorTo = 0;
	public Color majorColor = new Color(96, 96, 96);
	public Color minorColor = new Color(190, 190, 190);

	/** the distance between major lines: a round value about every 60 pixels **/
	protected static double majorStep(RenderMode mode)
	{
		double raw = Math.abs(mode.getShownYMax() - mode.getShownYMin()) * 60.0 / Math.max(1, mode.getPlotHeight());
		if (!(raw > 0) || Double.isInfinite(raw))
			return 1.0;
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		return (fraction <= 1.0 ? 1.0 : fraction <= 2.0 ? 2.0 : fraction <= 5.0 ? 5.0 : 10.0) * power;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return majorLines || minorLines;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return 0;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (majorLines)
		{
			yRange.expandRange(majorFrom);
			yRange.expandRange(majorTo);
		}
		if (minorLines)
		{
			yRange.expandRange(minorFrom);
			yRange.expandRange(minorTo);
		}
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	@Override
	public void paintBackground(Legend legend)
	{
	}

	/** draws the lines at multiples of step between from and to **/
	protected void drawLines(Graphics2D g, RenderMode mode, double from, double to, double step)
	{
		int left = mode.getPlotLeft(), right = left + mode.getPlotWidth();
		double low = Math.min(from, to), high = Math.max(from, to);
		for (double y = Math.ceil(low / step) * step; y <= high + step * 1e-6; y += step)
		{
			int py = (int) Math.round(mode.toPixelY(y));
			g.drawLine(left, py, right, py);
		}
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
			double step = majorStep(mode);
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1f));
			if (minorLines)
			{
				g.setColor(minorColor);
				drawLines(g, mode, minorFrom, minorTo, step / 5.0);
			}
			if (majorLines)
			{
				g.setColor(majorColor);
				drawLines(g, mode, majorFrom, majorTo, step);
			}
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
