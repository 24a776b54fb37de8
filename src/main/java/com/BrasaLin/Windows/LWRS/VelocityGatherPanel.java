package com.BrasaLin.Windows.LWRS;

import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleDrawable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * The analysis gather of a seismic line (the records of its first position) after the worker
 * sequence, drawn as wiggles. The gather is put into the shared context, where the pick panels
 * take it from.
 */
public class VelocityGatherPanel extends MapPanel {

	private static final long serialVersionUID = 1L;

	protected VelocityAnalysisPane.EnsembleContext context;
	protected EnsembleWorker_Sequence worker;
	protected GenericObjectListener listener = new GenericObjectListener();
	protected EnsembleDrawable drawable = new EnsembleDrawable();

	/**
	 * @param context holds the gather shared with the pick panels
	 * @param owner hears each new gather (source: this panel, value: the gather); may be null
	 * @param worker sequence the gather goes through (null: the gather as read)
	 */
	public VelocityGatherPanel(VelocityAnalysisPane.EnsembleContext context, GenericObjectListener.Listener owner, EnsembleWorker_Sequence worker) {
		super(true);
		try {
			this.context = context;
			this.worker = worker;
			if (owner != null) {
				listener.addListener(owner);
			}
			getPainter().addPaintable(drawable, 0);
			getPainter().getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** reads the gather of the line into the context and shows it (an empty gather for null or a line without positions) **/
	public void setDataset(SeismicLine dataset) {
		try {
			if (context.ensemble == null) {
				context.ensemble = new Ensemble();
			}
			context.ensemble.clearTraces(false);
			if (dataset != null && dataset.getTraceCount() > 0) {
				dataset.readTraceInto(0, context.ensemble);
				if (worker != null) {
					worker.work(context.ensemble).copyToOtherEnsemble(context.ensemble);
				}
			}
			drawable.setEnsemble(context.ensemble);
			getPainter().resetView();
			listener.broadcast(this, context.ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
