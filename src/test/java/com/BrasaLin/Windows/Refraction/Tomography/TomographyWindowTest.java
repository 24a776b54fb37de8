package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * TomographyWindow (TomographyMenu.textItem) applies the tomography times of its ensemble, one
 * trace per shot, to the shot table and marks the session's tomography residuals as applied.
 * The hidden names make the header entry and the table column the blank ones.
 */
public class TomographyWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void appliesShotTimesAndMarksResidualsApplied() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		RefractionSession session = RefractionSession.getInstance();
		TomographyModel tomography = session.getTomographyModel();
		TomographyModel.Entry entry = new TomographyModel.Entry(2);
		entry.add(4f);
		entry.add(6f);
		tomography.shotEntries.put(entry, 2);

		Ensemble ensemble = new Ensemble();
		int value = ensemble.dictionary().addEntry("", "", DataType.Double);
		double[] times = { 12.5, 5000, -7.25 };
		int[] shots = { 2, 1, 3 };
		for (int i = 0; i < shots.length; i++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.key = shots[i];
			trace.header().putDouble(value, times[i]);
		}
		TomographyWindow window = new TomographyWindow();
		window.setEnsemble(ensemble);
		window.applySourceCorrection();

		Table_Abstract table = session.shotTable();
		int column = table.column_indexOfColumn("");
		assertEquals(12.5, table.getDouble(1, column), 0);
		assertEquals(StationProject.ELEVATION, table.getDouble(0, column), 0); // out of range: kept
		assertEquals(-7.25, table.getDouble(2, column), 0);
		assertEquals(5.0, entry.applied, 1e-9);
		assertEquals(0, entry.count);
		assertEquals(0.0, entry.mean, 0);
	}
}
