package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * The traces of an ensemble as wiggles (EnsembleDrawable) in a trace plot, shifted in time by
 * offset, with a symbol at the start of each trace labelled by the trace's value of a header
 * entry, and the names of the axes written in the plot's corners.
 */
public class TracePaintable extends EnsembleDrawable
{
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public int symbolSize = 3;
	public Color color = Color.BLACK;
	public boolean filled = false;
	/** time added to every sample **/
	public double offset = 0;

	protected String xAxisLabel = "", yAxisLabel = "";
	protected String labelGroup = null, labelName = null;

	public void setAxisLabels(String xLabel, String yLabel)
	{
		xAxisLabel = (xLabel == null) ? "" : xLabel;
		yAxisLabel = (yLabel == null) ? "" : yLabel;
	}

	/** the header entry (group, name) whose value labels each trace **/
	public void setLabel(String group, String name)
	{
		labelGroup = group;
		labelName = name;
	}

	@Override
	protected double timeShift()
	{
		return offset;
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		super.paint(legend, bufferId);
		try
		{
			if (!hasBuffer(bufferId) || legend.pass != Legend.OVERLAY_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			FontMetrics metrics = g.getFontMetrics();
			double[] x = positions();
			int entry = (labelName == null) ? -1 : ensemble.dictionary().getEntryIndex(labelGroup, labelName);
			int lastLabelEnd = Integer.MIN_VALUE;
			g.setColor(color);
			for (int t = 0; t < x.length; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!shown(trace))
					continue;
				int px = (int) Math.round(mode.toPixelX(x[t]));
				int py = (int) Math.round(mode.toPixelY(trace.data().getFirstSampleCoord_WithShifts() + offset));
				PointLayer.drawSymbol(g, symbol, px, py, symbolSize, filled, true);
				if (entry >= 0)
				{
					String label = trace.header().getString(entry);
					int width = metrics.stringWidth(label);
					if (px - width / 2 > lastLabelEnd + 4)
					{
						g.drawString(label, px - width / 2, py - symbolSize - 3);
						lastLabelEnd = px + width / 2;
					}
				}
			}
			int left = mode.getPlotLeft(), top = mode.getPlotTop();
			int right = left + mode.getPlotWidth(), bottom = top + mode.getPlotHeight();
			g.drawString(xAxisLabel, right - metrics.stringWidth(xAxisLabel) - 4, bottom - metrics.getDescent() - 2);
			g.drawString(yAxisLabel, left + 4, top + metrics.getAscent() + 2);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
