package com.SoldeBex.Shared;

/**
 * Lets a host program put its own projects folder in place of the one under the home directory.
 */
public interface IAppDataOverride {

	String overrideProjectsPath();
}
