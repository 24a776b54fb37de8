package com.BrasaLin.Windows.LWRS;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Stack.StackView;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A velocity stack of the analysis gather in the shared context (see StackView), where the
 * velocity is picked; the stack keeps to the offset range of the line.
 */
public class VelocityPickPanel extends StackView {

	private static final long serialVersionUID = 1L;

	protected VelocityAnalysisPane.EnsembleContext context;
	/** the sequence the context's gather went through **/
	protected EnsembleWorker_Sequence worker;

	/**
	 * @param context holds the gather that is stacked (VelocityGatherPanel fills it)
	 * @param owner hears when the stack was recomputed; may be null
	 * @param worker the sequence the gather went through
	 */
	public VelocityPickPanel(VelocityAnalysisPane.EnsembleContext context, GenericObjectListener.Listener owner, EnsembleWorker_Sequence worker) {
		super(owner);
		this.context = context;
		this.worker = worker;
	}

	/** stacks the context's gather anew within the line's offset range (nothing for null) **/
	public void setDataset(SeismicLine dataset) {
		try {
			if (dataset != null) {
				getParameters().setOffsetRange(dataset.minOffset, dataset.maxOffset);
			}
			setEnsemble(dataset == null ? null : context.ensemble);
			recompute();
			getPainter().resetView();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
