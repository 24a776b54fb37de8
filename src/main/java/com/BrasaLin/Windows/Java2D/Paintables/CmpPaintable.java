/*
 * Draws a survey's sparse CMP gathers on a map plot, reading the manager's gatherCenters list
 * afresh on every call. Each center row holds x and y in world units plus a third value; the first
 * two set the plot extents, the third sets the value range. Painting happens only in the data
 * pass: a filled square at each center, then a ring around the manager's selectedX and selectedY.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The sparse CMP gathers of a survey on a map: a small square at the center of each gather's
 * bin, and a circle around the gather chosen last (the manager's selected position).
 */
public class CmpPaintable implements PlotItem
{
	public Color color = new Color(0, 128, 0);
	public Color selectedColor = Color.MAGENTA;
	/** half the width of a gather's square, in pixels **/
	public int symbolSize = 2;

	/**
	 * May be null, in which case the buffer is empty and every method returns without drawing or
	 * widening a range.
	 */
	protected SparseCmpGatherManager manager;

	public CmpPaintable(SparseCmpGatherManager manager)
	{
		this.manager = manager;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return (manager != null) && (manager.size() > 0);
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return (manager == null) ? 0 : manager.size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			if (manager == null)
				return;
			for (double[] center : manager.gatherCenters())
			{
				xRange.expandRange(center[0]);
				yRange.expandRange(center[1]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the range of the gathers' trace counts **/
	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		try
		{
			if (manager == null)
				return;
			for (double[] center : manager.gatherCenters())
				valueRange.expandRange(center[2]);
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
			if (manager == null || legend.pass != Legend.DATA_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			ArrayList<double[]> centers = manager.gatherCenters();
			g.setColor(color);
			// Clamped to at least 1 so a zero or negative symbolSize still draws; with s = 2 the
			// square spans px-2 to px+1, four pixels wide.
			int s = Math.max(1, symbolSize);
			for (double[] center : centers)
			{
				int px = (int) Math.round(mode.toPixelX(center[0])), py = (int) Math.round(mode.toPixelY(center[1]));
				g.fillRect(px - s, py - s, 2 * s, 2 * s);
			}
			// The ring is drawn only when there is at least one center; its box is 6s+4 pixels
			// wide, so 16 pixels for s = 2.
			if (!centers.isEmpty())
			{
				int px = (int) Math.round(mode.toPixelX(manager.selectedX)), py = (int) Math.round(mode.toPixelY(manager.selectedY));
				g.setColor(selectedColor);
				g.drawOval(px - 3 * s - 2, py - 3 * s - 2, 6 * s + 4, 6 * s + 4);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
