package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Low-pass trace filter: a FIR low-pass of windowSize taps with its cut-off at the stage's
 * level (Hz), run over the samples as many times as the stage's average count.
 */
public class TraceFilter {

	protected FilterStage stage = new FilterStage();
	protected BandPassResponse lowPassResponse = new BandPassResponse();
	protected FirFilter lowPass = new FirFilter();
	protected float sampleInterval = 4.0f;

	public TraceFilter() {
		lowPass.setResponse(lowPassResponse);
	}

	/** sets the settings (cut-off level, number of runs) the filter reads when applied **/
	public void setStage(FilterStage stage) {
		this.stage = stage;
	}

	/** sets the length of the low-pass in samples **/
	public void setWindowSize(int windowSize) {
		lowPass.setTaps(windowSize);
	}

	public void setSampleInterval(float sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	public void apply(float[] samples, int count) {
		try {
			// a cut-off at or above Nyquist passes everything
			if (sampleInterval > 0 && stage.level >= 500.0f / sampleInterval)
				return;
			lowPassResponse.setCorners(0.0f, 0.0f, stage.level, stage.level);
			lowPass.setSampleInterval(sampleInterval);
			for (int run = 0; run < stage.averageCount; run++) {
				lowPass.apply(samples, count);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
