package com.BrasaLin.JDBC;

/**
 * A database of another driver, reached over plain JDBC by its connection URL.
 */
public class AlternateDbHandler extends GenericDbHandler {

	public AlternateDbHandler(boolean readOnly, String database) {
		connect(database, database, readOnly);
	}
}
