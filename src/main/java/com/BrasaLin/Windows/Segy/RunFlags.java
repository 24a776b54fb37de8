package com.BrasaLin.Windows.Segy;

/**
 * Control state that the SEG-Y compress dialog reads before it converts or checks files. No job
 * sets it, so it holds the usual state: 0.
 */
public class RunFlags
{
	protected static int convertFlag = 0;
	protected static int checkFlag = 0;

	public static int getConvertFlag()
	{
		return convertFlag;
	}

	public static int getCheckFlag()
	{
		return checkFlag;
	}
}
