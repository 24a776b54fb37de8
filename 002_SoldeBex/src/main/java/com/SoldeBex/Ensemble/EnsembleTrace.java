package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Column_Double;

/**
 * One trace of an {@link Ensemble}
 * <br><br>
 * The header holds the trace's header values, at the entry indices of the ensemble's
 * {@link EnsembleHeaderDictionary}; a value never put reads as zero.
 */
public class EnsembleTrace
{
	protected Column_Abstract header = new Column_Double();

	/**
	 * Returns the header values of the trace
	 * @return Header column, indexed by dictionary entry index
	 */
	public Column_Abstract header()
	{
		return header;
	}
}
