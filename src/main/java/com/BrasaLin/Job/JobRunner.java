package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Runs the task of a batch job in a thread of its own and records the job's state in
 * its job file as it starts and ends (see {@link JobRecord}); the job store's listeners
 * are told each time.
 */
public class JobRunner
	extends Thread
{
	protected BackgroundTask	task;
	protected ParameterTree		parameters;
	protected JobRecord			job;
	protected String			jobFilePath;
	protected volatile boolean	ended	= false;

	/**
	 * @param task
	 * the task to run.
	 * @param parameters
	 * the task's parameters.
	 * @param job
	 * the job's record.
	 * @param jobFilePath
	 * the job file the record is written to.
	 */
	public JobRunner(BackgroundTask task, ParameterTree parameters, JobRecord job, String jobFilePath)
	{
		super();
		this.task = task;
		this.parameters = parameters;
		this.job = job;
		this.jobFilePath = jobFilePath;
		try
		{
			setName(task.getClass().getSimpleName() + "-" + job.getName());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void run()
	{
		try
		{
			job.setError("");
			job.setStartTime(System.currentTimeMillis());
			job.setStatus(JobFilter.Running);
			record();

			try
			{
				if (parameters != null)
					task.setParameters(parameters);
				task.resetStart();
				task.run();
				job.setStatus(task.isCancelled() ? JobFilter.Failed : JobFilter.Completed);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				job.setError(e.toString());
				job.setStatus(JobFilter.Failed);
			}

			job.setEndTime(System.currentTimeMillis());
			record();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			ended = true;
		}
	}

	/**
	 * Writes the job's record and tells the store's listeners.
	 */
	protected void record()
	{
		try
		{
			job.save(jobFilePath);
			JobManager.instance().store().jobUpdated(job);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return true once the thread has run the task and written the final record.
	 */
	public boolean hasEnded()
	{
		return ended;
	}

	public BackgroundTask getTask()
	{
		return task;
	}

	public JobRecord getJob()
	{
		return job;
	}
}
