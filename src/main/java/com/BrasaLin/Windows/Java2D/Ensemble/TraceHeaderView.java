package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.AmplitudeChart.ScaleMode;
import com.BrasaLin.Windows.Java2D.EnsembleLayer;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.BaseEventHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * One or more panes, one above the other, each showing the traces of an ensemble as wiggles and
 * filled lobes, time (ms) going down. Traces stand one unit apart in their order, or at the value
 * of a trace header (SpacingMode). Overlays (picks, models) are added per pane with a buffer id.
 * Time may be reduced by a velocity: t - |x| * 1000 / velocity + shift.
 */
public class TraceHeaderView extends JPanel implements GenericObjectListener.Listener {

	private static final long serialVersionUID = 1L;

	/** hears when the view was fitted anew (fitted true) or drawn again (false); count: the traces shown **/
	public interface ViewListener {
		void viewChanged(TraceHeaderView sender, int count, boolean fitted);
	}

	/** the colours of the first-break marks, chosen by index **/
	protected static final Color[] PICK_COLORS = { Color.red, Color.blue, new Color(0, 150, 0), Color.magenta, Color.orange };

	/** what one pane shows and how its view is scaled **/
	protected class Pane {
		public MapPanel panel = new MapPanel(true);
		public Ensemble ensemble = null;
		public TraceItem traces = new TraceItem(this);
		public ArrayList<EnsembleLayer> overlays = new ArrayList<EnsembleLayer>();
		public boolean autoX = true, autoY = true;
		public double xMin, xMax, yMin, yMax;
		/** true: amplitudes are scaled by the fixed range; false: by the data **/
		public boolean fixedAmplitude = false;
		/** the header whose values (times, ms) are marked on the traces as first breaks; none when empty **/
		public String pickGroup = "", pickName = "";
		public Color pickColor = PICK_COLORS[0];
	}

	protected Pane[] panes;
	protected ArrayList<ViewListener> viewListeners = new ArrayList<ViewListener>();
	protected EnsembleOptionsPanel optionsPanel = null;

	/** the pane whose horizontal range all panes share **/
	public int headerIndex = 0;
	/** the pixels kept free between the wiggles of neighbouring traces **/
	public int traceGap = 2;
	/** 0: each trace is scaled to its own largest amplitude; 1: all traces of a pane by the pane's largest **/
	public int displayMode = 0;
	public boolean showWiggle = true;
	public boolean showVariableArea = false;
	/** draws the zero line of each trace **/
	public boolean showLines = false;
	public Color wiggleColor = Color.black;
	public Color fillColor = Color.black;

	protected SpacingMode spacingMode = SpacingMode.UniformSpacing;
	protected String spacingGroup = "", spacingName = "";
	/** percent of the data's extent left free around it, across and along the traces **/
	protected int marginX = 1, marginY = 2;
	protected boolean reduced = false;
	protected double reductionShift = 0, reductionVelocity = 0;
	protected double amplitudeLow = 0, amplitudeHigh = 1;

