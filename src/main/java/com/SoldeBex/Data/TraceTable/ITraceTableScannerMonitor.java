package com.SoldeBex.Data.TraceTable;

/**
 * Receives the progress of a job that runs through the rows of a trace table
 */
public interface ITraceTableScannerMonitor
{
	/**
	 * Reports the progress of the job
	 * @param percentDone Part of the rows done, from 0 to 100
	 */
	void setPercentDone(double percentDone);
}
