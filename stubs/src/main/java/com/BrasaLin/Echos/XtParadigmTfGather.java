// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// Only the host makes gathers; this stand-in has no traces and no header keys, and reads no data.
package com.BrasaLin.Echos;

/**
 * A gather of traces read from a trace file, with its header values and samples.
 */
public class XtParadigmTfGather {

	/** @return the offset of a header key in the trace headers, or -1 when the gather has no such key **/
	public int getHeaderOffset(String key) {
		return -1;
	}

	/** @return the type of a header key, or null when the gather has no such key **/
	public XtValueType getHeaderType(String key) {
		return null;
	}

	public int getTraceCount() {
		return 0;
	}

	public int getSampleCount() {
		return 0;
	}

	public double getSampleInterval() {
		return 0.0;
	}

	public int getHeaderInt(int trace, int offset) {
		throw new IndexOutOfBoundsException("trace " + trace + " of " + getTraceCount());
	}

	public float getHeaderFloat(int trace, int offset) {
		throw new IndexOutOfBoundsException("trace " + trace + " of " + getTraceCount());
	}

	public double getHeaderDouble(int trace, int offset) {
		throw new IndexOutOfBoundsException("trace " + trace + " of " + getTraceCount());
	}

	/** Reads the samples of one trace into the selection. **/
	public void readSamples(int trace, TraceSelection selection, int sampleCount) {
		throw new IndexOutOfBoundsException("trace " + trace + " of " + getTraceCount());
	}
}
