package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * Shared state flag of the time-shift workers, read before a run and set after it;
 * false in the usual state.
 */
public class WorkerFlag
{
	protected static boolean flag = false;

	public static boolean get()
	{
		return flag;
	}

	public static void set(boolean value)
	{
		flag = value;
	}
}
