package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Survey geometry from the project's shot and receiver tables. The tables hold a
 * station's coordinates in their first two floating-point columns (x, then y).
 */
public class RefractionGeometry {

	/** indexes of the x and y columns of a station table, or null when it has none **/
	protected static int[] coordinateColumns(Table_Abstract table) throws Exception {
		int[] columns = new int[2];
		int found = 0;
		for (int c = 0; c < table.column_count() && found < 2; c++) {
			if (table.column_type(c) == DataType.Double)
				columns[found++] = c;
		}
		return found == 2 ? columns : null;
	}

	/**
	 * the inline direction of the survey: the angle (radians, counter-clockwise from the
	 * x axis, as Grid3D_Conversion.setInlineAngle takes it) of the principal axis of all
	 * shot and receiver positions
	 */
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers) {
		try {
			double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
			for (Table_Abstract table : new Table_Abstract[] { shots, receivers }) {
				if (table == null)
					continue;
				int[] xy = coordinateColumns(table);
				if (xy == null)
					continue;
				for (int row = 0; row < table.row_count(); row++) {
					double x = table.getDouble(row, xy[0]);
					double y = table.getDouble(row, xy[1]);
					n++;
					sx += x;
					sy += y;
					sxx += x * x;
					syy += y * y;
					sxy += x * y;
				}
			}
			if (n < 2)
				return 0;
			double mx = sx / n, my = sy / n;
			double cxx = sxx / n - mx * mx, cyy = syy / n - my * my, cxy = sxy / n - mx * my;
			return 0.5 * Math.atan2(2 * cxy, cxx - cyy);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/**
	 * fits a grid (angle and bin size already set) to the session's shots and receivers:
	 * its origin moves to the lower corner of all stations widened by the radius, and its
	 * inline and crossline range covers them
	 */
	public static void fitGrid(Grid3D_Conversion grid, double radius) {
		try {
			RefractionSession session = RefractionSession.getInstance();
			Table_Abstract[] tables = { session.shotTable(), session.receiverTable() };
			if (!addStations(grid, tables, radius))
				return;
			grid.setOrigin(grid.worldX, grid.worldY);
			addStations(grid, tables, radius);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected static boolean addStations(Grid3D_Conversion grid, Table_Abstract[] tables, double radius)
			throws Exception {
		boolean any = false;
		grid.prepareRangeFinder();
		for (Table_Abstract table : tables) {
			if (table == null)
				continue;
			int[] xy = coordinateColumns(table);
			if (xy == null)
				continue;
			for (int row = 0; row < table.row_count(); row++) {
				grid.addToRangeFinder(table.getDouble(row, xy[0]), table.getDouble(row, xy[1]), radius);
				any = true;
			}
		}
		return any;
	}
}
