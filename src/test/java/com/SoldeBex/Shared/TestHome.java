package com.SoldeBex.Shared;

import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

/**
 * Gives the tests a home folder of their own before SharedApplicationData first reads it
 * from the user preferences (the tests keep those under target/, see the pom).
 */
public class TestHome {

	protected static File home;

	public static synchronized File prepare() throws Exception {
		if (home == null) {
			home = Files.createTempDirectory("statics-home").toFile();
			home.deleteOnExit();
			// the preference key is the program's hidden string, which stays empty here
			Preferences.userRoot().put("", home.getAbsolutePath());
			Preferences.userRoot().flush();
			SharedApplicationData.singleton();
		}
		return home;
	}
}
