package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.event.HierarchyEvent;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A column of plots, one above the other, each a MapPanel with its own painter. Only the first
 * plotCount plots show; the others keep their items until shown again. Made from a refraction
 * model, it shows one plot of the selected location's branches (see ChartMode).
 */
public class ChartPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Velocity: the velocity of the first-arriving branch against offset. Time: the travel-time curve and picks. **/
	public enum ChartMode {
		Velocity,
		Time
	}

	protected ArrayList<MapPanel> plots = new ArrayList<MapPanel>();
	protected JPanel column = new JPanel(new GridLayout(0, 1, 0, 4));
	protected int plotCount = 0;
	/** whether each plot shows its title line above it **/
	protected boolean showLegend = true;

	/** a column of plotCount plots **/
	public ChartPanel(int plotCount) {
		super(new BorderLayout());
		try {
			add(column, BorderLayout.CENTER);
			setPlotCount(plotCount);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** one plot of the model, drawn anew from the model each time the panel is shown **/
	public ChartPanel(RefractionModel model, ChartMode mode) {
		this(1);
		try {
			getPainter(0).addPaintable(new ModelCurve(model, mode), 0);
			setAxisDirection(RenderMode.AxisDirection.Normal);
			addHierarchyListener(event -> {
				if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					getPainter(0).resetView();
				}
			});
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows the first count plots, making the ones missing **/
	public void setPlotCount(int count) {
		try {
			count = Math.max(1, count);
			while (plots.size() < count) {
				MapPanel plot = new MapPanel(true);
				plot.setToolbarVisible(false);
				plot.header.setVisible(showLegend);
				plots.add(plot);
			}
			plotCount = count;
			column.removeAll();
			for (int i = 0; i < plotCount; i++) {
				column.add(plots.get(i));
			}
			column.revalidate();
			column.repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows or hides the title line above each plot **/
	public void setShowLegend(boolean show) {
		try {
			showLegend = show;
			for (MapPanel plot : plots) {
				plot.header.setVisible(show);
			}
			revalidate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the painter of plot index; the plot is made when missing, but shows only within the plot count **/
	public PlotPainter getPainter(int index) {
		try {
			if (index >= plots.size()) {
				int shown = plotCount;
				setPlotCount(index + 1);
				setPlotCount(shown);
			}
			return plots.get(Math.max(0, index)).getPainter();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** removes the items and handlers of every plot **/
	public void clear() {
		try {
			for (MapPanel plot : plots) {
				plot.getPainter().clearPaintables();
				plot.getPainter().clearHandlers();
				plot.getPainter().refresh();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the title shown above plot index **/
	public void setTitle(int index, String title) {
		try {
			getPainter(index);
			plots.get(index).setTitle(title);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setAxisDirection(RenderMode.AxisDirection direction) {
		try {
			for (MapPanel plot : plots) {
				plot.setAxisDirection(direction);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** fits every shown plot to its items and repaints it **/
	public void refresh() {
		try {
			for (int i = 0; i < plotCount; i++) {
				plots.get(i).getPainter().resetView();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Draws the branches fitted at the model's selected location against offset (m): the
	 * first-arrival time (ms) with the picks, or the velocity (m/s) of the first-arriving branch.
	 */
	protected static class ModelCurve implements PlotItem {
		protected static final int STEPS = 200;
		protected final RefractionModel model;
		protected final ChartMode mode;

		public ModelCurve(RefractionModel model, ChartMode mode) {
			this.model = model;
			this.mode = mode;
		}

		protected RefractionModel.Location location() {
			RefractionModel.Location location = model == null ? null : model.selection;
			return location != null && location.solution != null ? location : null;
		}

		/** the largest picked offset, or where the last branch starts to arrive first, at least 1 m **/
		protected double maxOffset(RefractionModel.Location location) {
			double max = 1.0;
			for (float x : location.pickXs) {
				max = Math.max(max, x);
			}
			RefractionModel.Solution solution = location.solution;
			for (int i = 1; i < solution.count; i++) {
				double slowness = 1000.0 / solution.velocities[i - 1] - 1000.0 / solution.velocities[i];
				if (slowness > 0) {
					max = Math.max(max, 1.2 * (solution.intercepts[i] - solution.intercepts[i - 1]) / slowness);
				}
			}
			return max;
		}

		/** the value drawn at an offset: first-arrival time, or the velocity of the branch arriving first **/
		protected double value(RefractionModel.Solution solution, double offset) {
			if (mode == ChartMode.Time) {
				return solution.time(offset, true);
			}
			int best = 0;
			for (int i = 1; i < solution.count; i++) {
				if (solution.intercepts[i] + 1000.0 * offset / solution.velocities[i]
						< solution.intercepts[best] + 1000.0 * offset / solution.velocities[best]) {
					best = i;
				}
			}
			return solution.velocities[best];
		}

		@Override
		public boolean hasBuffer(int bufferId) {
			return location() != null;
		}

		@Override
		public int bufferSize(int bufferId) {
			return location() != null ? STEPS + 1 : 0;
		}

		@Override
		public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId) {
			try {
				RefractionModel.Location location = location();
				if (location == null) {
					return;
				}
				double max = maxOffset(location);
				for (int i = 0; i <= STEPS; i++) {
					double offset = max * i / STEPS;
					xRange.expandRange(offset);
					yRange.expandRange(value(location.solution, offset));
				}
				if (mode == ChartMode.Time) {
					for (int i = 0; i < Math.min(location.pickXs.length, location.pickYs.length); i++) {
						xRange.expandRange(location.pickXs[i]);
						yRange.expandRange(location.pickYs[i]);
					}
				} else {
					yRange.expandRange(0.0);
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void expandValueRange(Range_Double valueRange, int bufferId) {
		}

		@Override
		public void paintBackground(Legend legend) {
		}

		@Override
		public void paint(Legend legend, int bufferId) {
			try {
				RefractionModel.Location location = location();
				if (location == null || legend.pass != Legend.DATA_PASS) {
					return;
				}
				Graphics2D g = legend.graphics;
				RenderMode render = legend.renderMode;
				double max = maxOffset(location);
				Path2D.Double curve = new Path2D.Double();
				for (int i = 0; i <= STEPS; i++) {
					double offset = max * i / STEPS;
					double x = render.toPixelX(offset), y = render.toPixelY(value(location.solution, offset));
					if (i == 0) {
						curve.moveTo(x, y);
					} else {
						curve.lineTo(x, y);
					}
				}
				g.setColor(Color.blue);
				g.setStroke(new BasicStroke(1.5f));
				g.draw(curve);
				if (mode == ChartMode.Time) {
					g.setColor(Color.red);
					for (int i = 0; i < Math.min(location.pickXs.length, location.pickYs.length); i++) {
						int x = (int) Math.round(render.toPixelX(location.pickXs[i]));
						int y = (int) Math.round(render.toPixelY(location.pickYs[i]));
						g.fillOval(x - 3, y - 3, 7, 7);
					}
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
}
