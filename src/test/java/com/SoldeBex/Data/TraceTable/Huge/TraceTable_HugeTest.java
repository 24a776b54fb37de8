/*
 * Writes 3000 rows to a huge trace table in three appended blocks of 1000 and reopens it through
 * its wrapper to check names, types and values. It then appends a Double column, which the table
 * reports needs more memory, fills it, saves the section and reopens again. Both old and new
 * values are checked there. Finally it fills an ensemble with the rows whose SHOT value lies in a
 * range.
 */
package com.SoldeBex.Data.TraceTable.Huge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import java.nio.file.Files;

import org.junit.Test;

/**
 * A trace table written in an append session (as the import actions write it) and opened
 * again through its wrapper keeps its columns, types and values; a column added beyond the
 * room in reserve expands the table and keeps the other values; an ensemble is filled with
 * the rows of a range of values.
 */
public class TraceTable_HugeTest
{
	@Test
	public void tableWrittenAndOpenedAgainKeepsColumnsTypesAndValues() throws Exception
	{
		String directory = Files.createTempDirectory("traces").toFile().getPath();

		Table_Abstract buffer = new Table_Memory();
		buffer.setName("TRACE");
		int shot = buffer.column_append("SHOT", DataType.Int);
		int time = buffer.column_append("PICK", DataType.Float);
		int offset = buffer.column_append("OFFSET", DataType.Double);
		int number = buffer.column_append("NUMBER", DataType.Long);

		TraceTable_Huge writer = new TraceTable_Huge(directory, "TRACE", buffer, 1);
		for (int block = 0; block < 3; block++)
		{
			for (int i = 0; i < 1000; i++)
			{
				int row = buffer.row_increment();
				// trace runs from 0 to 2999 over the three blocks, and shot is trace / 100, so
				// each shot value covers 100 consecutive rows.
				int trace = block * 1000 + i;
				buffer.putInt(row, shot, trace / 100);
				buffer.putFloat(row, time, 0.25f * trace);
				buffer.putDouble(row, offset, -12.5 * trace);
				buffer.putLong(row, number, 10_000_000_000L + trace);
			}
			writer.appendTable(buffer);
			// Emptying the buffer after each block makes the next 1000 rows start at row 0 again.
			// The buffer's columns stay, since they are compared with the table's further down.
			buffer.row_clear(false);
		}
		writer.finishedAppending(null);

		ITraceTable table = new TraceTable_Huge_Wrapper(directory).traceTable();
		assertEquals(3000, table.row_count());
		assertEquals(buffer.column_listOfNames(), table.column_listOfNames());
		assertEquals(DataType.Float, table.column_type(table.column_indexOfColumn("PICK")));
		// Row 2999 has shot 2999 / 100 = 29 by integer division.
		assertEquals(29, table.getInt(2999L, 0));
		assertEquals(0.25f * 1234, table.getFloat(1234L, 1), 0.0f);
		// Row 2 has offset -12.5 * 2 = -25.0, read here as text.
		assertEquals("-25.0", table.getString(2L, 2));
		assertEquals(10_000_002_999L, table.getLong(2999L, 3));

		assertTrue(table.needToExpandTableMemory(DataType.Double));
		int added = table.column_append("PICK2", DataType.Double);
		// Every row gets -9999 first and then only row 5 is overwritten, so row 4 must still hold
		// the fill value after reopening.
		table.column_setToValue(added, -9999.0);
		table.putFloat(5L, added, 3.5f);
		// The section is saved before a new wrapper opens the directory, so the reopened table
		// reads the added column from the files.
		table.saveCurrentSection();

		TraceTable_Huge_Wrapper reopened = new TraceTable_Huge_Wrapper(directory);
		table = reopened.traceTable();
		assertEquals(5, table.column_count());
		assertEquals(-9999.0f, table.getFloat(4L, added), 0.0f);
		assertEquals(3.5f, table.getFloat(5L, added), 0.0f);
		assertEquals(0.25f * 2999, table.getFloat(2999L, 1), 0.0f);
		assertFalse(table.columns("pick").contains("SHOT"));

		Ensemble ensemble = new Ensemble();
		// Shots 3 and 4 cover rows 300 to 499, 100 rows each, which gives 200 traces. The last
		// trace is row 499, whose offset is -12.5 * 499.
		reopened.populateEnsemble(ensemble, "SHOT", 3, 4);
		assertEquals(200, ensemble.traceCount());
		int entry = ensemble.dictionary().getEntryIndex("TRACE", "OFFSET");
		assertEquals(-12.5 * 499, ensemble.trace(199).header().getDouble(entry), 0.0);
	}
}
