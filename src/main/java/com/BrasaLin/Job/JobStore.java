package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The job files of one directory (see {@link JobManager#getJobFilePath(String)}), and the
 * listeners told when they change: those of every job ({@link JobListener}) and those
 * of one job by its name ({@link JobEventListener}).
 */
public class JobStore
{
	protected String										directory;
	protected ArrayList<JobListener>						listeners		= new ArrayList<JobListener>();
	protected HashMap<String, ArrayList<JobEventListener>>	jobListeners	= new HashMap<String, ArrayList<JobEventListener>>();

	/**
	 * @param directory
	 * the directory of the job files.
	 */
	public JobStore(String directory)
	{
		this.directory = directory;
	}

	public synchronized void addListener(JobListener listener)
	{
		if ((listener != null) && !listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(JobListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized boolean hasListener(JobListener listener)
	{
		return listeners.contains(listener);
	}

	public synchronized void addJobListener(String jobName, JobEventListener listener)
	{
		if ((jobName == null) || (listener == null))
			return;
		ArrayList<JobEventListener> list = jobListeners.computeIfAbsent(jobName, name -> new ArrayList<JobEventListener>());
		if (!list.contains(listener))
			list.add(listener);
	}

	public synchronized boolean hasJobListener(String jobName, JobEventListener listener)
	{
		ArrayList<JobEventListener> list = jobListeners.get(jobName);
		return (list != null) && list.contains(listener);
	}

	/**
	 * Removes the listener from every job it listens to.
	 */
	public synchronized void removeJobListener(JobEventListener listener)
	{
		for (ArrayList<JobEventListener> list : jobListeners.values())
			list.remove(listener);
		jobListeners.values().removeIf(list -> list.isEmpty());
	}

	/**
	 * Deletes the files of a job (job, parameter, state and backup files) and tells the listeners.
	 */
	public void deleteJob(String jobName) throws Exception
	{
		JobManager manager = JobManager.instance();
		String[] paths = { manager.getJobFilePath(jobName), manager.getParameterFilePath(jobName), manager.getStatePath(jobName), manager.getBackupPath(jobName) };
		for (String path : paths)
		{
			File file = new File(path);
			if (file.isFile() && !file.delete())
				throw new Exception(path);
		}
		synchronized (this)
		{
			jobListeners.remove(jobName);
		}
		fireJobsChanged(jobName);
	}

	/**
	 * @return the record of a job, <code>null</code> when it has no job file.
	 */
	public JobRecord getJob(String jobName) throws Exception
	{
		String path = JobManager.instance().getJobFilePath(jobName);
		if (!new File(path).isFile())
			return null;
		return JobRecord.load(path);
	}

	/**
	 * @return the names of the jobs whose job files are in the directory.
	 */
	public ArrayList<String> getJobNames()
	{
		return getJobNames(null);
	}

	/**
	 * @param filter
	 * the state the jobs are in, or <code>null</code> for every job.
	 * @return the names of the jobs in that state.
	 */
	public ArrayList<String> getJobNames(JobFilter filter)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			// a job file is the job's name followed by the suffix the manager gives job files
			String prefix = directory + File.separator;
			String suffix = JobManager.instance().getJobFilePath("").substring(prefix.length());
			File[] files = new File(directory).listFiles();
			if (files == null)
				return names;

			for (File file : files)
			{
				String fileName = file.getName();
				if (!file.isFile() || !fileName.endsWith(suffix) || (fileName.length() == suffix.length()))
					continue;
				String jobName = fileName.substring(0, fileName.length() - suffix.length());
				JobRecord job;
				try
				{
					job = JobRecord.load(file.getPath());
				}
				catch (Exception notJobFile)
				{
					// not a parameter file, so not a job's
					continue;
				}
				if ((filter == null) || (job.getStatus() == filter))
					names.add(jobName);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/**
	 * Tells the listeners of a job, then those of every job, that its record was written.
	 */
	public void jobUpdated(JobRecord job)
	{
		try
		{
			ArrayList<JobEventListener> list;
			synchronized (this)
			{
				ArrayList<JobEventListener> registered = jobListeners.get(job.getName());
				list = (registered == null) ? new ArrayList<JobEventListener>() : new ArrayList<JobEventListener>(registered);
			}
			for (JobEventListener listener : list)
				listener.jobChanged(job);
			fireJobsChanged(job.getName());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void fireJobsChanged(String jobName)
	{
		ArrayList<JobListener> list;
		synchronized (this)
		{
			list = new ArrayList<JobListener>(listeners);
		}
		for (JobListener listener : list)
			listener.jobsChanged(jobName);
	}
}
