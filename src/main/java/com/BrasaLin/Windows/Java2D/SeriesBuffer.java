package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Scratch arrays of screen coordinates, one pair a series, that paintables fill before they draw
 * polylines and polygons; they grow on demand and are kept between repaints.
 */
public class SeriesBuffer {

	protected int[][] xPixels;
	protected int[][] yPixels;

	public SeriesBuffer(int seriesCount) {
		try {
			xPixels = new int[Math.max(1, seriesCount)][0];
			yPixels = new int[Math.max(1, seriesCount)][0];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
