package com.BrasaLin.Seismic;

/**
 * One trace record of a seismic line's trace file, waiting to be written: its samples scaled to
 * shorts, the scale factor, its grid position and job number.
 */
public class Trace
{
	public short[] samples;
	/** factor the samples were multiplied by before rounding to shorts **/
	public float scale = 1.0f;
	public int xIndex;
	public int yIndex;
	public int jobNumber;
}
