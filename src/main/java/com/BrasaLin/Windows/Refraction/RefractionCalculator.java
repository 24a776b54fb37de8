package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionGeometry;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Computes a bin grid from the project's stations (RefractionPanel's compute button): the inline axis
 * takes the principal direction of the shots and receivers, and, when asked, the grid's origin and range
 * are fitted to cover them all.
 */
public class RefractionCalculator
{
	/** the inline angle computed, radians from the x axis **/
	protected double angle;

	/**
	 * @param grid bin grid to compute (its bin sizes are kept)
	 * @param fitToStations true: the origin moves to the lower corner of the stations and the range covers them
	 */
	public RefractionCalculator(Grid3D_Conversion grid, boolean fitToStations)
	{
		try
		{
			if (grid == null)
				return;
			RefractionSession session = RefractionSession.getInstance();
			angle = RefractionGeometry.computeInlineAngle(session.shotTable(), session.receiverTable());
			grid.setInlineAngle(angle);
			if (fitToStations)
				RefractionGeometry.fitGrid(grid, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