	public TraceHeaderView(int paneCount) {
		super(new GridLayout(0, 1, 0, 4));
		try {
			panes = new Pane[Math.max(1, paneCount)];
			for (int i = 0; i < panes.length; i++) {
				panes[i] = new Pane();
				panes[i].panel.setToolbarVisible(false);
				panes[i].panel.setAxisDirection(RenderMode.AxisDirection.Inverted);
				install(panes[i]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected Pane pane(int index) {
		return panes[Math.max(0, Math.min(panes.length - 1, index))];
	}

	/** lays the panes out one above the other, times going down **/
	public void initialize() {
		try {
			removeAll();
			for (Pane pane : panes) {
				pane.panel.setAxisDirection(RenderMode.AxisDirection.Inverted);
				pane.panel.setXAxisTitle(spacingMode == SpacingMode.TraceHeader ? spacingName : "");
				add(pane.panel);
			}
			revalidate();
			repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the percent of the data's extent left free around it, across (x) and along (y) the traces **/
	public void setMargins(int x, int y) {
		try {
			marginX = Math.max(0, x);
			marginY = Math.max(0, y);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setSpacingMode(SpacingMode mode) {
		try {
			if (mode != null) {
				spacingMode = mode;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the header (group and name) whose value places each trace in TraceHeader spacing **/
	public void setSpacingHeader(String group, String name) {
		try {
			spacingGroup = group == null ? "" : group;
			spacingName = name == null ? "" : name;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** takes the wiggle and fill settings from the panel now and whenever it changes **/
	public void setOptionsPanel(EnsembleOptionsPanel panel) {
		try {
			optionsPanel = panel;
			if (panel != null) {
				panel.getListener().addListener(this);
				readOptions();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void readOptions() {
		try {
			showWiggle = optionsPanel.firstBox.isSelected();
			wiggleColor = optionsPanel.firstColor;
			showVariableArea = optionsPanel.secondBox.isSelected();
			fillColor = optionsPanel.secondColor;
			showLines = optionsPanel.lineBox.isSelected();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object) {
		try {
			if (sender == optionsPanel) {
				readOptions();
				repaintTraces();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** makes handler the only one to get the mouse and key events of the pane **/
	public void setEventHandler(int index, BaseEventHandler handler) {
		try {
			PlotPainter painter = pane(index).panel.getPainter();
			painter.clearHandlers();
			painter.addHandler(handler);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** reduced: times are drawn as t - |x| * 1000 / velocity + shift, x the trace's position **/
	public void setTimeRange(boolean reduced, double shift, double velocity) {
		try {
			this.reduced = reduced && velocity > 0;
			reductionShift = shift;
			reductionVelocity = velocity;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setEnsemble(int index, Ensemble ensemble) {
		try {
			Pane pane = pane(index);
			pane.ensemble = ensemble;
			install(pane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the ranges the pane shows: each axis fits the data when auto, else shows min to max **/
	public void setScaling(int index, boolean autoX, double xMin, double xMax, boolean autoY, double yMin, double yMax) {
		try {
			Pane pane = pane(index);
			pane.autoX = autoX;
			pane.xMin = xMin;
			pane.xMax = xMax;
			pane.autoY = autoY;
			pane.yMin = yMin;
			pane.yMax = yMax;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the horizontal range of every pane, fixed or fitted to the data, applied at once **/
	public void setTopChartValues(double low, double high, ScaleMode scale) {
		try {
			for (Pane pane : panes) {
				pane.autoX = scale != ScaleMode.Fixed;
				pane.xMin = low;
				pane.xMax = high;
			}
			updateLayout();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the time range of every pane, fixed or fitted to the data, applied at once **/
	public void setBottomChartValues(double low, double high, ScaleMode scale) {
		try {
			for (Pane pane : panes) {
				pane.autoY = scale != ScaleMode.Fixed;
				pane.yMin = low;
				pane.yMax = high;
			}
			updateLayout();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** fixed (flags not 0): the pane scales amplitudes by the fixed range; else by its data **/
	public void setFixedModeFlags(int index, int flags) {
		try {
			pane(index).fixedAmplitude = flags != 0;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Amplitude scaling of every pane. Fixed: an amplitude of high fills the space of a trace and
	 * larger ones are clipped, amplitudes below low are drawn as zero. Automatic: by the data.
	 */
	public void setAmplitudeRange(ScaleMode scale, double low, double high) {
		try {
			amplitudeLow = Math.min(Math.abs(low), Math.abs(high));
			amplitudeHigh = Math.max(Math.abs(low), Math.abs(high));
			for (Pane pane : panes) {
				pane.fixedAmplitude = scale == ScaleMode.Fixed;
			}
			repaintTraces();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** marks the first breaks kept in the header (group, name; ms) on the pane's traces, in colour colorIndex **/
	public void setFirstBreakColor(int index, int colorIndex, String group, String name) {
		try {
			Pane pane = pane(index);
			pane.pickColor = PICK_COLORS[Math.floorMod(colorIndex, PICK_COLORS.length)];
			pane.pickGroup = group == null ? "" : group;
			pane.pickName = name == null ? "" : name;
			pane.panel.getPainter().repaint();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** draws item over the pane's traces with the buffer id given, in place of an item with that id **/
	public void addPaintable(int index, PlotItem item, int bufferId) {
		try {
			Pane pane = pane(index);
			pane.overlays.removeIf(layer -> layer.index == bufferId);
			if (item != null) {
				EnsembleLayer layer = new EnsembleLayer();
				layer.item = item;
				layer.index = bufferId;
				pane.overlays.add(layer);
			}
			install(pane);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** puts the traces and the overlays of the pane into its painter **/
	protected void install(Pane pane) {
		try {
			PlotPainter painter = pane.panel.getPainter();
			painter.clearPaintables();
			painter.addPaintable(pane.traces, 0);
			for (EnsembleLayer layer : pane.overlays) {
				painter.addPaintable(layer.item, layer.index);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addViewListener(ViewListener listener) {
		try {
			if (listener != null && !viewListeners.contains(listener)) {
				viewListeners.add(listener);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void fireViewChanged(boolean fitted) {
		try {
			int count = 0;
			for (Pane pane : panes) {
				count += pane.ensemble == null ? 0 : pane.ensemble.traceCount();
			}
			for (ViewListener listener : new ArrayList<ViewListener>(viewListeners)) {
				listener.viewChanged(this, count, fitted);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** shows all the data of every pane, whatever the scaling **/
	public void resetView() {
		try {
			for (Pane pane : panes) {
				pane.panel.getPainter().resetView();
			}
			fireViewChanged(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** applies the scaling: each axis fitted to the data or fixed; the panes share the x range of pane headerIndex **/
	public void updateLayout() {
		try {
			Range_Double sharedX = new Range_Double();
			Pane reference = pane(headerIndex);
			Range_Double dummy = new Range_Double();
			reference.traces.expandExtents(sharedX, dummy, 0);
			for (Pane pane : panes) {
				Range_Double x = new Range_Double(), y = new Range_Double();
				pane.traces.expandExtents(x, y, 0);
				for (EnsembleLayer layer : pane.overlays) {
					layer.item.expandExtents(x, y, layer.index);
				}
				if (panes.length > 1 && sharedX.rangeValid()) {
					x = new Range_Double();
					x.expandRange(sharedX.rangeMin());
					x.expandRange(sharedX.rangeMax());
				}
				PlotPainter painter = pane.panel.getPainter();
				if (pane.autoX && pane.autoY && panes.length == 1) {
					painter.resetView();
					continue;
				}
				if (pane.autoX) {
					x.addPercentBuffer(marginX);
				}
				if (pane.autoY) {
					y.addPercentBuffer(marginY);
				}
				if ((pane.autoX && !x.rangeValid()) || (pane.autoY && !y.rangeValid())) {
					painter.resetView();
					continue;
				}
				painter.setView(pane.autoX ? x.rangeMin() : pane.xMin, pane.autoX ? x.rangeMax() : pane.xMax,
						pane.autoY ? y.rangeMin() : pane.yMin, pane.autoY ? y.rangeMax() : pane.yMax);
			}
			fireViewChanged(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** takes in changed data and overlays, keeping the view **/
	public void refresh() {
		try {
			for (Pane pane : panes) {
				pane.panel.getPainter().refresh();
			}
			fireViewChanged(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** draws the traces again, as they are now, in the same view **/
	public void repaintTraces() {
		try {
			for (Pane pane : panes) {
				pane.panel.getPainter().repaint();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the traces of one pane, placed by the spacing mode **/
	protected class TraceItem implements PlotItem {
		protected final Pane pane;

		public TraceItem(Pane pane) {
			this.pane = pane;
		}

		/** where each trace stands across the plot **/
		protected double[] positions(Ensemble ensemble) {
			int count = ensemble.traceCount();
			double[] x = new double[count];
			int entry = spacingMode == SpacingMode.TraceHeader ? ensemble.dictionary().getEntryIndex(spacingGroup, spacingName) : -1;
			for (int i = 0; i < count; i++) {
				x[i] = entry >= 0 ? ensemble.trace(i).header().getDouble(entry) : i;
			}
			return x;
		}

		/** the mean distance between neighbouring traces, at least a little above zero **/
		protected double spacing(double[] x) {
			if (x.length < 2) {
				return 1.0;
			}
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (double value : x) {
				min = Math.min(min, value);
				max = Math.max(max, value);
			}
			double mean = (max - min) / (x.length - 1);
			return mean > 0 ? mean : 1.0;
		}

		/** the time of the trace's first sample, reduced when asked **/
		protected double startTime(FloatArrayWrapper data, double x) {
			double start = data.getFirstSampleCoord_WithShifts();
			if (reduced) {
				start += reductionShift - Math.abs(x) * 1000.0 / reductionVelocity;
			}
			return start;
		}

		@Override
		public boolean hasBuffer(int bufferId) {
			return pane.ensemble != null && pane.ensemble.traceCount() > 0;
		}

		@Override
		public int bufferSize(int bufferId) {
			return pane.ensemble == null ? 0 : pane.ensemble.traceCount();
		}

		@Override
		public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId) {
			try {
				Ensemble ensemble = pane.ensemble;
				if (ensemble == null || ensemble.traceCount() < 1) {
					return;
				}
				double[] x = positions(ensemble);
				double half = 0.5 * spacing(x);
				for (int i = 0; i < x.length; i++) {
					xRange.expandRange(x[i] - half);
					xRange.expandRange(x[i] + half);
					EnsembleTrace trace = ensemble.trace(i);
					if (trace.hasData() && trace.data().length() > 0) {
						double start = startTime(trace.data(), x[i]);
						yRange.expandRange(start);
						yRange.expandRange(start + (trace.data().length() - 1) * trace.data().getSampleInterval());
					}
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
				Ensemble ensemble = pane.ensemble;
				if (ensemble == null || ensemble.traceCount() < 1) {
					return;
				}
				Graphics2D g = legend.graphics;
				RenderMode render = legend.renderMode;
				double[] x = positions(ensemble);
				double halfWidth = Math.max(1.0, 0.5 * (Math.abs(spacing(x) * render.getScaleX()) - traceGap));
				if (legend.pass == Legend.OVERLAY_PASS) {
					paintPicks(g, render, ensemble, x, halfWidth);
					return;
				}
				float ensembleMax = 0;
				for (int i = 0; i < x.length; i++) {
					EnsembleTrace trace = ensemble.trace(i);
					if (trace.hasData()) {
						ensembleMax = Math.max(ensembleMax, trace.data().absoluteMax());
					}
				}
				float[] samples = new float[0];
				for (int i = 0; i < x.length; i++) {
					EnsembleTrace trace = ensemble.trace(i);
					if (!trace.hasData() || trace.data().length() < 2) {
						continue;
					}
					FloatArrayWrapper data = trace.data();
					int count = data.length();
					if (samples.length < count) {
						samples = new float[count];
					}
					data.copyToArray(samples);
					double scale, gate = 0;
					if (pane.fixedAmplitude) {
						scale = amplitudeHigh > 0 ? halfWidth / amplitudeHigh : 0;
						gate = amplitudeLow;
					} else {
						float max = displayMode == 0 ? data.absoluteMax() : ensembleMax;
						scale = max > 0 ? halfWidth / max : 0;
					}
					double centre = render.toPixelX(x[i]);
					double start = startTime(data, x[i]);
					double interval = data.getSampleInterval();
					Path2D.Double wiggle = new Path2D.Double();
					Path2D.Double fill = new Path2D.Double();
					fill.moveTo(centre, render.toPixelY(start));
					for (int s = 0; s < count; s++) {
						double value = Math.abs(samples[s]) < gate ? 0 : samples[s] * scale;
						value = Math.max(-halfWidth, Math.min(halfWidth, value));
						double px = centre + value, py = render.toPixelY(start + s * interval);
						if (s == 0) {
							wiggle.moveTo(px, py);
						} else {
							wiggle.lineTo(px, py);
						}
						fill.lineTo(centre + Math.max(0, value), py);
					}
					fill.lineTo(centre, render.toPixelY(start + (count - 1) * interval));
					fill.closePath();
					if (showVariableArea) {
						g.setColor(trace.killed ? Color.lightGray : fillColor);
						g.fill(fill);
					}
					if (showLines) {
						g.setColor(Color.gray);
						g.setStroke(new BasicStroke(0.5f));
						g.draw(new java.awt.geom.Line2D.Double(centre, render.toPixelY(start), centre,
								render.toPixelY(start + (count - 1) * interval)));
					}
					if (showWiggle) {
						g.setColor(trace.killed ? Color.lightGray : wiggleColor);
						g.setStroke(new BasicStroke(1f));
						g.draw(wiggle);
					}
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

		/** a short bar across each trace at its first-break time, when the pane has a pick header **/
		protected void paintPicks(Graphics2D g, RenderMode render, Ensemble ensemble, double[] x, double halfWidth) {
			try {
				if (pane.pickName.isEmpty()) {
					return;
				}
				int entry = ensemble.dictionary().getEntryIndex(pane.pickGroup, pane.pickName);
				if (entry < 0) {
					return;
				}
				g.setColor(pane.pickColor);
				g.setStroke(new BasicStroke(2f));
				for (int i = 0; i < x.length; i++) {
					double time = ensemble.trace(i).header().getDouble(entry);
					if (!(time > 0)) {
						continue;
					}
					if (reduced) {
						time += reductionShift - Math.abs(x[i]) * 1000.0 / reductionVelocity;
					}
					double px = render.toPixelX(x[i]), py = render.toPixelY(time);
					g.draw(new java.awt.geom.Line2D.Double(px - halfWidth, py, px + halfWidth, py));
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
}
