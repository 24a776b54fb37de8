package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;

import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler.EventType;
import com.BrasaLin.Windows.Java2D.UserEventHandler.UserEvent;

/**
 * Draws PlotItems in world coordinates inside a frame with ticked axes. Each item is added with a
 * buffer id that is its layer: items are drawn in the order of their ids, lowest first, and in the
 * order they were added within one id. The view covers the extents of all items unless zoomed.
 * Mouse and key events go to the handlers added, in the order they were added; the handlers draw
 * above everything else.
 */
public class PlotPainter extends JComponent {

	private static final long serialVersionUID = 1L;

	/** an item with the buffer id it was added with **/
	protected static class Entry {
		public final PlotItem item;
		public final int bufferId;

		public Entry(PlotItem item, int bufferId) {
			this.item = item;
			this.bufferId = bufferId;
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected RenderMode renderMode = new RenderMode();
	protected SeriesBuffer seriesBuffer = new SeriesBuffer(30);
	protected Legend legend = new Legend();
	/** the world ranges of the items; the view goes back to them on resetView **/
	protected Range_Double xExtent = new Range_Double();
	protected Range_Double yExtent = new Range_Double();
	/** true until the view is zoomed or panned away from the items' extents **/
	protected boolean fitView = true;
	protected boolean axesVisible = true;
	protected String xAxisTitle = "";
	protected String yAxisTitle = "";
	protected Color plotBackground = Color.white;
	protected Color axisColor = Color.darkGray;
	protected Color gridColor = new Color(225, 225, 225);
	protected ArrayList<BaseEventHandler> handlers = new ArrayList<BaseEventHandler>();
	/** the last pointer position over the plot; key events are placed there **/
	protected int pointerX = 0, pointerY = 0;

	public PlotPainter() {
		try {
			setOpaque(true);
			setBackground(Color.white);
			setDoubleBuffered(true);
			setFocusable(true);
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					requestFocusInWindow();
					dispatchMouse(EventType.MousePressed, event);
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					dispatchMouse(EventType.MouseReleased, event);
				}

				@Override
				public void mouseClicked(MouseEvent event) {
					dispatchMouse(EventType.MouseClicked, event);
				}

				@Override
				public void mouseMoved(MouseEvent event) {
					dispatchMouse(EventType.MouseMoved, event);
				}

				@Override
				public void mouseDragged(MouseEvent event) {
					dispatchMouse(EventType.MouseDragged, event);
				}
			};
			addMouseListener(mouseAdapter);
			addMouseMotionListener(mouseAdapter);
			addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent event) {
					dispatchKey(EventType.KeyPressed, event);
				}

