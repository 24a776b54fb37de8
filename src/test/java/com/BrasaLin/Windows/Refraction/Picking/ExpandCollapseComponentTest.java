package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * The Picking menu's expand and collapse windows: the compute button bins the traces by
 * half offset, and the traces of the selected bin are shown on the window's map. Shots stand at
 * 0, receivers 1, 2, 3 at 0, 100, 300 (both coordinates: the hidden names share the blank
 * column), so with the default width of 50 the traces of keys 1, 2, 3, 2 fall into bins 0, 1, 4, 1.
 */
public class ExpandCollapseComponentTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	private void openProject() throws Exception
	{
		File project = folder.newFolder("project");
		assertTrue(PickingProject.open(project, new double[] { 0, 0, 0 }, new double[] { 0, 100, 300 },
			new String[] { "" }, new float[][] { { 1, 2, 3, 2 } }));
	}

	@Test
	public void expandShowsTracesOfSelectedBin() throws Exception
	{
		openProject();
		ExpandComponent expand = new ExpandComponent();
		expand.pickingPanel.computeButton.doClick();
		assertSame(expand.pickingPanel.getEnsemble(), expand.mapPanel.pickPainter.ensemble);
		assertEquals(1, expand.mapPanel.pickPainter.ensemble.traceCount());
		expand.pickingPanel.nextButton.doClick();
		assertEquals(2, expand.mapPanel.pickPainter.ensemble.traceCount());
	}

	@Test
	public void collapseLoadsAndShowsTracesOfSelectedBin() throws Exception
	{
		openProject();
		CollapseComponent collapse = new CollapseComponent();
		collapse.pickingPanel.computeButton.doClick();
		collapse.pickingPanel.table.getTable().setRowSelectionInterval(4, 4);
		assertSame(collapse.pickingPanel.getEnsemble(), collapse.mapPanel.pickPainter.ensemble);
		assertEquals(1, collapse.mapPanel.pickPainter.ensemble.traceCount());
		collapse.pickingPanel.table.getTable().setRowSelectionInterval(1, 1);
		assertEquals(2, collapse.mapPanel.pickPainter.ensemble.traceCount());
	}
}
