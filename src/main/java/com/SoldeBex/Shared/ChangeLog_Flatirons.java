package com.SoldeBex.Shared;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

/**
 * The versions of this program. A version is a dotted number such as "1.0.0";
 * a release adds its number to the list in the constructor.
 */
public class ChangeLog_Flatirons implements IChangeLog {

	protected static ChangeLog_Flatirons changeLog = null;

	protected final ArrayList<String> versions = new ArrayList<String>();

	public static synchronized ChangeLog_Flatirons singleton() {
		if (changeLog == null) {
			changeLog = new ChangeLog_Flatirons();
		}
		return changeLog;
	}

	protected ChangeLog_Flatirons() {
		try {
			versions.add("1.0.0");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the highest version number of the list **/
	@Override
	public String currentVersion() {
		try {
			String newest = "";
			for (String version : versions) {
				if (newest.length() == 0 || compareVersions(version, newest) > 0) {
					newest = version;
				}
			}
			return newest;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return "";
		}
	}

	/** the versions, newest first **/
	@Override
	public DefaultListModel<String> getListModel() {
		DefaultListModel<String> model = new DefaultListModel<String>();
		try {
			ArrayList<String> sorted = new ArrayList<String>(versions);
			sorted.sort((first, second) -> compareVersions(second, first));
			for (String version : sorted) {
				model.addElement(version);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return model;
	}

	/** compares dotted numbers part by part; a missing part counts as 0 **/
	protected static int compareVersions(String first, String second) {
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		int count = Math.max(firstParts.length, secondParts.length);
		for (int i = 0; i < count; ++i) {
			int a = (i < firstParts.length) ? Integer.parseInt(firstParts[i].trim()) : 0;
			int b = (i < secondParts.length) ? Integer.parseInt(secondParts[i].trim()) : 0;
			if (a != b) {
				return Integer.compare(a, b);
			}
		}
		return 0;
	}
}
