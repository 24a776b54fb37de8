package com.BrasaLin.Velocity;

/**
 * Run state that the velocity table reads before its loops: halted or active. No job halts it,
 * so it holds the usual state: not halted, active.
 */
public class RuntimeChecks
{
	protected static boolean halted = false;

	/** true when the running computation was halted **/
	public static boolean isHalted()
	{
		return halted;
	}

	/** true while computations may run on **/
	public static boolean isActive()
	{
		return !halted;
	}
}
