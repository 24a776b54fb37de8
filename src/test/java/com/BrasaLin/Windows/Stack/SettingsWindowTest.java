package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.Ensemble.Worker.Import.GridImportWorker;
import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * The run button of the stack settings window runs its processing sequence (a synthetic ensemble or trace source, then an RMS
 * step; or a grid import over the open project) over every ensemble the source makes (EnsembleIterator).
 */
public class SettingsWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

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

		// the synthetic trace source heads a sequence as well, run from its parameters (its editor never shown)
		SettingsWindow traceWindow = new SettingsWindow();
		SyntheticTraceWorker traceSource = new SyntheticTraceWorker();
		// a short line: its parameters' hidden names are all blank, so this one value is its longest offset, step and velocities
		traceSource.getParameters().double_put("", 500);
		RmsWorker traceRms = new RmsWorker();
		traceWindow.processingView.getWorker().add(traceSource);
		traceWindow.processingView.getWorker().add(traceRms);
		SwingUtilities.invokeAndWait(traceWindow.runButton::doClick);
		assertFalse(traceSource.hasMoreEnsembles());
		assertTrue(traceRms.output(0).traceCount() > 0);
	}

	@Test
	public void gridImportSourceRunsOverTheOpenProjectsIndexRange() throws Exception
	{
		// a 2D project whose trace table holds indexes 3 to 9 in its blank column (the one the worker's hidden name finds)
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "" }, new float[][] { { 5, 9, 3 } }));
		RefractionSession.getInstance().getStackCatalog().getStackFile("stack");
		SettingsWindow window = new SettingsWindow();
		GridImportWorker source = new GridImportWorker();
		window.processingView.getWorker().add(source);

		SwingUtilities.invokeAndWait(window.runButton::doClick);
		SwingUtilities.invokeAndWait(window.runButton::doClick);

		// one ensemble for each index after the first, as the worker steps through the range; a second run counts again from 0
		assertEquals(7, source.getTotalEnsembles());
		assertEquals(6, source.getEnsemblesDone());
	}
}
