package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;

/**
 * A step that the owner of a picking widget hands it to work on each ensemble it draws, after
 * the worker sequence and before the picks are put on the traces (for instance the grouping
 * of the traces chosen in the window).
 */
public interface EnsembleProcessor {

	/** works on the ensemble in place **/
	void process(Ensemble ensemble);
}
