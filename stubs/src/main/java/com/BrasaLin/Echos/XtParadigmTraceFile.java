// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in never opens and never reads a trace: without the host there is no seismic data.
package com.BrasaLin.Echos;

/**
 * A trace file of a survey, described by its file record.
 */
public class XtParadigmTraceFile {

	/** {@link #getStatus()} of a file that is not open **/
	public static final int CLOSED = 0;

	protected XtParadigmFileRec fileRec;
	protected int status = CLOSED;
	protected String lastError = "";
	protected String headerKeys = "";
	protected String sampleFormat = "";

	public XtParadigmTraceFile(XtParadigmFileRec fileRec) {
		this.fileRec = fileRec;
	}

	/** @return {@link #CLOSED}: the file never opens **/
	public int getStatus() {
		return status;
	}

	/**
	 * Opens the file.
	 * @return false, since no host is available; {@link #getLastError()} tells why
	 */
	public boolean open() {
		lastError = "Echos host not available: " + fileRec.getFileName();
		return false;
	}

	public void close() {
		status = CLOSED;
	}

	public String getLastError() {
		return lastError;
	}

	/** @return the number of samples of each trace: none while the file is not open **/
	public int getSampleCount() {
		return 0;
	}

	/** @return the number of traces: none while the file is not open **/
	public long getTraceCount() {
		return 0;
	}

	/** @param keys the trace header keys to read with each trace **/
	public void setHeaderKeys(String keys) {
		headerKeys = keys;
	}

	/** @param format the format to read the samples in **/
	public void setSampleFormat(String format) {
		sampleFormat = format;
	}

	/**
	 * Reads one trace into the selection and the header.
	 * @throws IllegalStateException always: the file is never open
	 */
	public void readTrace(TraceSelection selection, int sampleCount, int firstSample, XtTraceHeader header, long traceId) {
		throw new IllegalStateException("Echos trace file not open: " + fileRec.getFileName());
	}
}
