package com.BrasaLin.Windows.Stack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The stack analysis panel computes the velocity stack of its gather (StackView.recompute): a
 * gather whose event has a linear moveout at a known velocity stacks best at that velocity. A
 * blank maximum time stacks to the end of the full time range.
 */
public class StackAnalysisPanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	/** 11 traces, offsets 0 to 1000 m, a pulse at 100 ms + offset / velocity; 2 ms samples **/
	static void fillGather(Ensemble gather, double velocity) throws Exception
	{
		int offset = gather.dictionary().addEntry(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET, DataType.Double);
		for (int t = 0; t <= 10; t++)
		{
			EnsembleTrace trace = gather.addTrace();
			trace.header().putDouble(offset, 100.0 * t);
			float[] samples = new float[400];
			double arrival = 100.0 + 1000.0 * 100.0 * t / velocity;
			for (int k = 0; k < samples.length; k++)
				samples[k] = (float) Math.exp(-Math.pow((2.0 * k - arrival) / 8.0, 2));
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(2.0f);
		}
	}

	/** the panel keeps its stack files and settings in the open project's folder; an empty
	 * folder will do (open is the session's own, protected: the main window calls it) **/
	private StackAnalysisPanel openPanel() throws Exception
	{
		Method open = RefractionSession.class.getDeclaredMethod("open", String.class);
		open.setAccessible(true);
		open.invoke(RefractionSession.getInstance(), folder.newFolder("project").getPath());
		assertNotNull(RefractionSession.getInstance().projectPath());
		return new StackAnalysisPanel();
	}

	@Test
	public void stacksGatherBestAtItsMoveoutVelocity() throws Exception
	{
		StackAnalysisPanel panel = openPanel();
		fillGather(panel.currentEnsemble, 2500.0);
		// velocities 1000 to 4000 m/s in 31 steps of 100, offsets 0 to 2000 m, times 0 to 400 ms
		panel.minVelocityField.setText("1000");
		panel.maxVelocityField.setText("4000");
		panel.tracesField.setText("31");
		panel.offsetMinField.setText("0");
		panel.offsetMaxField.setText("2000");
		panel.minTimeField.setText("0");
		panel.maxTimeField.setText("400");
		panel.computeStack(true);

		Ensemble stacks = panel.stackView.stacks;
		assertEquals(31, stacks.traceCount());
		int best = -1;
		float bestPeak = 0.0f;
		for (int v = 0; v < stacks.traceCount(); v++)
		{
			float peak = stacks.trace(v).data().absoluteMax();
			if (peak > bestPeak)
			{
				bestPeak = peak;
				best = v;
			}
		}
		assertEquals(15, best); // 1000 + 15 * 100 = 2500 m/s
		// every trace lines up there: the stack keeps the pulse's full height, at 100 ms
		assertEquals(1.0f, bestPeak, 0.02f);
		float[] stack = new float[stacks.trace(best).data().length()];
		stacks.trace(best).data().copyToArray(stack);
		assertEquals(1.0f, stack[50], 0.02f);
	}

	@Test
	public void blankMaxTimeStacksTheFullTimeRange() throws Exception
	{
		StackAnalysisPanel panel = openPanel();
		panel.minTimeField.setText("0");
		panel.maxTimeField.setText("");
		panel.applyParameters();
		assertEquals(25000.0, panel.stackView.getParameters().maxTime, 0.0);
	}
}
