package com.BrasaLin.Math;

/**
 * The operations the iterative solver needs from a dense real matrix, shared by the
 * double (DoubleMatrix) and single (FloatMatrix) precision forms.
 */
public interface RealMatrix<M extends RealMatrix<M>> {

	/** this times other **/
	M multiply(M other);

	M transpose();

	/** this + scale * other **/
	M addScaled(M other, double scale);

	/** this - scale * other **/
	M subtractScaled(M other, double scale);
}
