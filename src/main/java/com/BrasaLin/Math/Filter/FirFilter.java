package com.BrasaLin.Math.Filter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Zero-phase FIR filter whose coefficients are designed from an amplitude response
 * (frequency sampling of the response, Hann window) for the given number of taps and sample interval.
 * The coefficients are designed again whenever the taps, the sample interval or the response's corners change.
 */
public class FirFilter {

	/** frequency steps between zero and Nyquist used to sample the response **/
	protected static final int RESPONSE_STEPS = 1024;

	protected BandPassResponse response = null;
	protected int taps = 21;
	protected float sampleInterval = 4.0f;

	protected float[] coefficients = null;
	protected float[] designedCorners = null;
	protected int designedTaps = 0;
	protected float designedInterval = 0;
	protected float[] input = null;

	/** sets the amplitude response the coefficients are designed from **/
	public void setResponse(BandPassResponse response) {
		this.response = response;
		coefficients = null;
	}

	/** sets the number of coefficients (an even count is raised by one, to keep the filter centred) **/
	public void setTaps(int taps) {
		this.taps = Math.max(1, taps) | 1;
	}

	public void setSampleInterval(float sampleInterval) {
		this.sampleInterval = sampleInterval;
	}

	public void apply(float[] samples, int count) {
		try {
			if (response == null)
				return;
			design();
			if (input == null || input.length < count)
				input = new float[count];
			System.arraycopy(samples, 0, input, 0, count);
			int half = coefficients.length / 2;
			for (int i = 0; i < count; i++) {
				double sum = 0;
				int first = Math.max(-half, i - count + 1);
				int last = Math.min(half, i);
				for (int n = first; n <= last; n++) {
					sum += coefficients[n + half] * input[i - n];
				}
				samples[i] = (float) sum;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** designs the coefficients unless those in hand fit the current settings **/
	protected void design() {
		float[] corners = { response.f1, response.f2, response.f3, response.f4 };
		if (coefficients != null && designedTaps == taps && designedInterval == sampleInterval
				&& java.util.Arrays.equals(corners, designedCorners))
			return;
		if (!(sampleInterval > 0))
			throw new IllegalArgumentException(Float.toString(sampleInterval));

		double dt = sampleInterval / 1000.0;
		double nyquist = 0.5 / dt;
		double step = nyquist / RESPONSE_STEPS;
		int half = taps / 2;
		float[] result = new float[taps];
		double total = 0;
		for (int n = -half; n <= half; n++) {
			// h[n] = 2 dt * integral from 0 to Nyquist of A(f) cos(2 pi f n dt) df (trapezoid rule)
			double sum = 0;
			for (int k = 0; k <= RESPONSE_STEPS; k++) {
				double f = k * step;
				double weight = (k == 0 || k == RESPONSE_STEPS) ? 0.5 : 1.0;
				sum += weight * response.gain(f) * Math.cos(2.0 * Math.PI * f * n * dt);
			}
			double window = 0.5 * (1.0 + Math.cos(Math.PI * n / (half + 1.0)));
			double value = 2.0 * dt * sum * step * window;
			result[n + half] = (float) value;
			total += value;
		}
		// a response that passes zero frequency keeps the mean level of the trace
		if (response.gain(0.0) > 0 && total != 0) {
			double scale = response.gain(0.0) / total;
			for (int i = 0; i < result.length; i++)
				result[i] *= scale;
		}
		coefficients = result;
		designedTaps = taps;
		designedInterval = sampleInterval;
		designedCorners = corners;
	}
}
