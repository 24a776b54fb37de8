package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The gather being picked, on the picking map. Its traces' positions are read from the
 * header entries named primaryKey (x) and secondaryKey (y) in the SOURCE and RECEIVER groups.
 * A shot gather shows its receivers, a receiver gather its sources, bin gathers the midpoints;
 * the station the gather belongs to is marked. The overlay adds a line from each source to
 * its receiver; the trace at the cursor row (cursorY, -9999 for none) is circled.
 */
public class PickPaintable implements PlotItem
{
	public boolean visible = true;
	public Ensemble ensemble = null;
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	/** names of the x and y coordinate entries **/
	public String primaryKey = Tools_Ensemble.SOURCE_X, secondaryKey = Tools_Ensemble.SOURCE_Y;
	/** draws the source-to-receiver lines **/
	public boolean overlay = false;
	/** draws the traces in the ensemble's highlight colour, with its highlight label **/
	public boolean highlight = false;
	/** column (sample) and row (trace) of the cursor in the gather display; -9999 when none **/
	public int cursorX = -9999, cursorY = -9999;
	public Color color = Color.ORANGE;
	public Color stationColor = Color.RED;
	public Color cursorColor = Color.MAGENTA;

	/** the header indexes {sx, sy, rx, ry} of the ensemble, or null when one is missing **/
	protected int[] coordinateEntries()
	{
		if (ensemble == null)
			return null;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int[] entries = { d.getEntryIndex(Tools_Ensemble.SOURCE, primaryKey), d.getEntryIndex(Tools_Ensemble.SOURCE, secondaryKey),
				d.getEntryIndex(Tools_Ensemble.RECEIVER, primaryKey), d.getEntryIndex(Tools_Ensemble.RECEIVER, secondaryKey) };
		for (int entry : entries)
			if (entry < 0)
				return null;
		return entries;
	}

	/** the map position of a trace for the pick plane: {x, y} of the receiver, the source or the midpoint **/
	protected double[] position(EnsembleTrace trace, int[] e, boolean station)
	{
		double sx = trace.header().getDouble(e[0]), sy = trace.header().getDouble(e[1]);
		double rx = trace.header().getDouble(e[2]), ry = trace.header().getDouble(e[3]);
		if (pickPlane == PickPlaneEnum.Shot)
			return station ? new double[] { sx, sy } : new double[] { rx, ry };
		if (pickPlane == PickPlaneEnum.Receiver)
			return station ? new double[] { rx, ry } : new double[] { sx, sy };
		return new double[] { 0.5 * (sx + rx), 0.5 * (sy + ry) };
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return visible && (ensemble != null) && (ensemble.traceCount() > 0) && (coordinateEntries() != null);
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return hasBuffer(bufferId) ? ensemble.traceCount() : 0;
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
			int[] e = coordinateEntries();
			if (!visible || e == null)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			Color traceColor = highlight ? ensemble.highlightColor : color;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!trace.paintInfo.displayed)
					continue;
				double[] p = position(trace, e, false);
				int px = (int) Math.round(mode.toPixelX(p[0])), py = (int) Math.round(mode.toPixelY(p[1]));
				if (legend.pass == Legend.DATA_PASS)
				{
					g.setColor(traceColor);
					g.fillRect(px - 2, py - 2, 4, 4);
				}
				else
				{
					if (overlay)
					{
						int sx = (int) Math.round(mode.toPixelX(trace.header().getDouble(e[0])));
						int sy = (int) Math.round(mode.toPixelY(trace.header().getDouble(e[1])));
						int rx = (int) Math.round(mode.toPixelX(trace.header().getDouble(e[2])));
						int ry = (int) Math.round(mode.toPixelY(trace.header().getDouble(e[3])));
						g.setColor(traceColor);
						g.drawLine(sx, sy, rx, ry);
					}
					if (t == cursorY)
					{
						g.setColor(cursorColor);
						g.drawOval(px - 6, py - 6, 12, 12);
					}
				}
			}
			if (legend.pass == Legend.OVERLAY_PASS && pickPlane != PickPlaneEnum.Bin && pickPlane != PickPlaneEnum.Sparse)
			{
				double[] p = position(ensemble.trace(0), e, true);
				int px = (int) Math.round(mode.toPixelX(p[0])), py = (int) Math.round(mode.toPixelY(p[1]));
				g.setColor(stationColor);
				PointLayer.drawSymbol(g, com.SoldeBex.Windows.Java2D.Java2D_PointSymbol.FilledSquare, px, py, 4, true, true);
				if (highlight && ensemble.highlightLabel != null)
					g.drawString(ensemble.highlightLabel, px + 7, py - 7);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
