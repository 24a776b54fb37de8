package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A layered refraction velocity model built from picked first-arrival branches.
 * The picks of a location are points (offset, time in ms) along the travel-time curve: each segment
 * between two neighbouring picks is one refractor branch with its velocity (m/s) and intercept time (ms).
 * The model holds one solution per picked location; times elsewhere come from the nearest location,
 * or are blended between the locations by inverse distance when smooth is set.
 */
public class RefractionModel implements com.BrasaLin.Windows.Java2D.PlotItem
{
	/** drawing layers of the model in the plots (branches over the gather, picked locations on the map) **/
	public enum ModelLayer
	{
		Branch,
		Map
	}

	/**
	 * The refractor branches fitted to the picks of one location
	 */
	public static class Solution
	{
		public int count;
		/** velocity of each branch, m/s **/
		public double[] velocities;
		/** intercept time of each branch, ms **/
		public double[] intercepts;

		/**
		 * Fits one branch to each segment between neighbouring picks (sorted by offset); segments whose
		 * time doesn't grow with offset are left out.
		 * @return the solution, or null when fewer than one branch can be fitted
		 */
		public static Solution fit(int count, float[] xs, float[] ys)
		{
			try
			{
				int n = Math.min(count, Math.min(xs.length, ys.length));
				Integer[] order = new Integer[n];
				for (int i = 0; i < n; ++i) order[i] = i;
				Arrays.sort(order, (a, b) -> Float.compare(xs[a], xs[b]));
				double[] velocities = new double[Math.max(n - 1, 0)];
				double[] intercepts = new double[Math.max(n - 1, 0)];
				int branches = 0;
				for (int i = 1; i < n; ++i)
				{
					double x0 = xs[order[i - 1]], t0 = ys[order[i - 1]];
					double x1 = xs[order[i]], t1 = ys[order[i]];
					if (x1 - x0 <= 0.0 || t1 - t0 <= 0.0) continue;
					double v = 1000.0 * (x1 - x0) / (t1 - t0);
					velocities[branches] = v;
					intercepts[branches] = t0 - 1000.0 * x0 / v;
					++branches;
				}
				if (branches < 1) return null;
				Solution solution = new Solution();
				solution.count = branches;
				solution.velocities = Arrays.copyOf(velocities, branches);
				solution.intercepts = Arrays.copyOf(intercepts, branches);
				return solution;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return null;
			}
		}

		/**
		 * Travel time (ms) at an offset
		 * @param firstArrival true: the earliest of all branches; false: the branch of the deepest refractor
		 */
		public double time(double offset, boolean firstArrival)
		{
			try
			{
				if (!firstArrival) return intercepts[count - 1] + 1000.0 * offset / velocities[count - 1];
				double best = Double.MAX_VALUE;
				for (int i = 0; i < count; ++i)
					best = Math.min(best, intercepts[i] + 1000.0 * offset / velocities[i]);
				return best;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return 0.0;
			}
		}
	}

	/**
	 * A picked location of the model: its picks and the branches fitted to them
	 */
	public static class Location
	{
		public double x;
		public double y;
		public float[] pickXs = new float[0];
		public float[] pickYs = new float[0];
		/** null until the picks are fitted **/
		public Solution solution;

		public Location(double x, double y)
		{
			this.x = x;
			this.y = y;
		}
	}

	/** dominant frequency (Hz) of the traces the model's times are written for **/
	public double frequency = 40.0;
	/** true: times are blended between the locations by inverse distance; false: the nearest location gives them **/
	public boolean smooth = false;
	/** the display is reduced by the constant correction velocity **/
	public boolean useConstantVelocity = false;
	/** the display is reduced by the model's times at the current location **/
	public boolean useModelTime = false;
	/** reduction velocity, m/s **/
	public double correctionVelocity = 2000.0;
	/** the current location of the model **/
	public Point2D.Double origin = new Point2D.Double();
	/** how far from a location (in map units) a pick still selects it **/
	public double radius = 100.0;
	/** current picks: offsets and times (ms) **/
	public float[] pickXs = new float[0];
	public float[] pickYs = new float[0];
	public boolean hasPicks = false;
	/** the selected location, or null **/
	public Location selection = null;
	protected ArrayList<Location> locations = new ArrayList<>();

	public RefractionModel()
	{
	}

