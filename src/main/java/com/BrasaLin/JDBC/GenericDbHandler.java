package com.BrasaLin.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.sql.DriverManager;

/**
 * A database reached over plain JDBC: the database string is the driver's connection URL.
 */
public class GenericDbHandler extends JdbcDatabase {

	public GenericDbHandler(String database) {
		connect(database, database, false);
	}

	protected GenericDbHandler() {
	}

	/** opens the connection to the URL; the database keeps its given name **/
	protected void connect(String database, String url, boolean readOnly) {
		try {
			name = database;
			databaseName = database;
			connection = DriverManager.getConnection(url);
			connection.setReadOnly(readOnly);
			connection.setAutoCommit(autoCommit);
			connected = true;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
