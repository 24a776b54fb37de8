// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in is always empty: without the host there are no file records.
package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * The file records of a survey.
 */
public class XtParadigmFileRecList {

	protected ArrayList<XtParadigmFileRec> records = new ArrayList<XtParadigmFileRec>();

	public int size() {
		return records.size();
	}

	public XtParadigmFileRec get(int index) {
		return records.get(index);
	}
}
