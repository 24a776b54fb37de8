// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// Only the host makes these; this stand-in never does, since it has no survey.
package com.BrasaLin.Echos;

/**
 * The record of one trace file of a survey.
 */
public class XtParadigmFileRec {

	protected long traceId;
	protected String fileName = "";
	protected int sampleCoord;

	public long getTraceId() {
		return traceId;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSampleCoord() {
		return sampleCoord;
	}
}
