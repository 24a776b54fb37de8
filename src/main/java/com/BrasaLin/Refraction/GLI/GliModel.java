package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The GLI (generalized linear inversion) near-surface model of the session: a layered model at
 * each control location (a CMP), found from the first-break picks of the gather there. The picks
 * {offset, time} are split into as many intercept-time branches as the session's level asks
 * (RefractionSession.getLevelIndex()); each branch is a least-squares line t = t0 + |x| / v; a
 * branch may start at the crossover pick that ends the one before. The slopes give the velocities, the intercepts
 * the thicknesses (t0_n = sum over j < n of 2 h_j sqrt(1/v_j^2 - 1/v_n^2)). Between locations the
 * layers are interpolated by distance. On a map the model shows its locations, the chosen one with
 * its radius.
 */
public class GliModel implements PlotItem
{
	/** one control location and the layers fitted to its picks **/
	public static class Location
	{
		public double x, y;
		/** surface elevation at the location **/
		public double value;
		/** distance (m) over which the location's layers weigh **/
		public double radius;
		public final PickCurve picks = new PickCurve();
		/** layer velocities (m/s), top layer first; the last one is the deepest refractor **/
		public double[] velocities = new double[0];
		/** thicknesses (m) of the layers above the deepest refractor **/
		public double[] thicknesses = new double[0];
		/** the level the layers were fitted with, 0 when they must be fitted again **/
		protected int fittedLevel = 0;

		public boolean isFitted()
		{
			return velocities.length > 0;
		}
	}

	public Color color = Color.RED;
	public Color selectedColor = Color.MAGENTA;

	protected ArrayList<Location> locations = new ArrayList<Location>();
	protected Location selected = null;
	/** counts the changes of the model, so that what was derived from it can tell it is out of date **/
	protected int revision = 0;

