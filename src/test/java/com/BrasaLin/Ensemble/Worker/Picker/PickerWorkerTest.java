package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * PickerWorker, the automatic first-break picker of a worker sequence, picks every trace where
 * its amplitude first reaches the worker's default fraction (20 %) of the trace's largest
 * amplitude, skipping spikes shorter than the half-cycle of its default highest frequency
 * (200 Hz). Every hidden parameter key is the blank one, and nothing is stored under it, so
 * the defaults hold; the picks go to the blank header entry of the trace group.
 */
public class PickerWorkerTest
{
	@Test
	public void picksTheFirstBreakOfEachTraceAndSkipsSpikes() throws Exception
	{
		int[] breaks = { 20, 30, 40, 50 };
		Ensemble ensemble = new Ensemble();
		for (int t = 0; t < breaks.length; t++)
		{
			float[] samples = new float[100];
			for (int s = 0; s < samples.length; s++)
				samples[s] = s % 2 == 0 ? 0.01f : -0.01f; // weak noise
			float[] wavelet = { 0.5f, 1.0f, 0.5f, -0.5f, -1.0f, -0.5f };
			System.arraycopy(wavelet, 0, samples, breaks[t], wavelet.length);
			if (t == 1)
				samples[10] = 0.9f; // a one-sample spike well before the break
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1.0f);
		}

		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new PickerWorker());
		Ensemble result = sequence.work(ensemble);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());

		int pick = result.dictionary().getEntryIndex(Tools_Ensemble.TRACE, "");
		assertTrue(pick >= 0);
		for (int t = 0; t < breaks.length; t++)
		{
			// the level 0.2 is crossed between the noise sample (0.01) and the break (0.5), 1 ms apart
			double expected = breaks[t] - 1 + (0.2 - 0.01) / (0.5 - 0.01);
			assertEquals("trace " + t, expected, result.trace(t).header().getDouble(pick), 1e-4);
		}
	}
}
