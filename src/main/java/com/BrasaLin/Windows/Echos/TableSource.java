package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tables the Echos wizards work on: the project's shot and receiver tables, and the sheets,
 * a shot sheet and a receiver sheet under each label, whose rows name project rows.
 */
public class TableSource {

	protected Table_Abstract shotTable;
	protected Table_Abstract recTable;
	protected ArrayList<String> labels = new ArrayList<String>();
	protected ArrayList<Table_Abstract> shotSheets = new ArrayList<Table_Abstract>();
	protected ArrayList<Table_Abstract> recSheets = new ArrayList<Table_Abstract>();
	protected HashMap<Table_Abstract, HashMap<String, List<String>>> unknownNames = new HashMap<Table_Abstract, HashMap<String, List<String>>>();

	public TableSource(Table_Abstract shotTable, Table_Abstract recTable) {
		this.shotTable = shotTable;
		this.recTable = recTable;
	}

	public Table_Abstract getShotTable() {
		return shotTable;
	}

	public Table_Abstract getRecTable() {
		return recTable;
	}

	/** @return the labels of the sheets, in the order they were made **/
	public List<String> getLabels() {
		return new ArrayList<String>(labels);
	}

	/** @return the index of the sheets of a label, or -1 when there are none **/
	public int findIndex(String label) {
		return labels.indexOf(label);
	}

	/**
	 * Makes an empty shot sheet and receiver sheet under a label, unless it has them already.
	 * @return the index of the sheets of the label
	 */
	public int createIndex(String label) {
		try {
			int index = findIndex(label);
			if (index >= 0) {
				return index;
			}
			Table_Abstract shots = new Table_Memory();
			shots.setName(label);
			Table_Abstract recs = new Table_Memory();
			recs.setName(label);
			labels.add(label);
			shotSheets.add(shots);
			recSheets.add(recs);
			return labels.size() - 1;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return -1;
		}
	}

	/**
	 * Adds the sheets of a label, or replaces those it has.
	 * @return the index of the sheets of the label
	 */
	public int putSheets(String label, Table_Abstract shotSheet, Table_Abstract recSheet) {
		int index = findIndex(label);
		if (index < 0) {
			labels.add(label);
			shotSheets.add(shotSheet);
			recSheets.add(recSheet);
			return labels.size() - 1;
		}
		shotSheets.set(index, shotSheet);
		recSheets.set(index, recSheet);
		return index;
	}

	/** @return the shot sheet at an index, or null for an index with no sheets **/
	public Table_Abstract getShotSheet(int index) {
		return (index >= 0 && index < shotSheets.size()) ? shotSheets.get(index) : null;
	}

	/** @return the receiver sheet at an index, or null for an index with no sheets **/
	public Table_Abstract getRecSheet(int index) {
		return (index >= 0 && index < recSheets.size()) ? recSheets.get(index) : null;
	}

	/**
	 * Records the names of a sheet that matched no project row at the last import.
	 */
	public void setUnknownNames(Table_Abstract sheet, String label, List<String> names) {
		HashMap<String, List<String>> byLabel = unknownNames.get(sheet);
		if (byLabel == null) {
			byLabel = new HashMap<String, List<String>>();
			unknownNames.put(sheet, byLabel);
		}
		byLabel.put(label, new ArrayList<String>(names));
	}

	/** @return the names recorded by {@link #setUnknownNames(Table_Abstract, String, List)}, or an empty list **/
	public List<String> getUnknownNames(Table_Abstract sheet, String label) {
		HashMap<String, List<String>> byLabel = unknownNames.get(sheet);
		if (byLabel == null || !byLabel.containsKey(label)) {
			return new ArrayList<String>();
		}
		return new ArrayList<String>(byLabel.get(label));
	}
}
