package com.BrasaLin.Action.QC;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackParameters;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Computes the profile semblance of a seismic line: for each position of the line, its gather
 * goes through the worker sequence, and for each velocity of the parameters the traces within
 * the offset range are shifted by offset / velocity (linear moveout) and their semblance is
 * measured over the time range. The result (position x velocity) is kept in the line's
 * gridValues, and ProfileSemblanceRecomputed is broadcast.
 */
public class QualityControlAction extends ActionBase {

	/** the line whose profile semblance is computed **/
	public SeismicLine dataset = null;
	/** the time, velocity and offset ranges of the semblance **/
	public StackParameters parameters = new StackParameters();
	/** the sequence each gather goes through first (none: the gathers as read) **/
	public EnsembleWorker_Sequence worker = null;

	@Override
	public boolean execute(IProgressMonitor monitor) {
		try {
			if (dataset == null) {
				hasError = true;
				return false;
			}
			int positions = dataset.getTraceCount();
			float[][] semblance = new float[positions][];
			Ensemble gather = new Ensemble();
			for (int t = 0; t < positions; t++) {
				if (cancelled) {
					return false;
				}
				dataset.readTraceInto(t, gather);
				Ensemble input = (worker == null) ? gather : worker.work(gather);
				semblance[t] = computeSemblance(input);
				if (monitor != null) {
					monitor.setPercentDone(100.0 * (t + 1) / positions);
				}
			}
			dataset.gridValues = semblance;
			Messenger.broadcast(Messenger.Message.ProfileSemblanceRecomputed, this, dataset);
			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			hasError = true;
			errorMessage = String.valueOf(e.getMessage());
			return false;
		}
	}

	/** the semblance of the gather at each velocity of the parameters (0 where no trace lies in the offset range) **/
	protected float[] computeSemblance(Ensemble gather) throws Exception {
		int count = parameters.velocityCount;
		float[] result = new float[count];
		if (gather == null || gather.traceCount() < 1) {
			return result;
		}
		int offsetEntry = gather.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		float interval = 0.0f;
		for (int t = 0; t < gather.traceCount() && interval <= 0.0f; t++) {
			interval = gather.trace(t).data().getSampleInterval();
		}
		if (interval <= 0.0f) {
			return result;
		}
		int samples = Math.max(1, (int) Math.round((parameters.maxTime - parameters.minTime) / interval) + 1);
		double step = count > 1 ? (parameters.maxVelocity - parameters.minVelocity) / (count - 1) : 0.0;
		for (int v = 0; v < count; v++) {
			double velocity = parameters.minVelocity + v * step;
			double[] sum = new double[samples];
			double energy = 0.0;
			int used = 0;
			for (int t = 0; t < gather.traceCount(); t++) {
				EnsembleTrace trace = gather.trace(t);
				if (trace.killed || !trace.hasData()) {
					continue;
				}
				double offset = offsetEntry < 0 ? 0.0 : Math.abs(trace.header().getDouble(offsetEntry));
				if (offsetEntry >= 0 && (offset < parameters.minOffset || offset > parameters.maxOffset)) {
					continue;
				}
				double[] moved = com.BrasaLin.Windows.Stack.StackView.movedOut(trace, offset, velocity, parameters.minTime, interval, samples);
				for (int k = 0; k < samples; k++) {
					if (!Double.isNaN(moved[k])) {
						sum[k] += moved[k];
						energy += moved[k] * moved[k];
					}
				}
				used++;
			}
			if (used < 1 || energy <= 0.0) {
				continue;
			}
			double coherent = 0.0;
			for (int k = 0; k < samples; k++) {
				coherent += sum[k] * sum[k];
			}
			result[v] = (float) (coherent / (used * energy));
		}
		return result;
	}
}
