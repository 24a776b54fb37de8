/*
 * Plots each trace of an ensemble as a filled dot at the midpoint between its source and receiver
 * coordinates. coordinateEntries looks up the four header indexes, and hasBuffer, expandExtents
 * and paint each call it again. When the ensemble is null or any coordinate entry is missing, the
 * item reports no buffer, adds no extent and draws nothing. Dots are drawn only in the data pass,
 * and exceptions are handled by ExceptionMonitor rather than passed to the caller.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The traces of an ensemble on a map: a dot at the midpoint between each trace's source and
 * receiver (the SOURCE_X/Y and RECEIVER_X/Y header entries). Traces without them are left out.
 */
public class EnsemblePaintable implements PlotItem
{
	public Ensemble ensemble = null;
	public Color color = Color.BLUE;
	/** half the width of a dot, in pixels **/
	public int symbolSize = 2;

	/** the header indexes {sx, sy, rx, ry} of the ensemble, or null when one is missing **/
	protected int[] coordinateEntries()
	{
		if (ensemble == null)
			return null;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// The order sx, sy, rx, ry is relied on below: e[0] and e[2] are averaged for x, and e[1]
		// and e[3] for y.
		int[] entries = { d.getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_X), d.getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_Y),
				d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_X), d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_Y) };
		// A negative index counts as a missing entry, so a single absent coordinate turns off the
		// whole item.
		for (int entry : entries)
			if (entry < 0)
				return null;
		return entries;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		// The null check comes first so that traceCount is never called on a null ensemble.
		return (ensemble != null) && (ensemble.traceCount() > 0) && (coordinateEntries() != null);
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return hasBuffer(bufferId) ? ensemble.traceCount() : 0;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			int[] e = coordinateEntries();
			if (e == null)
				return;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				// The midpoint is the plain average; for example, a source x of 100 and a receiver
				// x of 300 extend the x range by 200.
				xRange.expandRange(0.5 * (trace.header().getDouble(e[0]) + trace.header().getDouble(e[2])));
				yRange.expandRange(0.5 * (trace.header().getDouble(e[1]) + trace.header().getDouble(e[3])));
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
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

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			int[] e = coordinateEntries();
			// Returning here in every other pass keeps the dots from being drawn twice.
			if (e == null || legend.pass != Legend.DATA_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			// The radius is clamped to at least 1, so a size of 0 or less still gives a 2×2 dot; a
			// symbolSize of 2 gives a 4×4 oval starting at px-2.
			int s = Math.max(1, symbolSize);
			g.setColor(color);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double x = 0.5 * (trace.header().getDouble(e[0]) + trace.header().getDouble(e[2]));
				double y = 0.5 * (trace.header().getDouble(e[1]) + trace.header().getDouble(e[3]));
				// World coordinates are mapped through the legend's render mode and rounded to the
				// nearest pixel.
				int px = (int) Math.round(mode.toPixelX(x)), py = (int) Math.round(mode.toPixelY(y));
				g.fillOval(px - s, py - s, 2 * s, 2 * s);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
