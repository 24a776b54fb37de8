package com.BrasaLin.Math;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Least-squares plane z = a*x + b*y + c through a set of points
 * (three points give the exact plane through them).
 */
public class PlaneFit {

	public double a = 0;
	public double b = 0;
	public double c = 0;

	protected ArrayList<double[]> points = new ArrayList<>();

	public void addPoint(double x, double y, double z) {
		try {
			points.add(new double[] { x, y, z });
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** solves the normal equations; coordinates are taken relative to their mean for accuracy **/
	public void fit() {
		try {
			int n = points.size();
			if (n < 3)
				throw new IllegalStateException(Integer.toString(n));
			double mx = 0, my = 0, mz = 0;
			for (double[] p : points) {
				mx += p[0];
				my += p[1];
				mz += p[2];
			}
			mx /= n;
			my /= n;
			mz /= n;
			double sxx = 0, sxy = 0, syy = 0, sxz = 0, syz = 0;
			for (double[] p : points) {
				double dx = p[0] - mx, dy = p[1] - my, dz = p[2] - mz;
				sxx += dx * dx;
				sxy += dx * dy;
				syy += dy * dy;
				sxz += dx * dz;
				syz += dy * dz;
			}
			double det = sxx * syy - sxy * sxy;
			if (Math.abs(det) < 1e-12 * Math.max(1.0, sxx * syy))
				throw new ArithmeticException("collinear points");
			a = (sxz * syy - syz * sxy) / det;
			b = (syz * sxx - sxz * sxy) / det;
			c = mz - a * mx - b * my;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
