package com.BrasaLin.Refraction.Tomography;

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
 * A section of a TomographyModel along a line: at each sample the distance from the start, the
 * refractor elevation and the refractor velocity. As a plot item it draws the refractor against
 * the distance, each piece coloured by velocity (blue lowest, red highest).
 */
public class ProfileLine implements PlotItem
{
	public int count = 0;
	public float[] distance = new float[0];
	public float[] elevation = new float[0];
	public float[] velocity = new float[0];
	/** the refractor at both ends; samples without a refractor are interpolated between them **/
	protected float startDepth = Float.NaN, endDepth = Float.NaN;
	/** the deepest refractor drawn, as a depth below the higher end **/
	protected float maxDepth = Float.NaN;

	/** makes room for a number of samples **/
	protected void allocate(int samples)
	{
		count = samples;
		distance = new float[samples];
		elevation = new float[samples];
		velocity = new float[samples];
	}

	/** the refractor elevation at the start of the line **/
	public void setStartDepth(float depth)
	{
		startDepth = depth;
	}

	/**
	 * the refractor elevation at the end of the line
	 * @param deepest the deepest refractor drawn, below the higher end
	 */
	public void setEndDepth(float depth, float deepest)
	{
		endDepth = depth;
		maxDepth = deepest;
	}

	/** the elevation drawn at a sample: its own, or one between the ends, no deeper than maxDepth **/
	protected double shownElevation(int i)
	{
		double value = elevation[i];
		if (Double.isNaN(value) && !Float.isNaN(startDepth) && !Float.isNaN(endDepth))
		{
			double f = distance[count - 1] > 0 ? distance[i] / distance[count - 1] : 0;
			value = startDepth + f * (endDepth - startDepth);
		}
		if (!Double.isNaN(value) && !Float.isNaN(maxDepth) && !Float.isNaN(startDepth) && !Float.isNaN(endDepth))
			value = Math.max(value, Math.max(startDepth, endDepth) - maxDepth);
		return value;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return count > 0;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return count;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (int i = 0; i < count; i++)
		{
			double y = shownElevation(i);
			if (Double.isNaN(y))
				continue;
			xRange.expandRange(distance[i]);
			yRange.expandRange(y);
		}
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (int i = 0; i < count; i++)
			if (!Float.isNaN(velocity[i]))
				valueRange.expandRange(velocity[i]);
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
			if (legend.pass != Legend.DATA_PASS || count < 2)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
			for (int i = 0; i < count; i++)
				if (!Float.isNaN(velocity[i]))
				{
					low = Math.min(low, velocity[i]);
					high = Math.max(high, velocity[i]);
				}
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(2f));
			for (int i = 1; i < count; i++)
			{
				double y0 = shownElevation(i - 1), y1 = shownElevation(i);
				if (Double.isNaN(y0) || Double.isNaN(y1))
					continue;
				float v = Float.isNaN(velocity[i]) ? low : velocity[i];
				float f = high > low ? (v - low) / (high - low) : 0.5f;
				g.setColor(Color.getHSBColor(0.66f * (1f - f), 0.9f, 0.9f));
				g.drawLine((int) Math.round(mode.toPixelX(distance[i - 1])), (int) Math.round(mode.toPixelY(y0)),
						(int) Math.round(mode.toPixelX(distance[i])), (int) Math.round(mode.toPixelY(y1)));
			}
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
