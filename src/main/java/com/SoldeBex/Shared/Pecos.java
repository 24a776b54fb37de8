package com.SoldeBex.Shared;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Names and settings shared by the refraction code: the names of the per-layer
 * columns of the shot and receiver tables, the bin size of a named grid, and a
 * few program-wide values.
 */
public class Pecos {

	/** row limit handed to the table queries: 0 reads every row **/
	public static final int C = 0;

	/** state written into a geometry when it is created **/
	public static final String G = "created";

	/** state of a geometry once its computation has run **/
	public static final String F = "computed";

	/** program version recorded in the geometry jobs it runs **/
	public static final String VERSION = ChangeLog_Flatirons.singleton().currentVersion();

	/** choice of the flag check box of the column picker; off until a user sets it **/
	public static boolean B = false;

	/** bin size of a grid whose name carries no size **/
	protected static final double DEFAULT_GRID_SIZE = 25.0;

	protected static final Pattern SIZE_IN_NAME = Pattern.compile("\\d+(\\.\\d+)?");

	/** layer 0 is the weathering layer, layer n the n-th refractor **/
	public static String getColNameVel(int layer) {
		return "vel" + layer;
	}

	/** delay time of a refractor **/
	public static String getColNameDT(int layer) {
		return "dt" + layer;
	}

	/** elevation of a refractor **/
	public static String getColNameElev(int layer) {
		return "elev" + layer;
	}

	/** azimuth of the delay-time anisotropy of a refractor **/
	public static String getColNameDtAnisAz(int layer) {
		return "dt_anis_az" + layer;
	}

	/** magnitude of the delay-time anisotropy of a refractor **/
	public static String getColNameDtAnisMag(int layer) {
		return "dt_anis_mag" + layer;
	}

	/** error of the delay-time solution of a refractor **/
	public static String getColNameError(int layer) {
		return "error" + layer;
	}

	/** number of picks behind the delay-time solution of a refractor **/
	public static String getColNameCount(int layer) {
		return "count" + layer;
	}

	/** pick times of a horizon, counted from 1 **/
	public static String getColNameHorizon(int horizon) {
		return "horizon" + horizon;
	}

	/**
	 * bin size of the named grid: the size the name carries (e.g. "bin12.5" is
	 * 12.5), or the default size when the name has none.
	 */
	public static double gridSize(String name) {
		try {
			if (name != null) {
				Matcher matcher = SIZE_IN_NAME.matcher(name);
				if (matcher.find()) {
					double size = Double.parseDouble(matcher.group());
					if (size > 0) {
						return size;
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return DEFAULT_GRID_SIZE;
	}
}
