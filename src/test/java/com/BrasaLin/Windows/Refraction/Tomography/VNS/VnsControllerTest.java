package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;

/** VNS run of the tomography window (TomographyView.runVNS) on a small open project **/
public class VnsControllerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void fillsStationsAndSolvesTimesFromTheShotNearestThePick() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		InteractiveModel picks = session.interactiveModel();
		picks.addPick(110, 40, StationProject.ELEVATION, 50);
		picks.currentModel().addPoint(30, 50);
		picks.currentModel().addPoint(60, 90);
		picks.prepare();

		VnsController controller = new VnsController(TomographyController.InputSource.InteractivePicks);
		controller.run();
		assertTrue(controller.completed);
		EikonalSolver solver = session.eikonalSolver();
		assertSame(solver, controller.getModel());
		assertEquals(3, solver.shotStations.getValues().size());
		assertEquals(9, solver.receiverStations.getValues().size());
		EikonalSolver.Station shot = solver.shotStations.get(3);
		assertEquals(100, shot.x, 0);
		assertEquals(50, shot.y, 0);
		assertEquals(StationProject.ELEVATION, shot.z, 0);

		// shot 3 (100,50) is nearest the pick; receivers within 60 m: 4 (75,50), 5 (100,0), 6 (125,50)
				assertEquals(3, controller.travelTimes.getValues().size());
		assertFalse(controller.travelTimes.containsKey(3, 3));
		// through the starting model (600 m/s at the surface, faster below): no slower than the
		// surface velocity, the same at the same distance, later farther away
		double[] times = new double[7];
		for (int receiver = 4; receiver <= 6; receiver++)
		{
			EikonalSolver.Station r = solver.receiverStations.get(receiver);
			double straight = 1000 * Math.hypot(r.x - shot.x, r.y - shot.y) / EikonalSolver.START_VELOCITY;
			times[receiver] = controller.travelTimes.get(3, receiver);
			assertTrue(times[receiver] <= straight && times[receiver] > 0.75 * straight);
		}
		assertEquals(times[4], times[6], 1e-9);
		assertTrue(times[5] > times[4] + 10);
	}
}