	/**
	 * Forgets all locations and picks
	 */
	public void reset()
	{
		try
		{
			locations.clear();
			selection = null;
			pickXs = new float[0];
			pickYs = new float[0];
			hasPicks = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes the first count picks (offset, time in ms) as the current picks
	 */
	public void setPicks(int count, float[] xs, float[] ys)
	{
		try
		{
			int n = Math.max(0, Math.min(count, Math.min(xs.length, ys.length)));
			pickXs = Arrays.copyOf(xs, n);
			pickYs = Arrays.copyOf(ys, n);
			hasPicks = n >= 2;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fits the current picks at the selected location (a location is made at the current one when none is selected)
	 */
	public void update()
	{
		try
		{
			if (selection == null)
			{
				selection = new Location(origin.x, origin.y);
				locations.add(selection);
			}
			if (!hasPicks) return;
			selection.pickXs = Arrays.copyOf(pickXs, pickXs.length);
			selection.pickYs = Arrays.copyOf(pickYs, pickYs.length);
			selection.solution = Solution.fit(pickXs.length, pickXs, pickYs);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes (x, y) the current location and selects the picked location within the radius of it, if any
	 */
	public void setLocation(double x, double y, double radius)
	{
		try
		{
			this.radius = radius;
			origin.setLocation(x, y);
			selection = nearest(x, y, radius);
			if (selection != null)
			{
				pickXs = Arrays.copyOf(selection.pickXs, selection.pickXs.length);
				pickYs = Arrays.copyOf(selection.pickYs, selection.pickYs.length);
				hasPicks = pickXs.length >= 2;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Selects the location picked on the map at (worldX, worldY): the one within the radius,
	 * or a new one there
	 * @param screenX mouse position on the screen
	 * @param screenY mouse position on the screen
	 */
	public void pickLocation(double screenX, double screenY, double worldX, double worldY)
	{
		try
		{
			Location found = nearest(worldX, worldY, radius);
			if (found == null)
			{
				found = new Location(worldX, worldY);
				locations.add(found);
			}
			else
			{
				pickXs = Arrays.copyOf(found.pickXs, found.pickXs.length);
				pickYs = Arrays.copyOf(found.pickYs, found.pickYs.length);
				hasPicks = pickXs.length >= 2;
			}
			selection = found;
			origin.setLocation(found.x, found.y);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Travel time (ms) of the model at a location and offset
	 * @param x location (midpoint) of the trace
	 * @param y location (midpoint) of the trace
	 * @param offset source-receiver distance
	 * @param firstArrival true: the earliest branch; false: the branch of the deepest refractor
	 */
	public double getTime(double x, double y, float offset, boolean firstArrival)
	{
		try
		{
			if (!smooth)
			{
				Location location = nearest(x, y, Double.MAX_VALUE);
				return (location == null) ? 0.0 : location.solution.time(offset, firstArrival);
			}
			double sum = 0.0, weights = 0.0;
			double r2 = radius * radius;
			for (Location location : locations)
			{
				if (location.solution == null) continue;
				double dx = location.x - x, dy = location.y - y;
				double weight = 1.0 / (dx * dx + dy * dy + r2);
				sum += weight * location.solution.time(offset, firstArrival);
				weights += weight;
			}
			return (weights > 0.0) ? sum / weights : 0.0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	/**
	 * The fitted location nearest to (x, y) within the distance, or null;
	 * locations without a solution are only found for selection (maxDistance other than Double.MAX_VALUE)
	 */
	protected Location nearest(double x, double y, double maxDistance)
	{
		try
		{
			boolean fittedOnly = (maxDistance == Double.MAX_VALUE);
			Location best = null;
			double bestDistance = maxDistance;
			for (Location location : locations)
			{
				if (fittedOnly && location.solution == null) continue;
				double distance = Math.hypot(location.x - x, location.y - y);
				if (distance <= bestDistance)
				{
					bestDistance = distance;
					best = location;
				}
			}
			return best;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the file of the model in a project folder **/
	protected static File modelFile(String projectPath)
	{
		return new File(projectPath, RefractionModel.class.getSimpleName() + ".txt");
	}

	/**
	 * Writes the locations and their picks into the project folder: one line per location,
	 * "x y count offset time offset time ..."
	 */
	public void saveModel(String projectPath)
	{
		try (PrintWriter writer = new PrintWriter(modelFile(projectPath)))
		{
			for (Location location : locations)
			{
				StringBuilder line = new StringBuilder();
				line.append(location.x).append(' ').append(location.y).append(' ').append(location.pickXs.length);
				for (int i = 0; i < location.pickXs.length; ++i)
					line.append(' ').append(location.pickXs[i]).append(' ').append(location.pickYs[i]);
				writer.println(line);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the locations saved in the project folder and fits their picks (nothing is read when the file is missing)
	 */
	public void loadModel(String projectPath)
	{
		try
		{
			reset();
			File file = modelFile(projectPath);
			if (!file.exists()) return;
			try (BufferedReader reader = new BufferedReader(new FileReader(file)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 3) continue;
					Location location = new Location(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
					int n = Integer.parseInt(parts[2]);
					location.pickXs = new float[n];
					location.pickYs = new float[n];
					for (int i = 0; i < n; ++i)
					{
						location.pickXs[i] = Float.parseFloat(parts[3 + 2 * i]);
						location.pickYs[i] = Float.parseFloat(parts[4 + 2 * i]);
					}
					location.solution = Solution.fit(n, location.pickXs, location.pickYs);
					locations.add(location);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the file the model's velocities were set from (RefractionPanel3) **/
	public String velocityModelPath = null;
	/** the file the model's refractor depths were set from (RefractionPanel3) **/
	public String depthModelPath = null;

	/**
	 * Sets the file of the velocity model; a file written by saveModel (in its folder) is read as the model's locations
	 */
	public void setVelocityModel(String path)
	{
		try
		{
			velocityModelPath = path;
			String folder = (path == null) ? null : new File(path).getAbsoluteFile().getParent();
			if (folder != null && modelFile(folder).isFile()) loadModel(folder);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Sets the file of the refractor depth model **/
	public void setDepthModel(String path)
	{
		depthModelPath = path;
	}

	/**
	 * Removes the location within the radius of (x, y), if any; the selection is cleared when it was that one
	 */
	public void removeAt(double x, double y)
	{
		try
		{
			Location found = nearest(x, y, radius);
			if (found == null) return;
			locations.remove(found);
			if (selection == found)
			{
				selection = null;
				pickXs = new float[0];
				pickYs = new float[0];
				hasPicks = false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The number of locations of the model
	 * @param fittedOnly true: only those whose picks gave a solution
	 */
	public int countPoints(boolean fittedOnly)
	{
		try
		{
			int count = 0;
			for (Location location : locations)
				if (!fittedOnly || location.solution != null) ++count;
			return count;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/**
	 * Fits the picks of every location again, and takes the selected location's picks as the current picks
	 */
	public void resync()
	{
		try
		{
			for (Location location : locations)
				location.solution = Solution.fit(location.pickXs.length, location.pickXs, location.pickYs);
			if (selection != null)
			{
				pickXs = Arrays.copyOf(selection.pickXs, selection.pickXs.length);
				pickYs = Arrays.copyOf(selection.pickYs, selection.pickYs.length);
				hasPicks = pickXs.length >= 2;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the layers the model draws: its branches over a gather and its locations on a map **/
	@Override
	public boolean hasBuffer(int bufferId)
	{
		return bufferId == ModelLayer.Branch.ordinal() || bufferId == ModelLayer.Map.ordinal();
	}

	/** Branch: the current picks; Map: the locations **/
	@Override
	public int bufferSize(int bufferId)
	{
		if (bufferId == ModelLayer.Branch.ordinal()) return pickXs.length;
		if (bufferId == ModelLayer.Map.ordinal()) return locations.size();
		return 0;
	}

	@Override
	public void expandExtents(com.SoldeBex.Shared.Range_Double xRange, com.SoldeBex.Shared.Range_Double yRange, int bufferId)
	{
		try
		{
			if (bufferId == ModelLayer.Branch.ordinal())
			{
				for (int i = 0; i < pickXs.length; ++i)
				{
					xRange.expandRange(pickXs[i]);
					yRange.expandRange(pickYs[i]);
				}
			}
			else if (bufferId == ModelLayer.Map.ordinal())
			{
				for (Location location : locations)
				{
					xRange.expandRange(location.x);
					yRange.expandRange(location.y);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the model colours nothing by value **/
	@Override
	public void expandValueRange(com.SoldeBex.Shared.Range_Double valueRange, int bufferId)
	{
	}

	@Override
	public void paintBackground(com.BrasaLin.Windows.Java2D.Legend legend)
	{
	}

	/**
	 * Branch: the current picks and the first-arrival curve of the selected location (offset against time, ms);
	 * Map: each location, fitted ones filled, the selected one larger
	 */
	@Override
	public void paint(com.BrasaLin.Windows.Java2D.Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != com.BrasaLin.Windows.Java2D.Legend.DATA_PASS) return;
			java.awt.Graphics2D g = legend.graphics;
			com.BrasaLin.Windows.Java2D.RenderMode mode = legend.renderMode;
			if (bufferId == ModelLayer.Branch.ordinal())
			{
				g.setColor(java.awt.Color.RED);
				for (int i = 0; i < pickXs.length; ++i)
				{
					int px = (int) Math.round(mode.toPixelX(pickXs[i]));
					int py = (int) Math.round(mode.toPixelY(pickYs[i]));
					g.drawOval(px - 3, py - 3, 6, 6);
				}
				if (selection == null || selection.solution == null) return;
				double maxOffset = 0.0;
				for (float x : selection.pickXs) maxOffset = Math.max(maxOffset, x);
				g.setColor(java.awt.Color.BLUE);
				g.setStroke(new java.awt.BasicStroke(2f));
				int steps = 100;
				int lastX = 0, lastY = 0;
				for (int i = 0; i <= steps; ++i)
				{
					double offset = maxOffset * i / steps;
					int px = (int) Math.round(mode.toPixelX(offset));
					int py = (int) Math.round(mode.toPixelY(selection.solution.time(offset, true)));
					if (i > 0) g.drawLine(lastX, lastY, px, py);
					lastX = px;
					lastY = py;
				}
			}
			else if (bufferId == ModelLayer.Map.ordinal())
			{
				for (Location location : locations)
				{
					int px = (int) Math.round(mode.toPixelX(location.x));
					int py = (int) Math.round(mode.toPixelY(location.y));
					int size = (location == selection) ? 10 : 6;
					g.setColor(location == selection ? java.awt.Color.RED : java.awt.Color.BLUE);
					if (location.solution != null) g.fillRect(px - size / 2, py - size / 2, size, size);
					else g.drawRect(px - size / 2, py - size / 2, size, size);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
