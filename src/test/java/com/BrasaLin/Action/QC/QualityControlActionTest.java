package com.BrasaLin.Action.QC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.SeismicLine;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

/**
 * The velocity analysis runs QualityControlAction through the session: the profile semblance
 * of a seismic line peaks, at each position, at the moveout velocity of that position's gather.
 * <p>
 * A line's own trace files can't be read here (their file mode is a hidden string), so the line
 * below hands out synthetic gathers, one moveout velocity a position.
 */
public class QualityControlActionTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** a line without trace files whose position p holds a gather with moveout velocity[p] **/
	static class GatherLine extends SeismicLine
	{
		final double[] velocities;

		GatherLine(String path, double... velocities) throws Exception
		{
			super(path, 0, 0, 0, 0, 1.0, 10.0);
			this.velocities = velocities;
		}

		@Override
		public int getTraceCount()
		{
			return velocities == null ? 0 : velocities.length; // also asked while the line is built
		}

		@Override
		public void readTraceInto(int position, Ensemble gather) throws Exception
		{
			gather.clearTraces(false);
			int offset = gather.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
			for (int t = 0; t <= 10; t++)
			{
				EnsembleTrace trace = gather.addTrace();
				trace.header().putDouble(offset, 100.0 * t);
				float[] samples = new float[400];
				double arrival = 100.0 + 1000.0 * 100.0 * t / velocities[position];
				for (int k = 0; k < samples.length; k++)
					samples[k] = (float) Math.exp(-Math.pow((2.0 * k - arrival) / 8.0, 2));
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(2.0f);
			}
		}
	}

	@Test
	public void semblancePeaksAtEachPositionsMoveoutVelocity() throws Exception
	{
		QualityControlAction action = new QualityControlAction();
		action.dataset = new GatherLine(folder.getRoot().getPath() + "/line", 1800.0, 3000.0);
		action.parameters.setTimeRange(0, 400);
		action.parameters.setVelocityRange(1000, 4000);
		action.parameters.setVelocityCount(31);
		action.parameters.setOffsetRange(0, 2000);
		action.worker = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		action.showProgress = false;
		assertTrue(RefractionSession.getInstance().execute(action));
		assertFalse(action.hasError);

		float[][] semblance = action.dataset.gridValues;
		assertEquals(2, semblance.length);
		int[] expected = { 8, 20 }; // 1000 + 8 * 100 = 1800, 1000 + 20 * 100 = 3000 m/s
		for (int p = 0; p < 2; p++)
		{
			assertEquals(31, semblance[p].length);
			int best = 0;
			for (int v = 1; v < 31; v++)
				if (semblance[p][v] > semblance[p][best])
					best = v;
			assertEquals(expected[p], best);
			// all traces line up there: semblance close to one
			assertEquals(1.0f, semblance[p][best], 0.05f);
		}

		// no line: the action fails
		QualityControlAction none = new QualityControlAction();
		none.showProgress = false;
		assertFalse(RefractionSession.getInstance().execute(none));
		assertTrue(none.hasError);
	}
}
