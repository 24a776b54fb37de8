package com.SoldeBex.Math;

/**
 * Accepts or refuses azimuths (in radians, from 0 to 2 pi) by a range: with the range
 * inclusive, the azimuths inside it are accepted, otherwise those outside it. A range whose
 * lower end is above its upper end wraps through zero.
 */
public class AzimuthSelector
{
	protected double lower = 0.0;
	protected double upper = 2.0 * Math.PI;
	protected boolean inclusive = true;

	/**
	 * Sets the range
	 * @param lower Lower end, radians
	 * @param upper Upper end, radians
	 * @param inclusive True to accept the azimuths inside the range, false for those outside it
	 */
	public void setLimits(double lower, double upper, boolean inclusive)
	{
		this.lower = normalize(lower);
		this.upper = upper >= 2.0 * Math.PI ? 2.0 * Math.PI : normalize(upper);
		this.inclusive = inclusive;
	}

	/**
	 * Tells whether an azimuth is accepted
	 * @param azimuth Azimuth, radians (any turn)
	 */
	public boolean accepts(double azimuth)
	{
		double a = normalize(azimuth);
		boolean inside = lower <= upper ? (a >= lower && a <= upper) : (a >= lower || a <= upper);

		return inside == inclusive;
	}

	protected static double normalize(double angle)
	{
		double turn = 2.0 * Math.PI;
		double a = angle % turn;

		return a < 0 ? a + turn : a;
	}
}
