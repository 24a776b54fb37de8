package com.BrasaLin.Action.TraceTable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;

/**
 * The Picking menu's pick gate: the grid item's dialog gives the session its pick range
 * (setPickRange), then the session runs ApplyPickSettingsAction, which puts each trace's offset
 * class centre in the pick-class column. The modal dialog is not shown; its values are passed on.
 */
public class ApplyPickSettingsActionTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	private static ApplyPickSettingsAction action()
	{
		ApplyPickSettingsAction action = new ApplyPickSettingsAction();
		action.showProgress = false;
		return action;
	}

	@Test
	public void appliesPickRangeAsOffsetClasses() throws Exception
	{
		float[] offsets = { -250, 500, 1000, 1500, 100 };
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 0 }, new double[] { 0 },
			new String[] { "", Tools_Ensemble.OFFSET }, new float[][] { { 1, 1, 1, 1, 1 }, offsets }));
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable traces = session.getData().traceTable();
		int columns = traces.column_count();

		// no pick range set yet: the action fails and adds nothing
		ApplyPickSettingsAction first = action();
		assertFalse(session.execute(first));
		assertTrue(first.hasError);
		assertEquals(columns, traces.column_count());

		// the range is given end first, as the dialog's fields allow; classes 300 wide from 200
		session.setPickRange(1000, 200, 300);
		ApplyPickSettingsAction action = action();
		assertTrue(session.execute(action));
		int classes = traces.column_indexOfColumn(action.columnName);
		float[] expected = { 350, 650, 950, RefractionSession.NO_VALUE, RefractionSession.NO_VALUE };
		for (int row = 0; row < offsets.length; row++)
			assertEquals(expected[row], traces.getFloat((long) row, classes), 0f);
	}
}
