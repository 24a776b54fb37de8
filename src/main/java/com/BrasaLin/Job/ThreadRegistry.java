package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

/**
 * Keeps the job threads of this program; a thread that has ended is dropped.
 */
public class ThreadRegistry
	implements JobRegistry
{
	protected ArrayList<JobRunner>	runners	= new ArrayList<JobRunner>();

	@Override
	public synchronized void add(JobRunner runner)
	{
		try
		{
			dropEnded();
			if ((runner != null) && !runners.contains(runner))
				runners.add(runner);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public synchronized ArrayList<JobRunner> getRunners()
	{
		try
		{
			dropEnded();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return new ArrayList<JobRunner>(runners);
	}

	protected void dropEnded()
	{
		// a runner not started yet stays: it is about to run
		runners.removeIf(runner -> runner.hasEnded());
	}
}
