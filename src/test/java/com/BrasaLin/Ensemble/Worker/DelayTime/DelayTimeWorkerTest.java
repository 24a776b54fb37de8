/*
 * Builds a delay-time project on disk from a calculator table with one refractor row and a picks
 * file of shot, receiver, offset and time, then opens it and solves it. It then runs
 * DelayTimeWorker over traces whose shot, receiver and offset headers match the pick rows, and
 * checks each trace's refractor, total delay and model time against the delays the picks were
 * built from. After the record is cleared, the same sequence must fail.
 */
package com.BrasaLin.Ensemble.Worker.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.DelayTimeTestProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * DelayTimeWorker in a worker sequence puts the project's solved delay times on the ensemble's traces,
 * and fails the sequence when the project has none.
 */
public class DelayTimeWorkerTest
{
	/**
	 * Gives each test a fresh project folder, which is removed after the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		// The session is a shared singleton, so unloading keeps this project from leaking into the
		// next test.
		RefractionSession.getInstance().unload();
	}

	@Test
	public void workerPutsSolvedDelaysOnTraces() throws Exception
	{
		// one refractor (2000 m/s); shot delays 10, 20 and receiver delays 5, 15 ms
		File project = folder.newFolder("project");
		// Each row is shot, receiver and offset in m, and each pair of stations 1 and 2 appears
		// once.
		double[][] picks = { { 1, 1, 100 }, { 1, 2, 200 }, { 2, 1, 300 }, { 2, 2, 400 } };
		// These arrays are indexed by station number, so index 0 is unused.
		double[] shotDelay = { 0, 10, 20 }, receiverDelay = { 0, 5, 15 };
		DelayTimeCalculator table = new DelayTimeCalculator();
		table.addRow(0, 1000, 2000);
		table.saveAs(new File(project, DelayTimeRecord.CALCULATOR_FILE).getPath());
		try (PrintWriter out = new PrintWriter(new File(project, DelayTimeData.PICKS_FILE)))
		{
			// Each line's time is the two delays plus offset over 2000 m/s in ms, which is offset
			// / 2. For example, shot 1, receiver 2 and offset 200 give 10 + 15 + 100 = 125.
			for (double[] p : picks)
				out.println((int) p[0] + "\t" + (int) p[1] + "\t" + p[2] + "\t" + (shotDelay[(int) p[0]] + receiverDelay[(int) p[1]] + p[2] / 2));
		}
		DelayTimeTestProject.open(project, DelayTimeTestProject.keyTraces(1, 2));
		// as the pick editor hands back its table: the delay times are solved
		DelayTimeRecord record = RefractionSession.getInstance().getDelayTimeRecord();
		record.applyTo(record.getCalculator());

		Ensemble ensemble = new Ensemble();
		int s = ensemble.dictionary().addEntry(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT, DataType.Int);
		int r = ensemble.dictionary().addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_POINT, DataType.Int);
		int o = ensemble.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
		// Trace t gets the same stations and offset as pick row t, so it can be checked against
		// that row.
		for (double[] p : picks)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(s, (int) p[0]);
			trace.header().putInt(r, (int) p[1]);
			trace.header().putDouble(o, p[2]);
		}
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new DelayTimeWorker());
		Ensemble result = sequence.work(ensemble);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());

		int total = result.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.TOTAL_DELAY);
		int model = result.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.MODEL_TIME);
		int refractor = result.dictionary().getEntryIndex(DelayTimeData.HEADER_GROUP, DelayTimeData.REFRACTOR);
		for (int t = 0; t < picks.length; t++)
		{
			// For trace 2 (shot 2, receiver 1, offset 300), the expected total is 25 ms and the
			// model time is 25 + 150 = 175 ms.
			double delays = shotDelay[(int) picks[t][0]] + receiverDelay[(int) picks[t][1]];
			assertEquals(1, result.trace(t).header().getInt(refractor));
			assertEquals(delays, result.trace(t).header().getFloat(total), 1e-3);
			assertEquals(delays + picks[t][2] / 2, result.trace(t).header().getFloat(model), 1e-3);
		}

		// without delay times the worker fails the sequence
		record.clear();
		// The same ensemble and sequence are reused, so only the cleared record differs.
		sequence.work(ensemble);
		assertFalse(sequence.workSucceeded());
	}
}