	/** chooses the location at (x, y): the nearest one within radius, else a new one **/
	public void setLocation(double x, double y, double value, double radius)
	{
		try
		{
			if (selected != null && !selected.picks.accepted) locations.remove(selected);
			selected = null;
			double best = radius;
			for (Location location : locations)
			{
				double d = Math.hypot(location.x - x, location.y - y);
				if (d <= best)
				{
					best = d;
					selected = location;
				}
			}
			if (selected == null)
			{
				selected = new Location();
				selected.x = x;
				selected.y = y;
				selected.value = value;
				selected.radius = radius;
				locations.add(selected);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the picks of the chosen location, null when none is chosen **/
	public PickCurve getPicks()
	{
		return (selected == null) ? null : selected.picks;
	}

	/** fits the layers of the chosen location to its picks **/
	public void update()
	{
		try
		{
			if (selected == null) return;
			fit(selected, level());
			selected.picks.accepted = selected.isFitted();
			revision++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** forgets all locations **/
	public void reset()
	{
		try
		{
			locations.clear();
			selected = null;
			revision++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** has the layers of every location fitted again, with the session's level at the time they are used **/
	public void reload()
	{
		try
		{
			for (Location location : locations) location.fittedLevel = 0;
			revision++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getRevision()
	{
		return revision;
	}

	/** the locations with fitted layers **/
	public ArrayList<Location> fittedLocations()
	{
		ArrayList<Location> result = new ArrayList<Location>();
		try
		{
			int level = level();
			for (Location location : locations)
			{
				if (location.fittedLevel != level && location.picks.accepted) fit(location, level);
				if (location.isFitted()) result.add(location);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}

	/** the most layers a location has **/
	public int layerCount()
	{
		int count = 0;
		for (Location location : fittedLocations()) count = Math.max(count, location.velocities.length);
		return count;
	}

	/**
	 * The layers at (x, y), weighed from the fitted locations by distance (slownesses and
	 * thicknesses are averaged): {velocities, thicknesses}, or null when no location is fitted.
	 */
	public double[][] interpolate(double x, double y)
	{
		try
		{
			ArrayList<Location> fitted = fittedLocations();
			int count = 0;
			for (Location location : fitted) count = Math.max(count, location.velocities.length);
			if (count == 0) return null;
			double[] slowness = new double[count], slownessWeight = new double[count];
			double[] thickness = new double[count - 1], thicknessWeight = new double[count - 1];
			for (Location location : fitted)
			{
				double r = Math.max(1.0d, location.radius);
				double d = Math.hypot(location.x - x, location.y - y) / r;
				double w = 1.0d / ((1.0d + d * d) * (1.0d + d * d));
				for (int j = 0; j < location.velocities.length; j++)
				{
					slowness[j] += w / location.velocities[j];
					slownessWeight[j] += w;
				}
				for (int j = 0; j < location.thicknesses.length; j++)
				{
					thickness[j] += w * location.thicknesses[j];
					thicknessWeight[j] += w;
				}
			}
			double[] velocities = new double[count];
			for (int j = 0; j < count; j++) velocities[j] = slownessWeight[j] / slowness[j];
			for (int j = 0; j < count - 1; j++) thickness[j] = (thicknessWeight[j] > 0) ? thickness[j] / thicknessWeight[j] : 0.0d;
			return new double[][] { velocities, thickness };
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * The one-way delay (s) of layer index (0 the top one) of a layered model, against the
	 * replacement velocity: h (1/v - 1/replacement); 0 for the deepest refractor.
	 */
	public static double layerDelay(double[][] layers, int index, double replacementVelocity)
	{
		if (layers == null || index < 0 || index >= layers[1].length || replacementVelocity <= 0) return 0.0d;
		return layers[1][index] * (1.0d / layers[0][index] - 1.0d / replacementVelocity);
	}

	/** the layer count asked for by the session (1 to 10) **/
	protected int level()
	{
		int level = RefractionSession.getInstance().getLevelIndex();
		return Math.max(1, Math.min(10, level));
	}

	/**
	 * Fits the layers of a location to its picks: the picks, by offset, are split into at most level
	 * branches (a branch starts at the last pick of the one before, a crossover, or at the next pick)
	 * so that the sum of the squared residuals of their least-squares lines is smallest; then
	 * velocities, thicknesses and the location's two-way static (ms) follow from the slopes and
	 * intercepts.
	 */
	protected static void fit(Location location, int level)
	{
		try
		{
			location.fittedLevel = level;
			location.velocities = new double[0];
			location.thicknesses = new double[0];
			PickCurve picks = location.picks;
			int n = picks.pointCount();
			ArrayList<double[]> sorted = new ArrayList<double[]>();
			for (int i = 0; i < n; i++) sorted.add(new double[] { Math.abs(picks.point(i)[0]), picks.point(i)[1] });
			sorted.sort((a, b) -> Double.compare(a[0], b[0]));
			int k = Math.min(level, n - 1);
			if (k < 1) return;
			// best[j][e]: least misfit of j branches over picks 0..e, the last one ending at e; a branch
			// starts at the pick that ends the one before (a crossover pick) or at the next one
			double[][] best = new double[k + 1][n];
			int[][] start = new int[k + 1][n], before = new int[k + 1][n];
			for (double[] row : best) java.util.Arrays.fill(row, Double.MAX_VALUE);
			for (int e = 1; e < n; e++) best[1][e] = lineFit(sorted, 0, e)[2];
			for (int j = 2; j <= k; j++)
				for (int e = 1; e < n; e++)
					for (int a = 1; a < e; a++)
					{
						int end = (a >= 2 && best[j - 1][a - 1] < best[j - 1][a]) ? a - 1 : a;
						if (best[j - 1][end] == Double.MAX_VALUE) continue;
						double cost = best[j - 1][end] + lineFit(sorted, a, e)[2];
						if (cost < best[j][e])
						{
							best[j][e] = cost;
							start[j][e] = a;
							before[j][e] = end;
						}
					}
			// the branch count with the least misfit, fewer branches when more don't fit better
			int count = 1;
			for (int j = 2; j <= k; j++) if (best[j][n - 1] < best[count][n - 1] - 1.0e-9) count = j;
			double[][] lines = new double[count][];
			ArrayList<double[]> branches = new ArrayList<double[]>();
			for (int j = count, e = n - 1; j >= 1; j--)
			{
				int a = (j == 1) ? 0 : start[j][e];
				lines[j - 1] = lineFit(sorted, a, e);
				branches.add(0, new double[] { lines[j - 1][0], lines[j - 1][1], sorted.get(a)[0], sorted.get(e)[0] });
				e = (j == 1) ? 0 : before[j][e];
			}
			double[] velocities = new double[count];
			for (int j = 0; j < count; j++) velocities[j] = (lines[j][0] > 0) ? 1000.0d / lines[j][0] : Double.MAX_VALUE;
			double[] thicknesses = new double[count - 1];
			for (int m = 1; m < count; m++)
			{
				double t0 = lines[m][1] / 1000.0d;
				for (int j = 0; j < m - 1; j++) t0 -= 2.0d * thicknesses[j] * cosineTerm(velocities[j], velocities[m]);
				double term = cosineTerm(velocities[m - 1], velocities[m]);
				thicknesses[m - 1] = (term > 0) ? Math.max(0.0d, t0) / (2.0d * term) : 0.0d;
			}
			location.velocities = velocities;
			location.thicknesses = thicknesses;
			double[][] layers = { velocities, thicknesses };
			double delay = 0.0d;
			for (int j = 0; j < count - 1; j++) delay += layerDelay(layers, j, velocities[count - 1]);
			picks.staticShift = 2000.0d * delay;
			picks.setBranches(branches);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** sqrt(1/v1^2 - 1/v2^2), 0 when the lower layer is not faster **/
	protected static double cosineTerm(double v1, double v2)
	{
		double s = 1.0d / (v1 * v1) - 1.0d / (v2 * v2);
		return (s > 0) ? Math.sqrt(s) : 0.0d;
	}

	/** least-squares line through the picks a..b: {slope, intercept, sum of squared residuals} **/
	protected static double[] lineFit(ArrayList<double[]> picks, int a, int b)
	{
		double n = b - a + 1, sx = 0, sy = 0, sxx = 0, sxy = 0;
		for (int i = a; i <= b; i++)
		{
			double x = picks.get(i)[0], y = picks.get(i)[1];
			sx += x;
			sy += y;
			sxx += x * x;
			sxy += x * y;
		}
		double det = n * sxx - sx * sx;
		double slope = (Math.abs(det) > 1.0e-12) ? (n * sxy - sx * sy) / det : 0.0d;
		double intercept = (sy - slope * sx) / n;
		double misfit = 0;
		for (int i = a; i <= b; i++)
		{
			double r = picks.get(i)[1] - intercept - slope * picks.get(i)[0];
			misfit += r * r;
		}
		return new double[] { slope, intercept, misfit };
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return !locations.isEmpty();
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return locations.size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		try
		{
			for (Location location : locations)
			{
				xRange.expandRange(location.x - location.radius);
				xRange.expandRange(location.x + location.radius);
				yRange.expandRange(location.y - location.radius);
				yRange.expandRange(location.y + location.radius);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the range of the locations' elevations **/
	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		try
		{
			for (Location location : locations) valueRange.expandRange(location.value);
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

	/** a dot at each fitted location, a circle of its radius around the chosen one **/
	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.DATA_PASS) return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			g.setColor(color);
			for (Location location : locations)
			{
				if (!location.picks.accepted) continue;
				int px = (int) Math.round(mode.toPixelX(location.x)), py = (int) Math.round(mode.toPixelY(location.y));
				g.fillOval(px - 4, py - 4, 9, 9);
			}
			if (selected != null)
			{
				int x0 = (int) Math.round(mode.toPixelX(selected.x - selected.radius));
				int x1 = (int) Math.round(mode.toPixelX(selected.x + selected.radius));
				int y0 = (int) Math.round(mode.toPixelY(selected.y + selected.radius));
				int y1 = (int) Math.round(mode.toPixelY(selected.y - selected.radius));
				g.setColor(selectedColor);
				g.drawOval(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0), Math.abs(y1 - y0));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
