package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * How the rows of a sheet are matched to the rows of a project table: by the values of a key
 * column that both have. The primary target compares the keys as numbers (station or point
 * numbers), the secondary one as names. The target collects the sheet rows that matched nothing.
 */
public class EchoTarget {

	protected boolean numeric;
	protected String keyColumn = "";
	protected ArrayList<UnmatchedEntry> unknownNames = new ArrayList<UnmatchedEntry>();

	protected EchoTarget(boolean numeric) {
		this.numeric = numeric;
	}

	/** @return a target that matches keys as numbers **/
	public static EchoTarget createPrimary() {
		return new EchoTarget(true);
	}

	/** @return a target that matches keys as names **/
	public static EchoTarget createSecondary() {
		return new EchoTarget(false);
	}

	/**
	 * @param column the key column
	 * @return a new target of the same kind that matches on the given column
	 */
	public EchoTarget withKeyColumn(String column) {
		EchoTarget target = new EchoTarget(numeric);
		target.keyColumn = column;
		return target;
	}

	public boolean isNumeric() {
		return numeric;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	/** @return the sheet rows that matched no row, since the last {@link #clearUnknownNames()} **/
	public List<UnmatchedEntry> getUnknownNames() {
		return unknownNames;
	}

	public void clearUnknownNames() {
		unknownNames.clear();
	}

	public void addUnknownName(UnmatchedEntry entry) {
		unknownNames.add(entry);
	}

	/**
	 * @param key a key as written in a table
	 * @return the key in the form keys are compared in, or null for a blank key (or, for a
	 *         numeric target, a key that is not a number)
	 */
	public String normalize(String key) {
		try {
			if (key == null || key.trim().isEmpty()) {
				return null;
			}
			if (numeric) {
				return Double.toString(Double.parseDouble(key.trim()));
			}
			return key.trim().toLowerCase();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * @param table a table
	 * @param column the index of the key column of the table
	 * @return the row of each key of the table (the first row when a key repeats)
	 * @throws Exception when the table cannot be read
	 */
	public HashMap<String, Integer> indexRows(Table_Abstract table, int column) throws Exception {
		HashMap<String, Integer> rows = new HashMap<String, Integer>();
		try {
			for (int row = 0; row < table.row_count(); row++) {
				String key = normalize(table.getString(row, column));
				if (key != null && !rows.containsKey(key)) {
					rows.put(key, row);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		return rows;
	}
}
