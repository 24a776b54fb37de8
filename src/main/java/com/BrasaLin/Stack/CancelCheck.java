package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A stack file of a StackCatalog: the stack locations picked on the basemap, each with a
 * velocity function (pairs of time and velocity, its layers). It paints its locations, keeps the
 * one selected, and gives the velocity at any place (from the nearest location) as a value or
 * as a trace sampled along time.
 */
public class CancelCheck implements PlotItem
{
	/** one stack location and its velocity function **/
	protected static class Site
	{
		public double x, y;
		public double[] times = new double[0];
		public double[] velocities = new double[0];
		public int screenX, screenY;

		public Site(double x, double y)
		{
			this.x = x;
			this.y = y;
		}

		/** velocity at a time, linear between the layers, held beyond the first and last **/
		public double velocityAt(double time)
		{
			int n = times.length;
			if (n == 0)
			{
				return 0.0;
			}
			if (time <= times[0])
			{
				return velocities[0];
			}
			for (int i = 1; i < n; i++)
			{
				if (time <= times[i])
				{
					double span = times[i] - times[i - 1];
					double w = span > 0.0 ? (time - times[i - 1]) / span : 1.0;
					return velocities[i - 1] + w * (velocities[i] - velocities[i - 1]);
				}
			}
			return velocities[n - 1];
		}
	}

	/** pixels from a painted location within which a click selects or removes it **/
	protected static final int PICK_RADIUS = 8;

	protected String filePath = null;
	protected ArrayList<Site> sites = new ArrayList<Site>();
	protected Site selected = null;
	protected boolean painted = false;
	protected double scaleX = 1.0, offsetX = 0.0, scaleY = 1.0, offsetY = 0.0;

	protected float firstSample = 0.0f;
	protected float sampleInterval = 4.0f;
	protected int sampleCount = 0;

	/** the selected stack location, or null when none is selected **/
	public Point2D.Double location = null;