				@Override
				public void keyReleased(KeyEvent event) {
					dispatchKey(EventType.KeyReleased, event);
				}
			});
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** adds an item on the layer bufferId, above the items already on that layer **/
	public void addPaintable(PlotItem item, int bufferId) {
		try {
			if (item == null) {
				return;
			}
			int index = entries.size();
			while (index > 0 && entries.get(index - 1).bufferId > bufferId) {
				index--;
			}
			entries.add(index, new Entry(item, bufferId));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void clearPaintables() {
		try {
			entries.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** adds a handler that gets the plot's mouse and key events after those added before **/
	public void addHandler(BaseEventHandler handler) {
		try {
			if (handler != null && !handlers.contains(handler)) {
				handlers.add(handler);
				repaint();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** removes all handlers, each reset so that no action stays half done **/
	public void clearHandlers() {
		try {
			for (BaseEventHandler handler : handlers) {
				handler.reset();
			}
			handlers.clear();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void dispatchMouse(EventType type, MouseEvent mouseEvent) {
		try {
			pointerX = mouseEvent.getX();
			pointerY = mouseEvent.getY();
			dispatch(new UserEvent(type, renderMode, pointerX, pointerY, mouseEvent, null));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void dispatchKey(EventType type, KeyEvent keyEvent) {
		try {
			dispatch(new UserEvent(type, renderMode, pointerX, pointerY, null, keyEvent));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** hands the event to every handler; repaints when one of them changed what it draws or an action ended **/
	protected void dispatch(UserEvent event) {
		try {
			if (handlers.isEmpty()) {
				return;
			}
			boolean changed = event.type != EventType.MouseMoved;
			for (BaseEventHandler handler : new ArrayList<BaseEventHandler>(handlers)) {
				handler.handleEvent(event);
				changed |= handler.isDirty();
			}
			if (changed) {
				repaint();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public RenderMode getRenderMode() {
		return renderMode;
	}

	/** recomputes the extents of the items into xExtent and yExtent; false when nothing has any **/
	protected boolean computeExtents() {
		try {
			xExtent.clearRange();
			yExtent.clearRange();
			for (Entry entry : entries) {
				entry.item.expandExtents(xExtent, yExtent, entry.bufferId);
			}
			return xExtent.rangeValid() && yExtent.rangeValid();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** shows the whole extent of the items again **/
	public void resetView() {
		try {
			fitView = true;
			refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows the world window given, until the next resetView **/
	public void setView(double xMin, double xMax, double yMin, double yMax) {
		try {
			fitView = false;
			renderMode.setXRange(xMin, xMax);
			renderMode.setYRange(yMin, yMax);
			renderMode.applyRanges();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** takes in changes of the items: new extents when the view follows them, and a repaint **/
	public void refresh() {
		try {
			if (fitView && computeExtents()) {
				Range_Double x = new Range_Double();
				Range_Double y = new Range_Double();
				x.expandRange(xExtent.rangeMin());
				x.expandRange(xExtent.rangeMax());
				y.expandRange(yExtent.rangeMin());
				y.expandRange(yExtent.rangeMax());
				x.addPercentBuffer(2.0);
				y.addPercentBuffer(2.0);
				renderMode.setXRange(x.rangeMin(), x.rangeMax());
				renderMode.setYRange(y.rangeMin(), y.rangeMax());
			}
			updateLayout();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setAxesVisible(boolean visible) {
		try {
			axesVisible = visible;
			updateLayout();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setXAxisTitle(String title) {
		try {
			xAxisTitle = title == null ? "" : title;
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setYAxisTitle(String title) {
		try {
			yAxisTitle = title == null ? "" : title;
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** fits the mapping to the component's size, with margins for the axes when they show **/
	protected void updateLayout() {
		try {
			if (axesVisible) {
				FontMetrics metrics = getFontMetrics(getFont() != null ? getFont() : new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 11));
				int textHeight = metrics.getHeight();
				renderMode.setMargins(metrics.stringWidth("-000000.0") + textHeight + 8, textHeight / 2 + 6,
						metrics.stringWidth("000000") / 2 + 6, 2 * textHeight + 10);
			} else {
				renderMode.setMargins(0, 0, 0, 0);
			}
			renderMode.setSize(Math.max(1, getWidth()), Math.max(1, getHeight()));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			if (renderMode.getWidth() != getWidth() || renderMode.getHeight() != getHeight()) {
				updateLayout();
			}
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setColor(getBackground());
			g.fillRect(0, 0, getWidth(), getHeight());
			int left = renderMode.getPlotLeft(), top = renderMode.getPlotTop();
			int width = renderMode.getPlotWidth(), height = renderMode.getPlotHeight();
			g.setColor(plotBackground);
			g.fillRect(left, top, width, height);
			if (axesVisible) {
				paintGrid(g);
			}

			legend.graphics = g;
			legend.renderMode = renderMode;
			legend.seriesBuffer = seriesBuffer;
			Shape clip = g.getClip();
			g.clipRect(left, top, width, height);
			ArrayList<Entry> snapshot = new ArrayList<Entry>(entries);
			for (Entry entry : snapshot) {
				legend.pass = Legend.DATA_PASS;
				entry.item.paintBackground(legend);
			}
			for (int pass = Legend.DATA_PASS; pass <= Legend.OVERLAY_PASS; pass++) {
				for (Entry entry : snapshot) {
					legend.pass = pass;
					entry.item.paint(legend, entry.bufferId);
				}
			}
			g.setClip(clip);
			if (axesVisible) {
				paintAxes(g);
			}
			legend.pass = Legend.OVERLAY_PASS;
			for (BaseEventHandler handler : new ArrayList<BaseEventHandler>(handlers)) {
				Graphics2D handlerGraphics = (Graphics2D) g.create();
				legend.graphics = handlerGraphics;
				handler.paint(legend);
				handlerGraphics.dispose();
			}
			legend.graphics = g;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		} finally {
			g.dispose();
		}
	}

	/** the distance between ticks: 1, 2 or 5 times a power of ten, about every pixelStep pixels **/
	protected static double tickStep(double worldSpan, double pixelSpan, double pixelStep) {
		double raw = Math.abs(worldSpan) * pixelStep / Math.max(1.0, pixelSpan);
		if (!(raw > 0) || Double.isInfinite(raw)) {
			return 1.0;
		}
		double power = Math.pow(10.0, Math.floor(Math.log10(raw)));
		double fraction = raw / power;
		return (fraction <= 1.0 ? 1.0 : fraction <= 2.0 ? 2.0 : fraction <= 5.0 ? 5.0 : 10.0) * power;
	}

	protected static String tickLabel(double value, double step) {
		if (Math.abs(value) < step * 1e-6) {
			value = 0;
		}
		int decimals = Math.max(0, (int) Math.ceil(-Math.log10(step)));
		return String.format("%." + decimals + "f", value);
	}

	protected void paintGrid(Graphics2D g) {
		try {
			g.setColor(gridColor);
			g.setStroke(new BasicStroke(1f));
			double xStep = tickStep(renderMode.getShownXMax() - renderMode.getShownXMin(), renderMode.getPlotWidth(), 80);
			for (double x = Math.ceil(renderMode.getShownXMin() / xStep) * xStep; x <= renderMode.getShownXMax(); x += xStep) {
				int px = (int) Math.round(renderMode.toPixelX(x));
				g.drawLine(px, renderMode.getPlotTop(), px, renderMode.getPlotTop() + renderMode.getPlotHeight());
			}
			double yStep = tickStep(renderMode.getShownYMax() - renderMode.getShownYMin(), renderMode.getPlotHeight(), 60);
			for (double y = Math.ceil(renderMode.getShownYMin() / yStep) * yStep; y <= renderMode.getShownYMax(); y += yStep) {
				int py = (int) Math.round(renderMode.toPixelY(y));
				g.drawLine(renderMode.getPlotLeft(), py, renderMode.getPlotLeft() + renderMode.getPlotWidth(), py);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void paintAxes(Graphics2D g) {
		try {
			int left = renderMode.getPlotLeft(), top = renderMode.getPlotTop();
			int width = renderMode.getPlotWidth(), height = renderMode.getPlotHeight();
			int bottom = top + height;
			FontMetrics metrics = g.getFontMetrics();
			g.setColor(axisColor);
			g.setStroke(new BasicStroke(1f));
			g.drawRect(left, top, width, height);

			double xStep = tickStep(renderMode.getShownXMax() - renderMode.getShownXMin(), width, 80);
			for (double x = Math.ceil(renderMode.getShownXMin() / xStep) * xStep; x <= renderMode.getShownXMax(); x += xStep) {
				int px = (int) Math.round(renderMode.toPixelX(x));
				g.drawLine(px, bottom, px, bottom + 4);
				String label = tickLabel(x, xStep);
				g.drawString(label, px - metrics.stringWidth(label) / 2, bottom + 6 + metrics.getAscent());
			}
			double yStep = tickStep(renderMode.getShownYMax() - renderMode.getShownYMin(), height, 60);
			for (double y = Math.ceil(renderMode.getShownYMin() / yStep) * yStep; y <= renderMode.getShownYMax(); y += yStep) {
				int py = (int) Math.round(renderMode.toPixelY(y));
				g.drawLine(left - 4, py, left, py);
				String label = tickLabel(y, yStep);
				g.drawString(label, left - 6 - metrics.stringWidth(label), py + metrics.getAscent() / 2);
			}

			if (!xAxisTitle.isEmpty()) {
				g.drawString(xAxisTitle, left + (width - metrics.stringWidth(xAxisTitle)) / 2,
						bottom + 8 + metrics.getHeight() + metrics.getAscent());
			}
			if (!yAxisTitle.isEmpty()) {
				Graphics2D rotated = (Graphics2D) g.create();
				rotated.translate(metrics.getAscent() + 2, top + (height + metrics.stringWidth(yAxisTitle)) / 2);
				rotated.rotate(-Math.PI / 2);
				rotated.drawString(yAxisTitle, 0, 0);
				rotated.dispose();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** makes the handlers added take the plot's input now: each starts from a clean state, the plot takes the key focus and repaints **/
	public void activateHandlers() {
		try {
			for (BaseEventHandler handler : handlers) {
				handler.reset();
			}
			requestFocusInWindow();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** draws the fitted grid of a model on the layer bufferId, in place of a model drawn before **/
	public void drawModel(com.BrasaLin.Math.ParametricModel model, int bufferId) {
		try {
			entries.removeIf(entry -> entry.item instanceof com.BrasaLin.Windows.Java2D.Paintables.SurfacePaintable);
			if (model != null) {
				addPaintable(new com.BrasaLin.Windows.Java2D.Paintables.SurfacePaintable(model), bufferId);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** makes the plot empty: no items, no handlers, and the view follows the items added next **/
	public void initialize() {
		try {
			clearPaintables();
			clearHandlers();
			resetView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
