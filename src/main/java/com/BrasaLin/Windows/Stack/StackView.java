package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleDrawable;

/**
 * The velocity stack of a gather: for each velocity of the parameters' range, the traces whose
 * offset lies in the offset range are shifted by offset / velocity (linear moveout) and stacked
 * over the time range, one stack trace a velocity, drawn as wiggles. Listeners hear when the
 * stack was recomputed.
 */
public class StackView extends MapPanel {

	private static final long serialVersionUID = 1L;

	protected GenericObjectListener listener = new GenericObjectListener();
	protected StackParameters parameters = new StackParameters();
	protected EnsembleDrawable drawable = new EnsembleDrawable();
	protected EnsembleOptionsPanel optionsPanel;
	protected Ensemble input = null;
	protected Ensemble stacks = new Ensemble();
	protected String fileName;

	/** @param owner hears when the stack was recomputed (source: this view, value: the stacks) **/
	public StackView(GenericObjectListener.Listener owner) {
		super(true);
		try {
			listener.addListener(owner);
			drawable.setEnsemble(stacks);
			getPainter().addPaintable(drawable, 0);
			getPainter().getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the stack file the shown stack belongs to; shown as the view's title **/
	public void setFileName(String fileName) {
		try {
			this.fileName = fileName;
			setTitle(fileName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the panel whose display settings the stack is drawn with **/
	public void setOptionsPanel(EnsembleOptionsPanel optionsPanel) {
		this.optionsPanel = optionsPanel;
	}

	/** the settings of the stack; the owner fills them before recompute **/
	public StackParameters getParameters() {
		return parameters;
	}

	/** the gather that is stacked (null: nothing) **/
	public void setEnsemble(Ensemble ensemble) {
		input = ensemble;
	}

	public void setTimeRange(double minTime, double maxTime) {
		parameters.setTimeRange(minTime, maxTime);
	}

	/** draws the stack traces as lines **/
	public void setWiggle(boolean wiggle) {
		drawable.showLines = wiggle;
		redraw();
	}

	/** fills the positive lobes of the stack traces **/
	public void setFill(boolean fill) {
		drawable.firstEnabled = fill;
		redraw();
	}

	/** stacks the gather anew for every velocity of the parameters and tells the listeners **/
	public void recompute() {
		try {
			stacks.clearTraces(false);
			if (input != null && input.traceCount() > 0) {
				int offsetEntry = input.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
				int count = parameters.velocityCount;
				double step = count > 1 ? (parameters.maxVelocity - parameters.minVelocity) / (count - 1) : 0.0;
				for (int v = 0; v < count; v++) {
					stackVelocity(parameters.minVelocity + v * step, offsetEntry);
				}
			}
			drawable.setEnsemble(stacks);
			listener.broadcast(this, stacks);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the trace's samples after a linear moveout (offset / velocity) on a time axis, NaN beyond the trace **/
	public static double[] movedOut(EnsembleTrace trace, double offset, double velocity, double minTime, double interval, int samples) throws Exception {
		double[] moved = new double[samples];
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		double first = trace.data().getFirstSampleCoord_WithShifts();
		double dt = trace.data().getSampleInterval();
		double shift = velocity > 0.0 ? 1000.0 * offset / velocity : 0.0;
		for (int k = 0; k < samples; k++) {
			double position = dt > 0.0 ? (minTime + k * interval + shift - first) / dt : -1.0;
			int i0 = (int) Math.floor(position);
			if (i0 < 0 || i0 + 1 >= values.length) {
				moved[k] = Double.NaN;
				continue;
			}
			double w = position - i0;
			moved[k] = values[i0] * (1.0 - w) + values[i0 + 1] * w;
		}
		return moved;
	}

	/** adds the stack of the gather at one velocity as a trace of the stacks **/
	protected void stackVelocity(double velocity, int offsetEntry) throws Exception {
		float interval = 0.0f;
		for (int t = 0; t < input.traceCount() && interval <= 0.0f; t++) {
			interval = input.trace(t).data().getSampleInterval();
		}
		if (interval <= 0.0f) {
			return;
		}
		int samples = Math.max(1, (int) Math.round((parameters.maxTime - parameters.minTime) / interval) + 1);
		float[] sum = new float[samples];
		int added = 0;
		for (int t = 0; t < input.traceCount(); t++) {
			EnsembleTrace trace = input.trace(t);
			if (trace.killed || !trace.hasData()) {
				continue;
			}
			double offset = offsetEntry < 0 ? 0.0 : Math.abs(trace.header().getDouble(offsetEntry));
			if (offsetEntry >= 0 && (offset < parameters.minOffset || offset > parameters.maxOffset)) {
				continue;
			}
			double[] moved = movedOut(trace, offset, velocity, parameters.minTime, interval, samples);
			for (int k = 0; k < samples; k++) {
				if (!Double.isNaN(moved[k])) {
					sum[k] += (float) moved[k];
				}
			}
			added++;
		}
		float peak = 0.0f;
		for (int k = 0; k < samples; k++) {
			sum[k] = added > 0 ? sum[k] / added : 0.0f;
			peak = Math.max(peak, Math.abs(sum[k]));
		}
		if (parameters.scaled && peak > 0.0f) {
			for (int k = 0; k < samples; k++) {
				sum[k] /= peak;
			}
		}
		EnsembleTrace stack = stacks.addTrace();
		stack.data().insertArray(sum, samples);
		stack.data().setSampleInterval(interval);
		stack.data().setFirstSampleCoord((float) parameters.minTime);
	}

	/** fits the view to the stack again **/
	public void refreshAxes() {
		getPainter().resetView();
	}

	/** draws the stack with the options panel's settings **/
	public void redraw() {
		try {
			if (optionsPanel != null) {
				boolean lines = drawable.showLines, fill = drawable.firstEnabled;
				optionsPanel.applySettings(drawable);
				drawable.showLines = lines;
				drawable.firstEnabled = fill;
			}
			getPainter().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
