package com.SoldeBex.Data.Seismic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cubic interpolation of trace samples passes through the samples, is exact between them for
 * a parabola (also next to the first and last sample), reads zero outside the trace, and
 * resamples a trace to another interval as SegyImport and ProjectCreator use it.
 */
public class CubicTraceInterpolatorTest
{
	protected static double parabola(double t)
	{
		return 0.002 * t * t - 0.3 * t + 4.0;
	}

	@Test
	public void interpolatesBetweenSamples()
	{
		float first = 100.0f;
		float interval = 4.0f;
		float[] samples = new float[50];
		for (int i = 0; i < samples.length; i++)
		{
			samples[i] = (float) parabola(first + i * interval);
		}

		CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
		interpolator.prepareInput(samples, first, interval);
		assertTrue(interpolator.inputValid());

		assertEquals(samples[10], interpolator.interpolate(first + 10 * interval), 1e-6);
		for (float t = first; t <= first + 49 * interval; t += 0.7f)
		{
			assertEquals(parabola(t), interpolator.interpolate(t), 1e-3);
		}
		assertEquals(0.0f, interpolator.interpolate(first - 1.0f), 0.0f);
		assertEquals(0.0f, interpolator.interpolate(first + 50 * interval), 0.0f);

		float[] resampled = new float[97];
		interpolator.interpolate(resampled, first, interval / 2);
		for (int i = 0; i < resampled.length; i++)
		{
			assertEquals(parabola(first + i * interval / 2), resampled[i], 1e-3);
		}

		interpolator.prepareInput(new float[] { 1.0f, Float.NaN, 2.0f }, 0.0f, 1.0f);
		assertFalse(interpolator.inputValid());
	}
}
