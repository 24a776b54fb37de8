package com.BrasaLin.Refraction;

/**
 * The open refraction statics project: the one session that the windows and actions work on.
 */
public class RefractionSession {

	protected static RefractionSession instance = null;
	protected static int[] flags = null;

	public static synchronized RefractionSession getInstance() {
		if (instance == null) {
			instance = new RefractionSession();
		}
		return instance;
	}

	/** shared state that the windows test before they act; null in the usual state **/
	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}
}
