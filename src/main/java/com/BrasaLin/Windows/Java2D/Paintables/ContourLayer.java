package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.ArrayList;

/**
 * Contour lines of an uphole model over a rectangle of the map: the model's grid is sampled on
 * resolution x resolution cells between the corners (x1,y1) and (x2,y2) and the lines are traced
 * by marching squares at round levels. On an even buffer id it contours the site values, on an odd
 * one the weathering thickness.
 */
public class ContourLayer implements PlotItem
{
	/** the most contour levels drawn **/
	public static final int LEVEL_COUNT = 12;

	public String name;
	public double x1, y1, x2, y2;
	public int resolution;
	protected UpholeModel model = null;
	/** the traced lines for the site values [0] and the thickness [1]: x1, y1, x2, y2, level index; null until traced **/
	protected ArrayList<double[]>[] lines;
	protected int[] levelCounts = new int[2];

	@SuppressWarnings("unchecked")
	public ContourLayer(String name, double x1, double y1, double x2, double y2, int resolution)
	{
		this.name = name;
		this.x1 = Math.min(x1, x2);
		this.y1 = Math.min(y1, y2);
		this.x2 = Math.max(x1, x2);
		this.y2 = Math.max(y1, y2);
		this.resolution = Math.max(2, resolution);
		lines = new ArrayList[2];
	}

	/** the model contoured; the lines are traced again on the next paint **/
	public void setModel(UpholeModel model)
	{
		this.model = model;
		lines[0] = null;
		lines[1] = null;
	}

	/** the lines of a quantity (0 site values, 1 thickness), traced on first use **/
	protected ArrayList<double[]> lines(int which)
	{
		try
		{
			if (lines[which] != null)
				return lines[which];
			ArrayList<double[]> traced = new ArrayList<double[]>();
			lines[which] = traced;
			if (model == null || !(x2 > x1) || !(y2 > y1))
				return traced;
			int n = resolution + 1;
			double dx = (x2 - x1) / resolution, dy = (y2 - y1) / resolution;
			double[][] v = new double[n][n];
			Range_Double range = new Range_Double();
			for (int j = 0; j < n; j++)
				for (int i = 0; i < n; i++)
				{
					v[j][i] = model.gridValue(x1 + i * dx, y1 + j * dy, which == 0 ? UpholeModel.VALUE : UpholeModel.THICKNESS);
					if (!Double.isNaN(v[j][i]))
						range.expandRange(v[j][i]);
				}
			if (!range.rangeValid() || !(range.rangeMax() > range.rangeMin()))
				return traced;
			double step = roundStep((range.rangeMax() - range.rangeMin()) / LEVEL_COUNT);
			double first = Math.ceil(range.rangeMin() / step) * step;
			int levels = 0;
			for (double level = first; level <= range.rangeMax() && levels < 4 * LEVEL_COUNT; level += step, levels++)
				for (int j = 0; j < resolution; j++)
					for (int i = 0; i < resolution; i++)
						traceCell(traced, v, i, j, level, levels, dx, dy);
			levelCounts[which] = levels;
			return traced;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return new ArrayList<double[]>();
		}
	}

	/** 1, 2 or 5 times a power of ten, not below raw **/
	protected static double roundStep(double raw)
	{
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		return (fraction <= 1.0 ? 1.0 : fraction <= 2.0 ? 2.0 : fraction <= 5.0 ? 5.0 : 10.0) * power;
	}

	/** adds the pieces of the level's line in cell (i, j): marching squares, saddles split by the cell's mean **/
	protected void traceCell(ArrayList<double[]> traced, double[][] v, int i, int j, double level, int levelIndex, double dx, double dy)
	{
		double v00 = v[j][i], v10 = v[j][i + 1], v11 = v[j + 1][i + 1], v01 = v[j + 1][i];
		if (Double.isNaN(v00) || Double.isNaN(v10) || Double.isNaN(v11) || Double.isNaN(v01))
			return;
		double x = x1 + i * dx, y = y1 + j * dy;
		// crossings on the edges: bottom, right, top, left
		double[][] cross = new double[4][];
		cross[0] = crossing(v00, v10, level, x, y, x + dx, y);
		cross[1] = crossing(v10, v11, level, x + dx, y, x + dx, y + dy);
		cross[2] = crossing(v01, v11, level, x, y + dy, x + dx, y + dy);
		cross[3] = crossing(v00, v01, level, x, y, x, y + dy);
		ArrayList<double[]> found = new ArrayList<double[]>();
		for (double[] c : cross)
			if (c != null)
				found.add(c);
		if (found.size() == 2)
			traced.add(new double[] { found.get(0)[0], found.get(0)[1], found.get(1)[0], found.get(1)[1], levelIndex });
		else if (found.size() == 4)
		{
			boolean centreAbove = 0.25 * (v00 + v10 + v11 + v01) >= level;
			if ((v00 >= level) != centreAbove)
			{
				traced.add(new double[] { cross[0][0], cross[0][1], cross[3][0], cross[3][1], levelIndex });
				traced.add(new double[] { cross[1][0], cross[1][1], cross[2][0], cross[2][1], levelIndex });
			}
			else
			{
				traced.add(new double[] { cross[0][0], cross[0][1], cross[1][0], cross[1][1], levelIndex });
				traced.add(new double[] { cross[2][0], cross[2][1], cross[3][0], cross[3][1], levelIndex });
			}
		}
	}

	/** where the level crosses the edge from (xa,ya) with value a to (xb,yb) with value b; null when it does not **/
	protected static double[] crossing(double a, double b, double level, double xa, double ya, double xb, double yb)
	{
		if ((a >= level) == (b >= level))
			return null;
		double f = (level - a) / (b - a);
		return new double[] { xa + f * (xb - xa), ya + f * (yb - ya) };
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return model != null;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return model == null ? 0 : lines(Math.abs(bufferId) % 2).size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		xRange.expandRange(x1);
		xRange.expandRange(x2);
		yRange.expandRange(y1);
		yRange.expandRange(y2);
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (double[] line : lines(Math.abs(bufferId) % 2))
			valueRange.expandRange(line[4]);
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
			if (legend.pass != Legend.DATA_PASS || model == null)
				return;
			int which = Math.abs(bufferId) % 2;
			ArrayList<double[]> traced = lines(which);
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.2f));
			int levels = Math.max(1, levelCounts[which] - 1);
			for (double[] line : traced)
			{
				float f = (float) Math.min(1.0, line[4] / levels);
				g.setColor(new Color(f, 0.1f, 1f - f));
				g.drawLine((int) Math.round(mode.toPixelX(line[0])), (int) Math.round(mode.toPixelY(line[1])),
						(int) Math.round(mode.toPixelX(line[2])), (int) Math.round(mode.toPixelY(line[3])));
			}
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
