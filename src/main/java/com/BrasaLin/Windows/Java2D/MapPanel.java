package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A PlotPainter with a title above it and a tool bar of zoom buttons. When pannable, dragging
 * with the middle button moves the view; when zoomable, the mouse wheel zooms about the pointer.
 * The left button stays free for the painter's event handlers.
 */
public class MapPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** what one zoom step shows of the former view **/
	protected static final double ZOOM_STEP = 0.8;

	protected PlotPainter painter = new PlotPainter();
	protected JToolBar toolbar = new JToolBar();
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	protected JPanel header = new JPanel(new BorderLayout());
	protected boolean panX, panY, zoomX, zoomY;
	/** the pointer position where the pan drag was last seen, in pixels **/
	protected int dragX, dragY;
	protected boolean panning = false;

	/** interactive: the view can be panned and zoomed on both axes from the start **/
	public MapPanel(boolean interactive) {
		super(new BorderLayout());
		try {
			panX = panY = zoomX = zoomY = interactive;
			toolbar.setFloatable(false);
			toolbar.add(createButton(new ZoomIcon(1)));
			toolbar.add(createButton(new ZoomIcon(-1)));
			toolbar.add(createButton(new ZoomIcon(0)));
			header.add(toolbar, BorderLayout.WEST);
			header.add(titleLabel, BorderLayout.CENTER);
			add(header, BorderLayout.NORTH);
			add(painter, BorderLayout.CENTER);

			MouseAdapter navigation = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					if (SwingUtilities.isMiddleMouseButton(event) && (panX || panY)) {
						panning = true;
						dragX = event.getX();
						dragY = event.getY();
					}
				}

				@Override
				public void mouseDragged(MouseEvent event) {
					if (panning) {
						pan(event.getX() - dragX, event.getY() - dragY);
						dragX = event.getX();
						dragY = event.getY();
					}
				}

				@Override
				public void mouseReleased(MouseEvent event) {
					if (panning) {
						recordView();
					}
					panning = false;
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent event) {
					if (zoomX || zoomY) {
						zoom(Math.pow(ZOOM_STEP, -event.getPreciseWheelRotation()), event.getX(), event.getY());
					}
				}
			};
			painter.addMouseListener(navigation);
			painter.addMouseMotionListener(navigation);
			painter.addMouseWheelListener(navigation);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a tool bar button: +1 zooms in, -1 zooms out, 0 shows everything **/
	protected JButton createButton(ZoomIcon icon) {
		JButton button = new JButton(icon);
		try {
			button.setFocusable(false);
			button.addActionListener(event -> {
				if (icon.direction == 0) {
					painter.resetView();
					views.clear();
					viewIndex = -1;
				} else {
					RenderMode mode = painter.getRenderMode();
					zoom(icon.direction > 0 ? 1.0 / ZOOM_STEP : ZOOM_STEP, mode.getPlotLeft() + mode.getPlotWidth() / 2,
							mode.getPlotTop() + mode.getPlotHeight() / 2);
				}
			});
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return button;
	}

	public PlotPainter getPainter() {
		return painter;
	}

	public void setToolbarVisible(boolean visible) {
		try {
			toolbar.setVisible(visible);
			revalidate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setAxisDirection(RenderMode.AxisDirection direction) {
		try {
			painter.getRenderMode().setAxisDirection(direction);
			painter.refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the title shown above the plot **/
	public void setTitle(String title) {
		try {
			titleLabel.setText(title == null ? "" : title);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the title of an axis: 0 the horizontal one, 1 the vertical one **/
	public void setTitle(int axis, String title) {
		try {
			if (axis == 0) {
				setXAxisTitle(title);
			} else {
				setYAxisTitle(title);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setXAxisTitle(String title) {
		try {
			painter.setXAxisTitle(title);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setYAxisTitle(String title) {
		try {
			painter.setYAxisTitle(title);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** whether a middle-button drag moves the view along x and along y **/
	public void setPannable(boolean alongX, boolean alongY) {
		try {
			panX = alongX;
			panY = alongY;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** whether the wheel and the tool bar zoom along x and along y **/
	public void setZoomable(boolean alongX, boolean alongY) {
		try {
			zoomX = alongX;
			zoomY = alongY;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** moves the view with the pointer by the given pixels, on the axes that may pan **/
	protected void pan(int pixelsX, int pixelsY) {
		try {
			RenderMode mode = painter.getRenderMode();
			double dx = panX ? pixelsX / mode.getScaleX() : 0;
			double dy = panY ? pixelsY / mode.getScaleY() : 0;
			painter.setView(mode.getShownXMin() - dx, mode.getShownXMax() - dx, mode.getShownYMin() - dy, mode.getShownYMax() - dy);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** magnifies the view by factor about the pixel given, on the axes that may zoom **/
	protected void zoom(double factor, int pixelX, int pixelY) {
		try {
			if (!(factor > 0)) {
				return;
			}
			RenderMode mode = painter.getRenderMode();
			double xMin = mode.getShownXMin(), xMax = mode.getShownXMax();
			double yMin = mode.getShownYMin(), yMax = mode.getShownYMax();
			if (zoomX) {
				double x = mode.toWorldX(pixelX);
				xMin = x - (x - xMin) / factor;
				xMax = x + (xMax - x) / factor;
			}
			if (zoomY) {
				double y = mode.toWorldY(pixelY);
				yMin = y - (y - yMin) / factor;
				yMax = y + (yMax - y) / factor;
			}
			painter.setView(xMin, xMax, yMin, yMax);
			recordView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the views the user zoomed or panned to, oldest first ({xMin, xMax, yMin, yMax}) **/
	protected java.util.ArrayList<double[]> views = new java.util.ArrayList<double[]>();
	/** the entry of views now shown; -1: the whole extent of the items **/
	protected int viewIndex = -1;

	/** adds the view now shown to the history, dropping the views that were undone **/
	protected void recordView() {
		try {
			while (views.size() > viewIndex + 1) {
				views.remove(views.size() - 1);
			}
			RenderMode mode = painter.getRenderMode();
			views.add(new double[] { mode.getShownXMin(), mode.getShownXMax(), mode.getShownYMin(), mode.getShownYMax() });
			viewIndex = views.size() - 1;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** goes back to the view before the last zoom or pan (the whole extent before the first) **/
	public void undo() {
		try {
			if (viewIndex < 0) {
				return;
			}
			viewIndex--;
			if (viewIndex < 0) {
				painter.resetView();
			} else {
				double[] view = views.get(viewIndex);
				painter.setView(view[0], view[1], view[2], view[3]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** goes forward again to the view that the last undo left **/
	public void redo() {
		try {
			if (viewIndex + 1 >= views.size()) {
				return;
			}
			viewIndex++;
			double[] view = views.get(viewIndex);
			painter.setView(view[0], view[1], view[2], view[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** a magnifier with a plus (in), a minus (out) or a frame (everything) **/
	protected static class ZoomIcon implements Icon {
		protected final int direction;

		public ZoomIcon(int direction) {
			this.direction = direction;
		}

		@Override
		public void paintIcon(Component component, Graphics graphics, int x, int y) {
			Graphics2D g = (Graphics2D) graphics.create();
			try {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setColor(component.isEnabled() ? component.getForeground() : java.awt.Color.gray);
				g.translate(x, y);
				if (direction == 0) {
					g.setStroke(new BasicStroke(1.5f));
					g.drawRect(2, 2, 12, 12);
					g.drawLine(5, 8, 11, 8);
					g.drawLine(8, 5, 8, 11);
					return;
				}
				g.setStroke(new BasicStroke(1.5f));
				g.drawOval(1, 1, 10, 10);
				g.setStroke(new BasicStroke(2.5f));
				g.drawLine(10, 10, 15, 15);
				g.setStroke(new BasicStroke(1.5f));
				g.drawLine(4, 6, 8, 6);
				if (direction > 0) {
					g.drawLine(6, 4, 6, 8);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			} finally {
				g.dispose();
			}
		}

		@Override
		public int getIconWidth() {
			return 16;
		}

		@Override
		public int getIconHeight() {
			return 16;
		}
	}

	/** the line of text under the plot; made on first use **/
	protected JLabel statusLabel = null;

	/** shows a line of text under the plot **/
	public void setStatus(String text) {
		try {
			if (statusLabel == null) {
				statusLabel = new JLabel("", SwingConstants.LEFT);
				add(statusLabel, BorderLayout.SOUTH);
				revalidate();
			}
			statusLabel.setText(text == null ? "" : text);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows or hides the title line above the plot (its tool bar and title), as ChartPanel does for its plots **/
	public void setLegendVisible(boolean visible) {
		try {
			header.setVisible(visible);
			revalidate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** whether the view can be panned and whether it can be zoomed, along both axes **/
	public void setDisplayOptions(boolean pannable, boolean zoomable) {
		try {
			setPannable(pannable, pannable);
			setZoomable(zoomable, zoomable);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
