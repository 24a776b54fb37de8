package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Ensemble.Ensemble;

/**
 * The ensemble viewer made as the Tools menu makes it: it shows shot 1 of the project, and its
 * spinner chooses another shot, whose traces it reads from the session's trace table (column
 * SHOT) off the event thread; a shot without traces shows an empty ensemble.
 */
public class EnsembleWindowTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** the shown ensemble once it has the given number of traces (waits up to 5 s) **/
	private static Ensemble shown(EnsembleWindow window, int traces) throws Exception
	{
		for (int i = 0; i < 100 && window.getEnsemble().traceCount() != traces; i++)
		{
			Thread.sleep(50);
			SwingUtilities.invokeAndWait(() -> { });
		}
		return window.getEnsemble();
	}

	@Test
	public void spinnerChoosesTheShotShown() throws Exception
	{
		float[] shots = { 1, 2, 1, 2, 2 };
		float[] times = { 10, 20, 11, 21, 22 };
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0, 0 }, new double[] { 0, 0, 0 },
			new String[] { RefractionSession.TRACE_SHOT_COLUMN, "time" }, new float[][] { shots, times }));

		EnsembleWindow[] made = new EnsembleWindow[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new EnsembleWindow());
		EnsembleWindow window = made[0];
		Ensemble ensemble = shown(window, 2);
		assertEquals(2, ensemble.traceCount());
		int time = ensemble.dictionary().getEntryIndex("traces", "time");
		assertEquals(10f, ensemble.trace(0).header().getFloat(time), 0f);
		assertEquals(11f, ensemble.trace(1).header().getFloat(time), 0f);

		SwingUtilities.invokeAndWait(() -> window.shotSpinner.setValue(2));
		ensemble = shown(window, 3);
		assertEquals(3, ensemble.traceCount());
		time = ensemble.dictionary().getEntryIndex("traces", "time");
		for (int t = 0; t < 3; t++)
			assertEquals(20f + t, ensemble.trace(t).header().getFloat(time), 0f);

		SwingUtilities.invokeAndWait(() -> window.shotSpinner.setValue(9));
		assertEquals(0, shown(window, 0).traceCount());
	}
}
