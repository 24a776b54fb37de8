package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A polygon in world coordinates that selects an area of the survey, with the colour
 * it is filled with when drawn.
 */
public class AreaShape {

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
}
