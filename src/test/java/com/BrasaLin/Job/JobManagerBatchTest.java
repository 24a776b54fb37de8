package com.BrasaLin.Job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs ComputeTask as a batch job from command-line arguments, through the JobManager
 * calls that Main makes behind its licence check (Main itself is not called: the licence
 * stand-in refuses).
 */
public class JobManagerBatchTest
{
	@Rule
	public TemporaryFolder	folder	= new TemporaryFolder();

	@After
	public void restoreLogPath()
	{
		// runFromArguments points the exception log at the argument it reads as the log path
		ExceptionMonitor.instance().setPath("");
	}

	/**
	 * The arguments name the task class and the job. The argument flags come from the hidden
	 * string table, which is empty here: the flag is the empty text, so one flag/value pair
	 * names the class, the job and the log at once.
	 */
	protected static String[] arguments()
	{
		return new String[] { "", ComputeTask.class.getName() };
	}

	@Test
	public void runsComputeTaskFromArguments() throws Exception
	{
		File home = folder.newFolder("home");
		JobManager manager = JobManager.instance();
		manager.setCustomHomeDirectory(home.getPath());

		String[] args = arguments();
		assertTrue(manager.hasRequiredArguments(args));
		String jobName = manager.getJobNameArgument(args);
		assertEquals(ComputeTask.class.getName(), manager.getClassNameArgument(args));

		// the job's parameters: ComputeTask's own keys, with small loop counts so it ends quickly
		ParameterTree parameters = new ComputeTask().getParameters();
		for (String key : parameters.string_keyList())
			parameters.int_put(key, 40);
		parameters.save(manager.getParameterFilePath(jobName));

		// the job file, written as a created job
		new JobRecord(jobName).save(manager.getJobFilePath(jobName));
		assertEquals(JobFilter.Created, manager.getJob(jobName).getStatus());

		final ArrayList<JobFilter> events = new ArrayList<JobFilter>();
		JobEventListener listener = job -> {
			synchronized (events)
			{
				events.add(job.getStatus());
			}
		};
		manager.addJobListener(jobName, listener);
		assertTrue(manager.hasJobListener(jobName, listener));

		manager.runFromArguments(args);

		ArrayList<JobRunner> runners = manager.registry().getRunners();
		for (JobRunner runner : runners)
			runner.join(60000);
		assertFalse(runners.isEmpty());
		assertTrue(runners.get(0).getTask() instanceof ComputeTask);
		assertTrue(runners.get(0).hasEnded());

		JobRecord job = manager.getJob(jobName);
		assertEquals(JobFilter.Completed, job.getStatus());
		assertEquals("", job.getError());
		assertTrue(job.getStartTime() > 0);
		assertTrue(job.getEndTime() >= job.getStartTime());
		assertTrue(manager.getJobNames(JobFilter.Completed).contains(jobName));
		assertFalse(manager.getJobNames(JobFilter.Failed).contains(jobName));

		synchronized (events)
		{
			assertEquals(2, events.size());
			assertEquals(JobFilter.Running, events.get(0));
			assertEquals(JobFilter.Completed, events.get(1));
		}
		manager.removeJobListener(listener);
		assertFalse(manager.hasJobListener(jobName, listener));

		manager.deleteJob(jobName);
		assertEquals(null, manager.getJob(jobName));
	}

	@Test
	public void noBatchWithoutArguments()
	{
		JobManager manager = JobManager.instance();
		assertFalse(manager.hasRequiredArguments(new String[0]));
		assertFalse(manager.hasRequiredArguments(null));
	}
}
