/*
 * Checks a worker sequence against running the same workers by hand. With an RMS worker followed
 * by a log amplitude worker, the sequence must return the input ensemble itself. Its samples must
 * match the RMS-then-log chain and differ from log-then-RMS. A disabled worker is passed over, so
 * RMS alone sets the result.
 */
package com.SoldeBex.Ensemble;

import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A worker sequence runs its workers in order over an ensemble, through first-commit workers
 */
public class EnsembleWorkerSequenceTest
{
	/**
	 * These sixteen samples are scaled by 1, 2 and 3 for the three traces of ensemble(), so the
	 * traces differ only in amplitude.
	 */
	private static final float[] SAMPLES = { 3, -1, 4, -1, 5, -9, 2, -6, 5, 3, -5, 8, 9, -7, 9, 3 };

	private static Ensemble ensemble()
	{
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			float[] samples = SAMPLES.clone();
			for (int s = 0; s < samples.length; s++)
			{
				samples[s] *= (t + 1);
			}
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1.0f);
		}
		return ensemble;
	}

	/** runs workers one by one, each on the output of the one before, outside any sequence **/
	private static Ensemble byHand(Ensemble ensemble, com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base... workers) throws Exception
	{
		Ensemble current = ensemble;
		for (com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base worker : workers)
		{
			// Each worker works on the ensemble it is handed, and its output(0) becomes the next
			// worker's input.
			worker.performWork(current);
			assertTrue(worker.workSucceeded());
			current = worker.output(0);
		}
		return current;
	}

	private static float[] samples(EnsembleTrace trace)
	{
		float[] values = new float[trace.data().length()];
		trace.data().copyToArray(values);
		return values;
	}

	@Test
	public void runsWorkersInOrder() throws Exception
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new RmsWorker());
		sequence.add(new LogAmplitudeWorker());
		assertEquals(2, sequence.size());
		assertTrue(sequence.worker(0) instanceof RmsWorker);
		assertTrue(sequence.worker(1) instanceof LogAmplitudeWorker);

		Ensemble input = ensemble();
		Ensemble result = sequence.work(input);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		// The sequence returns the object it was given, whose samples then match the by-hand
		// chain, so the results end up in the input ensemble.
		assertSame(input, result);

		Ensemble rmsThenLog = byHand(ensemble(), new RmsWorker(), new LogAmplitudeWorker());
		Ensemble logThenRms = byHand(ensemble(), new LogAmplitudeWorker(), new RmsWorker());
		for (int t = 0; t < 3; t++)
		{
			float[] actual = samples(result.trace(t));
			assertArrayEquals(samples(rmsThenLog.trace(t)), actual, 1e-6f);
			// Sample 15 of log-then-RMS differs from the sequence's, so the order of the two
			// workers changes the result and the sequence keeps the order they were added in.
			assertFalse(Math.abs(samples(logThenRms.trace(t))[15] - actual[15]) < 1e-4f);
		}

		// the first worker normalizes: every trace leaves it with the same samples
		assertArrayEquals(samples(result.trace(0)), samples(result.trace(2)), 1e-5f);
	}

	@Test
	public void skipsDisabledWorkers()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		LogAmplitudeWorker log = new LogAmplitudeWorker();
		// The worker is disabled before it is added; the sequence must still succeed and pass over
		// it.
		log.setEnabled(false);
		sequence.add(new RmsWorker());
		sequence.add(log);

		Ensemble result = sequence.work(ensemble());
		assertTrue(sequence.workSucceeded());

		float[] expected = SAMPLES.clone();
		// Trace 2 holds SAMPLES times 3, yet it must equal SAMPLES renormalized directly, so the
		// RMS step alone sets the result and the scale factor drops out.
		new ArrayRenormalization().rms(expected);
		assertArrayEquals(expected, samples(result.trace(2)), 1e-5f);
	}
}
