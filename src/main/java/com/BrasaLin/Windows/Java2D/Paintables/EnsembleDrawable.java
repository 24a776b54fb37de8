package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;

/**
 * The traces of an ensemble as wiggles: x is the trace's position (its order, or a header
 * value), y the time of its samples. Positive lobes are filled with the first colour, negative
 * ones with the second, and the wiggle line is drawn over them.
 * <br>
 * Scaling: the largest amplitude (of each trace with autoScale, else of the ensemble) swings
 * maxValue units; a swing is clipped at minValue units. A unit is the preset distance between
 * neighbouring traces, or customSize pixels.
 */
public class EnsembleDrawable implements PlotItem
{
	public boolean autoScale = true;
	public float maxValue = 1.2f;
	public float minValue = 1.2f;
	/** the wiggle lines are drawn **/
	public boolean showLines = true;
	public boolean firstEnabled = true;
	public Color firstColor = Color.BLACK;
	public boolean secondEnabled = false;
	public Color secondColor = Color.RED;
	/** killed traces are drawn too **/
	public boolean extraEnabled = false;
	/** the unit of the swing is the distance between traces (else customSize pixels) **/
	public boolean usePreset = true;
	public int customSize = 5;
	public Color lineColor = Color.BLACK;

	protected Ensemble ensemble = null;
	protected SpacingMode spacingMode = SpacingMode.UniformSpacing;
	protected String spacingGroup = null, spacingName = null;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
	}

	public void setSpacingMode(SpacingMode mode)
	{
		spacingMode = (mode == null) ? SpacingMode.UniformSpacing : mode;
	}

	/** the header entry (group, name) that places the traces in TraceHeader spacing **/
	public void setSpacingHeaders(String group, String name)
	{
		spacingGroup = group;
		spacingName = name;
	}

	/** time added to every sample **/
	protected double timeShift()
	{
		return 0;
	}

	/** true when the trace is drawn **/
	protected boolean shown(EnsembleTrace trace)
	{
		return trace.hasData() && trace.paintInfo.displayed && (extraEnabled || !trace.killed);
	}

	/** the x positions of the traces: their order (1, 2, ...) or the spacing header's values **/
	protected double[] positions()
	{
		double[] x = new double[ensemble.traceCount()];
		int entry = -1;
		if (spacingMode == SpacingMode.TraceHeader && spacingName != null)
			entry = ensemble.dictionary().getEntryIndex(spacingGroup, spacingName);
		for (int t = 0; t < x.length; t++)
			x[t] = (entry < 0) ? t + 1 : ensemble.trace(t).header().getDouble(entry);
		return x;
	}

	/** the median distance between neighbouring positions (1 when they do not differ) **/
	protected static double presetSpacing(double[] x)
	{
		double[] sorted = x.clone();
		java.util.Arrays.sort(sorted);
		double[] gaps = new double[Math.max(0, sorted.length - 1)];
		int count = 0;
		for (int i = 1; i < sorted.length; i++)
			if (sorted[i] > sorted[i - 1])
				gaps[count++] = sorted[i] - sorted[i - 1];
		if (count == 0)
			return 1.0;
		java.util.Arrays.sort(gaps, 0, count);
		return gaps[count / 2];
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return (ensemble != null) && (ensemble.traceCount() > 0);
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
			if (!hasBuffer(bufferId))
				return;
			double[] x = positions();
			double spacing = presetSpacing(x);
			for (int t = 0; t < x.length; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!shown(trace))
					continue;
				xRange.expandRange(x[t] - spacing);
				xRange.expandRange(x[t] + spacing);
				double first = trace.data().getFirstSampleCoord_WithShifts() + timeShift();
				yRange.expandRange(first);
				yRange.expandRange(first + trace.data().getSampleInterval() * Math.max(0, trace.data().length() - 1));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the range of the sample values **/
	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		try
		{
			if (!hasBuffer(bufferId))
				return;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!shown(trace))
					continue;
				float[] samples = new float[trace.data().length()];
				trace.data().copyToArray(samples);
				for (float value : samples)
					valueRange.expandRange(value);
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
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (!hasBuffer(bufferId) || legend.pass != Legend.DATA_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			double[] x = positions();
			double unit = usePreset ? Math.abs(mode.toPixelX(presetSpacing(x)) - mode.toPixelX(0)) : customSize;
			float ensembleMax = 0;
			if (!autoScale)
				for (int t = 0; t < x.length; t++)
					if (ensemble.trace(t).hasData())
						ensembleMax = Math.max(ensembleMax, ensemble.trace(t).data().absoluteMax());
			for (int t = 0; t < x.length; t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (!shown(trace))
					continue;
				int count = trace.data().length();
				float norm = autoScale ? trace.data().absoluteMax() : ensembleMax;
				if (count < 2 || !(norm > 0))
					continue;
				float[] samples = new float[count];
				trace.data().copyToArray(samples);
				double first = trace.data().getFirstSampleCoord_WithShifts() + timeShift();
				double interval = trace.data().getSampleInterval();
				int base = (int) Math.round(mode.toPixelX(x[t]));
				int[] px = new int[count], py = new int[count];
				double clip = minValue * unit;
				for (int k = 0; k < count; k++)
				{
					double swing = samples[k] / norm * maxValue * unit;
					px[k] = base + (int) Math.round(Math.max(-clip, Math.min(clip, swing)));
					py[k] = (int) Math.round(mode.toPixelY(first + k * interval));
				}
				if (firstEnabled)
					fillLobes(g, px, py, base, true, firstColor);
				if (secondEnabled)
					fillLobes(g, px, py, base, false, secondColor);
				if (showLines)
				{
					g.setColor(lineColor);
					g.drawPolyline(px, py, count);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fills the parts of the wiggle on one side of the trace's base line **/
	protected static void fillLobes(Graphics2D g, int[] px, int[] py, int base, boolean positive, Color color)
	{
		Polygon polygon = new Polygon();
		polygon.addPoint(base, py[0]);
		for (int k = 0; k < px.length; k++)
			polygon.addPoint(positive ? Math.max(base, px[k]) : Math.min(base, px[k]), py[k]);
		polygon.addPoint(base, py[px.length - 1]);
		g.setColor(color);
		g.fillPolygon(polygon);
	}
}
