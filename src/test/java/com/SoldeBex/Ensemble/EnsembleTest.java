/*
 * Exercises the ensemble and its header dictionary. A helper builds a shot whose channel numbers
 * count down, with offsets 12.5 m apart and three samples per trace. The tests check header and
 * sample storage, trace removal and clearing, cloning, sorting and kill flags. They also check an
 * offset range filter, and offset and azimuth computed from source and receiver coordinates,
 * followed by an azimuth filter.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class EnsembleTest
{
	/**
	 * Trace t gets channel traceCount - t, offset 12.5 * t and samples t, t + 1, t + 2 at a 2 ms
	 * interval. For 4 traces the channels are 4, 3, 2, 1, reversed from insertion order, which the
	 * sort test relies on.
	 */
	private static Ensemble shot(int traceCount)
	{
		Ensemble ensemble = new Ensemble();
		int channel = ensemble.dictionary().addEntry("TRACE", "CHANNEL", DataType.Int);
		int offset = ensemble.dictionary().addEntry("TRACE", "OFFSET", DataType.Double);

		for (int t = 0; t < traceCount; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(channel, traceCount - t);
			trace.header().putDouble(offset, 12.5 * t);
			trace.data().insertArray(new float[] { t, t + 1, t + 2 }, 3);
			trace.data().setSampleInterval(2.0f);
		}
		return ensemble;
	}

	@Test
	public void keepsTracesAndHeaderValues()
	{
		Ensemble ensemble = shot(4);
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// This lookup is in lowercase. The channel checks that follow only pass if it finds the
		// entry added in uppercase.
		int channel = d.getEntryIndex("trace", "channel");
		int offset = d.getEntryIndex("TRACE", "OFFSET");

		assertEquals(4, ensemble.traceCount());
		assertEquals(2, d.size());
		assertTrue(d.containsEntry("TRACE", "OFFSET"));
		assertEquals(-1, d.getEntryIndex("TRACE", "NONE"));
		// Adding an entry that already exists returns the index it already has.
		assertEquals(channel, d.addEntry("TRACE", "CHANNEL", DataType.Int));
		for (int t = 0; t < 4; t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			assertEquals(4 - t, trace.header().getInt(channel));
			assertEquals(12.5 * t, trace.header().getDouble(offset), 0.0);
			assertTrue(trace.hasData());
			float[] samples = new float[3];
			trace.data().copyToArray(samples);
			assertArrayEquals(new float[] { t, t + 1, t + 2 }, samples, 0.0f);
		}

		// Removing trace 0 (channel 4) moves the others down, so the new first trace has channel
		// 3.
		ensemble.removeTrace(0);
		assertEquals(3, ensemble.traceCount());
		assertEquals(3, ensemble.trace(0).header().getInt(channel));

		// clearTraces(false) drops the traces but keeps the dictionary entries at their indices;
		// clearTraces(true) drops the entries as well.
		ensemble.clearTraces(false);
		assertEquals(0, ensemble.traceCount());
		assertEquals(offset, d.getEntryIndex("TRACE", "OFFSET"));
		ensemble.clearTraces(true);
		assertFalse(ensemble.dictionary().containsEntry("TRACE", "OFFSET"));
	}

	@Test
	public void copiesSortsAndFilters()
	{
		Ensemble ensemble = shot(5);
		int channel = ensemble.dictionary().getEntryIndex("TRACE", "CHANNEL");
		// Trace 1 is killed before cloning, so the copy must carry the flag.
		ensemble.trace(1).killed = true;

		Ensemble copy = ensemble.clone();
		assertEquals(5, copy.traceCount());
		assertNotSame(ensemble.trace(0), copy.trace(0));
		assertTrue(copy.trace(1).killed);
		// Changing the copy's header leaves the original's channel at 5, so the clone has headers
		// of its own.
		copy.trace(0).header().putInt(channel, 99);
		assertEquals(5, ensemble.trace(0).header().getInt(channel));

		// The channels 5, 4, 3, 2, 1 are all different, so a non-descending order means they come
		// out as 1 to 5.
		copy.sortInt(0, "TRACE", "CHANNEL", null, null);
		for (int t = 1; t < copy.traceCount(); t++)
		{
			assertTrue(copy.trace(t - 1).header().getInt(channel) <= copy.trace(t).header().getInt(channel));
		}

		// Only trace 1 was killed, so 5 - 1 = 4 traces remain.
		copy.removeKilledTraces();
		assertEquals(4, copy.traceCount());

		ensemble.resetAllKillFlags();
		assertFalse(ensemble.trace(1).killed);
	}

	@Test
	public void filtersByHeaderRangeAndAzimuth() throws Exception
	{
		Ensemble ensemble = shot(5);
		// The offsets are 0, 12.5, 25, 37.5 and 50; the three from 12.5 to 37.5 lie within 10 to
		// 40.
		ensemble.filter("TRACE", "OFFSET", 10.0, 40.0);
		assertEquals(3, ensemble.traceCount());

		Ensemble spread = new Ensemble();
		EnsembleHeaderDictionary d = spread.dictionary();
		int sx = d.addEntry(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_X, DataType.Double);
		int sy = d.addEntry(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_Y, DataType.Double);
		int rx = d.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_X, DataType.Double);
		int ry = d.addEntry(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_Y, DataType.Double);
		// These receivers lie 100 m from a source at the origin, one on each side along the axes.
		double[][] receivers = { { 0, 100 }, { 100, 0 }, { 0, -100 }, { -100, 0 } };
		for (double[] r : receivers)
		{
			EnsembleTrace trace = spread.addTrace();
			trace.header().putDouble(sx, 0);
			trace.header().putDouble(sy, 0);
			trace.header().putDouble(rx, r[0]);
			trace.header().putDouble(ry, r[1]);
		}
		// Every trace ends up with offset 100. The receiver at x 100, y 0 gets azimuth 90 degrees,
		// so azimuth here is measured from the y axis toward x.
		assertTrue(Tools_Ensemble.computeAzimuthAndOffset(spread));
		int offset = d.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
		int azimuth = d.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
		assertEquals(100.0, spread.trace(0).header().getDouble(offset), 1e-9);
		assertEquals(90.0, spread.trace(1).header().getDouble(azimuth), 1e-9);

		com.SoldeBex.Math.AzimuthSelector selector = new com.SoldeBex.Math.AzimuthSelector();
		// A window of 45 to 135 degrees, given in radians, keeps only the receiver at azimuth 90,
		// the one at x 100.
		selector.setLimits(Math.toRadians(45), Math.toRadians(135), true);
		spread.filterAzimuth(selector);
		assertEquals(1, spread.traceCount());
		assertEquals(100.0, spread.trace(0).header().getDouble(rx), 0.0);
	}
}
