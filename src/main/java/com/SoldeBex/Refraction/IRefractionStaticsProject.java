package com.SoldeBex.Refraction;

/**
 * The refraction statics project that a plug-in works on, handed to PluginManager.setProject.
 */
public interface IRefractionStaticsProject {
}
