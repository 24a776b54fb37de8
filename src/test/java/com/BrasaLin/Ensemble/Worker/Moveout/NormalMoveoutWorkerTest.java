package com.BrasaLin.Ensemble.Worker.Moveout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * An AGC then normal-moveout sequence, as a stack analysis sequence runs it: a hyperbolic event
 * of growing amplitude leaves it flat, at its zero-offset time, with even amplitudes.
 * <p>
 * The workers' parameter keys are hidden strings, all the empty key: the moveout worker reads
 * its velocity and its stretch limit from one value, the AGC its window and its offset.
 */
public class NormalMoveoutWorkerTest
{
	/** offsets 0 to 1000 m; a pulse at sqrt(200² + (offset / 2500 m/s)²) ms, 2^(t/2) high; 2 ms samples **/
	private static Ensemble gather() throws Exception
	{
		Ensemble gather = new Ensemble();
		int offset = gather.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
		for (int t = 0; t <= 10; t++)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putDouble(offset, 100.0 * t);
			double moveout = 1000.0 * 100.0 * t / 2500.0;
			double arrival = Math.sqrt(200.0 * 200.0 + moveout * moveout);
			float[] samples = new float[400];
			for (int k = 0; k < samples.length; k++)
				samples[k] = (float) (Math.pow(2.0, 0.5 * t) * Math.exp(-Math.pow((2.0 * k - arrival) / 8.0, 2)));
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(2.0f);
		}
		return gather;
	}

	@Test
	public void agcThenMoveoutFlattensAndEvensTheEvent() throws Exception
	{
		AgcWorker agc = new AgcWorker();
		agc.setWindowLength(100.0);
		NormalMoveoutWorker moveout = new NormalMoveoutWorker();
		moveout.getParameters().double_put("", 2500.0);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(agc);
		sequence.add(moveout);

		Ensemble result = sequence.work(gather());
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		float first = 0.0f;
		for (int t = 0; t < result.traceCount(); t++)
		{
			float[] samples = new float[result.trace(t).data().length()];
			result.trace(t).data().copyToArray(samples);
			int peak = 0;
			for (int k = 1; k < samples.length; k++)
				if (samples[k] > samples[peak])
					peak = k;
			assertEquals("trace " + t, 100, peak, 1); // 200 ms on every trace
			first = t == 0 ? samples[peak] : first;
			assertEquals("trace " + t, 1.0, samples[peak] / first, 0.15); // the input spans 1 to 32
		}

		// without a velocity the moveout worker fails, and the sequence stops there
		sequence.remove(1);
		sequence.add(new NormalMoveoutWorker());
		sequence.work(gather());
		assertFalse(sequence.workSucceeded());
	}
}
