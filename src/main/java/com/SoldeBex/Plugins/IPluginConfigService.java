package com.SoldeBex.Plugins;

/**
 * A configuration service that a plug-in is handed (IPlugin.setConfigService):
 * started, run and stopped to check the plug-in's configuration.
 */
public interface IPluginConfigService {

	boolean start();

	boolean stop();

	boolean checkConfig();

	boolean reset();

	boolean run();
}
