package com.BrasaLin.Refraction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.BrasaLin.Action.Import.SegyImportAction;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

/**
 * The session opens a project whose trace table lies where SegyImportAction writes it: in its
 * subfolder, under its name, one column per header entry of the group named as the table. Both
 * names are hidden strings, empty here: the table's files lie in the project folder and its name
 * is empty, and a shot read from it has the table's header values.
 */
public class ImportedProjectTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void closeProject()
	{
		RefractionSession.getInstance().unload();
	}

	@Test
	public void readsTheTraceTableTheImportWrote() throws Exception
	{
		File project = folder.newFolder("imported");
		String[] names = SegyImportAction.traceTableNames();
		File traceFolder = new File(project, names[0]);
		traceFolder.mkdirs();

		// as SegyImportAction.writeEnsemble: the entries of the group named as the table, 6 spare columns
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(names[1], RefractionSession.TRACE_SHOT_COLUMN, DataType.Int);
		int offset = ensemble.dictionary().addEntry(names[1], "OFFSET", DataType.Double);
		int[] shots = { 1, 2, 2, 3, 2 };
		for (int t = 0; t < shots.length; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, shots[t]);
			trace.header().putDouble(offset, 25.0 * t);
		}
		TraceTable_Huge traceTable = new TraceTable_Huge(traceFolder.getPath() + File.separator, names[1], ensemble, 6);
		traceTable.appendEnsemble(ensemble);
		traceTable.finishedAppending(null);

		RefractionSession session = RefractionSession.getInstance();
		session.open(project.getPath());
		assertNotNull(session.getData());
		assertEquals(shots.length, session.getData().traceTable().row_count());

		Ensemble read = new Ensemble();
		session.ensemble_Shot(read, 2, false);
		assertEquals(3, read.traceCount());
		int readOffset = read.dictionary().getEntryIndex(names[1], "OFFSET");
		double[] offsets = { 25.0, 50.0, 100.0 };
		for (int t = 0; t < offsets.length; t++)
		{
			assertEquals(offsets[t], read.trace(t).header().getDouble(readOffset), 0.0);
		}
	}
}
