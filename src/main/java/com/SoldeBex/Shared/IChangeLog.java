package com.SoldeBex.Shared;

import javax.swing.DefaultListModel;

/**
 * The list of the program's released versions, as the licence check and the
 * help window read it.
 */
public interface IChangeLog {

	/** the newest version, e.g. "1.0.0" **/
	String currentVersion();

	/** the versions, newest first, for a list on screen **/
	DefaultListModel<String> getListModel();
}
