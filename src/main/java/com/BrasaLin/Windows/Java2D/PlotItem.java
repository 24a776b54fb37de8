package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

/**
 * Something a PlotPainter draws in world coordinates. The painter hands each item the buffer id
 * it was added with (its layer): items are painted in the order of their ids, lowest first.
 */
public interface PlotItem {

	/** true when the item keeps data of its own for the given buffer id **/
	boolean hasBuffer(int bufferId);

	/** the number of values the item keeps for the given buffer id **/
	int bufferSize(int bufferId);

	/** widens the world ranges so that they hold everything the item draws for the buffer id **/
	void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId);

	/** widens the range of the values the item colours by (for colour scales) **/
	void expandValueRange(Range_Double valueRange, int bufferId);

	/** draws what lies behind all items (filled areas, images), before any item is painted **/
	void paintBackground(Legend legend);

	/** draws the item; called once for each pass of legend.pass **/
	void paint(Legend legend, int bufferId);
}
