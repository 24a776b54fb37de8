package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * A travel-time curve picked at one map location: points (offset, time in ms) joined by straight
 * segments. update() reads a layered model from the segments (the velocity of each segment, its
 * intercept time and the depths of the interfaces by the intercept-time formula). As a plot item it
 * draws the curve, its times reduced by offset / velocity when velocityEnabled.
 */
public class InteractiveModelData implements PlotItem
{
	/** the map location of the pick, the surface elevation there, and the refractor depth taken where the curve gives none **/
	public double x = 0.0, y = 0.0, elevation = 0.0, defaultDepth = 0.0;
	/** the points can be edited: they are drawn with handles **/
	public boolean editable = true;
	/** the last point is joined back to the first **/
	public boolean closed = false;
	/** the drawn times are reduced by offset / velocity **/
	public boolean velocityEnabled = false;
	/** the reduction velocity (m/s) **/
	public double velocity = 1000.0;
	public Color color = Color.BLUE;

	/** the points: offset and true time (ms) **/
	public int count = 0;
	public double[] offsets = new double[16];
	public double[] times = new double[16];

	/** the layered model from update(): velocity (m/s) and intercept time (ms) of each segment, depth of the base of each layer (the last one has none: infinity) **/
	public int layerCount = 0;
	public double[] layerVelocities = new double[0];
	public double[] interceptTimes = new double[0];
	public double[] layerDepths = new double[0];

	/** the drawn times of the points, from rebuild() **/
	protected double[] drawnTimes = new double[0];

	/** forgets the points and the layered model **/
	public void clear()
	{
		count = 0;
		layerCount = 0;
		drawnTimes = new double[0];
	}

	/** adds a point after the last one **/
	public void addPoint(double offset, double time)
	{
		try
		{
			if (count == offsets.length)
			{
				offsets = java.util.Arrays.copyOf(offsets, 2 * count);
				times = java.util.Arrays.copyOf(times, 2 * count);
			}
			offsets[count] = offset;
			times[count] = time;
			count++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** ends the points added: the drawing is made from them **/
	public void finish()
	{
		rebuild();
	}

	public boolean hasPoints()
	{
		return count > 0;
	}

	/** the time drawn for a point: the true time, reduced when velocityEnabled **/
	public double drawnTime(double offset, double time)
	{
		if (velocityEnabled && velocity > 0)
			return time - 1000.0 * Math.abs(offset) / velocity;
		return time;
	}

	/** makes the drawn times again (after a change of the points or of the reduction velocity) **/
	public void rebuild()
	{
		try
		{
			double[] drawn = new double[count];
			for (int i = 0; i < count; i++)
				drawn[i] = drawnTime(offsets[i], times[i]);
			drawnTimes = drawn;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * reads the layered model from the segments: segment i has velocity 1000 * dx / dt and intercept
	 * time t - x * dt / dx; the thickness of layer j follows from the intercept time of segment j + 1,
	 * less the delays of the layers above, over 2 * sqrt(1/v(j)^2 - 1/v(j+1)^2). A segment on the line of
	 * the one before belongs to its layer; the layers end at the first segment that is slower.
	 */
	public void update()
	{
		try
		{
			int segments = Math.max(0, count - 1);
			double[] v = new double[segments], t0 = new double[segments];
			int n = 0;
			for (int i = 0; i < segments; i++)
			{
				double dx = Math.abs(offsets[i + 1]) - Math.abs(offsets[i]), dt = times[i + 1] - times[i];
				if (dx <= 0 || dt <= 0)
					break;
				double slowness = dt / dx;
				// a segment on the line of the layer before (points picked along one layer) extends it
				if (n > 0 && Math.abs(times[i] - Math.abs(offsets[i]) * slowness - t0[n - 1]) < 1e-6 && Math.abs(1000.0 / slowness - v[n - 1]) < 1e-6 * v[n - 1])
					continue;
				if (n > 0 && 1000.0 / slowness <= v[n - 1])
					break;
				v[n] = 1000.0 / slowness;
				t0[n] = times[i] - Math.abs(offsets[i]) * slowness;
				n++;
			}
			double[] depths = new double[n];
			double top = 0.0;
			for (int j = 0; j + 1 < n; j++)
			{
				double delays = 0.0;
				for (int k = 0; k < j; k++)
					delays += 2.0 * (depths[k] - (k == 0 ? 0.0 : depths[k - 1])) * cosineTerm(v[k], v[j + 1]);
				double thickness = Math.max(0.0, (t0[j + 1] / 1000.0 - delays) / (2.0 * cosineTerm(v[j], v[j + 1])));
				top += thickness;
				depths[j] = top;
			}
			if (n > 0)
				depths[n - 1] = Double.POSITIVE_INFINITY;
			layerCount = n;
			layerVelocities = java.util.Arrays.copyOf(v, n);
			interceptTimes = java.util.Arrays.copyOf(t0, n);
			layerDepths = depths;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** sqrt(1/upper^2 - 1/lower^2) in s/m **/
	protected static double cosineTerm(double upper, double lower)
	{
		return Math.sqrt(Math.max(1e-12, 1.0 / (upper * upper) - 1.0 / (lower * lower)));
	}

	/** the depth of the refractor below the surface: the base of the first layer, or defaultDepth where the curve gives no second layer **/
	public double refractorDepth()
	{
		return layerCount > 1 ? layerDepths[0] : defaultDepth;
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return count > 0;
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return count;
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (int i = 0; i < Math.min(count, drawnTimes.length); i++)
		{
			xRange.expandRange(offsets[i]);
			yRange.expandRange(drawnTimes[i]);
		}
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (int i = 0; i < layerCount; i++)
			valueRange.expandRange(layerVelocities[i]);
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
			int n = Math.min(count, drawnTimes.length);
			if (legend.pass != Legend.DATA_PASS || n == 0)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			Stroke stroke = g.getStroke();
			g.setStroke(new BasicStroke(2f));
			g.setColor(color);
			int[] px = new int[n], py = new int[n];
			for (int i = 0; i < n; i++)
			{
				px[i] = (int) Math.round(mode.toPixelX(offsets[i]));
				py[i] = (int) Math.round(mode.toPixelY(drawnTimes[i]));
			}
			if (closed && n > 2)
				g.drawPolygon(px, py, n);
			else
				g.drawPolyline(px, py, n);
			if (editable)
				for (int i = 0; i < n; i++)
					g.fillRect(px[i] - 2, py[i] - 2, 5, 5);
			g.setStroke(stroke);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
