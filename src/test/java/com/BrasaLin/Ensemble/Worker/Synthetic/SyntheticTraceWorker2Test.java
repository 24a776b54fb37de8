package com.BrasaLin.Ensemble.Worker.Synthetic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * A synthetic-trace step in a sequence, set up through its editor as the sequence view does,
 * writes each trace's first arrival at its offset over the velocity.
 * <p>
 * Its parameter keys and header names are hidden strings, all empty: the header entry named
 * ("", "") gives the offset (and the station times), and its velocities and its time term all
 * take the last value stored from the editor, the fast velocity; with equal velocities the
 * refracted arrival coincides with the direct one.
 */
public class SyntheticTraceWorker2Test
{
	@Test
	public void writesArrivalsAtOffsetOverVelocity() throws Exception
	{
		Ensemble gather = new Ensemble();
		int offset = gather.dictionary().addEntry("", "", DataType.Double);
		for (int t = 0; t <= 4; t++)
			gather.addTrace().header().putDouble(offset, 300.0 * t);

		SyntheticTraceWorker2 worker = new SyntheticTraceWorker2();
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(worker);
		worker.editorWidget();
		worker.fastVelocity.setText("3000");
		sequence.getParametersFromWidgets();

		Ensemble result = sequence.work(gather);
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		assertEquals(5, result.traceCount());
		for (int t = 0; t < result.traceCount(); t++)
		{
			EnsembleTrace trace = result.trace(t);
			assertEquals(4.0f, trace.data().getSampleInterval(), 0.0f);
			float[] samples = new float[trace.data().length()];
			trace.data().copyToArray(samples);
			int peak = 0;
			for (int k = 1; k < samples.length; k++)
				if (samples[k] > samples[peak])
					peak = k;
			// 300 m more offset is 100 ms later at 3000 m/s: 25 samples of 4 ms
			assertEquals("trace " + t, 25 * t, peak);
			assertEquals(3.0f, samples[peak], 0.01f);
		}
	}
}
