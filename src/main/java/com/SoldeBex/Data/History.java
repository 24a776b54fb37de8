package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * History of a project: a text file that records, line by line, what was done to the project
 * <br><br>
 * Lines added are kept until {@link #save()} appends them to the file.
 */
public class History
{
	/**
	 * Form of the time put before the lines added by {@link #addWithTime(String)}
	 */
	protected static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Path of the history file
	 */
	protected String fileName;

	/**
	 * Lines added since the last save
	 */
	protected ArrayList<String> pendingLines = new ArrayList<String>();

	/**
	 * @param fileName Path of the history file, created by the first save when it does not exist
	 */
	public History(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Adds a line
	 * @param line Text of the line; a null text adds an empty line
	 */
	public synchronized void add(String line)
	{
		try
		{
			pendingLines.add(line == null ? "" : line);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a line that starts with the current date and time, such as the first line of an event
	 * @param line Text of the line
	 */
	public synchronized void addWithTime(String line)
	{
		try
		{
			String time = new SimpleDateFormat(TIME_FORMAT).format(new Date());

			add(time + " " + (line == null ? "" : line));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Appends the lines added since the last save to the history file
	 * @throws Exception If the file cannot be written; the lines are then kept for the next save
	 */
	public synchronized void save() throws Exception
	{
		try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName, true), StandardCharsets.UTF_8)))
		{
			for (String line : pendingLines)
			{
				writer.write(line);
				writer.newLine();
			}

			writer.flush();
			pendingLines.clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
