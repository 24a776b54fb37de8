package com.BrasaLin.Stack;

/**
 * Settings of a velocity stack analysis: the time, velocity and offset ranges, how many
 * velocities are stacked, the gather and bin sizes and the stack window.
 */
public class StackParameters
{
	/** the stacks are scaled to a common amplitude **/
	public boolean scaled = false;
	/** one velocity is stacked instead of a velocity range **/
	public boolean setFixedVelocity = false;

	public double minTime = 0.0, maxTime = 0.0;
	public double minVelocity = 0.0, maxVelocity = 0.0;
	public int velocityCount = 1;
	public double minOffset = 0.0, maxOffset = 0.0;
	public double gatherSize = 1.0;
	public double binSize = 1.0;
	public double window = 0.0;

	public void setTimeRange(double minTime, double maxTime)
	{
		this.minTime = Math.min(minTime, maxTime);
		this.maxTime = Math.max(minTime, maxTime);
	}

	public void setVelocityRange(double minVelocity, double maxVelocity)
	{
		this.minVelocity = Math.min(minVelocity, maxVelocity);
		this.maxVelocity = Math.max(minVelocity, maxVelocity);
	}

	/** the number of velocities stacked over the velocity range (at least 1) **/
	public void setVelocityCount(int velocityCount)
	{
		this.velocityCount = Math.max(1, velocityCount);
	}

	public void setOffsetRange(double minOffset, double maxOffset)
	{
		this.minOffset = Math.min(minOffset, maxOffset);
		this.maxOffset = Math.max(minOffset, maxOffset);
	}

	/** the number of neighbouring traces gathered into one stack trace **/
	public void setGatherSize(double gatherSize)
	{
		this.gatherSize = gatherSize;
	}

	public void setBinSize(double binSize)
	{
		this.binSize = binSize;
	}

	/** the length in time of the window a stack is measured over **/
	public void setWindow(double window)
	{
		this.window = window;
	}
}
