package com.BrasaLin.Math.Filter;

/**
 * Settings of a TraceFilter: the cut-off level (Hz) of its low-pass, and how many times
 * the low-pass is run over the samples (each run smooths further).
 */
public class FilterStage {

	protected float level = 35.0f;
	protected int averageCount = 4;

	/** sets the cut-off frequency (Hz) **/
	public void setLevel(float level) {
		this.level = level;
	}

	/** sets how many times the low-pass is run (at least once) **/
	public void setAverageCount(int averageCount) {
		this.averageCount = Math.max(1, averageCount);
	}
}
