package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Collects (x, y) points and fits the least-squares line y = slope * x + intercept.
 * After the fit, lowResult and highResult hold the line's values at the smallest and
 * the largest x, and project(x, y) gives the foot of the perpendicular from a point
 * onto the line (projectedX, projectedY) and its signed distance along the line from
 * the line's point at x = 0 (lineDistance).
 */
public class PointSeriesBuilder {

	public double slope = 0;
	public double intercept = 0;
	public double lowResult = 0;
	public double highResult = 0;
	public double projectedX = 0;
	public double projectedY = 0;
	public double lineDistance = 0;

	protected double[] xs = new double[64];
	protected double[] ys = new double[64];
	protected int count = 0;

	/** removes all points **/
	public void reset() {
		count = 0;
	}

	public void addPoint(double x, double y) {
		try {
			if (count == xs.length) {
				xs = java.util.Arrays.copyOf(xs, 2 * count);
				ys = java.util.Arrays.copyOf(ys, 2 * count);
			}
			xs[count] = x;
			ys[count] = y;
			count++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** fits the line to the points (a horizontal line through their mean when x does not vary) **/
	public void fit() {
		try {
			if (count < 1)
				throw new IllegalStateException("no points");
			double mx = 0, my = 0, minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
			for (int i = 0; i < count; i++) {
				mx += xs[i];
				my += ys[i];
				minX = Math.min(minX, xs[i]);
				maxX = Math.max(maxX, xs[i]);
			}
			mx /= count;
			my /= count;
			double sxx = 0, sxy = 0;
			for (int i = 0; i < count; i++) {
				sxx += (xs[i] - mx) * (xs[i] - mx);
				sxy += (xs[i] - mx) * (ys[i] - my);
			}
			slope = sxx > 0 ? sxy / sxx : 0;
			intercept = my - slope * mx;
			lowResult = slope * minX + intercept;
			highResult = slope * maxX + intercept;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** projects a point onto the fitted line **/
	public void project(double x, double y) {
		try {
			double norm = Math.sqrt(1 + slope * slope);
			double ux = 1 / norm, uy = slope / norm;
			lineDistance = x * ux + (y - intercept) * uy;
			projectedX = lineDistance * ux;
			projectedY = intercept + lineDistance * uy;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
