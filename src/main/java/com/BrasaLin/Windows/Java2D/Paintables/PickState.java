package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * The area picked on a map: the rectangle between two corners (x1,y1) and (x2,y2), drawn with
 * its diagonal from the first corner to the second (the line a section follows). Corners below
 * UNSET mean that nothing is picked yet.
 */
public class PickState implements PlotItem
{
	/** the value of the corners before anything is picked **/
	public static final double UNSET = -99999.0;

	public double x1 = UNSET, y1 = UNSET, x2 = UNSET, y2 = UNSET;
	/** the rectangle is filled with a light shade of the colour **/
	public boolean filled = false;
	/** the rectangle's edges are drawn **/
	public boolean outlined = true;
	/** style of the edges: 0 solid, 1 dashed, 2 dotted **/
	public int lineStyle = 0;
	public Color color = Color.BLACK;

	/** true when both corners have been picked **/
	protected boolean picked()
	{
		return (x1 > UNSET) && (y1 > UNSET) && (x2 > UNSET) && (y2 > UNSET);
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return picked();
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return picked() ? 2 : 0;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		if (!picked())
			return;
		xRange.expandRange(x1);
		xRange.expandRange(x2);
		yRange.expandRange(y1);
		yRange.expandRange(y2);
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	@Override
	public void paintBackground(Legend legend)
	{
		try
		{
			if (!picked() || !filled)
				return;
			RenderMode mode = legend.renderMode;
			int ax = (int) Math.round(mode.toPixelX(x1)), ay = (int) Math.round(mode.toPixelY(y1));
			int bx = (int) Math.round(mode.toPixelX(x2)), by = (int) Math.round(mode.toPixelY(y2));
			legend.graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 48));
			legend.graphics.fillRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax), Math.abs(by - ay));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (!picked() || legend.pass != Legend.OVERLAY_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			int ax = (int) Math.round(mode.toPixelX(x1)), ay = (int) Math.round(mode.toPixelY(y1));
			int bx = (int) Math.round(mode.toPixelX(x2)), by = (int) Math.round(mode.toPixelY(y2));
			Stroke stroke = g.getStroke();
			g.setColor(color);
			g.setStroke(PointLayer.lineStroke(lineStyle));
			if (outlined)
				g.drawRect(Math.min(ax, bx), Math.min(ay, by), Math.abs(bx - ax), Math.abs(by - ay));
			g.drawLine(ax, ay, bx, by);
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
