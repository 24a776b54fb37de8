package com.BrasaLin.Refraction;

/**
 * The kind of data a table view shows, which decides the columns and tools it offers
 * (see com.BrasaLin.Windows.JDBC.TableTabs).
 */
public enum DataSourceType
{
	/** the project's shot, receiver and parameter tables **/
	Geometry,
	/** tables of an import in progress **/
	Import,
	/** the trace table of a volume stack **/
	StackTraceTable
}
