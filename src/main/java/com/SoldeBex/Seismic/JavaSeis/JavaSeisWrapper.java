/*
 * Describes a seismic dataset by path: validity, dimension count, per-dimension counts, open state
 * and raw header table, read through plain accessors. The static flags array is shared by every
 * instance and read by JavaSeisHeaderDictionary.Entry; each new wrapper sets it to a one-element
 * array whenever ExceptionMonitor already holds control flags.
 */
package com.SoldeBex.Seismic.JavaSeis;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

public class JavaSeisWrapper {

	protected String               path;
	protected boolean              valid;
	protected int                  numDimensions;
	protected long[]               counts;
	protected boolean              open;
	protected Table_Abstract 	   headerTable;
	public    int []               dimensions;
	private static int[]           flags;

	static {
		if(getFlags() != null) {
			setFlags(new int[2]);
		}
	}

	public JavaSeisWrapper() {
		valid = false;
		numDimensions = 0;
		open = true;
		if(ExceptionMonitor.getControlFlags() != null) {
			setFlags(new int[1]);
		}
	}

	public String path() {
		return path;
	}

	public boolean valid() {
		return valid;
	}

	public int numDimensions() {
		return numDimensions;
	}
	
	public long[] counts() {
		return counts;
	}

	public void setJavaSeisPath(String path) {
	}

	protected void loadEnsemble() throws Exception {
	}

	public Table_Abstract rawHeaderTable() {
		return headerTable;
	}

	public boolean load_Cube_Volume_Frame(int cube, int volume, int frame) throws Exception {
		return true;
	}

	/**
	 * One assignment changes the flags seen by all wrappers and by every Entry created afterwards.
	 */
	public static void setFlags(int[] flags) {
		JavaSeisWrapper.flags = flags;
	}

	public static int[] getFlags() {
		return flags;
	}

}
