package com.BrasaLin.Action.Export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Refraction.PickingProject;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

/**
 * The Picking menu's "export mutes": a line per shot and per receiver, then a line per
 * trace whose status is positive and whose shot and receiver were written. With the hidden names
 * empty, a station's number, codes and coordinates are all its blank column, and a trace's shot,
 * receiver and status are all its blank column; the line labels are empty.
 */
public class MuteExportTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	public static String station(int n)
	{
		return n + " " + n + " " + n + " " + n + " " + n + ".0 " + n + ".0 " + n + ".0 " + n + ".0 " + n + ".0 ";
	}

	@Test
	public void writesStationsThenLiveTracesOfWrittenStations() throws Exception
	{
		assertTrue(PickingProject.open(folder.newFolder("project"), new double[] { 5, 0, 9, 7 }, new double[] { 5, 7 },
			new String[] { "" }, new float[][] { { 5, 9, 7, 0 } }));
		RefractionSession session = RefractionSession.getInstance();

		// trace 9 has no receiver 9, trace 0 has status 0
		File all = folder.newFile("all.txt");
		MuteExport export = new MuteExport();
		export.showProgress = false;
		export.outputPath = all.getPath();
		assertTrue(session.execute(export));
		assertEquals(Arrays.asList(station(5), station(0), station(9), station(7), station(5), station(7), "5 5 5.0", "7 7 7.0"),
			Files.readAllLines(all.toPath()));

		// with the menu's area filter: only the stations inside, and their traces
		AreaShape area = new AreaShape();
		area.xs = new double[] { 4, 6, 6, 4 };
		area.ys = new double[] { 4, 4, 6, 6 };
		File inside = folder.newFile("inside.txt");
		export = new MuteExport();
		export.showProgress = false;
		export.useFilter = true;
		export.muteFilter = area;
		export.outputPath = inside.getPath();
		assertTrue(session.execute(export));
		assertEquals(Arrays.asList(station(5), station(5), "5 5 5.0"), Files.readAllLines(inside.toPath()));
	}
}
