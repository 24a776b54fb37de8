package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.QC.QcTask;
import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The update button of the tomography log updates the project's tomography model from its picked
 * traces and gives its stations their residuals; without picks it says so.
 * The export button of the tomography log writes the VNS model of the project (after a VNS run of the
 * tomography window) as SEG-Y into the project's export folder: one trace per node of the model, one
 * sample per level.
 */
public class TomographyButtonsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final JFrame mainWindow = SharedApplicationData.singleton().appFrame();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
		SharedApplicationData.singleton().setAppFrame(mainWindow);
	}

	@Test
	public void actionButtonUpdatesTheModelFromThePickedTraces() throws Exception
	{
		SharedApplicationData.singleton().setAppFrame(null);
		File project = folder.newFolder("project");
		// every shot to every receiver picked at 100 ms: as the updater reads the stations (each coordinate
		// from the blank column, the elevation), a straight ray 100 m down, at 1000 m/s
		float[][] columns = new float[4][27];
		for (int row = 0; row < 27; row++)
			columns[0][row] = row / 9 + 1;
		for (int row = 0; row < 27; row++)
			columns[1][row] = row % 9 + 1;
		java.util.Arrays.fill(columns[3], 100f);
		PickingProject.writeTraces(project, new String[] { RefractionSession.TRACE_SHOT_COLUMN, RefractionSession.TRACE_RECEIVER_COLUMN, Tools_Ensemble.OFFSET, QcTask.PICK_COLUMN }, columns);
		assertTrue(StationProject.open(project));
		TomographyModel model = RefractionSession.getInstance().getTomographyModel();

		TomographyText[] log = new TomographyText[1];
		SwingUtilities.invokeAndWait(() -> log[0] = new TomographyText());
		TomographyButtons buttons = (TomographyButtons) ((java.awt.BorderLayout) log[0].getLayout()).getLayoutComponent(java.awt.BorderLayout.NORTH);
		SwingUtilities.invokeAndWait(buttons.actionButton::doClick);

		assertEquals(1000, model.velocitiesAt(StationProject.ELEVATION, StationProject.ELEVATION)[0], 1);
		// the residuals of the last pass, by station: 9 traces of each shot, 3 of each receiver, all near 0
		assertEquals(3, model.shotEntries.getValues().size());
		assertEquals(9, model.receiverEntries.getValues().size());
		assertEquals(9, model.shotEntries.get(3).count);
		assertEquals(3, model.receiverEntries.get(9).count);
		assertEquals(0, model.shotEntries.get(3).mean, 0.1);
		assertEquals(0, model.receiverEntries.get(9).mean, 0.1);
	}

	@Test
	public void actionButtonWithoutPicksSaysSo() throws Exception
	{
		SharedApplicationData.singleton().setAppFrame(null);
		assertTrue(StationProject.open(folder.newFolder("project")));
		TomographyText[] log = new TomographyText[1];
		SwingUtilities.invokeAndWait(() -> log[0] = new TomographyText());
		TomographyButtons buttons = (TomographyButtons) ((java.awt.BorderLayout) log[0].getLayout()).getLayoutComponent(java.awt.BorderLayout.NORTH);
		int before = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(buttons.actionButton::doClick);

		// the project has no trace table: the action fails with its message, and nothing else
		assertEquals(before + 1, ExceptionMonitor.instance().getRowCount());
		assertTrue(ExceptionMonitor.instance().getEntry(before).exception.getMessage().contains(QcTask.PICK_COLUMN));
	}

	@Test
	public void exportButtonWritesTheVnsModelAsSegy() throws Exception
	{
		// the export runs at once, not in a progress window of the program's frame
		SharedApplicationData.singleton().setAppFrame(null);
		File project = folder.newFolder("project");
		assertTrue(StationProject.open(project));
		RefractionSession session = RefractionSession.getInstance();
		InteractiveModel picks = session.interactiveModel();
		picks.addPick(110, 40, StationProject.ELEVATION, 50);
		picks.currentModel().addPoint(30, 50);
		picks.prepare();
		VnsController vns = new VnsController(TomographyController.InputSource.InteractivePicks);
		vns.run();
		assertTrue(vns.completed);

		TomographyText[] log = new TomographyText[1];
		SwingUtilities.invokeAndWait(() -> log[0] = new TomographyText());
		TomographyButtons buttons = (TomographyButtons) ((java.awt.BorderLayout) log[0].getLayout()).getLayoutComponent(java.awt.BorderLayout.NORTH);
		SwingUtilities.invokeAndWait(buttons.exportButton::doClick);

		File segy = new File(new File(project, RefractionSession.EXPORT_FOLDER), TomographyButtons.VNS_SEGY_FILE);
		assertTrue(segy.isFile());
		EikonalSolver solver = session.eikonalSolver();
		assertTrue(solver.rangeCount() * solver.depthCount() > 0);
		// text and binary header, then per node a 240-byte header and a 4-byte sample per level of the solver
		int levels = solver.depths().length;
		assertEquals(3600 + solver.rangeCount() * solver.depthCount() * (240 + 4 * levels), segy.length());
		// the first node's trace: its velocities from the surface (the stations' elevation) down, level by level
		java.nio.ByteBuffer bytes = java.nio.ByteBuffer.wrap(java.nio.file.Files.readAllBytes(segy.toPath()));
		for (int k = 0; k < levels; k++)
			assertEquals(Segy_Exporter.encodeIBM(solver.velocityGrid()[0][0][k]), bytes.getInt(3600 + 240 + 4 * k));
	}
}
