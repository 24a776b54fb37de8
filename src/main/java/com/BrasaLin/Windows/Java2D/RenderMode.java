package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The mapping between world coordinates and the pixels of a plot: the world ranges shown, the size
 * of the drawing surface with the margins left for the axes, and the direction of the axes.
 * screen = scale * world + offset on each axis.
 */
public class RenderMode {

	/**
	 * Normal: x to the right, y upwards. Inverted: y downwards (time and depth sections).
	 * Basemap: x to the right, y upwards, one world unit as long on both axes (maps).
	 */
	public enum AxisDirection {
		Basemap,
		Inverted,
		Normal
	}

	protected AxisDirection axisDirection = AxisDirection.Normal;
	protected int width = 1, height = 1;
	protected int marginLeft = 0, marginTop = 0, marginRight = 0, marginBottom = 0;
	/** the ranges asked for **/
	protected double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	/** the ranges shown once the direction and aspect are applied **/
	protected double shownXMin = 0, shownXMax = 1, shownYMin = 0, shownYMax = 1;
	protected double scaleX = 1, offsetX = 0, scaleY = -1, offsetY = 1;

	public void setSize(int width, int height) {
		try {
			this.width = Math.max(1, width);
			this.height = Math.max(1, height);
			applyRanges();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the space kept free around the plot area for axes and titles, in pixels **/
	public void setMargins(int left, int top, int right, int bottom) {
		try {
			marginLeft = Math.max(0, left);
			marginTop = Math.max(0, top);
			marginRight = Math.max(0, right);
			marginBottom = Math.max(0, bottom);
			applyRanges();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setXRange(double min, double max) {
		try {
			if (Double.isNaN(min) || Double.isNaN(max) || Double.isInfinite(min) || Double.isInfinite(max)) {
				return;
			}
			if (primaryFixed) { min = primaryLow; max = primaryHigh; }
			xMin = Math.min(min, max);
			xMax = Math.max(min, max);
			if (xMax - xMin < 1e-12) {
				xMin -= 0.5;
				xMax += 0.5;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setYRange(double min, double max) {
		try {
			if (Double.isNaN(min) || Double.isNaN(max) || Double.isInfinite(min) || Double.isInfinite(max)) {
				return;
			}
			if (secondaryFixed) { min = secondaryLow; max = secondaryHigh; }
			yMin = Math.min(min, max);
			yMax = Math.max(min, max);
			if (yMax - yMin < 1e-12) {
				yMin -= 0.5;
				yMax += 0.5;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setAxisDirection(AxisDirection direction) {
		try {
			if (direction == null) {
				return;
			}
			axisDirection = direction;
			applyRanges();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public AxisDirection getAxisDirection() {
		return axisDirection;
	}

	/** computes the scales and offsets from the ranges, the size and the direction **/
	public void applyRanges() {
		try {
			double plotWidth = Math.max(1, getPlotWidth());
			double plotHeight = Math.max(1, getPlotHeight());
			shownXMin = xMin;
			shownXMax = xMax;
			shownYMin = yMin;
			shownYMax = yMax;
			if (axisDirection == AxisDirection.Basemap) {
				// one scale for both axes: widen the range that would be stretched
				double unitsPerPixel = Math.max((xMax - xMin) / plotWidth, (yMax - yMin) / plotHeight);
				double xCentre = 0.5 * (xMin + xMax);
				double yCentre = 0.5 * (yMin + yMax);
				shownXMin = xCentre - 0.5 * unitsPerPixel * plotWidth;
				shownXMax = xCentre + 0.5 * unitsPerPixel * plotWidth;
				shownYMin = yCentre - 0.5 * unitsPerPixel * plotHeight;
				shownYMax = yCentre + 0.5 * unitsPerPixel * plotHeight;
			}
			scaleX = plotWidth / (shownXMax - shownXMin);
			offsetX = marginLeft - scaleX * shownXMin;
			if (axisDirection == AxisDirection.Inverted) {
				scaleY = plotHeight / (shownYMax - shownYMin);
				offsetY = marginTop - scaleY * shownYMin;
			} else {
				scaleY = -plotHeight / (shownYMax - shownYMin);
				offsetY = marginTop + plotHeight - scaleY * shownYMin;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getScaleX() {
		return scaleX;
	}

	public double getOffsetX() {
		return offsetX;
	}

	public double getScaleY() {
		return scaleY;
	}

	public double getOffsetY() {
		return offsetY;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPlotLeft() {
		return marginLeft;
	}

	public int getPlotTop() {
		return marginTop;
	}

	public int getPlotWidth() {
		return Math.max(1, width - marginLeft - marginRight);
	}

	public int getPlotHeight() {
		return Math.max(1, height - marginTop - marginBottom);
	}

	/** the lowest and highest world x and y shown in the plot area **/
	public double getShownXMin() {
		return shownXMin;
	}

	public double getShownXMax() {
		return shownXMax;
	}

	public double getShownYMin() {
		return shownYMin;
	}

	public double getShownYMax() {
		return shownYMax;
	}

	public double toPixelX(double worldX) {
		return scaleX * worldX + offsetX;
	}

	public double toPixelY(double worldY) {
		return scaleY * worldY + offsetY;
	}

	public double toWorldX(double pixelX) {
		return (pixelX - offsetX) / scaleX;
	}

	public double toWorldY(double pixelY) {
		return (pixelY - offsetY) / scaleY;
	}

	/** fixed limits of the x axis (primary) and the y axis (secondary); an axis not fixed follows the ranges set **/
	protected boolean primaryFixed = false, secondaryFixed = false;
	protected double primaryLow = 0, primaryHigh = 1, secondaryLow = 0, secondaryHigh = 1;

	/** the x axis shows low to high when the mode is Fixed, else the ranges set **/
	public void setPrimaryLimits(double low, double high, AmplitudeChart.ScaleMode mode) {
		try {
			primaryFixed = mode == AmplitudeChart.ScaleMode.Fixed;
			primaryLow = low;
			primaryHigh = high;
			if (primaryFixed) {
				setXRange(low, high);
				applyRanges();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the y axis shows low to high when the mode is Fixed, else the ranges set **/
	public void setSecondaryLimits(double low, double high, AmplitudeChart.ScaleMode mode) {
		try {
			secondaryFixed = mode == AmplitudeChart.ScaleMode.Fixed;
			secondaryLow = low;
			secondaryHigh = high;
			if (secondaryFixed) {
				setYRange(low, high);
				applyRanges();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
