package com.BrasaLin.Echos;

/**
 * A row of a sheet whose key matched no row of the project table.
 */
public class UnmatchedEntry {

	protected String name;
	protected int row;

	/**
	 * @param name the key of the row
	 * @param row the index of the row in the sheet
	 */
	public UnmatchedEntry(String name, int row) {
		this.name = name;
		this.row = row;
	}

	public String getName() {
		return name;
	}

	public int getRow() {
		return row;
	}
}
