package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.io.RandomAccessFile;

/**
 * A field of values over the cells of a bin grid.
 * <p>
 * Cell (i,j) of the value arrays is the bin of inline number inlineMin()+i and
 * crossline number crosslineMin()+j. Scattered samples are collected per cell
 * (weighted mean); cells without samples are undefined until they are filled by
 * interpolate, smooth or finish. Samples of a distance and a time give the
 * velocity grid (1000 * distance / time).
 * <p>
 * As a plot item it draws its defined cells coloured by value (blue lowest, red highest)
 * when fillCells is set, and the outline of the grid when drawOutline is set.
 */
public class FieldData extends Grid3D_Conversion implements PlotItem {

	/** painted on a map **/
	public boolean visible = true;
	/** paint the cells with their values **/
	public boolean fillCells = true;
	/** paint the outline of the grid **/
	public boolean drawOutline = false;
	/** velocities from the distance and time samples **/
	public float[][] velocities;

	protected float[][] values;
	protected boolean[][] defined;
	protected float[][] sampleSums;
	protected float[][] sampleWeights;
	protected float[][] distanceSums;
	protected float[][] timeSums;
	protected boolean[][] velocityDefined;

	/** search radius of point interpolation, in cells **/
	protected int radius = 1;
	/** cells filled around the data by finish **/
	protected int margin = 0;
	/** smoothing passes **/
	protected int passes = 1;

	/** first values of a field file **/
	protected static final int FILE_MAGIC = 1000924;
	protected static final int FILE_VERSION = 1000;

