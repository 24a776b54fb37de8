package com.BrasaLin.Windows.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Tools.Tools_FileSystem;

/**
 * The refraction window (Picking menu refractionWindowItem) lists the projects of the projects
 * folder; its open button opens the selected one and switches to another, and the trace table
 * tab shows the rows of the project opened, and its line stacks are that project's. A name that is no
 * project opens nothing and makes no folder.
 */
public class RefractionWindowTest
{
	protected RefractionWindow window;

	@After
	public void close() throws Exception
	{
		if (window != null)
			SwingUtilities.invokeAndWait(() -> window.dispose());
		RefractionSession.getInstance().unload();
		for (String name : new String[] { "windowAlpha", "windowBeta" })
			Tools_FileSystem.deletePathIfExists(RefractionSession.getInstance().getProjectsFolder() + name);
	}

	@Test
	public void openButtonOpensAndSwitchesProjects() throws Exception
	{
		RefractionSession session = RefractionSession.getInstance();
		String projects = session.getProjectsFolder();
		assertTrue(new File(projects, "windowAlpha").mkdir() && PickingProject.open(new File(projects, "windowAlpha"), new double[] { 0 },
			new double[] { 0 }, new String[] { "" }, new float[][] { { 1 } }));
		assertTrue(new File(projects, "windowBeta").mkdir() && PickingProject.open(new File(projects, "windowBeta"), new double[] { 0 },
			new double[] { 0 }, new String[] { "" }, new float[][] { { 1, 2 } }));
		session.unload();

		SwingUtilities.invokeAndWait(() -> window = new RefractionWindow());
		for (int traces = 1; traces <= 2; traces++)
		{
			String name = traces == 1 ? "windowAlpha" : "windowBeta";
			SwingUtilities.invokeAndWait(() -> {
				window.projectList.setSelectedValue(name, false);
				window.openButton.doClick();
			});
			assertEquals(name, session.projectName());
			assertTrue(session.isReady());
			// the trace table tab shows the rows of the project just opened
			assertEquals(traces, window.traceTablePanel.tablePanel.getTable().getRowCount());
			// and the line stacks are those of the project just opened
			assertTrue(session.getStackManager().getStacksDirectory().startsWith(session.projectPath()));
		}

		session.switchSubdirectory("noSuchProject");
		assertEquals("windowBeta", session.projectName());
		assertFalse(new File(projects, "noSuchProject").exists());
	}
}
