package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The near-surface model of a project from its uphole surveys: the surveyed upholes (depth against
 * vertical travel time, with layer velocities and thicknesses fitted to them), a grid of sites over
 * them with the layers interpolated, the uphole picked for the sections and the section shown.
 * <br><br>
 * As a plot item it draws the map of sites and upholes, except for two buffer ids: {@link #TIME_DEPTH_BUFFER}
 * draws the readings of the picked uphole (time against depth) and {@link #VELOCITY_DEPTH_BUFFER} its
 * interval velocities against depth.
 */
public class UpholeModel implements PlotItem
{
	public static final int TIME_DEPTH_BUFFER = 4000;
	public static final int VELOCITY_DEPTH_BUFFER = 4001;
	/** the most layers fitted to one uphole **/
	public static final int MAX_LAYERS = 3;
	/** quantities of the grid (see {@link #gridValue(double, double, int)}) **/
	public static final int VALUE = 0, THICKNESS = 1, VELOCITY = 2;

	/** the surveyed upholes **/
	public ArrayList<UpholeSite> surveys = new ArrayList<UpholeSite>();
	/** the grid sites, row by row from (originX, originY) **/
	public ArrayList<UpholeSite> sites = new ArrayList<UpholeSite>();
	/** the layers shown in the sections; null until an uphole or a point is picked **/
	public Section section = null;

	protected int selected = -1;
	protected double originX = 0, originY = 0, spacing = 0;
	protected int columns = 0, rows = 0;

	/**
	 * Reads uphole surveys from a text file, one reading a line: name, x, y, depth and vertical
	 * time (ms), separated by blanks, commas or semicolons. Lines that do not hold these are
	 * skipped. The surveys read replace those of the model, and layers are fitted to each.
	 */
	public void load(String path)
	{
		try
		{
			if (path == null || path.length() < 1)
				return;
			LinkedHashMap<String, UpholeSite> read = new LinkedHashMap<String, UpholeSite>();
			try (BufferedReader reader = new BufferedReader(new FileReader(path)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] words = line.trim().split("[\\s,;]+");
					if (words.length < 5 || line.trim().startsWith("#"))
						continue;
					double x, y, depth, time;
					try
					{
						x = Double.parseDouble(words[1]);
						y = Double.parseDouble(words[2]);
						depth = Double.parseDouble(words[3]);
						time = Double.parseDouble(words[4]);
					}
					catch (NumberFormatException e)
					{
						continue;
					}
					UpholeSite site = read.get(words[0]);
					if (site == null)
					{
						site = new UpholeSite(words[0], x, y);
						read.put(words[0], site);
					}
					site.addReading(depth, time);
				}
			}
			surveys = new ArrayList<UpholeSite>(read.values());
			for (UpholeSite site : surveys)
				site.fitLayers(MAX_LAYERS);
			selected = -1;
			section = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the readings of the surveys in the form {@link #load(String)} reads **/
	public void save(String path)
	{
		try
		{
			if (path == null || path.length() < 1)
				return;
			try (PrintWriter writer = new PrintWriter(new FileWriter(path)))
			{
				for (UpholeSite site : surveys)
					for (double[] reading : site.readings)
						writer.println(site.name + " " + site.x + " " + site.y + " " + reading[0] + " " + reading[1]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the layers of the surveys and then of the grid sites, one site a line: x, y, value, then velocity and thickness of each layer **/
	public void export(String path)
	{
		try
		{
			if (path == null || path.length() < 1)
				return;
			try (PrintWriter writer = new PrintWriter(new FileWriter(path)))
			{
				ArrayList<UpholeSite> all = new ArrayList<UpholeSite>(surveys);
				all.addAll(sites);
				for (UpholeSite site : all)
				{
					StringBuilder line = new StringBuilder();
					line.append(site.x).append(' ').append(site.y).append(' ').append(site.value);
					for (int i = 0; i < site.layerCount(); i++)
						line.append(' ').append(site.velocities[i]).append(' ').append(site.thicknesses[i]);
					writer.println(line);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** forgets the grid sites; the surveys stay **/
	public void clear()
	{
		try
		{
			sites.clear();
			columns = 0;
			rows = 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Lays a grid of sites over the surveys, step apart (wider when an axis would need more than
	 * maxNodes sites), each with the layers interpolated from the surveys; its value is the
	 * vertical time through the weathering layer. Without surveys there are no sites.
	 */
	public void buildSites(int maxNodes, double step)
	{
		try
		{
			sites.clear();
			columns = rows = 0;
			if (surveys.isEmpty() || !(step > 0))
				return;
			Range_Double xRange = new Range_Double(), yRange = new Range_Double();
			for (UpholeSite site : surveys)
			{
				xRange.expandRange(site.x);
				yRange.expandRange(site.y);
			}
			double width = xRange.rangeMax() - xRange.rangeMin() + 2 * step;
			double height = yRange.rangeMax() - yRange.rangeMin() + 2 * step;
			spacing = Math.max(step, Math.max(width, height) / Math.max(1, maxNodes - 1));
			originX = xRange.rangeMin() - step;
			originY = yRange.rangeMin() - step;
			columns = (int) Math.floor(width / spacing) + 1;
			rows = (int) Math.floor(height / spacing) + 1;
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < columns; c++)
				{
					UpholeSite site = layersAt(originX + c * spacing, originY + r * spacing);
					site.value = site.weatheringTime();
					sites.add(site);
				}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A site at (x, y) with the layers of the surveys interpolated there: as many layers as the
	 * nearest fitted survey, each velocity and thickness an inverse-distance-squared average over
	 * the surveys that have that layer
	 */
	public UpholeSite layersAt(double x, double y)
	{
		UpholeSite site = new UpholeSite("", x, y);
		try
		{
			UpholeSite nearest = null;
			double nearestDistance = Double.MAX_VALUE;
			for (UpholeSite survey : surveys)
			{
				double d = distance2(survey, x, y);
				if (survey.layerCount() > 0 && d < nearestDistance)
				{
					nearest = survey;
					nearestDistance = d;
				}
			}
			if (nearest == null)
				return site;
			int count = nearest.layerCount();
			site.velocities = new double[count];
			site.thicknesses = new double[count];
			for (int i = 0; i < count; i++)
			{
				double weights = 0, velocity = 0, thickness = 0;
				for (UpholeSite survey : surveys)
				{
					if (survey.layerCount() <= i)
						continue;
					double w = 1.0 / (1e-6 + distance2(survey, x, y));
					weights += w;
					velocity += w * survey.velocities[i];
					thickness += w * survey.thicknesses[i];
				}
				site.velocities[i] = velocity / weights;
				site.thicknesses[i] = thickness / weights;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return site;
	}

	protected static double distance2(UpholeSite site, double x, double y)
	{
		double dx = site.x - x, dy = site.y - y;
		return dx * dx + dy * dy;
	}

	protected static double quantity(UpholeSite site, int quantity)
	{
		return quantity == THICKNESS ? site.weatheringThickness() : quantity == VELOCITY ? site.weatheringVelocity() : site.value;
	}

	/**
	 * A quantity of the grid at (x, y), bilinear between the four sites around it: VALUE the site
	 * values, THICKNESS and VELOCITY those of the weathering layer. NaN outside the grid.
	 */
	public double gridValue(double x, double y, int quantity)
	{
		try
		{
			if (columns < 2 || rows < 2 || sites.size() < columns * rows)
				return Double.NaN;
			double u = (x - originX) / spacing, v = (y - originY) / spacing;
			if (u < 0 || v < 0 || u > columns - 1 || v > rows - 1)
				return Double.NaN;
			int c = Math.min(columns - 2, (int) u), r = Math.min(rows - 2, (int) v);
			double fu = u - c, fv = v - r;
			double q00 = quantity(sites.get(r * columns + c), quantity);
			double q10 = quantity(sites.get(r * columns + c + 1), quantity);
			double q01 = quantity(sites.get((r + 1) * columns + c), quantity);
			double q11 = quantity(sites.get((r + 1) * columns + c + 1), quantity);
			return (1 - fv) * ((1 - fu) * q00 + fu * q10) + fv * ((1 - fu) * q01 + fu * q11);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Double.NaN;
		}
	}

	/** picks the survey nearest to (x, y) and shows its fitted layers in the section **/
	public void selectSite(double x, double y)
	{
		try
		{
			selected = -1;
			double nearest = Double.MAX_VALUE;
			for (int i = 0; i < surveys.size(); i++)
			{
				double d = distance2(surveys.get(i), x, y);
				if (d < nearest)
				{
					nearest = d;
					selected = i;
				}
			}
			if (selected < 0)
				return;
			UpholeSite site = surveys.get(selected);
			double deepest = site.readings.isEmpty() ? 0 : site.readings.get(site.readings.size() - 1)[0];
			if (section == null)
				section = new Section();
			section.set(site, deepest);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows in the section the layers interpolated at (x, y), down to the deepest survey reading; no uphole stays picked **/
	public void pickSectionPoint(double x, double y)
	{
		try
		{
			double deepest = 0;
			for (UpholeSite survey : surveys)
				for (double[] reading : survey.readings)
					deepest = Math.max(deepest, reading[0]);
			selected = -1;
			if (section == null)
				section = new Section();
			section.set(layersAt(x, y), deepest);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the picked survey, or null **/
	public UpholeSite getSelectedSite()
	{
		return selected >= 0 && selected < surveys.size() ? surveys.get(selected) : null;
	}

	// *************************************************
	// PlotItem
	// *************************************************

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return bufferSize(bufferId) > 0;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		if (bufferId == TIME_DEPTH_BUFFER || bufferId == VELOCITY_DEPTH_BUFFER)
		{
			UpholeSite site = getSelectedSite();
			return site == null ? 0 : site.readings.size();
		}
		return surveys.size() + sites.size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			if (bufferId == TIME_DEPTH_BUFFER || bufferId == VELOCITY_DEPTH_BUFFER)
			{
				UpholeSite site = getSelectedSite();
				if (site == null)
					return;
				for (int i = 0; i < site.readings.size(); i++)
				{
					double[] reading = site.readings.get(i);
					yRange.expandRange(reading[0]);
					if (bufferId == TIME_DEPTH_BUFFER)
						xRange.expandRange(reading[1]);
					else if (i > 0 && intervalVelocity(site, i) > 0)
						xRange.expandRange(intervalVelocity(site, i));
				}
				return;
			}
			for (UpholeSite site : surveys)
			{
				xRange.expandRange(site.x);
				yRange.expandRange(site.y);
			}
			for (UpholeSite site : sites)
			{
				xRange.expandRange(site.x);
				yRange.expandRange(site.y);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** velocity between reading i-1 and reading i of a survey; 0 when the time does not grow **/
	protected static double intervalVelocity(UpholeSite site, int i)
	{
		double[] a = site.readings.get(i - 1), b = site.readings.get(i);
		return b[1] > a[1] ? 1000.0 * (b[0] - a[0]) / (b[1] - a[1]) : 0;
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		if (bufferId == TIME_DEPTH_BUFFER || bufferId == VELOCITY_DEPTH_BUFFER)
			return;
		for (UpholeSite site : sites)
			valueRange.expandRange(site.value);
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
			if (legend.pass != Legend.DATA_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			if (bufferId == TIME_DEPTH_BUFFER || bufferId == VELOCITY_DEPTH_BUFFER)
			{
				UpholeSite site = getSelectedSite();
				if (site == null)
					return;
				g.setColor(Color.BLUE);
				for (int i = 0; i < site.readings.size(); i++)
				{
					double[] reading = site.readings.get(i);
					if (bufferId == TIME_DEPTH_BUFFER)
					{
						int px = (int) Math.round(mode.toPixelX(reading[1])), py = (int) Math.round(mode.toPixelY(reading[0]));
						g.drawOval(px - 3, py - 3, 6, 6);
					}
					else if (i > 0 && intervalVelocity(site, i) > 0)
					{
						int px = (int) Math.round(mode.toPixelX(intervalVelocity(site, i)));
						g.drawLine(px, (int) Math.round(mode.toPixelY(site.readings.get(i - 1)[0])), px, (int) Math.round(mode.toPixelY(reading[0])));
					}
				}
				return;
			}

			// grid sites as cells coloured by value, blue (low) to red (high)
			Range_Double values = new Range_Double();
			expandValueRange(values, bufferId);
			double low = values.rangeValid() ? values.rangeMin() : 0, span = values.rangeValid() ? values.rangeMax() - low : 0;
			int cell = (int) Math.max(2, Math.ceil(Math.abs(mode.toPixelX(spacing) - mode.toPixelX(0))));
			for (UpholeSite site : sites)
			{
				float f = span > 0 ? (float) ((site.value - low) / span) : 0.5f;
				g.setColor(new Color(f, 0.2f, 1f - f, 0.35f));
				int px = (int) Math.round(mode.toPixelX(site.x)), py = (int) Math.round(mode.toPixelY(site.y));
				g.fillRect(px - cell / 2, py - cell / 2, cell, cell);
			}

			// surveys as triangles with their names, the picked one in red
			java.awt.Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(1.5f));
			for (int i = 0; i < surveys.size(); i++)
			{
				UpholeSite site = surveys.get(i);
				int px = (int) Math.round(mode.toPixelX(site.x)), py = (int) Math.round(mode.toPixelY(site.y));
				g.setColor(i == selected ? Color.RED : Color.BLACK);
				g.drawPolygon(new int[] { px - 5, px + 5, px }, new int[] { py + 4, py + 4, py - 5 }, 3);
				g.drawString(site.name, px + 6, py - 6);
			}
			if (section != null && selected < 0 && section.picked)
			{
				int px = (int) Math.round(mode.toPixelX(section.x)), py = (int) Math.round(mode.toPixelY(section.y));
				g.setColor(Color.RED);
				g.drawLine(px - 5, py - 5, px + 5, py + 5);
				g.drawLine(px - 5, py + 5, px + 5, py - 5);
			}
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The layers shown in the two section plots, from the surface down to a depth. On buffer id
	 * {@link #TIME_DEPTH_BUFFER_SECTION} it draws the vertical time against depth through the layers,
	 * on {@link #VELOCITY_DEPTH_BUFFER_SECTION} the layer velocities against depth; both with the
	 * layer boundaries.
	 */
	public static class Section implements PlotItem
	{
		public static final int TIME_DEPTH_BUFFER_SECTION = 2000;
		public static final int VELOCITY_DEPTH_BUFFER_SECTION = 1000;

		/** the place of the layers and whether they were interpolated at a picked point **/
		public double x, y;
		public boolean picked = false;
		protected UpholeSite layers = new UpholeSite("", 0, 0);
		protected double depth = 0;

		/** shows the layers of site down to the given depth (at least to the base of its layers) **/
		public void set(UpholeSite site, double depth)
		{
			layers = site;
			x = site.x;
			y = site.y;
			picked = site.readings.isEmpty();
			double base = 0;
			for (int i = 0; i < site.layerCount(); i++)
				base += site.thicknesses[i];
			this.depth = Math.max(depth, base);
		}

		@Override
		public boolean hasBuffer(int bufferId)
		{
			return bufferSize(bufferId) > 0;
		}

		@Override
		public int bufferSize(int bufferId)
		{
			return (bufferId == TIME_DEPTH_BUFFER_SECTION || bufferId == VELOCITY_DEPTH_BUFFER_SECTION) ? layers.layerCount() : 0;
		}

		@Override
		public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
		{
			if (!hasBuffer(bufferId))
				return;
			yRange.expandRange(0);
			yRange.expandRange(depth);
			xRange.expandRange(0);
			if (bufferId == TIME_DEPTH_BUFFER_SECTION)
				xRange.expandRange(layers.timeAt(depth));
			else
				for (int i = 0; i < layers.layerCount(); i++)
					xRange.expandRange(layers.velocities[i]);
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
				if (legend.pass != Legend.DATA_PASS || !hasBuffer(bufferId))
					return;
				Graphics2D g = legend.graphics;
				RenderMode mode = legend.renderMode;
				int left = mode.getPlotLeft(), right = left + mode.getPlotWidth();
				java.awt.Stroke stroke = g.getStroke();
				g.setStroke(new BasicStroke(2f));
				double top = 0;
				int count = layers.layerCount();
				for (int i = 0; i < count; i++)
				{
					double base = i == count - 1 ? Math.max(depth, top) : top + layers.thicknesses[i];
					int pyTop = (int) Math.round(mode.toPixelY(top)), pyBase = (int) Math.round(mode.toPixelY(base));
					g.setColor(Color.RED);
					if (bufferId == TIME_DEPTH_BUFFER_SECTION)
						g.drawLine((int) Math.round(mode.toPixelX(layers.timeAt(top))), pyTop, (int) Math.round(mode.toPixelX(layers.timeAt(base))), pyBase);
					else
					{
						int px = (int) Math.round(mode.toPixelX(layers.velocities[i]));
						g.drawLine(px, pyTop, px, pyBase);
						if (i > 0)
							g.drawLine((int) Math.round(mode.toPixelX(layers.velocities[i - 1])), pyTop, px, pyTop);
					}
					if (i < count - 1)
					{
						g.setColor(Color.GRAY);
						g.drawLine(left, pyBase, right, pyBase);
					}
					top = base;
				}
				g.setStroke(stroke);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
