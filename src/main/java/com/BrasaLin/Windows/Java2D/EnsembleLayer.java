package com.BrasaLin.Windows.Java2D;

/**
 * An item kept for a plot with the buffer id (layer) it is to be painted with; lists of these
 * are handed to a painter or a PlotPanel, which paint them in the order of their index.
 */
public class EnsembleLayer {

	public PlotItem item;
	/** the buffer id the item is painted with: lowest first **/
	public int index = 0;
}
