/*
 * Checks the delay time each refractor of a layered model gets: one layer's delay follows from its
 * thickness and the velocities above and below it, a layer given by vertical time gives the same
 * delays as the same layer given by thickness, and refractor indices 0 and layerCount + 1 give
 * zero.
 */
package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DelayTimeCalculator2Test
{
	@Test
	public void delayOfOneLayerGivenByThickness()
	{
		DelayTimeCalculator2 calculator = new DelayTimeCalculator2();
		calculator.layerCount = 1;
		calculator.velocities[0] = 1000.0;
		calculator.velocities[1] = 2000.0;
		calculator.thicknesses[0] = 100.0;
		// 1000 * h * sqrt(1/v0^2 - 1/v1^2)
		assertEquals(1000.0 * 100.0 * Math.sqrt(1.0 / 1.0e6 - 1.0 / 4.0e6), calculator.delayTime(1), 1e-9);
	}

	@Test
	public void layerGivenByVerticalTimeMatchesItsThickness()
	{
		DelayTimeCalculator2 byThickness = new DelayTimeCalculator2();
		DelayTimeCalculator2 byTime = new DelayTimeCalculator2();
		for (DelayTimeCalculator2 c : new DelayTimeCalculator2[] { byThickness, byTime })
		{
			c.layerCount = 2;
			c.velocities[0] = 800.0;
			c.velocities[1] = 1800.0;
			c.velocities[2] = 3000.0;
		}
		byThickness.thicknesses[0] = 40.0;
		byThickness.thicknesses[1] = 200.0;
		// A vertical time in ms is 1000 * h / v, so 40 m at 800 m/s is 50 ms and 200 m at 1800 m/s
		// about 111.1 ms, the same layers as byThickness.
		byTime.layerTimes[0] = 1000.0 * 40.0 / 800.0;
		byTime.layerTimes[1] = 1000.0 * 200.0 / 1800.0;
		assertEquals(byThickness.delayTime(1), byTime.delayTime(1), 1e-9);
		assertEquals(byThickness.delayTime(2), byTime.delayTime(2), 1e-9);
	}

	@Test
	public void refractorOutsideTheModelHasNoDelay()
	{
		DelayTimeCalculator2 calculator = new DelayTimeCalculator2();
		calculator.layerCount = 1;
		calculator.velocities[0] = 1000.0;
		calculator.velocities[1] = 2000.0;
		calculator.thicknesses[0] = 50.0;
		assertEquals(0.0, calculator.delayTime(0), 0.0);
		assertEquals(0.0, calculator.delayTime(2), 0.0);
	}
}
