package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Paints a list of layers into an image of the render mode's size, with no axes: for pictures that
 * are written to files or put together with separately drawn axes. The component shows the image.
 */
public class PlotPanel extends JComponent {

	private static final long serialVersionUID = 1L;

	protected RenderMode renderMode;
	protected SeriesBuffer seriesBuffer;
	protected Legend legend = new Legend();
	protected ArrayList<EnsembleLayer> layers = new ArrayList<EnsembleLayer>();
	protected BufferedImage image;
	protected Color background = Color.white;
	/** set when the layers' data changed: the next update measures their extents again **/
	public boolean recalculate = true;
	protected Range_Double xRange = new Range_Double();
	protected Range_Double yRange = new Range_Double();

	public PlotPanel(RenderMode renderMode, SeriesBuffer seriesBuffer) {
		try {
			this.renderMode = renderMode;
			this.seriesBuffer = seriesBuffer;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the layers painted, in the order of their index; callers add to and remove from it **/
	public List<EnsembleLayer> getLayers() {
		return layers;
	}

	/** measures the extents of the layers again when recalculate is set **/
	public void update() {
		try {
			if (!recalculate) {
				return;
			}
			xRange.clearRange();
			yRange.clearRange();
			for (EnsembleLayer layer : layers) {
				if (layer.item != null) {
					layer.item.expandExtents(xRange, yRange, layer.index);
				}
			}
			recalculate = false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a copy of the horizontal extent of the layers as of the last update **/
	public Range_Double getXRange() {
		return copy(xRange);
	}

	/** a copy of the vertical extent of the layers as of the last update **/
	public Range_Double getYRange() {
		return copy(yRange);
	}

	protected static Range_Double copy(Range_Double range) {
		Range_Double result = new Range_Double();
		try {
			if (range.rangeValid()) {
				result.expandRange(range.rangeMin());
				result.expandRange(range.rangeMax());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return result;
	}

	/** paints the layers into the image, sized to the render mode, and repaints the component **/
	public void redraw() {
		try {
			int width = renderMode.getWidth(), height = renderMode.getHeight();
			if (image == null || image.getWidth() != width || image.getHeight() != height) {
				image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			}
			Graphics2D g = image.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(background);
				g.fillRect(0, 0, width, height);
				ArrayList<EnsembleLayer> sorted = new ArrayList<EnsembleLayer>(layers);
				sorted.removeIf(layer -> layer.item == null);
				sorted.sort((a, b) -> Integer.compare(a.index, b.index));
				legend.graphics = g;
				legend.renderMode = renderMode;
				legend.seriesBuffer = seriesBuffer;
				for (EnsembleLayer layer : sorted) {
					legend.pass = Legend.DATA_PASS;
					layer.item.paintBackground(legend);
				}
				for (int pass = Legend.DATA_PASS; pass <= Legend.OVERLAY_PASS; pass++) {
					for (EnsembleLayer layer : sorted) {
						legend.pass = pass;
						layer.item.paint(legend, layer.index);
					}
				}
			} finally {
				g.dispose();
			}
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the image of the last redraw, or null before the first **/
	public BufferedImage getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		try {
			if (image != null) {
				graphics.drawImage(image, 0, 0, null);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
