package com.BrasaLin.Job;

/**
 * The state of a job; a job list is filtered by it ({@link JobStore#getJobNames(JobFilter)}).
 */
public enum JobFilter
{
	/** written, not started yet **/
	Created,
	/** its task is running **/
	Running,
	/** its task ended normally **/
	Completed,
	/** its task ended with an error **/
	Failed
}
