package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

/**
 * The line stacks of a project: one sub-folder each in the project's stacks folder, named by a
 * running index.
 */
public class StackManager
{
	protected static final String NAME_PREFIX = "stack_";

	protected String stacksDirectory;
	protected ArrayList<String> stacks = new ArrayList<String>();

	/**
	 * @param stacksDirectory Folder of the line stacks (ends with a separator)
	 */
	public StackManager(String stacksDirectory)
	{
		this.stacksDirectory = stacksDirectory;
		updateStacks();
	}

	public String getStacksDirectory()
	{
		return stacksDirectory;
	}

	/** reads the stack names anew from the stacks folder **/
	public void updateStacks()
	{
		try
		{
			ArrayList<String> found = Tools_FileSystem.subdirectories(stacksDirectory, false);
			stacks = found == null ? new ArrayList<String>() : found;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** one more than the highest index of the stack names made by generateStackName (1 for the first) **/
	public int getNextStackIndex()
	{
		int next = 1;
		for (String name : stacks)
		{
			if (name.startsWith(NAME_PREFIX))
			{
				try
				{
					next = Math.max(next, Integer.parseInt(name.substring(NAME_PREFIX.length())) + 1);
				}
				catch (NumberFormatException e)
				{
					// a folder named otherwise
				}
			}
		}
		return next;
	}

	/** a name for a new stack, from the next stack index **/
	public String generateStackName()
	{
		return NAME_PREFIX + getNextStackIndex();
	}

	/**
	 * Adds a stack of a name not yet taken
	 * @return false when a stack of that name exists
	 */
	public boolean addStack(String name)
	{
		try
		{
			if (name == null || name.isEmpty() || stacks.contains(name) || Tools_FileSystem.exists_path(stacksDirectory + name))
			{
				return false;
			}
			stacks.add(name);
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
