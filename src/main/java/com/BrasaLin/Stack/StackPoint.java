package com.BrasaLin.Stack;

/**
 * The stack of one trace of a seismic line, resampled by a Resampler; its time is the sample
 * of its largest amplitude.
 */
public class StackPoint
{
	/** resampled values (empty until resampled) **/
	public float[] samples = new float[0];
	/** index of the sample of the largest absolute amplitude **/
	public int time = 0;

	public int getSampleCount()
	{
		return samples.length;
	}
}
