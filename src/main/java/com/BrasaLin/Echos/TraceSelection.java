package com.BrasaLin.Echos;

/**
 * The samples of one trace, as the Echos host reads them.
 */
public class TraceSelection {

	protected float[] samples;

	/**
	 * @param sampleCount the number of samples of a trace
	 */
	public TraceSelection(int sampleCount) {
		samples = new float[Math.max(0, sampleCount)];
	}

	/**
	 * @param index the index of a sample
	 * @return the sample
	 */
	public float getSample(int index) {
		return samples[index];
	}
}