	/**
	 * a field over the bins of a grid: takes its geometry and its inline and crossline range
	 */
	public FieldData(Grid3D_Conversion grid) {
		try {
			copyGeometry(grid);
			allocate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * reads a field file: the grid (Grid3D_Conversion.save(RandomAccessFile)), the
	 * inline and crossline range, then the values inline by inline
	 */
	public FieldData(String fileName) {
		try {
			RandomAccessFile file = new RandomAccessFile(fileName, "r");
			try {
				if (file.readInt() != FILE_MAGIC)
					throw new Exception(fileName);
				if (file.readInt() != FILE_VERSION)
					throw new Exception(fileName);
				read(file);
				minInline = file.readInt();
				maxInline = file.readInt();
				minCrossline = file.readInt();
				maxCrossline = file.readInt();
				numInline = numInline();
				numCrossline = numCrossline();
				allocate();
				for (int i = 0; i < values.length; i++) {
					for (int j = 0; j < values[i].length; j++) {
						values[i][j] = file.readFloat();
						defined[i][j] = true;
					}
				}
			} finally {
				file.close();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void copyGeometry(Grid3D_Conversion grid) {
		try {
			originX = grid.originX();
			originY = grid.originY();
			inlineOrigin = grid.inlineAtOrigin();
			crosslineOrigin = grid.crosslineAtOrigin();
			inlineStep = grid.inlineIncrement();
			crosslineStep = grid.crosslineIncrement();
			inlineSpacing = grid.inlineBinSize();
			crosslineSpacing = grid.crosslineBinSize();
			angle = grid.inlineAngle();
			computeInternals(false);
			minInline = grid.inlineMin();
			maxInline = grid.inlineMax();
			minCrossline = grid.crosslineMin();
			maxCrossline = grid.crosslineMax();
			numInline = numInline();
			numCrossline = numCrossline();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** (re)creates the cell arrays for the current inline and crossline range **/
	protected void allocate() {
		try {
			int ni = Math.max(0, numInline());
			int nc = Math.max(0, numCrossline());
			values = new float[ni][nc];
			defined = new boolean[ni][nc];
			sampleSums = new float[ni][nc];
			sampleWeights = new float[ni][nc];
			distanceSums = new float[ni][nc];
			timeSums = new float[ni][nc];
			velocities = new float[ni][nc];
			velocityDefined = new boolean[ni][nc];
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean sizeChanged() {
		return values == null || values.length != Math.max(0, numInline())
				|| (values.length > 0 && values[0].length != Math.max(0, numCrossline()));
	}

	protected boolean inside(int i, int j) {
		return values != null && i >= 0 && i < values.length && j >= 0 && j < values[i].length;
	}

	/** removes all samples and values **/
	public void clear() {
		try {
			allocate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * computes the cells from the collected samples: the weighted mean of the values,
	 * and the velocity of the distance and time sums (arrays follow the grid's range)
	 */
	public void compute() {
		try {
			if (sizeChanged())
				allocate();
			for (int i = 0; i < values.length; i++) {
				for (int j = 0; j < values[i].length; j++) {
					if (sampleWeights[i][j] > 0) {
						values[i][j] = sampleSums[i][j] / sampleWeights[i][j];
						defined[i][j] = true;
					}
					if (timeSums[i][j] > 0) {
						velocities[i][j] = 1000.0f * distanceSums[i][j] / timeSums[i][j];
						velocityDefined[i][j] = true;
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** adds a value at a world location to the weighted mean of its cell **/
	public void addSample(double x, double y, float value, float weight) {
		try {
			if (sizeChanged())
				allocate();
			setWorldLocation(x, y);
			int i = inlineOffset, j = crosslineOffset;
			if (!inside(i, j) || weight <= 0)
				return;
			sampleSums[i][j] += value * weight;
			sampleWeights[i][j] += weight;
			values[i][j] = sampleSums[i][j] / sampleWeights[i][j];
			defined[i][j] = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** adds a distance and a time at a bin (inline and crossline numbers) to its velocity **/
	public void addSample(int inline, int crossline, float distance, float time, float weight) {
		try {
			if (sizeChanged())
				allocate();
			int i = inline - minInline, j = crossline - minCrossline;
			if (!inside(i, j) || weight <= 0)
				return;
			distanceSums[i][j] += distance * weight;
			timeSums[i][j] += time * weight;
			if (timeSums[i][j] > 0) {
				velocities[i][j] = 1000.0f * distanceSums[i][j] / timeSums[i][j];
				velocityDefined[i][j] = true;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setRadius(int radius) {
		this.radius = Math.max(0, radius);
	}

	public void setMargin(int margin) {
		this.margin = Math.max(0, margin);
	}

	public void setPasses(int passes) {
		this.passes = Math.max(1, passes);
	}

	/**
	 * fills the undefined cells within the radius (in cells) of defined ones with their
	 * inverse-distance weighted mean; with extrapolate, the cells still undefined take
	 * the values of their nearest defined neighbours
	 */
	public void interpolate(int cells, boolean extrapolate) {
		try {
			if (sizeChanged())
				allocate();
			fillGaps(values, defined, cells);
			if (extrapolate)
				grow(values, defined, Integer.MAX_VALUE);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * the value at a world location: the inverse-distance weighted mean of the defined
	 * cells within the radius of the location's cell, else the nearest defined cell;
	 * NaN when no cell is defined
	 */
	public float interpolate(double x, double y) {
		try {
			if (values == null || values.length == 0)
				return Float.NaN;
			setWorldLocation(x, y);
			double fi = inlineOrigin + inlineStep * localX / inlineSpacing - minInline;
			double fj = crosslineOrigin + crosslineStep * localY / crosslineSpacing - minCrossline;
			int ci = (int) Math.round(fi), cj = (int) Math.round(fj);
			int maxRing = Math.max(values.length, values[0].length) + Math.abs(ci) + Math.abs(cj);
			for (int r = radius; r <= maxRing; r++) {
				double sum = 0, weightSum = 0;
				for (int i = ci - r; i <= ci + r; i++) {
					for (int j = cj - r; j <= cj + r; j++) {
						if (!inside(i, j) || !defined[i][j])
							continue;
						double di = i - fi, dj = j - fj;
						double w = 1.0 / (di * di + dj * dj + 1e-6);
						sum += w * values[i][j];
						weightSum += w;
					}
				}
				if (weightSum > 0)
					return (float) (sum / weightSum);
			}
			return Float.NaN;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return Float.NaN;
		}
	}

	/**
	 * smooths the values and the velocities: each pass replaces a defined cell by the
	 * weighted mean of the defined cells within the radius (weight falling linearly
	 * with distance); with fillEmpty the undefined cells are filled first from their
	 * nearest defined neighbours
	 */
	public void smooth(double cellRadius, boolean fillEmpty) {
		try {
			if (sizeChanged())
				allocate();
			if (fillEmpty) {
				grow(values, defined, Integer.MAX_VALUE);
				grow(velocities, velocityDefined, Integer.MAX_VALUE);
			}
			for (int p = 0; p < passes; p++) {
				smoothPass(values, defined, cellRadius);
				smoothPass(velocities, velocityDefined, cellRadius);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * completes a field built from samples: the cells, the undefined cells within the
	 * margin of the data, then the smoothing passes over the radius
	 */
	public void finish() {
		try {
			compute();
			grow(values, defined, margin);
			grow(velocities, velocityDefined, margin);
			if (radius > 0) {
				for (int p = 0; p < passes; p++) {
					smoothPass(values, defined, radius);
					smoothPass(velocities, velocityDefined, radius);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void fillGaps(float[][] v, boolean[][] known, int cells) {
		int ni = v.length;
		if (ni == 0 || cells < 1)
			return;
		int nc = v[0].length;
		float[][] out = new float[ni][nc];
		boolean[][] filled = new boolean[ni][nc];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nc; j++) {
				if (known[i][j])
					continue;
				double sum = 0, weightSum = 0;
				for (int a = Math.max(0, i - cells); a <= Math.min(ni - 1, i + cells); a++) {
					for (int b = Math.max(0, j - cells); b <= Math.min(nc - 1, j + cells); b++) {
						if (!known[a][b])
							continue;
						double w = 1.0 / ((a - i) * (a - i) + (b - j) * (b - j));
						sum += w * v[a][b];
						weightSum += w;
					}
				}
				if (weightSum > 0) {
					out[i][j] = (float) (sum / weightSum);
					filled[i][j] = true;
				}
			}
		}
		for (int i = 0; i < ni; i++)
			for (int j = 0; j < nc; j++)
				if (filled[i][j]) {
					v[i][j] = out[i][j];
					known[i][j] = true;
				}
	}

	/** fills undefined cells ring by ring from their defined neighbours, at most steps rings **/
	protected void grow(float[][] v, boolean[][] known, int steps) {
		int ni = v.length;
		if (ni == 0)
			return;
		int nc = v[0].length;
		for (int step = 0; step < steps; step++) {
			float[][] out = new float[ni][nc];
			boolean[][] filled = new boolean[ni][nc];
			boolean any = false, missing = false;
			for (int i = 0; i < ni; i++) {
				for (int j = 0; j < nc; j++) {
					if (known[i][j])
						continue;
					missing = true;
					double sum = 0;
					int count = 0;
					for (int a = Math.max(0, i - 1); a <= Math.min(ni - 1, i + 1); a++)
						for (int b = Math.max(0, j - 1); b <= Math.min(nc - 1, j + 1); b++)
							if (known[a][b]) {
								sum += v[a][b];
								count++;
							}
					if (count > 0) {
						out[i][j] = (float) (sum / count);
						filled[i][j] = true;
						any = true;
					}
				}
			}
			if (!any)
				return;
			for (int i = 0; i < ni; i++)
				for (int j = 0; j < nc; j++)
					if (filled[i][j]) {
						v[i][j] = out[i][j];
						known[i][j] = true;
					}
			if (!missing)
				return;
		}
	}

	protected void smoothPass(float[][] v, boolean[][] known, double cellRadius) {
		int ni = v.length;
		if (ni == 0 || cellRadius <= 0)
			return;
		int nc = v[0].length;
		int r = (int) Math.ceil(cellRadius);
		float[][] out = new float[ni][nc];
		for (int i = 0; i < ni; i++) {
			for (int j = 0; j < nc; j++) {
				if (!known[i][j])
					continue;
				double sum = 0, weightSum = 0;
				for (int a = Math.max(0, i - r); a <= Math.min(ni - 1, i + r); a++) {
					for (int b = Math.max(0, j - r); b <= Math.min(nc - 1, j + r); b++) {
						if (!known[a][b])
							continue;
						double d = Math.sqrt((a - i) * (a - i) + (b - j) * (b - j));
						if (d > cellRadius)
							continue;
						double w = 1.0 - d / (cellRadius + 1.0);
						sum += w * v[a][b];
						weightSum += w;
					}
				}
				out[i][j] = (float) (sum / weightSum);
			}
		}
		for (int i = 0; i < ni; i++)
			for (int j = 0; j < nc; j++)
				if (known[i][j])
					v[i][j] = out[i][j];
	}

	/** the cell values, [inline - inlineMin()][crossline - crosslineMin()] **/
	public float[][] getValues() {
		try {
			if (sizeChanged())
				allocate();
			return values;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** sets every cell to the value **/
	public void fill(float value) {
		try {
			if (sizeChanged())
				allocate();
			for (int i = 0; i < values.length; i++) {
				java.util.Arrays.fill(values[i], value);
				java.util.Arrays.fill(defined[i], true);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** multiplies the defined cells by the factor **/
	public void scale(double factor) {
		try {
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
					if (defined[i][j])
						values[i][j] = (float) (values[i][j] * factor);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * limits the defined cells to [low, high]; with a polygon usage other than NotUsed,
	 * only the cells whose centres lie inside (Inside) or outside (Outside) the area
	 */
	public void clip(float low, float high, PolygonUsage usage, AreaShape area) {
		try {
			boolean useArea = usage != null && usage != PolygonUsage.NotUsed && area != null && area.hasShape();
			for (int i = 0; i < values.length; i++) {
				for (int j = 0; j < values[i].length; j++) {
					if (!defined[i][j])
						continue;
					if (useArea) {
						boolean in = area.contains(getX(i, j), getY(i, j));
						if (in != (usage == PolygonUsage.Inside))
							continue;
					}
					values[i][j] = Math.max(low, Math.min(high, values[i][j]));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the inline and crossline number ranges of the grid, widened by margin lines **/
	public void getRanges(Range_Double inlineRange, Range_Double crosslineRange, int margin) {
		try {
			inlineRange.clearRange();
			crosslineRange.clearRange();
			if (numInline() < 1 || numCrossline() < 1)
				return;
			inlineRange.expandRange(inlineMin() - margin);
			inlineRange.expandRange(inlineMax() + margin);
			crosslineRange.expandRange(crosslineMin() - margin);
			crosslineRange.expandRange(crosslineMax() + margin);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** world x of the centre of cell (i,j) **/
	public double getX(int i, int j) {
		return getWorldX(minInline + i, minCrossline + j);
	}

	/** world y of the centre of cell (i,j) **/
	public double getY(int i, int j) {
		return getWorldY(minInline + i, minCrossline + j);
	}

	/** inline number of the bin holding a world location **/
	public int inlineAt(double x, double y) {
		setWorldLocation(x, y);
		return inlineCoord;
	}

	/** crossline number of the bin holding a world location **/
	public int crosslineAt(double x, double y) {
		setWorldLocation(x, y);
		return crosslineCoord;
	}

	/** the pixel polygon of cell (i,j): its corners half a bin from its centre **/
	protected Polygon cellPolygon(RenderMode mode, int i, int j) {
		Polygon polygon = new Polygon();
		double[][] corners = { { -0.5, -0.5 }, { 0.5, -0.5 }, { 0.5, 0.5 }, { -0.5, 0.5 } };
		for (double[] c : corners) {
			double inl = minInline + i + c[0], cln = minCrossline + j + c[1];
			polygon.addPoint((int) Math.round(mode.toPixelX(getWorldX(inl, cln))), (int) Math.round(mode.toPixelY(getWorldY(inl, cln))));
		}
		return polygon;
	}

	@Override
	public boolean hasBuffer(int bufferId) {
		return values != null && values.length > 0 && values[0].length > 0;
	}

	@Override
	public int bufferSize(int bufferId) {
		return hasBuffer(bufferId) ? values.length * values[0].length : 0;
	}

	/** the world corners of the grid **/
	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId) {
		try {
			if (!visible || !hasBuffer(bufferId))
				return;
			double[] inl = { minInline - 0.5, minInline + values.length - 0.5 };
			double[] cln = { minCrossline - 0.5, minCrossline + values[0].length - 0.5 };
			for (double a : inl) {
				for (double b : cln) {
					xRange.expandRange(getWorldX(a, b));
					yRange.expandRange(getWorldY(a, b));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the range of the defined cells' values **/
	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId) {
		try {
			if (!hasBuffer(bufferId))
				return;
			for (int i = 0; i < values.length; i++)
				for (int j = 0; j < values[i].length; j++)
					if (defined[i][j] && !Float.isNaN(values[i][j]))
						valueRange.expandRange(values[i][j]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the defined cells, coloured from blue (lowest value) to red (highest) **/
	@Override
	public void paintBackground(Legend legend) {
		try {
			if (!visible || !fillCells || !hasBuffer(0))
				return;
			Range_Double range = new Range_Double();
			expandValueRange(range, 0);
			if (!range.rangeValid())
				return;
			double low = range.rangeMin(), span = range.rangeMax() - low;
			Graphics2D g = legend.graphics;
			for (int i = 0; i < values.length; i++) {
				for (int j = 0; j < values[i].length; j++) {
					if (!defined[i][j] || Float.isNaN(values[i][j]))
						continue;
					double f = span > 0 ? (values[i][j] - low) / span : 0.5;
					g.setColor(Color.getHSBColor((float) (0.67 * (1.0 - f)), 0.85f, 0.95f));
					g.fillPolygon(cellPolygon(legend.renderMode, i, j));
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the outline of the grid **/
	@Override
	public void paint(Legend legend, int bufferId) {
		try {
			if (!visible || !drawOutline || legend.pass != Legend.DATA_PASS || !hasBuffer(bufferId))
				return;
			RenderMode mode = legend.renderMode;
			double[][] corners = { { minInline - 0.5, minCrossline - 0.5 }, { minInline + values.length - 0.5, minCrossline - 0.5 },
					{ minInline + values.length - 0.5, minCrossline + values[0].length - 0.5 }, { minInline - 0.5, minCrossline + values[0].length - 0.5 } };
			Polygon outline = new Polygon();
			for (double[] c : corners)
				outline.addPoint((int) Math.round(mode.toPixelX(getWorldX(c[0], c[1]))), (int) Math.round(mode.toPixelY(getWorldY(c[0], c[1]))));
			legend.graphics.setColor(Color.DARK_GRAY);
			legend.graphics.drawPolygon(outline);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
