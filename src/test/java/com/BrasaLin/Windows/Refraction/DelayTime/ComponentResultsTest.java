package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyWindow;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.ElevationUpdater;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;

/**
 * TomographyWindow and ElevationUpdater hold the results of the tomography model and of the
 * elevation model (the VNS run's eikonal solver), one trace per station, when the models are
 * computed (TomographyView broadcasts EikonalModelChanged / TomoVNSModelChanged after a run) and
 * when the windows open afterwards.
 */
public class ComponentResultsTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** the station's shot or receiver value in a window's ensemble **/
	protected static double value(Ensemble stations, int trace, String name)
	{
		return stations.trace(trace).header().getDouble(stations.dictionary().getEntryIndex(ComponentRegistry.RESULT_GROUP, name));
	}

	@Test
	public void tomographyAndElevationWindowsGetTheirModelsStations() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		TomographyWindow tomographyWindow = new TomographyWindow();
		ElevationUpdater elevationWindow = new ElevationUpdater();
		assertEquals(0, tomographyWindow.ensemble.traceCount());
		assertEquals(0, elevationWindow.ensemble.traceCount());

		// the elevation model: a VNS run takes the 3 shots and 9 receivers
		new VnsController(TomographyController.InputSource.InteractivePicks).run();
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, session.eikonalSolver());
		Ensemble elevations = elevationWindow.ensemble;
		assertEquals(9, elevations.traceCount());
		assertEquals(StationProject.ELEVATION, value(elevations, 2, ComponentRegistry.SHOT_VALUE), 0);
		assertEquals(RefractionSession.NO_VALUE, value(elevations, 3, ComponentRegistry.SHOT_VALUE), 0); // receiver only
		assertEquals(StationProject.ELEVATION, value(elevations, 8, ComponentRegistry.RECEIVER_VALUE), 0);

		// the tomography model: residuals of shot 2 and receiver 5
		TomographyModel tomography = session.getTomographyModel();
		TomographyModel.Entry shot = new TomographyModel.Entry(2);
		shot.add(4f);
		shot.add(6f);
		tomography.shotEntries.put(shot, 2);
		TomographyModel.Entry receiver = new TomographyModel.Entry(5);
		receiver.applied = 3;
		receiver.add(-1f);
		tomography.receiverEntries.put(receiver, 5);
		Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, tomography);
		Ensemble statics = tomographyWindow.ensemble;
		assertEquals(2, statics.traceCount());
		assertEquals(2, statics.trace(0).key);
		assertEquals(5.0, value(statics, 0, ComponentRegistry.SHOT_VALUE), 1e-9);
		assertEquals(5, statics.trace(1).key);
		assertEquals(2.0, value(statics, 1, ComponentRegistry.RECEIVER_VALUE), 1e-9);

		// windows opened afterwards hold the results too
		tomographyWindow.removeNotify();
		elevationWindow.removeNotify();
		tomographyWindow = new TomographyWindow();
		elevationWindow = new ElevationUpdater();
		assertEquals(2, tomographyWindow.ensemble.traceCount());
		assertEquals(9, elevationWindow.ensemble.traceCount());
		tomographyWindow.removeNotify();
		elevationWindow.removeNotify();
	}
}
