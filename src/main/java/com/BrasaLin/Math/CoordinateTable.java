package com.BrasaLin.Math;

/**
 * Numbered bin positions along a line (a 2D survey's CMP line): index to world
 * position and back, the index range covered by the data, and its file.
 */
public interface CoordinateTable {

	CoordinateTable clone();

	void saveToFile(String file);

	void loadFromFile(String file);

	/** forgets the index range found so far **/
	void resetBounds();

	/** widens the index range by the corners of a square around a point **/
	void includeSquare(double x, double y, double halfSize);

	/** recomputes the derived values after a change (and resets the range when asked) **/
	void updateDerived(boolean reset);

	/** world x of a bin index **/
	double axisX(int index);

	/** world y of a bin index **/
	double axisY(int index);

	/** index of the bin nearest to a world location **/
	int nearestIndex(double x, double y);

	/** distance between neighbouring bins **/
	double getSpacing();
}
