package com.SoldeBex.Shared;

import java.io.File;
import java.util.prefs.Preferences;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Gives the tests a home folder of their own (target/home) before SharedApplicationData first
 * reads it from the user preferences, so that no test waits on the home folder chooser. The
 * pom keeps the tests' preferences under target/ and registers this listener with surefire.
 */
public class TestHome extends RunListener
{
	@Override
	public void testRunStarted(Description description) throws Exception
	{
		File home = new File("home").getAbsoluteFile();
		home.mkdirs();
		// the preference key is the program's hidden string, which stays empty here
		Preferences.userRoot().put("", home.getPath());
		Preferences.userRoot().flush();
	}
}
