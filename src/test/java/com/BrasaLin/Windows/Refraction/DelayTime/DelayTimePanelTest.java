package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;

/**
 * The Delay-time menu's pick and trace lists (DelayTimeDialog2 with DelayTimePanel.ListKind.Picks
 * and Traces) show the open project's trace table: the picked traces, and every trace. The dialog
 * is not shown: its layout constraint is a hidden string, so it stops before setVisible.
 */
public class DelayTimePanelTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void pickAndTraceListsShowTheProjectsTraceTable() throws Exception
	{
		TwoLayerPicks.open(folder.newFolder("project"));

		DelayTimeDialog2 picks = new DelayTimeDialog2(DelayTimePanel.ListKind.Picks, false);
		DelayTimeDialog2 traces = new DelayTimeDialog2(DelayTimePanel.ListKind.Traces, false);
		try
		{
			assertEquals(TwoLayerPicks.PICKS, picks.panel.list.getRowCount());
			assertEquals(TwoLayerPicks.TRACES, traces.panel.list.getRowCount());
			// the trace from shot 1 to receiver 4: 150 m, refracted
			int row = 3 - 1; // shot 1's own trace has no pick
			assertEquals(1, picks.panel.list.getValueAt(row, 0));
			assertEquals(4, picks.panel.list.getValueAt(row, 1));
			assertEquals(150.0, (Double) picks.panel.list.getValueAt(row, 2), 1e-6);
			assertEquals(TwoLayerPicks.delay(0) + TwoLayerPicks.delay(3) + 75, (Double) picks.panel.list.getValueAt(row, 3), 1e-4);
			// shot 1's own trace is in the trace list, without a pick
			assertEquals(1, traces.panel.list.getValueAt(0, 1));
			assertEquals((double) RefractionSession.NO_VALUE, (Double) traces.panel.list.getValueAt(0, 3), 0);
		}
		finally
		{
			picks.dispose();
			traces.dispose();
		}
	}
}
