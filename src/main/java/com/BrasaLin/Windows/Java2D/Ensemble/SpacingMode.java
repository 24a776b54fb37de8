package com.BrasaLin.Windows.Java2D.Ensemble;

/**
 * How the traces of an ensemble are placed across a plot. UniformSpacing: one unit apart in their
 * order. TraceHeader: at the value of a chosen trace header (an offset or a station number).
 */
public enum SpacingMode {
	UniformSpacing,
	TraceHeader
}
