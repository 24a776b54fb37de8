package com.BrasaLin.Ensemble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.BrasaLin.Refraction.PickSettings;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.Test;

/**
 * Picking rules of EnsembleEditor on a trace that is quiet, then carries one wavelet
 */
public class EnsembleEditorTest
{
	/** 4 ms samples: noise, then a wavelet whose peak is sample 12 and trough sample 15 */
	protected static final float[] SAMPLES = { 0.01f, -0.02f, 0.01f, 0f, 0.02f, -0.01f, 0f, 0.01f, -0.01f, 0f,
		0.2f, 0.6f, 1.0f, 0.5f, -0.4f, -0.8f, -0.3f, 0.1f, 0f, 0f };

	protected Ensemble ensemble()
	{
		Ensemble ensemble = new Ensemble();
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(SAMPLES, SAMPLES.length);
		trace.data().setSampleInterval(4.0f);
		trace.data().setFirstSampleCoord(100.0f);
		return ensemble;
	}

	protected double pick(Ensemble ensemble, String name)
	{
		int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, name);
		assertTrue(index >= 0);
		return ensemble.trace(0).header().getDouble(index);
	}

	@Test
	public void thresholdPickMovesToTheNextPeakOrTrough()
	{
		Ensemble ensemble = ensemble();
		EnsembleEditor.createPicks(ensemble, "FB", PickSettings.Peak, 0.5f, false, 0, 0f, false, 0.0, 0.0);
		assertEquals(100.0 + 12 * 4.0, pick(ensemble, "FB"), 0.5);

		EnsembleEditor.createPicks(ensemble, "FB", PickSettings.Trough, 0.5f, false, 0, 0f, false, 0.0, 0.0);
		assertEquals(100.0 + 15 * 4.0, pick(ensemble, "FB"), 0.5);

		// NoEvent keeps the crossing: half of the maximum is reached between samples 10 and 11
		EnsembleEditor.createPicks(ensemble, "FB", PickSettings.NoEvent, 0.5f, false, 0, 0f, false, 0.0, 0.0);
		assertEquals(100.0 + 10.75 * 4.0, pick(ensemble, "FB"), 1e-3);
	}

	@Test
	public void picksOutsideTheTimeRangeAreCleared()
	{
		Ensemble ensemble = ensemble();
		EnsembleEditor.createPicks(ensemble, "FB", 0.5f, true, 0f, 0f);
		assertTrue(pick(ensemble, "FB") > 0.0);
		EnsembleEditor.limitPicks(ensemble, "FB", 0f, 100f);
		assertEquals(0.0, pick(ensemble, "FB"), 0.0);
	}
}
