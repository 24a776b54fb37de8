package com.BrasaLin.Refraction.Tomography;

/**
 * A refracted ray between a source and a receiver through the map cells of a TomographyModel:
 * the cells it crosses along the refractor with its length in each, and its travel time (delay
 * at the source, time along the refractor, delay at the receiver).
 */
public class RayPath
{
	/** cells crossed **/
	public int segmentCount = 0;
	/** the modelled travel time in ms **/
	public double travelTime = 0.0;
	/** the picked time last given with the receiver (ms) **/
	public float pickTime = 0f;

	protected TomographyModel model;
	protected int[] cellX = new int[64];
	protected int[] cellY = new int[64];
	protected float[] lengths = new float[64];
	protected double sourceX, sourceY, receiverX, receiverY;
	/** time along the refractor, and the delays at both ends (ms) **/
	protected double refractorTime = 0.0, sourceDelay = 0.0, receiverDelay = 0.0;

	public RayPath(TomographyModel model)
	{
		this.model = model;
	}

	/** starts a path between two map points, without cells **/
	protected void reset(double sx, double sy, double rx, double ry)
	{
		sourceX = sx;
		sourceY = sy;
		receiverX = rx;
		receiverY = ry;
		segmentCount = 0;
		refractorTime = 0.0;
		sourceDelay = 0.0;
		receiverDelay = 0.0;
		travelTime = 0.0;
	}

	/** adds a length in a cell (to the last segment when it is the same cell) **/
	protected void addSegment(int ix, int iy, float length)
	{
		if (segmentCount > 0 && cellX[segmentCount - 1] == ix && cellY[segmentCount - 1] == iy)
		{
			lengths[segmentCount - 1] += length;
			return;
		}
		if (segmentCount == cellX.length)
		{
			cellX = java.util.Arrays.copyOf(cellX, 2 * segmentCount);
			cellY = java.util.Arrays.copyOf(cellY, 2 * segmentCount);
			lengths = java.util.Arrays.copyOf(lengths, 2 * segmentCount);
		}
		cellX[segmentCount] = ix;
		cellY[segmentCount] = iy;
		lengths[segmentCount] = length;
		segmentCount++;
	}

	/** the elevation of the source: sets the delay at the source and the travel time **/
	public void setSourceElevation(float elevation)
	{
		sourceDelay = model.delay(sourceX, sourceY, elevation);
		travelTime = sourceDelay + refractorTime + receiverDelay;
	}

	/** the elevation of the receiver and the picked time: sets the delay at the receiver and the travel time **/
	public void setReceiver(float elevation, float pick)
	{
		pickTime = pick;
		receiverDelay = model.delay(receiverX, receiverY, elevation);
		travelTime = sourceDelay + refractorTime + receiverDelay;
	}
}
