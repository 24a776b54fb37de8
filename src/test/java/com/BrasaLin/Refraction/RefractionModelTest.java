package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class RefractionModelTest
{
	@Test
	public void branchesFromPicksGiveFirstArrivalTimes()
	{
		RefractionModel model = new RefractionModel();
		// direct wave at 500 m/s up to 100 m, then a refractor at 2000 m/s
		float[] offsets = { 0f, 100f, 500f };
		float[] times = { 0f, 200f, 400f };
		model.setLocation(1000.0, 2000.0, 100.0);
		model.setPicks(3, offsets, times);
		model.update();
		assertNotNull(model.selection.solution);
		assertEquals(2, model.selection.solution.count);
		assertEquals(500.0, model.selection.solution.velocities[0], 1e-6);
		assertEquals(2000.0, model.selection.solution.velocities[1], 1e-6);
		assertEquals(100.0, model.getTime(1000.0, 2000.0, 50f, true), 1e-4);
		assertEquals(450.0, model.getTime(1010.0, 2000.0, 600f, true), 1e-4);
		// the deepest refractor's branch, extrapolated to a short offset
		assertEquals(175.0, model.getTime(1000.0, 2000.0, 50f, false), 1e-4);
	}

	@Test
	public void mapPickOfAnExistingLocationTakesItsOwnPicks()
	{
		RefractionModel model = new RefractionModel();
		float[] offsets = { 0f, 100f, 500f };
		// as the map click does: pick a location, then update it with the current picks
		model.pickLocation(0, 0, 1000.0, 2000.0);
		model.setPicks(3, offsets, new float[] { 0f, 200f, 400f });
		model.update();
		model.pickLocation(0, 0, 5000.0, 2000.0);
		model.setPicks(3, offsets, new float[] { 0f, 100f, 300f });
		model.update();
		// back at the first location: its picks are current again and its branches stay
		model.pickLocation(0, 0, 1010.0, 2000.0);
		model.update();
		assertEquals(200f, model.pickYs[1], 0f);
		assertEquals(500.0, model.selection.solution.velocities[0], 1e-6);
	}
}
