package com.BrasaLin.Windows.ApplicationFrames;

/**
 * Implemented by the components that the menus open in the main window
 * (through IComponentManager.showComponent). The main window asks them
 * how the frame holding them is to be named and whether it can be used.
 */
public interface ApplicationFrameListener
{
	/**
	 * @return the title of the frame holding the component.
	 */
	String getFrameTitle();

	/**
	 * @return a longer description of the component, shown as the frame's tool tip.
	 */
	String getFrameDescription();

	/**
	 * @return the short name (category, help key) the component is filed under.
	 */
	String getFrameName();

	/**
	 * @return true when the component can be used (and closed) like any other frame.
	 */
	boolean isFrameEnabled();
}
