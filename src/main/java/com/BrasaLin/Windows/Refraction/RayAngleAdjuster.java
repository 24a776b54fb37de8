package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Turns a bin grid to the direction the user dragged on the map (RefractionPanel): the inline axis
 * takes the drag's angle, and the grid's origin moves to the point where the drag began so that a
 * bin centre lies on it. The grid's inline and crossline range is set afterwards by the caller.
 */
public class RayAngleAdjuster
{
	/** the inline angle given to the grid, radians from the x axis **/
	protected double angle;

	/**
	 * @param grid bin grid to turn
	 * @param angleDegrees direction of the drag, degrees from the x axis
	 * @param startX world position where the drag began
	 * @param startY world position where the drag began
	 */
	public RayAngleAdjuster(Grid3D_Conversion grid, double angleDegrees, double startX, double startY)
	{
		try
		{
			if (grid == null || Double.isNaN(angleDegrees))
				return;
			angle = Math.toRadians(angleDegrees);
			grid.setInlineAngle(angle);
			grid.setOrigin(startX, startY);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
