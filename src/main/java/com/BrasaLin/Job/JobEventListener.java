package com.BrasaLin.Job;

/**
 * Told when the state of one job changes (see {@link JobStore#addJobListener(String, JobEventListener)}).
 */
public interface JobEventListener
{
	/**
	 * @param job
	 * the job's record, as it was just written.
	 */
	void jobChanged(JobRecord job);
}
