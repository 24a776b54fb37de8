package com.BrasaLin.Windows.JDBC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;
import com.BrasaLin.Windows.Shared.DialogAnswers;

/**
 * The column copy dialog copies a column between the tables of projects once the user confirms;
 * it tells of success only when the copy was written. Its query texts are hidden strings, the
 * empty ones, so each copy's query fails here.
 */
public class ColumnCopyDialogTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test(timeout = 30000)
	public void failedCopyShowsNoSuccessMessage() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("project")));
		String project = RefractionSession.getInstance().projectName();
		ColumnCopyDialog[] made = new ColumnCopyDialog[1];
		SwingUtilities.invokeAndWait(() -> made[0] = new ColumnCopyDialog(project));
		ColumnCopyDialog dialog = made[0];
		dialog.firstTableCombo.setStringArray(new ArrayList<>(Arrays.asList(project)));
		dialog.secondTableCombo.setStringArray(new ArrayList<>(Arrays.asList(project)));
		dialog.secondColumnCombo.setStringArray(new ArrayList<>(Arrays.asList("ELEVATION")));

		DialogAnswers answers = new DialogAnswers(null, null);
		answers.run(dialog.runButton::doClick);
		assertEquals(Arrays.asList("question"), answers.asked);
	}
}
