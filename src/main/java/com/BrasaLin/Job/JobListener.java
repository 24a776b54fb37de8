package com.BrasaLin.Job;

/**
 * Told when the list of jobs, or the state of any job, changes.
 */
public interface JobListener
{
	/**
	 * @param jobName
	 * the job that was written, changed or deleted.
	 */
	void jobsChanged(String jobName);
}
