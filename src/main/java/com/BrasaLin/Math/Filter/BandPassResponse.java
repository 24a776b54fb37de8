package com.BrasaLin.Math.Filter;

/**
 * Trapezoid (Ormsby) band-pass amplitude response given by four corner frequencies (Hz):
 * no gain below f1, rising to full gain at f2, full gain up to f3, falling to no gain at f4.
 */
public class BandPassResponse {

	protected float f1 = 5;
	protected float f2 = 10;
	protected float f3 = 35;
	protected float f4 = 45;

	/** sets the corners (Hz); they are put in rising order **/
	public void setCorners(float f1, float f2, float f3, float f4) {
		float[] corners = { f1, f2, f3, f4 };
		java.util.Arrays.sort(corners);
		this.f1 = corners[0];
		this.f2 = corners[1];
		this.f3 = corners[2];
		this.f4 = corners[3];
	}

	/** gain (0 to 1) at a frequency (Hz) **/
	public double gain(double frequency) {
		if (frequency < f1 || frequency > f4)
			return 0.0;
		if (frequency < f2)
			return (frequency - f1) / (f2 - f1);
		if (frequency <= f3)
			return 1.0;
		return (f4 - frequency) / (f4 - f3);
	}
}
