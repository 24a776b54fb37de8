package com.SoldeBex.Seismic;

import com.SoldeBex.Ensemble.Ensemble;

/**
 * A seismic data file whose traces can be read into an ensemble
 */
public interface ISeismicFile
{
	/**
	 * Returns the number of samples of each trace in the file
	 */
	int samplesPerTrace() throws Exception;

	/**
	 * Reads the sample data of the ensemble's traces that come from this file
	 * @param ensemble Ensemble whose traces receive their data
	 * @param fileNumber Number of this file in the project's file table; the traces whose
	 * file number header has this value are read
	 * @throws Exception If the file cannot be read
	 */
	void populateEnsembleWithData(Ensemble ensemble, int fileNumber) throws Exception;
}
