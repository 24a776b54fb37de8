package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyView;

/**
 * The VNS button of TomographyView (runVNS) on a small open project with the picks of a layered
 * model (800 m/s, 15 m thick, over 2500 m/s) at (100, 25): the eikonal solver starts from the
 * picks' layered model, each run updates it from the picked times, and the elevation settings
 * are shown in one tab.
 */
public class VnsControllerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	static int count(Container container, Class<?> type)
	{
		int n = 0;
		for (Component child : container.getComponents())
			n += (type.isInstance(child) ? 1 : 0) + (child instanceof Container ? count((Container) child, type) : 0);
		return n;
	}

	@Test
	public void startsFromThePicksModelAndUpdatesFromThePickedTimes() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		InteractiveModel picks = session.interactiveModel();
		picks.addPick(100, 25, StationProject.ELEVATION, 50);
		double intercept = 2 * 15 * Math.sqrt(1 / (800.0 * 800.0) - 1 / (2500.0 * 2500.0)) * 1000;
		for (int offset = 0; offset <= 200; offset += 10)
			picks.currentModel().addPoint(offset, Math.min(1000 * offset / 800.0, 1000 * offset / 2500.0 + intercept));
		EikonalSolver solver = session.eikonalSolver();
		assertEquals(EikonalSolver.START_VELOCITY, solver.getVelocities()[0], 1e-3);

		Main[] main = new Main[1];
		TomographyView[] view = new TomographyView[1];
		SwingUtilities.invokeAndWait(() -> {
			main[0] = Main.openMainWindow();
			view[0] = new TomographyView();
		});
		try
		{
			double[] residuals = new double[6];
			for (int run = 0; run < residuals.length; run++)
			{
				SwingUtilities.invokeAndWait(view[0]::runVNS);
				residuals[run] = solver.residual;
			}
			assertEquals(1, count(main[0], ElevationSettings.class));
			// the picks' model: 800 m/s at the surface, 2500 m/s from 25 m down; the misfit falls
			float[] velocities = solver.getVelocities();
			assertEquals(800, velocities[0], 30);
			assertEquals(2500, velocities[10], 1);
			assertTrue(residuals[0] + " " + residuals[5], residuals[5] < 0.5 * residuals[0]);

			// the times solved from shot 3 (100,50), the one nearest the pick, come near the picks
			EikonalSolver.Station shot = solver.shotStations.get(3), receiver = solver.receiverStations.get(1);
			double offset = Math.hypot(receiver.x - shot.x, receiver.y - shot.y);
			assertEquals(1000 * offset / 2500.0 + intercept, solver.travelTime(shot, receiver), 2);
		}
		finally
		{
			SwingUtilities.invokeAndWait(main[0]::dispose);
		}
	}
}
