package com.SoldeBex.Project;

/**
 * A seismic project offered by a format plug-in ({@link com.SoldeBex.Plugins.IPlugin#getSeismicProject()})
 */
public interface ISeismicProject
{
}
