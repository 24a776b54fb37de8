package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The stack files (CancelCheck) of a project, kept by name in one folder. Listeners hear when
 * a file is read anew or changed.
 */
public class StackCatalog
{
	/** what happened to a stack file **/
	public enum Event
	{
		Reloaded, Changed
	}

	/** hears about changes of the catalog's files **/
	public interface Listener
	{
		void onChange(String filePath, Event event);
	}

	protected String folder;
	protected LinkedHashMap<String, CancelCheck> files = new LinkedHashMap<String, CancelCheck>();
	protected ArrayList<Listener> listeners = new ArrayList<Listener>();
	/** the stack file asked for last (the one being worked on), null before any **/
	protected CancelCheck current = null;

	/**
	 * @param folder Folder of the stack files (ends with a separator)
	 */
	public StackCatalog(String folder)
	{
		this.folder = folder;
	}

	public void addListener(Listener listener)
	{
		if (listener != null && !listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/** the names of the stack files: those in the folder, then those opened since that are not saved yet **/
	public ArrayList<String> getNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			ArrayList<String> found = Tools_FileSystem.files(folder, false, false);
			if (found != null)
			{
				names.addAll(found);
			}
			for (String name : files.keySet())
			{
				if (!names.contains(name))
				{
					names.add(name);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/** the stack file of a name, read from the folder the first time it is asked for **/
	public synchronized CancelCheck getStackFile(String name)
	{
		try
		{
			CancelCheck file = files.get(name);
			if (file == null)
			{
				file = new CancelCheck(folder + name);
				files.put(name, file);
			}
			current = file;
			return file;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the stack file asked for last through getStackFile, or null when none was **/
	public synchronized CancelCheck getCancelCheck()
	{
		return current;
	}

	/** reads a stack file anew from its file path and tells the listeners **/
	public void reloadFile(String name)
	{
		try
		{
			CancelCheck file = getStackFile(name);
			file.load();
			fire(file.getFilePath(), Event.Reloaded);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** saves a changed stack file and tells the listeners **/
	public void fileChanged(String name)
	{
		try
		{
			CancelCheck file = getStackFile(name);
			file.save();
			fire(file.getFilePath(), Event.Changed);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void fire(String filePath, Event event)
	{
		for (Listener listener : new ArrayList<Listener>(listeners))
		{
			try
			{
				listener.onChange(filePath, event);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
	}
}
