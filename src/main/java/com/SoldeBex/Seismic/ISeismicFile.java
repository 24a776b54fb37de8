package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

/**
 * A seismic data file whose traces can be read into an ensemble
 */
public interface ISeismicFile
{
	/**
	 * Ensemble header group and names of the values that tie a trace to its place in a file:
	 * the file's number (as in the project's file table) and the 0-based index of the trace
	 * in that file. {@link #populateEnsembleWithData(Ensemble, int)} reads them.
	 */
	String HEADER_GROUP = "SEISMIC_FILE";
	String FILE_NUMBER = "FILE_NUMBER";
	String TRACE_INDEX = "TRACE_INDEX";

	/**
	 * Returns the number of samples of each trace in the file
	 */
	int samplesPerTrace() throws Exception;

	/**
	 * Reads the sample data of the ensemble's traces that come from this file
	 * @param ensemble Ensemble whose traces receive their data
	 * @param fileNumber Number of this file in the project's file table; the traces whose
	 * {@link #FILE_NUMBER} header has this value are read, at their {@link #TRACE_INDEX}
	 * @throws Exception If the file cannot be read
	 */
	void populateEnsembleWithData(Ensemble ensemble, int fileNumber) throws Exception;
}
