/*
 * Declares the operations callers use on a project database without fixing how they are done:
 * opening state and closing, reading table and column listings, changing schema (tables, columns,
 * indexes), writing rows and single values, reading query results into local tables, and keeping
 * parameter trees in a table. Callers hold the interface, so any implementation can back them.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * A connection to the database of a project: the tables, columns and rows that the windows and
 * actions read and write. {@link JdbcHelper} picks the implementation by driver name.
 */
public interface DatabaseConnection
{
	Connection getConnection();

	/**
	 * Ends the session; isConnected then lets callers check the state before further calls.
	 */
	void close();

	boolean isConnected();

	String getName();

	/**
	 * These row, column and parameter methods declare no checked exception, unlike most of the
	 * methods below, so callers get no thrown failure from them.
	 */
	void deleteRow(String p_tableName,String p_keyColumn);

	void insertRow(String p_tableName,String p_columnNames, String p_columnValues,String p_keyColumn);

	void addColumn(String p_tableName,String p_columnName, DataType p_dataType);

	double queryDouble(String p_tableName,String p_columnName);

	Table_Abstract getColumns() throws Exception;

	Table_Abstract getTables() throws Exception;

	ParameterTree loadParameters(String p_tableName);

	void saveParameters(String p_tableName,ParameterTree p_parameters);

	void exportInsertStatements(Table_Abstract p_table, int p_startRow) throws Exception;

	void ensureColumn(String p_tableName,String p_columnName, DataType p_dataType);

	void createTable(Table_Abstract p_localTable) throws Exception;

	void dropTable(String p_tableName) throws Exception;

	void setInt(String p_tableName,String p_columnName, int p_value) throws Exception;

	void setDouble(String p_tableName,String p_columnName, double p_value) throws Exception;

	void setBool(String p_tableName,String p_columnName, boolean p_value) throws Exception;

	void addColumnIfAbsent(String p_tableName,String p_columnName, DataType p_dataType) throws Exception;

	boolean hasColumn(String p_tableName,String p_columnName) throws Exception;

	void dropColumn(String p_tableName,String p_columnName) throws Exception;

	boolean hasTable(String p_tableName) throws Exception;

	ArrayList<String> getTableNames() throws Exception;

	ArrayList<String> commonColumns(String p_tableName1, String p_tableName2) throws Exception;

	ArrayList<String> getColumnNames(String p_tableName) throws Exception;

	/**
	 * p_rowMax lets a caller cap how many result rows reach the local table.
	 */
	Table_Abstract queryTable(String p_tableName, String p_sql, int p_rowMax) throws Exception;

	/**
	 * Both this and fillTable take an open ResultSet: this one returns a new table and may throw,
	 * while fillTable writes into a table the caller passes in and declares no exception.
	 */
	Table_Abstract readTable(String p_tableName, ResultSet p_results) throws Exception;

	void updateRows(Table_Abstract p_localTable, String p_columnName) throws Exception;

	void fillTable(Table_Abstract p_table, String p_tableName, ResultSet p_results);

	void updateDouble(String p_tableName,String p_columnName, int p_keyValue,double p_value) throws Exception;

	void updateInt(String p_tableName,String p_columnName, int p_keyValue,int p_value) throws Exception;

	int executeUpdate(String p_sql) throws Exception;
	/** indexes one column of a table, unless it has an index already **/
	void createIndex(String p_tableName,String p_columnName) throws Exception;
	/** indexes the database columns of a local table, from one column index on **/
	void createTableIndexes(Table_Abstract p_localTable, int p_firstColumn) throws Exception;
}
