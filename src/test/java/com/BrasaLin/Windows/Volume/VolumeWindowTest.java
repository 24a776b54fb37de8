package com.BrasaLin.Windows.Volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

/**
 * The volume window (Tools menu volumeWindowItem) opens a volume project first, a new one by
 * its name or a listed one, then lists its volumes and opens the volume SEG-Y import on it.
 */
public class VolumeWindowTest
{
	protected VolumeWindow window;

	@After
	public void close() throws Exception
	{
		for (Window w : Window.getWindows())
			if (w instanceof SegyImportDialog)
				SwingUtilities.invokeAndWait(() -> w.dispose());
		for (String name : new String[] { "volumeAlpha", "volumeBeta" })
			Tools_FileSystem.deletePathIfExists(SharedApplicationData.volumeProjectPath() + name);
	}

	@Test
	public void opensOrMakesAVolumeProjectThenImportsIntoIt() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> window = new VolumeWindow());
		File projects = new File(SharedApplicationData.volumeProjectPath());

		// a new name makes and opens the project: its folders and database
		SwingUtilities.invokeAndWait(() -> {
			window.nameField.setText("volumeAlpha");
			window.openButton.doClick();
		});
		VolumeProject project = VolumeProject.getInstance();
		assertEquals(new File(projects, "volumeAlpha"), new File(project.getWorkDirectory()));
		assertNotNull(project.getDatabase());
		assertTrue(window.importButton.isEnabled());

		// another project, picked from the list, takes its place; its volume folders are listed
		assertTrue(new File(projects, "volumeBeta/line1").mkdirs());
		SwingUtilities.invokeAndWait(() -> {
			window.nameField.setText("");
			window.reload();
			window.projectList.setSelectedValue("volumeBeta", false);
			window.openButton.doClick();
		});
		assertEquals(new File(projects, "volumeBeta"), new File(project.getWorkDirectory()));
		assertEquals("line1", window.volumeList.getModel().getElementAt(0));

		// the import dialog opens on the open project
		SwingUtilities.invokeLater(window.importButton::doClick);
		boolean shown = false;
		for (int i = 0; i < 100 && !shown; i++)
		{
			Thread.sleep(50);
			for (Window w : Window.getWindows())
				shown |= w instanceof SegyImportDialog && w.isShowing();
		}
		assertTrue(shown);
	}
}
