package com.BrasaLin.Ensemble.Worker.Geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import static com.SoldeBex.Ensemble.Tools_Ensemble.*;

/**
 * The geometry workers in a worker sequence: the geometry worker writes each trace's
 * source-receiver offset and azimuth (degrees clockwise from north, 0 to 360); the sequence stops
 * at a worker that fails: the geometry worker without receiver coordinates, the source-location
 * solver on an ensemble without traces.
 */
public class GeometryWorkerTest
{
	/** a shot at the origin with receivers at the given (x, y); without receiver y when withReceiverY is false **/
	private static Ensemble shot(double[][] receivers, boolean withReceiverY)
	{
		Ensemble ensemble = new Ensemble();
		int sx = ensemble.dictionary().addEntry(SOURCE, SOURCE_X, DataType.Double);
		ensemble.dictionary().addEntry(SOURCE, SOURCE_Y, DataType.Double);
		int rx = ensemble.dictionary().addEntry(RECEIVER, RECEIVER_X, DataType.Double);
		int ry = withReceiverY ? ensemble.dictionary().addEntry(RECEIVER, RECEIVER_Y, DataType.Double) : -1;
		for (double[] receiver : receivers)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(sx, 0.0);
			trace.header().putDouble(rx, receiver[0]);
			if (ry >= 0)
				trace.header().putDouble(ry, receiver[1]);
		}
		return ensemble;
	}

	@Test
	public void sequenceSetsOffsetAndAzimuthAndStopsAtAFailingWorker()
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new GeometryWorker());

		Ensemble result = sequence.work(shot(new double[][] { { 3, 4 }, { -5, 0 }, { 0, -2 } }, true));
		assertTrue(sequence.errorMessage(), sequence.workSucceeded());
		int offset = result.dictionary().getEntryIndex(TRACE, OFFSET);
		int azimuth = result.dictionary().getEntryIndex(TRACE, AZIMUTH);
		double[] offsets = { 5, 5, 2 };
		double[] azimuths = { Math.toDegrees(Math.atan2(3, 4)), 270, 180 };
		for (int t = 0; t < 3; t++)
		{
			assertEquals(offsets[t], result.trace(t).header().getDouble(offset), 1e-9);
			assertEquals(azimuths[t], result.trace(t).header().getDouble(azimuth), 1e-9);
		}

		// no receiver y: the geometry worker fails, so the sequence does
		result = sequence.work(shot(new double[][] { { 3, 4 } }, false));
		assertFalse(sequence.workSucceeded());
		assertFalse(result.dictionary().containsEntry(TRACE, OFFSET));

		// the solver after it: an ensemble without traces passes the geometry worker, not the solver
		sequence.add(new SourceLocationSolver());
		Ensemble empty = shot(new double[0][], true);
		sequence.work(empty);
		assertFalse(sequence.workSucceeded());
		assertFalse(empty.sourceLocated);
	}
}
