/*
 * Tracks a read position in a Segy file, keyed by a header word and its type. The value -9999
 * marks an unset index, word or value; setSegy and setHeader both call reset, so changing either
 * restarts the walk. hasMoreEnsembles gates nextEnsemble, which logs any failure to
 * ExceptionMonitor and rethrows it.
 */
package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class SegyReadSegment {
	protected boolean atStart;
	protected Segy segyFile;    // Assign segy file that is used
	protected int ensembleIndex;
	protected int traceIndex;
	protected int headerWord;
	protected int headerValue;
	protected DataType headerType;
	protected DataType sampleType;

	public SegyReadSegment() {
		atStart = true;
		segyFile = null;
		ensembleIndex = -9999;
		traceIndex = -9999;
		headerWord = -9999;
		headerValue = -9999;
		headerType = DataType.Int;
		sampleType = DataType.Int;
	}

	public Ensemble nextEnsemble() throws Exception {
		try {
			if(!hasMoreEnsembles()) {
				throw passThrough(new Exception(noMoreEnsemblesMessage));
			}

			return null;
		} catch (Exception e) {
			e = passThrough(e);
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Needs a file that reports OK, holds at least one trace and has a header word of zero or
	 * more; since the constructor sets the word to -9999, nothing is available until setHeader
	 * supplies a valid one.
	 */
	public boolean hasMoreEnsembles() {
		try {
			if(segyFile == null) {
				return false;
			}

			if(!segyFile.isFileOK()) {
				return false;
			}

			if(segyFile.traceCount() < 1) {
				return false;
			}

			if(headerWord < 0) {
				return false;
			}

			if(atStart) {
				return true;
			}

			// Past the start, more remain while the current trace is not the last: with 10 traces
			// this holds up to traceIndex 8.
			if(traceIndex < (segyFile.traceCount() - 1)) {
				return true;
			}

			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return false;
	}
	
	public void reset() {
		atStart = true;
		ensembleIndex = -9999;
		traceIndex = -9999;
	}

	public void setHeader(int headerWord, DataType headerType) {
		try {
			this.headerWord = headerWord;
			this.headerType = headerType;
			this.headerValue = -9999;
			reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void setSegy(Segy segyFile) {
		try {
			this.segyFile = segyFile;
			reset();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Segy segy() {
	return segyFile;
	}

	private static final String noMoreEnsemblesMessage = "".intern();

	private static Exception passThrough(Exception e) {
		return e;
	}
}
