package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

/**
 * Holder of the trace table of a project
 */
public interface ITraceTable_Wrapper
{
	/**
	 * Returns the trace table
	 */
	ITraceTable traceTable();
}
