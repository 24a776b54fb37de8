package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
 * The record of a batch job: its name, its state and when it was created, started and
 * ended, with the error it ended on. The record is kept in the job file, a parameter
 * file (see {@link ParameterTree}) whose own section holds it; {@link #save(String)}
 * keeps the rest of the file, so a job file may also hold the job's parameters.
 * <br>
 * Not to be confused with {@link JobRecord2}, the progress file of a running task.
 */
public class JobRecord
{
	protected static final String	SECTION			= "job";
	protected static final String	KEY_NAME		= "name";
	protected static final String	KEY_STATUS		= "status";
	protected static final String	KEY_CREATED		= "created";
	protected static final String	KEY_STARTED		= "started";
	protected static final String	KEY_ENDED		= "ended";
	protected static final String	KEY_ERROR		= "error";

	/** control token; <code>null</code> in the usual state **/
	protected static String			controlToken	= null;

	protected String				name			= "";
	protected JobFilter				status			= JobFilter.Created;
	protected long					createdTime		= System.currentTimeMillis();
	protected long					startTime		= 0;
	protected long					endTime			= 0;
	protected String				error			= "";

	/**
	 * A new record, in the state {@link JobFilter#Created}.
	 */
	public JobRecord(String name)
	{
		this.name = (name == null) ? "" : name;
	}

	/**
	 * @return the control token, <code>null</code> in the usual state.
	 */
	public static String controlToken()
	{
		return controlToken;
	}

	/**
	 * Reads the record of a job file. A file without a record section (a bare parameter
	 * file) gives a new record named after the file.
	 *
	 * @throws Exception
	 * when the file can't be read as a parameter file.
	 */
	public static JobRecord load(String path) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.read(path);
		ParameterTree section = tree.ParameterTree_get(SECTION);

		JobRecord job = new JobRecord(section.string_exists(KEY_NAME) ? section.string_get(KEY_NAME) : new File(path).getName());
		if (section.string_exists(KEY_STATUS))
			job.status = JobFilter.valueOf(section.string_get(KEY_STATUS));
		if (section.long_exists(KEY_CREATED))
			job.createdTime = section.long_get(KEY_CREATED);
		if (section.long_exists(KEY_STARTED))
			job.startTime = section.long_get(KEY_STARTED);
		if (section.long_exists(KEY_ENDED))
			job.endTime = section.long_get(KEY_ENDED);
		if (section.string_exists(KEY_ERROR))
			job.error = section.string_get(KEY_ERROR);
		return job;
	}

	/**
	 * Writes the record into a job file, keeping what else the file holds.
	 */
	public synchronized void save(String path) throws Exception
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			if (new File(path).isFile())
				tree.read(path);

			ParameterTree section = tree.ParameterTree_get(SECTION);
			section.string_put(KEY_NAME, name);
			section.string_put(KEY_STATUS, status.name());
			section.long_put(KEY_CREATED, createdTime);
			section.long_put(KEY_STARTED, startTime);
			section.long_put(KEY_ENDED, endTime);
			section.string_put(KEY_ERROR, (error == null) ? "" : error);
			tree.save(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public String getName()
	{
		return name;
	}

	public synchronized JobFilter getStatus()
	{
		return status;
	}

	public synchronized void setStatus(JobFilter value)
	{
		status = value;
	}

	public long getCreatedTime()
	{
		return createdTime;
	}

	public synchronized long getStartTime()
	{
		return startTime;
	}

	public synchronized void setStartTime(long value)
	{
		startTime = value;
	}

	public synchronized long getEndTime()
	{
		return endTime;
	}

	public synchronized void setEndTime(long value)
	{
		endTime = value;
	}

	/**
	 * @return the error the job ended on, empty when there was none.
	 */
	public synchronized String getError()
	{
		return error;
	}

	public synchronized void setError(String value)
	{
		error = (value == null) ? "" : value;
	}
}
