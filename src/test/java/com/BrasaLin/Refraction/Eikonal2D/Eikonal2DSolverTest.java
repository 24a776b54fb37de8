package com.BrasaLin.Refraction.Eikonal2D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The layered model the model time-shift worker reads from a model folder: first-arrival times
 * near the source are the direct wave's, far from it the refracted wave's.
 */
public class Eikonal2DSolverTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void firstArrivalsFollowDirectThenHeadWave() throws Exception
	{
		File modelFolder = folder.newFolder("model");
		Files.write(new File(modelFolder, Eikonal2DSolver.MODEL_FILE).toPath(),
			"# depth velocity\n0 500\n10 500\n10.5 2000\n60 2000\n".getBytes());
		assertFalse(new Eikonal2DSolver(folder.newFolder("empty").getPath()).isValid());

		Eikonal2DSolver solver = new Eikonal2DSolver(modelFolder.getPath());
		assertTrue(solver.isValid());
		solver.setSource(7, 0, 0, 100, 0, 200);

		double intercept = 2 * 10 * Math.sqrt(1 / (500.0 * 500.0) - 1 / (2000.0 * 2000.0)) * 1000;
		assertEquals(10 / 500.0 * 1000, solver.travelTime(7, 10, 0, 100), 1.0);
		assertEquals(200 / 2000.0 * 1000 + intercept, solver.travelTime(7, 200, 0, 100), 4.0);
		assertEquals(Float.POSITIVE_INFINITY, solver.travelTime(8, 10, 0, 100), 0f);
	}
}
