package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A polygon in world coordinates that selects an area of the survey, with the colour
 * it is filled with when drawn. On a plot it shows as its filled polygon with an outline.
 */
public class AreaShape implements PlotItem {

	public double[] xs = new double[0];
	public double[] ys = new double[0];
	public Color fillColor = null;

	/** true when the polygon has at least three vertices and so encloses an area **/
	public boolean hasShape() {
		return xs != null && ys != null && Math.min(xs.length, ys.length) >= 3;
	}

	public void clear() {
		xs = new double[0];
		ys = new double[0];
	}

	/** true when the point lies inside the polygon (even-odd rule) **/
	public boolean contains(double x, double y) {
		if (!hasShape()) {
			return false;
		}
		boolean inside = false;
		int count = Math.min(xs.length, ys.length);
		for (int i = 0, j = count - 1; i < count; j = i++) {
			if ((ys[i] > y) != (ys[j] > y)
					&& x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
				inside = !inside;
			}
		}
		return inside;
	}

	/** writes the vertices to the file, one "x y" pair a line **/
	public void save(String path) {
		try (PrintWriter writer = new PrintWriter(path)) {
			for (int i = 0; i < Math.min(xs.length, ys.length); i++) {
				writer.println(xs[i] + " " + ys[i]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** reads the vertices that save wrote; a missing file leaves the shape empty **/
	public void load(String path) {
		clear();
		if (!new java.io.File(path).isFile()) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			ArrayList<double[]> points = new ArrayList<double[]>();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] values = line.trim().split("\\s+");
				if (values.length >= 2) {
					points.add(new double[] { Double.parseDouble(values[0]), Double.parseDouble(values[1]) });
				}
			}
			xs = new double[points.size()];
			ys = new double[points.size()];
			for (int i = 0; i < points.size(); i++) {
				xs[i] = points.get(i)[0];
				ys[i] = points.get(i)[1];
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean hasBuffer(int bufferId) {
		return hasShape();
	}

	public int bufferSize(int bufferId) {
		return hasShape() ? Math.min(xs.length, ys.length) : 0;
	}

	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId) {
		for (int i = 0; i < bufferSize(bufferId); i++) {
			xRange.expandRange(xs[i]);
			yRange.expandRange(ys[i]);
		}
	}

	public void expandValueRange(Range_Double valueRange, int bufferId) {
	}

	/** the polygon in pixels of the plot **/
	protected Path2D.Double toPixels(RenderMode rm) {
		Path2D.Double path = new Path2D.Double();
		for (int i = 0; i < bufferSize(0); i++) {
			if (i == 0) {
				path.moveTo(rm.toPixelX(xs[i]), rm.toPixelY(ys[i]));
			} else {
				path.lineTo(rm.toPixelX(xs[i]), rm.toPixelY(ys[i]));
			}
		}
		path.closePath();
		return path;
	}

	/** fills the polygon with its fill colour, when it has one **/
	public void paintBackground(Legend legend) {
		try {
			if (!hasShape() || fillColor == null) {
				return;
			}
			Graphics2D g2 = legend.graphics;
			g2.setColor(fillColor);
			g2.fill(toPixels(legend.renderMode));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** draws the polygon's outline **/
	public void paint(Legend legend, int bufferId) {
		try {
			if (!hasShape() || legend.pass != Legend.DATA_PASS) {
				return;
			}
			Graphics2D g2 = legend.graphics;
			g2.setColor(fillColor == null ? Color.black : new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue()).darker());
			g2.draw(toPixels(legend.renderMode));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
