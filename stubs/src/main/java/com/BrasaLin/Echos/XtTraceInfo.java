// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// A plain holder of what names one trace of the host.
package com.BrasaLin.Echos;

/**
 * What names one trace of the host: its survey, gather, file, header and trace id, and sample.
 */
public class XtTraceInfo {
	public String gatherName = "";
	public String fileName = "";
	public String surveyName = "";
	public int headerIndex;
	public long traceId;
	public int sampleIndex = -1;
}
