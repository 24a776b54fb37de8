package com.BrasaLin.Windows.Ensemble.Sequence;

import com.BrasaLin.Ensemble.Worker.Amplitude.LogAmplitudeWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * A sequence view adds the workers chosen from its button to its sequence, and keeps the sequence in its file
 */
public class SequenceViewTest
{
	@Test
	public void addsChosenWorkersAndKeepsThemInItsFile() throws Exception
	{
		File folder = Files.createTempDirectory("sequence").toFile();
		String fileName = new File(folder, "sequence.xml").getPath();

		SequenceView view = new SequenceView("", EnsembleWorker_Sequence.SequenceType.Interactive);
		EnsembleWorker_Sequence sequence = view.getWorker();
		assertEquals(EnsembleWorker_Sequence.SequenceType.Interactive, sequence.sequenceType);
		view.setFileName(fileName);
		assertTrue(new File(fileName).isFile());

		view.onWorkerChosen(new RmsWorker());
		LogAmplitudeWorker log = new LogAmplitudeWorker();
		view.onWorkerChosen(log);
		assertEquals(2, sequence.size());
		assertEquals(1, sequence.getSelectedIndex());
		log.setEnabled(false);
		view.onWorkerChosen(new RmsWorker());
		assertEquals(3, sequence.size());

		// a new view on the same file rebuilds the sequence
		SequenceView again = new SequenceView("", EnsembleWorker_Sequence.SequenceType.Interactive);
		again.setFileName(fileName);
		EnsembleWorker_Sequence copy = again.getWorker();
		assertEquals(3, copy.size());
		assertSame(RmsWorker.class, copy.worker(0).getClass());
		assertSame(LogAmplitudeWorker.class, copy.worker(1).getClass());
		assertFalse(copy.worker(1).isEnabled());
		assertTrue(copy.worker(2).isEnabled());

		// a view on an existing sequence shows that sequence
		assertSame(copy, new SequenceView(copy).getWorker());
	}
}
