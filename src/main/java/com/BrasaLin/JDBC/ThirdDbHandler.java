package com.BrasaLin.JDBC;

/**
 * A database of another driver, reached over plain JDBC by its connection URL.
 */
public class ThirdDbHandler extends GenericDbHandler {

	public ThirdDbHandler(boolean readOnly, String database) {
		connect(database, database, readOnly);
	}
}
