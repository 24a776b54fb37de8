package com.SoldeBex.Plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Plug-in loading at start-up with no plug-in jars: the list is read from the folder the program
 * runs from (its class folder here, holding folders only), lists none, and loading a plug-in that
 * is absent, or none, leaves no current plug-in.
 */
public class PluginManagerTest
{
	@Test
	public void noPluginJarsLoadsNone() throws Exception
	{
		PluginManager manager = PluginManager.singleton();
		manager.loadList();
		String folder = new File(PluginManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		assertNotNull(manager.getPluginsDir());
		assertEquals(folder, new File(manager.getPluginsDir()).getPath());
		assertTrue(manager.getPluginList().toString(), manager.getPluginList().isEmpty());

		manager.setCurrentPlugin(null);
		manager.loadCurrentPlugin();
		assertNull(manager.currentPlugin());
		manager.setCurrentPlugin("absent-plugin");
		manager.loadCurrentPlugin();
		assertNull(manager.currentPlugin());
		assertTrue(manager.getPluginList().isEmpty());
	}
}
