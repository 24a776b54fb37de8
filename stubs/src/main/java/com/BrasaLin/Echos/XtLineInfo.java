// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// Only the host makes these; this stand-in never does, since it has no survey.
package com.BrasaLin.Echos;

/**
 * A line of a survey.
 */
public class XtLineInfo {

	protected String name = "";
	protected long number;
	protected String lineText = "";
	protected long traceCount;
	protected int traceLength;

	public String getName() {
		return name;
	}

	public long getNumber() {
		return number;
	}

	public String getLineText() {
		return lineText;
	}

	/** @return the number of traces of the line **/
	public long getTraceCount() {
		return traceCount;
	}

	/** @return the number of samples of each trace of the line **/
	public int getTraceLength() {
		return traceLength;
	}
}
