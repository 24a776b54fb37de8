package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * The run button of the stack settings window runs its processing sequence (a synthetic source, then an RMS
 * step) over every ensemble the source makes (EnsembleIterator).
 */
public class SettingsWindowTest
{
	@Test
	public void runButtonRunsTheProcessingSequenceOverEverySourceEnsemble() throws Exception
	{
		SettingsWindow window = new SettingsWindow();
		EnsembleWorker_Sequence sequence = window.processingView.getWorker();
		SyntheticEnsembleWorker source = new SyntheticEnsembleWorker();
		RmsWorker rms = new RmsWorker();
		sequence.add(source);
		sequence.add(rms);

		SwingUtilities.invokeAndWait(window.runButton::doClick);

		// every shot of the synthetic source was made, and each went on to the RMS step: the last one is its input
		// (the synthetic traces themselves are not made: the creator's station columns are hidden strings)
		assertFalse(source.hasMoreEnsembles());
		assertSame(source.nextEnsemble(), rms.output(0));
	}
}
