package com.SoldeBex.Application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.SoldeBex.Shared.SharedApplicationData;

/**
 * The registration cookie as the start reads it: it lies in the application's home folder
 * (under the name from the hidden string table, empty here, so its path is the home path
 * itself); it is valid once the cookie file exists and not before, which is when the start
 * would ask for a registration. A new cookie is dated today.
 */
public class InfoCookieTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void validOnlyWhenTheCookieFileExists() throws Exception
	{
		Field homePath = SharedApplicationData.class.getDeclaredField("homePath");
		homePath.setAccessible(true);
		SharedApplicationData shared = SharedApplicationData.singleton();
		Object saved = homePath.get(shared);
		File cookieFile = new File(folder.getRoot(), "home");
		try
		{
			homePath.set(shared, cookieFile.getPath());
			InfoCookie cookie = new InfoCookie();
			assertFalse(cookie.isValid());
			assertFalse(cookie.dates.isEmpty());
			assertFalse(cookie.registered);

			assertTrue(cookieFile.createNewFile());
			assertFalse(cookie.isValid());
			cookie.read();
			assertTrue(cookie.isValid());
			assertTrue(new InfoCookie().isValid());
		}
		finally
		{
			homePath.set(shared, saved);
		}
	}
}
