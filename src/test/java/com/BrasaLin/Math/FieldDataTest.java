/*
 * Checks a field of per-cell values on a 5 x 5 grid: samples are averaged into the cell they fall
 * in and read back by location, interpolation fills empty cells between samples, and filling then
 * smoothing leaves a constant field unchanged.
 */
package com.BrasaLin.Math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Math.Grid3D_Conversion;
import org.junit.Test;

public class FieldDataTest {

	/** a 5 x 5 grid of 100 m bins, origin (0,0), no rotation, lines 0..4 **/
	private static Grid3D_Conversion grid() {
		Grid3D_Conversion grid = new Grid3D_Conversion();
		grid.setBinSize(100, 100);
		grid.prepareRangeFinder();
		grid.addToRangeFinder(0, 0);
		grid.addToRangeFinder(400, 400);
		return grid;
	}

	@Test
	public void samplesAreAveragedPerCellAndReadBackAtTheirLocation() {
		FieldData field = new FieldData(grid());
		field.clear();
		field.addSample(0, 0, 2f, 1f);
		// (10, -10) lies in the same 100 m cell as (0, 0), so with equal weights cell [0][0] holds
		// (2 + 4) / 2 = 3.
		field.addSample(10, -10, 4f, 1f);
		field.addSample(400, 400, 10f, 1f);
		assertEquals(5, field.getValues().length);
		assertEquals(3f, field.getValues()[0][0], 1e-6);
		assertEquals(3f, field.interpolate(0, 0), 1e-3);
		assertEquals(400.0, field.getX(4, 4), 1e-9);
	}

	@Test
	public void interpolationFillsGapsAndSmoothingKeepsAConstantField() {
		FieldData field = new FieldData(grid());
		field.clear();
		field.addSample(0, 0, 1f, 1f);
		field.addSample(200, 0, 3f, 1f);
		field.interpolate(1, false);
		// the cell between the two samples takes their mean
		assertEquals(2f, field.getValues()[1][0], 1e-6);
		field.interpolate(1, true);
		field.fill(5f);
		field.smooth(1, false);
		for (float[] row : field.getValues())
			for (float v : row)
				assertEquals(5f, v, 1e-5);
		assertTrue(field.inlineAt(390, 10) == 4);
	}
}
