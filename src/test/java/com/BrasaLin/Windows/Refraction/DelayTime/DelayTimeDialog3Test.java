package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Windows.Refraction.Picking.DelayTimePicking;
import com.BrasaLin.Windows.Shared.DialogAnswers;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The Delay-time menu's delay dialog (DelayTimeDialog3): its OK makes the project's refractor table of
 * the dialog's checked rows and velocity, computes the station delays from the picks of the project's
 * trace table with it and saves them with the project; without refractor rows it saves nothing and
 * tells the user. The delay-time component windows get the solution, one trace per station, when it is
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

	protected File openProject() throws Exception
	{
		File project = folder.newFolder("project");
		TwoLayerPicks.open(project);
		return project;
	}

	/** OK with the dialog's first row checked or not: one refractor, 2000 m/s from 100 m offset on; the dialogs it asked **/
	protected List<String> ok(DelayTimeDialog3 dialog, boolean refractor) throws Exception
	{
		dialog.parameterDialog.rowCheckBoxes.get(0).setSelected(refractor);
		dialog.parameterDialog.rowStartFields.get(0).setText("100");
		dialog.parameterDialog.rowEndFields.get(0).setText("10000");
		dialog.parameterDialog.velocityField.setText("2000");
		DialogAnswers answers = new DialogAnswers(null, null);
		answers.run(dialog.parameterDialog.okButton::doClick);
		return answers.asked;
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
		assertEquals(0, ok(dialog, true).size());
		assertTrue(dialog.accepted);

		// saved with the project: read back from its folder
		DelayTimeCalculator refractors = new DelayTimeCalculator();
		refractors.open(new File(project, DelayTimeRecord.CALCULATOR_FILE).getPath());
		assertEquals(1, refractors.getCount());
		assertEquals(100, refractors.getRow(0).minOffset, 0);
		assertEquals(10000, refractors.getRow(0).maxOffset, 0);
		assertEquals(TwoLayerPicks.V2, refractors.getRow(0).velocity, 0);
		DelayTimeData saved = new DelayTimeData();
		saved.read(project.getPath());
		assertModelDelays(saved.stationEnsemble());
	}

	@Test
	public void okWithoutRefractorRowsKeepsTheSavedSolutionAndTellsTheUser() throws Exception
	{
		File project = openProject();
		DelayTimeDialog3 dialog = new DelayTimeDialog3(false);
		ok(dialog, true);
		File solution = new File(project, DelayTimeData.SOLUTION_FILE), refractors = new File(project, DelayTimeRecord.CALCULATOR_FILE);
		byte[] solved = Files.readAllBytes(solution.toPath()), rows = Files.readAllBytes(refractors.toPath());

		assertEquals(Arrays.asList("message"), ok(dialog, false));
		assertArrayEquals(solved, Files.readAllBytes(solution.toPath()));
		assertArrayEquals(rows, Files.readAllBytes(refractors.toPath()));
	}

	@Test
	public void componentWindowsGetTheSolution() throws Exception
	{
		openProject();
		DelayCorrection correction = new DelayCorrection();
		assertEquals(0, correction.ensemble.traceCount());

		ok(new DelayTimeDialog3(false), true);
		// computed while open, and opened afterwards
		assertModelDelays(correction.ensemble);
		DelayTimePicking picking = new DelayTimePicking();
		assertModelDelays(picking.ensemble);
		correction.removeNotify();
		picking.removeNotify();
	}
}
