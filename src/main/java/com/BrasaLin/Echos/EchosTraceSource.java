package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.EchosTraceMapping;

/**
 * The traces of one trace file of the Echos host, with the mapping of their headers and what
 * names them.
 */
public class EchosTraceSource {

	protected EchosTraceMapping mapping;
	protected XtParadigmTraceFile source;
	protected String gatherName;
	protected String fileName;
	protected String surveyName;
	protected long traceId;
	protected int headerIndex;
	protected int sampleIndex;

	public EchosTraceSource(EchosTraceMapping mapping, XtParadigmTraceFile source, String gatherName, String fileName,
			String surveyName, long traceId, int headerIndex, int sampleIndex) {
		this.mapping = mapping;
		this.source = source;
		this.gatherName = gatherName;
		this.fileName = fileName;
		this.surveyName = surveyName;
		this.traceId = traceId;
		this.headerIndex = headerIndex;
		this.sampleIndex = sampleIndex;
	}

	/** @return the trace file the traces are read from **/
	public XtParadigmTraceFile getSource() {
		return source;
	}
}
