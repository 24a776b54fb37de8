package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Delay times of a flat-layered model at one station. Layer i (0 = the top) has the
 * velocity velocities[i] and is given either by its thickness (thicknesses[i], in distance
 * units) or by its vertical one-way time (layerTimes[i], in ms); velocities[layerCount] is
 * the velocity below the last layer. The refractor k (1..layerCount) is the top of the
 * medium with velocity velocities[k]; its delay time at the station is the time that the
 * path through the layers above it takes more than its horizontal projection along the
 * refractor:
 * <pre>
 *   delayTime(k) = sum over i &lt; k of  1000 * h_i * sqrt(1/v_i^2 - 1/v_k^2)
 *                                    + t_i * sqrt(1 - v_i^2/v_k^2)
 * </pre>
 * in ms, when velocities are in distance units per second. The travel time of a
 * refraction from refractor k between two stations at offset x is then
 * 1000 * x / v_k plus the delay times of both stations.
 */
public class DelayTimeCalculator2
{
	/** largest number of layers **/
	public static final int	MAX_LAYERS	= 16;

	/** number of layers above the deepest refractor **/
	public int				layerCount	= 1;

	/** velocity of each layer, and below the last one at [layerCount] **/
	public double[]			velocities	= new double[MAX_LAYERS + 1];

	/** thickness of each layer **/
	public double[]			thicknesses	= new double[MAX_LAYERS + 1];

	/** vertical one-way time through each layer, in ms (used for layers given by time) **/
	public double[]			layerTimes	= new double[MAX_LAYERS + 1];

	/**
	 * @param refractor
	 * refractor k, 1..layerCount
	 * @return the delay time of the station at that refractor in ms; 0 when the refractor
	 * does not exist or a velocity above it is not positive or not slower than the refractor
	 */
	public double delayTime(int refractor)
	{
		try
		{
			if ((refractor < 1) || (refractor > Math.min(layerCount, MAX_LAYERS)))
				return 0.0;
			double refractorVelocity = velocities[refractor];
			if (refractorVelocity <= 0.0)
				return 0.0;
			double delay = 0.0;
			for (int layer = 0; layer < refractor; layer++)
			{
				double velocity = velocities[layer];
				if ((velocity <= 0.0) || (velocity >= refractorVelocity))
					continue;
				double ratio = velocity / refractorVelocity;
				double cosine = Math.sqrt(1.0 - ratio * ratio);
				delay += 1000.0 * thicknesses[layer] * cosine / velocity;
				delay += layerTimes[layer] * cosine;
			}
			return delay;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}
}
