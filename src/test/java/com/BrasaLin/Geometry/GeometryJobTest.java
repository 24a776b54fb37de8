package com.BrasaLin.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Files;

import org.junit.Assume;
import org.junit.Test;

/**
 * The geometry job expands each relation into one trace per receiver station of its spread,
 * with both positions and the offset, and writes its tables where the geometry folder reads them.
 */
public class GeometryJobTest
{
	@Test
	public void relationsBecomeTracesWithOffsets() throws Exception
	{
		File dir = Files.createTempDirectory("geometry-job").toFile();
		File stations = new File(dir, "stations.txt");
		File relations = new File(dir, "relations.txt");
		Files.write(stations.toPath(), ("station x y z\n"
			+ "100 0 0 10\n"
			+ "101 30 40 11\n"
			+ "102 60 80 12\n"
			+ "200 0 0 9\n").getBytes());
		Files.write(relations.toPath(), ("# record source first last\n"
			+ "1, 200, 100, 102\n"
			+ "2, 200, 102, 101\n"
			+ "3, 200, 101, 103\n").getBytes());

		GeometryJob job = new GeometryJob("jobTest");
		job.setFileName(Checkpoint.FIRST, stations.getPath());
		job.setFileName(Checkpoint.SECOND, relations.getPath());
		job.getSection(Checkpoint.FIRST).prepare();
		job.getSection(Checkpoint.SECOND).complete();
		assertEquals(4, job.getSection(Checkpoint.FIRST).table.row_count());
		assertEquals(1, job.getSection(Checkpoint.FIRST).skipped);
		assertEquals(3, job.getSection(Checkpoint.SECOND).table.row_count());
		assertEquals(1, job.missCount);      // station 103 is unknown

		job.compute();
		Table_Abstract traces = job.getTraceTable();
		// 3 + 2 + (2 known of 3) traces; the missing station is counted and left out
		assertEquals(7, traces.row_count());
		assertEquals(1, job.missCount);
		int offset = traces.column_indexOfColumn(GeometryJob.OFFSET);
		int receiver = traces.column_indexOfColumn(GeometryJob.RECEIVER);
		assertEquals(101, traces.getInt(1, receiver));
		assertEquals(50.0, traces.getDouble(1, offset), 1e-9);
		assertEquals(102, traces.getInt(3, receiver));   // second spread runs backwards
		assertEquals(100.0, traces.getDouble(3, offset), 1e-9);
		assertEquals(11.0, traces.getDouble(4, traces.column_indexOfColumn(GeometryJob.RECEIVER_Z)), 1e-9);

		// writing needs the geometry projects folder of the test home
		Assume.assumeNotNull(SharedApplicationData.geometryProjectPath());
		job.save();
		job.close();
		Table_Abstract saved = job.tables.get(GeometryJob.TRACE_TABLE);
		assertNotNull(saved);
		assertEquals(7, saved.row_count());
		assertEquals(50.0, saved.getDouble(1, offset), 1e-9);
	}
}
