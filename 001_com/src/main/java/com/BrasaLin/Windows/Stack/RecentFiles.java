package com.BrasaLin.Windows.Stack;

/**
 * The file names that the stack tools keep from an earlier run. Until a run stores some, there
 * are none (null), which lets ToolsMenu.exportShots write every shot and RefractionModelDialog
 * run without the cancel path.
 */
public class RecentFiles {

	protected static String[] fileNames = null;

	public static String[] getFileNames() {
		return fileNames;
	}
}