	public CancelCheck(String filePath)
	{
		try
		{
			setFilePath(filePath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** sets the file the locations are read from and saved to, and reads it when it exists **/
	public void setFilePath(String filePath)
	{
		try
		{
			this.filePath = filePath;
			load();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getFilePath()
	{
		return filePath;
	}

	/**
	 * Reads the locations: one a line, "x y" followed by the time and velocity of each layer
	 */
	public void load()
	{
		try
		{
			sites.clear();
			select(null);
			if (filePath == null || !new java.io.File(filePath).isFile())
			{
				return;
			}
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 2)
					{
						continue;
					}
					Site site = new Site(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
					int layers = (parts.length - 2) / 2;
					site.times = new double[layers];
					site.velocities = new double[layers];
					for (int i = 0; i < layers; i++)
					{
						site.times[i] = Double.parseDouble(parts[2 + 2 * i]);
						site.velocities[i] = Double.parseDouble(parts[3 + 2 * i]);
					}
					sites.add(site);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the locations to the file, in the form load reads **/
	public void save()
	{
		try
		{
			if (filePath == null)
			{
				return;
			}
			PrintWriter writer = new PrintWriter(filePath);
			try
			{
				for (Site site : sites)
				{
					StringBuilder line = new StringBuilder();
					line.append(site.x).append(' ').append(site.y);
					for (int i = 0; i < site.times.length; i++)
					{
						line.append(' ').append(site.times[i]).append(' ').append(site.velocities[i]);
					}
					writer.println(line);
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the number of stack locations **/
	public int getCount()
	{
		return sites.size();
	}

	/** the largest number of layers of a location's velocity function **/
	public int layerCount()
	{
		int count = 0;
		for (Site site : sites)
		{
			count = Math.max(count, site.times.length);
		}
		return count;
	}

	/** the velocity at a place and time, from the velocity function of the nearest location (0 when there is none) **/
	public double valueAt(double x, double y, double time)
	{
		try
		{
			Site site = nearest(x, y);
			return site == null ? 0.0 : site.velocityAt(time);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0;
	}

	/** the velocity at a place and depth (the function's first axis), as valueAt **/
	public double getValue(double x, double y, double depth)
	{
		return valueAt(x, y, depth);
	}

	/** sets the time axis of the traces made by traceAt **/
	public void setSampling(float firstSample, float sampleInterval, int sampleCount)
	{
		this.firstSample = firstSample;
		this.sampleInterval = sampleInterval;
		this.sampleCount = Math.max(0, sampleCount);
	}

	/** the velocity function at a place as a trace sampled on the axis of setSampling **/
	public float[] traceAt(double x, double y)
	{
		float[] trace = new float[sampleCount];
		try
		{
			Site site = nearest(x, y);
			for (int k = 0; site != null && k < sampleCount; k++)
			{
				trace[k] = (float) site.velocityAt(firstSample + k * sampleInterval);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return trace;
	}

	/**
	 * Selects the location painted nearest a pixel, or adds a new location there when none is near
	 * @return true when a location is selected (false before the file was first painted)
	 */
	public boolean selectAt(int px, int py)
	{
		try
		{
			if (!painted || scaleX == 0.0 || scaleY == 0.0)
			{
				return false;
			}
			Site site = nearestOnScreen(px, py);
			if (site == null)
			{
				site = new Site((px - offsetX) / scaleX, (py - offsetY) / scaleY);
				site.screenX = px;
				site.screenY = py;
				sites.add(site);
			}
			select(site);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** removes the location painted nearest a pixel (none when none is near); clears the selection when it was selected **/
	public void removeAt(double px, double py)
	{
		try
		{
			if (!painted)
			{
				return;
			}
			Site site = nearestOnScreen(px, py);
			if (site == null)
			{
				return;
			}
			sites.remove(site);
			if (site == selected)
			{
				select(null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void select(Site site)
	{
		selected = site;
		location = site == null ? null : new Point2D.Double(site.x, site.y);
	}

	protected Site nearest(double x, double y)
	{
		Site best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Site site : sites)
		{
			double d = (site.x - x) * (site.x - x) + (site.y - y) * (site.y - y);
			if (d < bestDistance)
			{
				bestDistance = d;
				best = site;
			}
		}
		return best;
	}

	protected Site nearestOnScreen(double px, double py)
	{
		Site best = null;
		double bestDistance = PICK_RADIUS * PICK_RADIUS;
		for (Site site : sites)
		{
			double d = (site.screenX - px) * (site.screenX - px) + (site.screenY - py) * (site.screenY - py);
			if (d <= bestDistance)
			{
				bestDistance = d;
				best = site;
			}
		}
		return best;
	}

	public boolean hasBuffer(int bufferId)
	{
		return !sites.isEmpty();
	}

	public int bufferSize(int bufferId)
	{
		return sites.size();
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (Site site : sites)
		{
			xRange.expandRange(site.x);
			yRange.expandRange(site.y);
		}
	}

	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
	}

	public void paintBackground(Legend legend)
	{
	}

	/** draws each location as a circle, the selected one filled **/
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.DATA_PASS)
			{
				return;
			}
			RenderMode rm = legend.renderMode;
			Graphics2D g2 = legend.graphics;
			scaleX = rm.getScaleX();
			offsetX = rm.getOffsetX();
			scaleY = rm.getScaleY();
			offsetY = rm.getOffsetY();
			painted = true;
			int size = 2 * PICK_RADIUS;
			g2.setColor(Color.blue);
			for (Site site : sites)
			{
				site.screenX = (int) (scaleX * site.x + offsetX);
				site.screenY = (int) (scaleY * site.y + offsetY);
				if (site == selected)
				{
					g2.fillOval(site.screenX - PICK_RADIUS, site.screenY - PICK_RADIUS, size, size);
				}
				else
				{
					g2.drawOval(site.screenX - PICK_RADIUS, site.screenY - PICK_RADIUS, size, size);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
