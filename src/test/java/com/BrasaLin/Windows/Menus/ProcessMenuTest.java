package com.BrasaLin.Windows.Menus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;

/**
 * The Process menu's print items, clicked on a menu built on a menu bar while the
 * standard output is captured. The labels and formats come from the hidden string table, which is
 * empty here: the project line is the path and the name with nothing between, and each line of the
 * geometry summary is blank, so only the number of lines it reaches tells that it ran through.
 */
public class ProcessMenuTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	private static String printed(JMenuItem item)
	{
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try
		{
			item.doClick();
		}
		finally
		{
			System.setOut(out);
		}
		return buffer.toString();
	}

	@Test
	public void projectInfoItemPrintsPathAndName() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("survey")));
		RefractionSession session = RefractionSession.getInstance();
		ProcessMenu menu = new ProcessMenu(new JMenuBar());

		assertEquals(session.projectPath() + "survey" + System.lineSeparator(), printed(menu.projectInfoItem));
	}

	@Test
	public void geometryItemPrintsRangesAndFourCorners() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("survey")));
		ProcessMenu menu = new ProcessMenu(new JMenuBar());

		// inline and crossline ranges, then origin and three corners: six lines, none cut short
		String text = printed(menu.geometryItem);
		assertEquals(text, 6, text.split(System.lineSeparator(), -1).length - 1);
	}
}
