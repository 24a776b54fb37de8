// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in is always empty: without the host there are no studies.
package com.BrasaLin.Echos;

/**
 * The list of studies the host knows. The project only hands it on, so it has no members here.
 */
public class XtStudyInfoList {
}
