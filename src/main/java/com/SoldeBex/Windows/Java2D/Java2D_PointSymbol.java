package com.SoldeBex.Windows.Java2D;

/**
 * Shape drawn at each point of a plotted series of points.
 */
public enum Java2D_PointSymbol
{
	/** a "+" **/
	Plus,
	/** an "x" **/
	X,
	/** a filled square **/
	FilledSquare,
	/** the outline of a square **/
	HollowSquare,
	/** a filled circle **/
	FilledOval
}
