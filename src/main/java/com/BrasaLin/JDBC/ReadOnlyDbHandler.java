package com.BrasaLin.JDBC;

/**
 * A database reached over plain JDBC by its connection URL, opened for reading only.
 */
public class ReadOnlyDbHandler extends GenericDbHandler {

	public ReadOnlyDbHandler(String database) {
		connect(database, database, true);
	}
}
