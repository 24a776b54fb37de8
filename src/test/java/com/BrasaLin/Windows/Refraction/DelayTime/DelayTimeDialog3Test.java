package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Windows.Refraction.Picking.DelayTimePicking;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The Delay-time menu's delay dialog (DelayTimeDialog3): its OK computes the station delays from the
 * picks of the project's trace table with the project's refractor table and saves them with the
 * project; the delay-time component windows get the solution, one trace per station, when it is
 * computed and when they open after it.
 */
public class DelayTimeDialog3Test
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** the project of TwoLayerPicks with one refractor, 2000 m/s from 100 m offset on **/
	protected File openProject() throws Exception
	{
		File project = folder.newFolder("project");
		DelayTimeCalculator refractors = new DelayTimeCalculator();
		refractors.addRow(100, 10000, TwoLayerPicks.V2);
		refractors.saveAs(new File(project, DelayTimeRecord.CALCULATOR_FILE).getPath());
		TwoLayerPicks.open(project);
		return project;
	}

	/** each station's shot and receiver delay in the ensemble equal the model's (the picks are kept as Float) **/
	protected void assertModelDelays(Ensemble stations)
	{
		int n = TwoLayerPicks.THICKNESS.length;
		assertEquals(n, stations.traceCount());
		int shot = stations.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.SHOT_DELAY + 1);
		int receiver = stations.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.RECEIVER_DELAY + 1);
		for (int i = 0; i < n; i++)
		{
			assertEquals(i + 1, stations.trace(i).id);
			assertEquals(TwoLayerPicks.delay(i), stations.trace(i).header().getFloat(shot), 1e-3);
			assertEquals(TwoLayerPicks.delay(i), stations.trace(i).header().getFloat(receiver), 1e-3);
		}
	}

	@Test
	public void okComputesAndSavesStationDelaysOfTheProjectsPicks() throws Exception
	{
		File project = openProject();
		DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
		dialog.parameterDialog.okButton.doClick();
		dialog.parameterDialog.dispose();
		assertTrue(dialog.accepted);

		// saved with the project: read back from its folder
		assertTrue(new File(project, DelayTimeData.SOLUTION_FILE).isFile());
		DelayTimeData saved = new DelayTimeData();
		saved.read(project.getPath());
		assertModelDelays(saved.stationEnsemble());
	}

	@Test
	public void componentWindowsGetTheSolution() throws Exception
	{
		openProject();
		DelayCorrection correction = new DelayCorrection();
		assertEquals(0, correction.ensemble.traceCount());

		DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
		dialog.parameterDialog.okButton.doClick();
		dialog.parameterDialog.dispose();
		// computed while open, and opened afterwards
		assertModelDelays(correction.ensemble);
		DelayTimePicking picking = new DelayTimePicking();
		assertModelDelays(picking.ensemble);
		correction.removeNotify();
		picking.removeNotify();
	}
}
