package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * ElevationUpdater (VNS menu updateItem) writes the elevations of its ensemble, one trace per
 * receiver, into the receiver table; the next VNS run hangs the eikonal solver from them. The
 * hidden names make the header entry and the elevation column the blank ones.
 */
public class ElevationUpdaterTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void writesReceiverElevationsThatTheNextVnsRunUses() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		VnsController vns = new VnsController(TomographyController.InputSource.Linear);
		vns.run();

		Ensemble ensemble = new Ensemble();
		int value = ensemble.dictionary().addEntry("", "", DataType.Double);
		double[] elevations = { 120, -4000, 95.5 };
		int[] receivers = { 5, 6, 9 };
		for (int i = 0; i < receivers.length; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.id = receivers[i];
			trace.header().putDouble(value, elevations[i]);
		}
		ElevationUpdater updater = new ElevationUpdater();
		updater.setEnsemble(ensemble);
		updater.applyReceiverCorrection();

		Table_Abstract table = session.receiverTable();
		int column = table.column_indexOfColumn("");
		assertEquals(120, table.getDouble(4, column), 0);
		assertEquals(StationProject.ELEVATION, table.getDouble(5, column), 0); // out of range: kept
		assertEquals(95.5, table.getDouble(8, column), 0);

		vns.run();
		EikonalSolver solver = session.eikonalSolver();
		assertEquals(120, solver.receiverStations.get(5).z, 0);
		assertEquals(95.5, solver.receiverStations.get(9).z, 0);
		// receiver 5 (100,0) is the station nearest the node there: the surface follows it
		solver.sampleAt(100, 0, true, false, false, false);
		assertEquals(120, solver.profileDepth[0], 1e-3);
	}
}
