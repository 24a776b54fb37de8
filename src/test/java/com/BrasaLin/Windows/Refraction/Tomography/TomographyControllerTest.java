package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

/**
 * The work of the tomography windows on a small open project: an eikonal iteration over the
 * interactive picks (TomographyView.runEikonal) and a new FWI project (FwiControlPanel.runInversion).
 */
public class TomographyControllerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void eikonalIterationMovesTheSessionModelTowardThePicks() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		TomographyController controller = new TomographyController(TomographyController.SolverType.Eikonal3D,
			TomographyController.InputSource.InteractivePicks);

		// without picks there is nothing to run
		controller.run();
		assertFalse(controller.completed);

		// a pick as TomographyView makes it: 500 m/s over 2000 m/s, 10 m deep
		InteractiveModel picks = session.interactiveModel();
		picks.addPick(100, 25, StationProject.ELEVATION, 50);
		double v1 = 500, v2 = 2000, intercept = 2 * 10 * Math.sqrt(1 / (v1 * v1) - 1 / (v2 * v2)) * 1000;
		for (int offset = 10; offset <= 200; offset += 10)
			picks.currentModel().addPoint(offset, Math.min(1000 * offset / v1, 1000 * offset / v2 + intercept));
		picks.prepare();

		// the direct ray of the second point (20 m) in the starting model (800 m/s): 25 ms, picked 40 ms
		TomographyModel model = session.getTomographyModel();
		model.traceStraight(90, 25, StationProject.ELEVATION, 110, 25, StationProject.ELEVATION);
		double before = model.rayResult;
		assertEquals(25, before, 0.01);

		controller.run();
		assertTrue(controller.completed);
		assertSame(model, controller.getModel());
		model.traceStraight(90, 25, StationProject.ELEVATION, 110, 25, StationProject.ELEVATION);
		assertTrue(model.rayResult > before + 5 && model.rayResult < 40);
	}

	@Test
	public void fwiModelIsSavedAndLoadedBack() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		TomographyModel.Entry entry = new TomographyModel.Entry(2);
		entry.applied = 3;
		entry.add(4f);
		session.getTomographyModel().shotEntries.put(entry, 2);

		// the VNS run has hung the solver's columns from the stations
		new com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController(TomographyController.InputSource.Linear).run();
		// as FwiControlPanel.runInversion: from the eikonal solver's model (velocity growing with depth)
		TomographyController controller = new TomographyController(TomographyController.SolverType.FWI3D,
			TomographyController.InputSource.Linear);
		controller.showDialog();
		assertTrue(controller.accepted);
		FwiModel made = session.fwiModel();
		assertSame(made, controller.getModel());
		assertEquals("1", made.name());
		assertTrue(new File(session.fwiFolder() + "1", FwiModel.MODEL_FILE).isFile());
		assertTrue(made.cellsX() > 1 && made.cellsY() > 1);
		float[] depths = session.eikonalSolver().depths();
		assertEquals(EikonalSolver.START_LEVELS, made.cellsZ());

		FwiModel read = new FwiModel("1");
		assertEquals(made.cellsX(), read.cellsX());
		assertEquals(made.cellsY(), read.cellsY());
		assertEquals(made.cellsZ(), read.cellsZ());
		assertEquals(EikonalSolver.START_LEVEL_SPACING, read.verticalSpacing(), 1e-6);
		for (int i = 0; i < read.cellsX(); i++)
			for (int j = 0; j < read.cellsY(); j++)
			{
				assertEquals(StationProject.ELEVATION, read.getGrid().getValues()[i][j], 1e-3);
				for (int k = 0; k < read.cellsZ(); k++)
				{
					float v = EikonalSolver.START_VELOCITY + EikonalSolver.START_GRADIENT * depths[k];
					assertEquals(v, read.velocities()[i][j][k], 1e-2);
					assertEquals(v, read.startVelocities()[i][j][k], 1e-2);
				}
			}
		assertNotNull(read.shotCorrections.get(2));
		assertEquals(7.0, read.shotCorrections.get(2).correction, 1e-9);

		// the next run makes the next project
		controller.showDialog();
		assertEquals("2", session.fwiModel().name());
	}
}
