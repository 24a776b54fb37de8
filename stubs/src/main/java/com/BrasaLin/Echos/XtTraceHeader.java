// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in only keeps its trace file; no trace is ever read into it.
package com.BrasaLin.Echos;

/**
 * The header of the trace last read from a trace file.
 */
public class XtTraceHeader {

	protected XtParadigmTraceFile traceFile;

	public XtTraceHeader(XtParadigmTraceFile traceFile) {
		this.traceFile = traceFile;
	}
}
