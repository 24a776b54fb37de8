// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in names the header value types that the project tests for.
package com.BrasaLin.Echos;

/**
 * The type of a trace header value of a gather.
 */
public enum XtValueType {
	XtTypeInt,
	XtTypeFloat,
	XtTypeDouble
}
