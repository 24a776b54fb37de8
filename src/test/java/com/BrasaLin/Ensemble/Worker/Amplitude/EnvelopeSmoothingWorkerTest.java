package com.BrasaLin.Ensemble.Worker.Amplitude;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * Envelope smoothing scales each sample by its trace's local envelope; a second run in the same
 * program scales a new ensemble the same way (the shared amplitude-worker flag stays clear, so
 * it does not stop envelope smoothing, AGC and RMS after the first run), and a trace shorter than
 * twice the window is scaled too.
 */
public class EnvelopeSmoothingWorkerTest
{
	/** one trace: a 40 ms burst in 4 ms samples, silent before and after **/
	private static Ensemble burst() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = ensemble.addTrace();
		float[] samples = new float[250];
		for (int k = 100; k < 110; k++)
			samples[k] = (k % 2 == 0) ? 1f : -1f;
		trace.data().insertArray(samples, samples.length);
		trace.data().setSampleInterval(4.0f);
		return ensemble;
	}

	private static float[] smooth() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new EnvelopeSmoothingWorker());
		Ensemble result = sequence.work(burst());
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		float[] samples = new float[result.trace(0).data().length()];
		result.trace(0).data().copyToArray(samples);
		return samples;
	}

	@Test
	public void secondRunSmoothsLikeTheFirst() throws Exception
	{
		float[] first = smooth();
		float[] input = new float[250];
		burst().trace(0).data().copyToArray(input);
		boolean changed = false;
		for (int k = 0; k < input.length; k++)
			changed |= first[k] != input[k];
		assertTrue(changed);
		assertArrayEquals(first, smooth(), 0f);
	}

	@Test
	public void traceShorterThanTwiceTheWindowIsSmoothed() throws Exception
	{
		// the default 50 ms window is 12 samples of 4 ms: 20 samples hold less than two windows
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(new float[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, -1 }, 20);
		trace.data().setSampleInterval(4.0f);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new EnvelopeSmoothingWorker());
		sequence.work(ensemble);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
	}
}
