package com.BrasaLin.Math;

/**
 * A {@link ParametricModel} whose variogram grows linearly with distance (gamma(h) = h), so it has
 * no parameters to set: the surface depends on the data alone.
 */
public class LinearModel extends ParametricModel
{
	@Override
	protected double variogram(double h)
	{
		return Math.max(h, 0.0);
	}
}
