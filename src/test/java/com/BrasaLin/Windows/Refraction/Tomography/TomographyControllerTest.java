package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;

/**
 * The work of the tomography windows on a small open project with the picks of a layered model
 * (800 m/s, 15 m thick, over 2500 m/s): the eikonal button of TomographyView (runEikonal), which
 * shows the log, and the FWI run of FwiControlPanel (runInversion).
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

	/** the offset (m) where the refracted arrival overtakes the direct one **/
	static final double CROSSOVER = 2 * 15 * Math.sqrt((2500.0 + 800) / (2500.0 - 800));

	/** the first arrival (ms) of the layered model at an offset **/
	static double layeredTime(double offset)
	{
		double intercept = 2 * 15 * Math.sqrt(1 / (800.0 * 800.0) - 1 / (2500.0 * 2500.0)) * 1000;
		return Math.min(1000 * offset / 800, 1000 * offset / 2500 + intercept);
	}

	/** opens the station project with the layered model's picks every 10 m to 200 m and at the crossover, at (100, 25) **/
	static InteractiveModel openWithPicks(File project) throws Exception
	{
		assertTrue(StationProject.open(project));
		InteractiveModel picks = RefractionSession.getInstance().interactiveModel();
		picks.addPick(100, 25, StationProject.ELEVATION, 50);
		for (int offset = 0; offset <= 200; offset += 10)
		{
			picks.currentModel().addPoint(offset, layeredTime(offset));
			if (offset == 40)
				picks.currentModel().addPoint(CROSSOVER, layeredTime(CROSSOVER));
		}
		return picks;
	}

	static int count(Container container, Class<?> type)
	{
		int n = 0;
		for (Component child : container.getComponents())
			n += (type.isInstance(child) ? 1 : 0) + (child instanceof Container ? count((Container) child, type) : 0);
		return n;
	}

	@Test
	public void eikonalRunsConvergeOnThePicksAndLogTheirNumbers() throws Exception
	{
		openWithPicks(folder.newFolder("project"));
		TomographyModel model = RefractionSession.getInstance().getTomographyModel();
		Main[] main = new Main[1];
		TomographyView[] view = new TomographyView[1];
		SwingUtilities.invokeAndWait(() -> {
			main[0] = Main.openMainWindow();
			view[0] = new TomographyView();
		});
		try
		{
			double[] residuals = new double[40];
			for (int run = 0; run < residuals.length; run++)
			{
				SwingUtilities.invokeAndWait(view[0]::runEikonal);
				residuals[run] = model.residual;
			}
			assertTrue(residuals[0] + " " + residuals[39], residuals[39] < 0.5 * residuals[0] && residuals[39] < 2.5);
			// the model the picks were made from, with the refractor the picks give (15 m down)
			double[] velocities = model.velocitiesAt(100, 25);
			model.locate(100, 25, false, true);
			assertEquals(800, velocities[0], 10);
			assertEquals(2500, velocities[1], 100);
			assertEquals(StationProject.ELEVATION - 15, model.locatedDepth, 0.01);
			// the 40 m direct arrival stays on its pick (50 ms)
			model.traceStraight(80, 25, StationProject.ELEVATION, 120, 25, StationProject.ELEVATION);
			assertEquals(50, model.rayResult, 1);

			// one log, shown again on every run, with the residual and velocities of each run
			SwingUtilities.invokeAndWait(() -> { });
			assertEquals(1, count(main[0], TomographyText.class));
			TomographyText log = (TomographyText) TomographyView.findComponent(main[0], TomographyText.class);
			String[] lines = log.textArea.getText().split("\n");
			assertEquals(40, lines.length);
			assertTrue(lines[39], lines[39].matches(".*  EikonalModelChanged  " + String.format(java.util.Locale.ROOT, "%.2f", residuals[39])
				+ " ms  100\\.0,25\\.0: 8\\d\\d \\d{4} m/s"));
		}
		finally
		{
			SwingUtilities.invokeAndWait(main[0]::dispose);
		}
	}

	@Test
	public void fwiRunMovesTheStartingModelTowardThePicksModel() throws Exception
	{
		openWithPicks(folder.newFolder("project")).prepare();
		RefractionSession session = RefractionSession.getInstance();
		TomographyModel.Entry entry = new TomographyModel.Entry(2);
		entry.applied = 3;
		entry.add(4f);
		session.getTomographyModel().shotEntries.put(entry, 2);

		// as FwiControlPanel.runInversion: from the eikonal solver's model (velocity growing with depth)
		TomographyController controller = new TomographyController(TomographyController.SolverType.FWI3D,
			TomographyController.InputSource.Linear);
		controller.showDialog();
		assertTrue(controller.accepted);
		FwiModel made = session.fwiModel();
		assertSame(made, controller.getModel());
		assertEquals("1", made.name());
		assertTrue(new File(session.fwiFolder() + "1", FwiModel.MODEL_FILE).isFile());

		// read back: the starting model, and the model moved toward the layered one under the shot
		// nearest the pick (100, 50): faster than 600 m/s at the surface but not beyond 800, faster at 20 m
		FwiModel read = new FwiModel("1");
		assertEquals(EikonalSolver.START_LEVELS, read.cellsZ());
		assertEquals(EikonalSolver.START_LEVEL_SPACING, read.verticalSpacing(), 1e-6);
		int i = 5, j = 3;
		assertEquals(100, read.getGrid().getX(i, j), 1e-6);
		assertEquals(50, read.getGrid().getY(i, j), 1e-6);
		assertEquals(StationProject.ELEVATION, read.getGrid().getValues()[i][j], 1e-3);
		for (int k = 0; k < read.cellsZ(); k++)
			assertEquals(EikonalSolver.START_VELOCITY + EikonalSolver.START_GRADIENT * k * EikonalSolver.START_LEVEL_SPACING,
				read.startVelocities()[i][j][k], 1e-2);
		assertTrue(read.velocities()[i][j][0] + "", read.velocities()[i][j][0] > 650 && read.velocities()[i][j][0] <= 800);
		assertTrue(read.velocities()[i][j][4] + "", read.velocities()[i][j][4] > 1400 + 300 && read.velocities()[i][j][4] <= 2500);
		assertNotNull(read.shotCorrections.get(2));
		assertEquals(7.0, read.shotCorrections.get(2).correction, 1e-9);

		// the next run makes the next project from the same starting model, so with the same model
		controller.showDialog();
		assertEquals("2", session.fwiModel().name());
		for (int k = 0; k < read.cellsZ(); k++)
			assertEquals(read.velocities()[i][j][k], session.fwiModel().velocities()[i][j][k], 1e-3);
	}
}
