package com.BrasaLin.Refraction.GLI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * The session's GLI model, as the GLI window fills it: picks at a location, fitted to the
 * session's number of layers (two by default), give back the layers they were made from.
 */
public class GliModelTest
{
	@Test
	public void twoLayerPicksGiveBackVelocitiesAndThickness()
	{
		double v1 = 500, v2 = 2000, h = 10;
		double intercept = 2 * h * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)) * 1000;

		GliModel model = RefractionSession.getInstance().getGliModel();
		model.reset();
		model.setLocation(100, 200, 0, 50);
		PickCurve picks = model.getPicks();
		for (int offset = 2; offset <= 200; offset += 2)
			picks.addPoint(offset, Math.min(offset / v1 * 1000, offset / v2 * 1000 + intercept));
		model.update();

		assertTrue(picks.accepted);
		assertEquals(1, model.fittedLocations().size());
		GliModel.Location location = model.fittedLocations().get(0);
		assertEquals(2, location.velocities.length);
		assertEquals(v1, location.velocities[0], 5);
		assertEquals(v2, location.velocities[1], 20);
		assertEquals(h, location.thicknesses[0], 0.2);
		model.reset();
	}
}
