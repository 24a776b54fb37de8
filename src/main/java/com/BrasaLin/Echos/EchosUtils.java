package com.BrasaLin.Echos;

/**
 * Helpers to read traces from the Echos host.
 */
public class EchosUtils {

	/**
	 * @param sampleCount the number of samples of a trace
	 * @return a selection that holds the samples of one trace
	 */
	public static TraceSelection createSelection(int sampleCount) {
		return new TraceSelection(sampleCount);
	}

	/**
	 * @param selection the samples of a trace
	 * @param index the index of a sample
	 * @return the sample
	 */
	public static float getSample(TraceSelection selection, int index) {
		return selection.getSample(index);
	}
}
