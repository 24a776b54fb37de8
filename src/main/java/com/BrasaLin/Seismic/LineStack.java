package com.BrasaLin.Seismic;

/**
 * A seismic line made as a stack from a refraction model, with the project mode and option
 * state it was made with.
 */
public class LineStack extends SeismicLine
{
	/** the project's mode when the stack was made **/
	public int mode = 0;
	/** the option of the model dialog was on when the stack was made **/
	public boolean optionEnabled = false;

	public LineStack(String fullPath_noExtension, double startX, double startY, double endX, double endY, double spacing, double maximumDistance) throws Exception
	{
		super(fullPath_noExtension, startX, startY, endX, endY, spacing, maximumDistance);
	}
}
