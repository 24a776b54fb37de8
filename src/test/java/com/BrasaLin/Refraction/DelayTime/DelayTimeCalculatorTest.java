package com.BrasaLin.Refraction.DelayTime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The refractor table: reading a file, validity of the rows, and the refractor a trace's offset falls in. */
public class DelayTimeCalculatorTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void assignsTracesToRefractorsByOffset() throws Exception
	{
		File file = folder.newFile("layers.txt");
		try (FileWriter out = new FileWriter(file))
		{
			out.write("min max velocity\n0 200 1500\n200 600,2500\n600\t1500\t4000\n");
		}

		DelayTimeCalculator calc = new DelayTimeCalculator();
		calc.open(file.getPath());

		assertEquals(3, calc.getCount());
		assertTrue(calc.validate());
		assertEquals(0, calc.getBin(0, 0, 150.0));
		assertEquals(1, calc.getBin(0, 0, 200.0));
		assertEquals(2, calc.getBin(0, 0, 1499.0));
		assertEquals(-1, calc.getBin(0, 0, 1500.0));

		// an overlapping range makes its row invalid; a slower refractor below a faster one fails validation
		calc.setRow(1, 150, 600, 2500);
		assertFalse(calc.isRowValid(1));
		calc.setRow(1, 200, 600, 1000);
		assertTrue(calc.isRowValid(1));
		assertFalse(calc.validate());

		// export and reopen keep the rows
		File copy = folder.newFile("copy.csv");
		calc.export(copy.getPath());
		DelayTimeCalculator reread = new DelayTimeCalculator();
		reread.open(copy.getPath());
		assertEquals(3, reread.getCount());
		assertEquals(1000.0, reread.getRow(1).velocity, 0.0);
	}
}
