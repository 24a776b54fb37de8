package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * First-break picks of a refractor curve at one location: points {offset (m), time (ms)} joined
 * by a line, drawn in offset-time coordinates (a gather display or an offset chart). The times
 * are drawn reduced by |offset| / reductionVelocity when reductionEnabled, and less the
 * location's two-way static (staticShift) when the statics are applied. The GLI model puts its
 * fitted intercept-time branches here too; they are drawn as thin lines over their offset range.
 */
public class PickCurve implements PlotItem
{
	public Color color = Color.BLUE;
	public Color branchColor = Color.GREEN.darker();
	/** set once the GLI model has taken the picks in **/
	public boolean accepted = false;
	/** the drawn times are reduced by the offset over the reduction velocity **/
	public boolean reductionEnabled = false;
	/** the reduction velocity (m/s) **/
	public double reductionVelocity = 1000.0d;
	/** the two-way static (ms) of the curve's location, taken off the times when the statics are applied **/
	public double staticShift = 0.0d;

	protected boolean staticsApplied = false;
	/** the picks {offset, time} in the order they were added **/
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	/** fitted branches {slope (ms/m), intercept (ms), first offset, last offset} **/
	protected ArrayList<double[]> branches = new ArrayList<double[]>();

	/** forgets the picks and the branches **/
	public void clear()
	{
		try
		{
			points.clear();
			branches.clear();
			accepted = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** adds a pick: offset (m) and true time (ms) **/
	public void addPoint(double offset, double time)
	{
		try
		{
			points.add(new double[] { offset, time });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasPicks()
	{
		return !points.isEmpty();
	}

	public int pointCount()
	{
		return points.size();
	}

	/** the pick at index: {offset, time} **/
	public double[] point(int index)
	{
		return points.get(index);
	}

	/** whether the times are drawn less the location's static **/
	public void setStaticsApplied(boolean applied)
	{
		this.staticsApplied = applied;
	}

	/** replaces the fitted branches, each {slope (ms/m), intercept (ms), first offset, last offset} **/
	public void setBranches(ArrayList<double[]> fitted)
	{
		try
		{
			branches.clear();
			if (fitted != null) branches.addAll(fitted);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the fitted branches, each {slope (ms/m), intercept (ms), first offset, last offset} **/
	public ArrayList<double[]> getBranches()
	{
		return branches;
	}

	/** the time drawn for a pick: reduced and, with the statics applied, less the static **/
	protected double displayedTime(double offset, double time)
	{
		double t = time;
		if (reductionEnabled && reductionVelocity > 0) t -= 1000.0d * Math.abs(offset) / reductionVelocity;
		if (staticsApplied) t -= staticShift;
		return t;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return !points.isEmpty();
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return points.size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			for (double[] p : points)
			{
				xRange.expandRange(p[0]);
				yRange.expandRange(displayedTime(p[0], p[1]));
			}
			for (double[] b : branches)
			{
				xRange.expandRange(b[2]);
				xRange.expandRange(b[3]);
				yRange.expandRange(displayedTime(b[2], b[1] + b[0] * Math.abs(b[2])));
				yRange.expandRange(displayedTime(b[3], b[1] + b[0] * Math.abs(b[3])));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the range of the pick times **/
	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		try
		{
			for (double[] p : points) valueRange.expandRange(p[1]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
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
			if (legend.pass != Legend.DATA_PASS) return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			g.setStroke(new BasicStroke(1));
			g.setColor(branchColor);
			for (double[] b : branches)
			{
				int x0 = (int) Math.round(mode.toPixelX(b[2]));
				int y0 = (int) Math.round(mode.toPixelY(displayedTime(b[2], b[1] + b[0] * Math.abs(b[2]))));
				int x1 = (int) Math.round(mode.toPixelX(b[3]));
				int y1 = (int) Math.round(mode.toPixelY(displayedTime(b[3], b[1] + b[0] * Math.abs(b[3]))));
				g.drawLine(x0, y0, x1, y1);
			}
			g.setStroke(new BasicStroke(2));
			g.setColor(color);
			int lastX = 0, lastY = 0;
			for (int i = 0; i < points.size(); i++)
			{
				double[] p = points.get(i);
				int x = (int) Math.round(mode.toPixelX(p[0]));
				int y = (int) Math.round(mode.toPixelY(displayedTime(p[0], p[1])));
				g.fillRect(x - 2, y - 2, 5, 5);
				if (i > 0) g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
