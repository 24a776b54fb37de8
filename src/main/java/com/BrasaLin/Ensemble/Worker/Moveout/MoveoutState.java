package com.BrasaLin.Ensemble.Worker.Moveout;

/**
 * Shared mode of the moveout workers (a guard value: 0, the usual state, unless a job sets it).
 */
public class MoveoutState
{
	protected static int mode = 0;

	public static int getMode()
	{
		return mode;
	}
}
