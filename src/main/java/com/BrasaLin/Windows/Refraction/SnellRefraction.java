package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Math.RotatedGrid;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Lays the line of a 2D project (its rotated coordinate table) along the direction the user dragged
 * on the map (RefractionPanel): the line passes through the point where the drag began at the drag's
 * angle, and the bin grid is turned and moved with it so that its inline axis runs along the line.
 */
public class SnellRefraction
{
	/** the angle given to the line and the grid, radians from the x axis **/
	protected double angle;

	/**
	 * @param grid bin grid turned with the line
	 * @param line coordinate table of the line
	 * @param angleDegrees direction of the drag, degrees from the x axis
	 * @param startX world position where the drag began
	 * @param startY world position where the drag began
	 */
	public SnellRefraction(Grid3D_Conversion grid, RotatedGrid line, double angleDegrees, double startX, double startY)
	{
		try
		{
			if (line == null || Double.isNaN(angleDegrees))
				return;
			angle = Math.toRadians(angleDegrees);
			line.setAngle(angle);
			line.setOrigin(startX, startY);
			if (grid != null)
			{
				grid.setInlineAngle(angle);
				grid.setOrigin(startX, startY);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
