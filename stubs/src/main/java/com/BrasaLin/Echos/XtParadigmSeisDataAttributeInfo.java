// Stand-in for the Echos host API (the Xt… types of the Echos host and its native interface), which can't be had here.
// Only the host makes these; this stand-in never does, since it has no survey.
package com.BrasaLin.Echos;

/**
 * The description of one seismic data attribute of the host.
 */
public class XtParadigmSeisDataAttributeInfo {

	protected String displayName = "";
	protected String units = "";
	protected String keyword = "";
	protected String type = "";
	protected int minValue;
	protected int maxValue;
	protected int sampleCount;
	protected int format;
	protected int flags;

	public String getDisplayName() {
		return displayName;
	}

	public String getUnits() {
		return units;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getType() {
		return type;
	}

	public int getMinValue() {
		return minValue;
	}

	public int getMaxValue() {
		return maxValue;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public int getFormat() {
		return format;
	}

	public int getFlags() {
		return flags;
	}
}
