package com.BrasaLin.Windows.ApplicationFrames;

/**
 * A component shown in several numbered pages of the main window: each page
 * keeps its own settings, found by the page index.
 */
public interface FramePanel
{
	/**
	 * @return the index of the page the component shows.
	 */
	int getPageIndex();

	/**
	 * Switches the component to the given page and loads that page's settings.
	 */
	void setPageIndex(int value);
}
