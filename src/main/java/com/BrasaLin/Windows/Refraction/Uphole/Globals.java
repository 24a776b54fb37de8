package com.BrasaLin.Windows.Refraction.Uphole;

/**
 * Control state that the uphole window reads before its loops. No job sets it, so it holds the
 * usual state: 0.
 */
public class Globals
{
	protected static int controlFlag = 0;

	public static int controlFlag()
	{
		return controlFlag;
	}
}
