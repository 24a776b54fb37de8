// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// This stand-in only keeps the strings it is given.
package com.BrasaLin.Echos;

import java.util.ArrayList;

/**
 * A list of strings handed to the host.
 */
public class XtStringList {

	protected ArrayList<String> values = new ArrayList<String>();

	public void add(String value) {
		values.add(value);
	}
}
