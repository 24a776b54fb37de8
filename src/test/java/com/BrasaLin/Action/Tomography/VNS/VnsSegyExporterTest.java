package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.StationProject;

/**
 * The velocity model's SEG-Y export over the project's bin grid: one trace for each inline and
 * crossline of the grid, both ends included.
 */
public class VnsSegyExporterTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void inlineGridExportWritesATraceForEveryBin() throws Exception
	{
		assertTrue(StationProject.open(folder.newFolder("survey")));
		FieldData grid = RefractionSession.getInstance().getFieldData();
		File file = new File(folder.getRoot(), "model.sgy");

		VnsSegyExporter exporter = new VnsSegyExporter();
		exporter.inlineGrid = true;
		exporter.outputVelocity = true;
		exporter.fileName = file.getPath();
		exporter.startTime = 100;
		exporter.sampleInterval = 25;
		// run here, not in the progress frame that the session opens once a main window stands
		assertTrue(exporter.execute(new RefractionSession.ActionProgress()));

		// 3600 bytes of file headers, then 240 header bytes and five 4-byte samples a trace
		assertEquals(grid.numInline() * grid.numCrossline(), (file.length() - 3600) / (240 + 5 * 4));
	}
}
