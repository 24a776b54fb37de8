package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Plot of a layered model along the line: the elevations of its layers (with the project's polygon)
 * and/or their velocities, and the time curves of the sections chosen for it.
 */
@SuppressWarnings("serial")
public class ModelPlotPanel extends JPanel
{
	/** a line through points, broken where a value is NaN **/
	public static class Curve implements PlotItem
	{
		public double[]	xs;
		public double[]	ys;
		public Color	color;

		public Curve(double[] xs, double[] ys, Color color)
		{
			this.xs = xs;
			this.ys = ys;
			this.color = color;
		}

		public boolean hasBuffer(int bufferId)
		{
			return bufferId == 0;
		}

		public int bufferSize(int bufferId)
		{
			return bufferId == 0 ? Math.min(xs.length, ys.length) : 0;
		}

		public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
		{
			for (int i = 0; i < bufferSize(bufferId); i++)
			{
				if (Double.isNaN(ys[i]))
					continue;
				xRange.expandRange(xs[i]);
				yRange.expandRange(ys[i]);
			}
		}

		public void expandValueRange(Range_Double valueRange, int bufferId)
		{
		}

		public void paintBackground(Legend legend)
		{
		}

		public void paint(Legend legend, int bufferId)
		{
			try
			{
				if (legend.pass != Legend.DATA_PASS)
					return;
				RenderMode rm = legend.renderMode;
				Path2D.Double path = new Path2D.Double();
				boolean drawing = false;
				for (int i = 0; i < bufferSize(bufferId); i++)
				{
					if (Double.isNaN(ys[i]))
					{
						drawing = false;
						continue;
					}
					if (drawing)
						path.lineTo(rm.toPixelX(xs[i]), rm.toPixelY(ys[i]));
					else
						path.moveTo(rm.toPixelX(xs[i]), rm.toPixelY(ys[i]));
					drawing = true;
				}
				Graphics2D g2 = legend.graphics;
				g2.setColor(color);
				g2.draw(path);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}

	/** the plot **/
	public MapPanel						plotHolder	= new MapPanel(true);
	protected boolean					showElevations;
	protected boolean					showVelocities;
	protected LayerList					model;
	protected ArrayList<SectionItem>	sections	= new ArrayList<SectionItem>();

	/**
	 * @param showElevations True to draw the elevations of the layers and the project's polygon.
	 * @param showVelocities True to draw the velocities of the layers.
	 */
	public ModelPlotPanel(boolean showElevations, boolean showVelocities)
	{
		super(new BorderLayout());
		try
		{
			this.showElevations = showElevations;
			this.showVelocities = showVelocities;
			add(plotHolder, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows a model **/
	public void setModel(LayerList model)
	{
		this.model = model;
		refresh();
	}

	/** shows the time curves of these sections with the model **/
	public void setSections(ArrayList<SectionItem> sections)
	{
		this.sections = new ArrayList<SectionItem>(sections);
		refresh();
	}

	/** draws the model, the polygon and the sections again from their current state **/
	public void refresh()
	{
		try
		{
			PlotPainter painter = plotHolder.getPainter();
			painter.clearPaintables();
			if (model != null)
			{
				double[] stations = model.getStations();
				for (int layer = 0; layer < model.size(); layer++)
				{
					double[] elevations = new double[stations.length];
					double[] velocities = new double[stations.length];
					for (int i = 0; i < stations.length; i++)
					{
						elevations[i] = model.getElevation(layer, stations[i]);
						velocities[i] = model.getVelocity(layer, stations[i]);
					}
					if (showElevations && model.get(layer).hasElevation())
						painter.addPaintable(new Curve(stations, elevations, DelayTimeModel.colorFor(layer)), 0);
					if (showVelocities && model.get(layer).hasVelocity())
						painter.addPaintable(new Curve(stations, velocities, DelayTimeModel.colorFor(layer)), 0);
				}
			}
			if (showElevations && RefractionSession.getInstance().getArea() != null)
				painter.addPaintable(RefractionSession.getInstance().getArea(), 0);
			for (SectionItem section : sections)
				painter.addPaintable(section.getCurve(), 0);
			painter.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
