package com.BrasaLin.Ensemble.Worker.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy;

/**
 * A SEG-Y export step in a processing sequence writes each ensemble the sequence runs on into the
 * SEG-Y file it names. Its parameter keys are hidden strings, all the empty key: the file name is
 * read first, then the sample count's default (500) takes the key's place.
 */
public class SegyExportWorkerTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	private static Ensemble gather(int first, int count)
	{
		Ensemble gather = new Ensemble();
		for (int t = first; t < first + count; t++)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.data().insertArray(new float[] { t, -t, 0.5f * t }, 3);
		}
		return gather;
	}

	@Test
	public void exportStepWritesEnsemblesIntoSegyFile() throws Exception
	{
		File file = new File(folder.getRoot(), "out.sgy");
		SegyExportWorker export = new SegyExportWorker();
		export.getParameters().string_put("", file.getPath());
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(export);
		sequence.work(gather(1, 2));
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		sequence.work(gather(3, 3));
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());

		Segy segy = new Segy();
		segy.setFileName(file.getPath(), true);
		assertTrue(segy.isFileOK());
		assertEquals(5, segy.traceCount());
		assertEquals(500, segy.samplesPerTrace());
		Ensemble read = new Ensemble();
		segy.populateEnsemble(read, 0, 5, true, true);
		assertEquals(5, read.traceCount());
		for (int t = 0; t < 5; t++)
		{
			float[] samples = new float[read.trace(t).data().length()];
			read.trace(t).data().copyToArray(samples);
			assertEquals(t + 1, samples[0], 0f);
			assertEquals(-(t + 1), samples[1], 0f);
			assertEquals(0.5f * (t + 1), samples[2], 0f);
			assertEquals(0f, samples[3], 0f);
		}
	}
}
