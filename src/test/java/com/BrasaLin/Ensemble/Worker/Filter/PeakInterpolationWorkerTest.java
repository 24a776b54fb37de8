package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * The peak envelope: the peaks of the trace's magnitudes, joined by straight lines.
 */
public class PeakInterpolationWorkerTest
{
	@Test
	public void negativeSampleCountsByItsMagnitude() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(new float[] { 0, 1, 1.5f, -3, 0 }, 5);
		trace.data().setSampleInterval(4.0f);

		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new PeakInterpolationWorker());
		Ensemble result = sequence.work(ensemble);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());

		// 1.5 lies below the magnitude 3 after it: the only inner peak is 3, reached in a line from 0
		float[] envelope = new float[5];
		result.trace(0).data().copyToArray(envelope);
		assertArrayEquals(new float[] { 0, 1, 2, 3, 0 }, envelope, 1e-6f);
	}
}
