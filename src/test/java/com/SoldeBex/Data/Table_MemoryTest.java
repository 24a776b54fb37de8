/*
 * Checks that a memory table written with saveBinary and loaded with readBinary into a fresh table
 * matches the first. Name, row count, column names and types, every cell as text, a long beyond
 * int range and a stored trace header index are all compared.
 */
package com.SoldeBex.Data;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A memory table saved to its binary file (as ProjectCreator saves the survey tables) and read
 * back keeps its name, columns, types, values and trace header indices.
 */
public class Table_MemoryTest
{
	@Test
	public void tableSavedAndReadBackKeepsColumnsTypesAndValues() throws Exception
	{
		Table_Abstract table = new Table_Memory();
		table.setName("SHOT");
		// There is one column for each of the six types Int, Double, Float, Long, Bool and Text,
		// so each type's binary form is exercised. column_append returns the index used to write
		// and read that column.
		int id = table.column_append("ID", DataType.Int);
		int x = table.column_append("X", DataType.Double);
		int z = table.column_append("Z", DataType.Float);
		int n = table.column_append("TRACE", DataType.Long);
		int used = table.column_append("USED", DataType.Bool);
		int label = table.column_append("LABEL", DataType.Text);
		for (int i = 0; i < 4; i++)
		{
			int row = table.row_increment();
			table.putInt(row, id, 100 + i);
			table.putDouble(row, x, 1000.25 * i);
			table.putFloat(row, z, 0.5f * i);
			// 5,000,000,000 is over the int maximum of 2,147,483,647, so a value cut to 32 bits
			// could not read back as 5,000,000,003 in row 3.
			table.putLong(row, n, 5_000_000_000L + i);
			table.putBool(row, used, i % 2 == 0);
			table.putString(row, label, "line " + i);
		}
		// Index 7 is stored at position 2 and is checked after the file round trip.
		table.traceHeader_setIndex(2, 7);

		File file = new File(Files.createTempDirectory("table").toFile(), "shot.bin");
		table.saveBinary(file.getPath());

		Table_Abstract back = new Table_Memory();
		back.readBinary(file.getPath());

		assertEquals("SHOT", back.name());
		assertEquals(4, back.row_count());
		assertEquals(table.column_listOfNames(), back.column_listOfNames());
		for (int col = 0; col < table.column_count(); col++)
		{
			assertEquals(table.column_type(col), back.column_type(col));
			for (int row = 0; row < 4; row++)
			{
				// Comparing each cell through getString checks every column type with a single
				// call.
				assertEquals(table.getString(row, col), back.getString(row, col));
			}
		}
		assertEquals(5_000_000_003L, back.getLong(3, n));
		assertEquals(7, back.traceHeader_getIndex(2));
	}
}
