package com.BrasaLin.Job;

import java.util.ArrayList;

/**
 * The jobs started in this program.
 */
public interface JobRegistry
{
	/**
	 * Registers a started job.
	 */
	void add(JobRunner runner);

	/**
	 * @return the registered jobs that are still running.
	 */
	ArrayList<JobRunner> getRunners();
}
