package com.BrasaLin.JDBC;

import java.io.File;

/**
 * The default database: an embedded H2 database file at the given path, so that nothing
 * has to be started.
 */
public class DefaultDbHandler extends GenericDbHandler {

	public DefaultDbHandler(boolean readOnly, String database) {
		connect(database, "jdbc:h2:file:" + new File(database).getAbsolutePath()
				+ (readOnly ? ";ACCESS_MODE_DATA=r" : ""), readOnly);
	}
}
