package com.SoldeBex.Tools;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers that ask the user for files and directories with a
 * JFileChooser. Each dialog opens in the directory of the last choice.
 */
public class Tools_Chooser
{

	protected static File lastDirectory = null;

	/**
	 * Asks for a directory.
	 *
	 * @param title
	 * dialog title; the chooser's own title when empty.
	 * @return path of the chosen directory, ending with the file separator,
	 * or <code>null</code> when the user cancelled.
	 */
	public static String getDirectory(String title)
	{
		try
		{
			JFileChooser chooser = createChooser(title);
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION)
				return null;

			File directory = chooser.getSelectedFile();
			if (directory == null)
				return null;

			lastDirectory = directory;
			String path = directory.getPath();
			if (path.endsWith(File.separator) == false)
				path = path + File.separator;
			return path;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Asks for an existing file.
	 *
	 * @return path of the chosen file, or <code>null</code> when the user cancelled.
	 */
	public static String getFileName()
	{
		return getFileName(null, null);
	}

	/**
	 * Asks for an existing file.
	 *
	 * @param title
	 * dialog title; the chooser's own title when empty.
	 * @param filter
	 * file filter offered first, or <code>null</code>.
	 * @return path of the chosen file, or <code>null</code> when the user cancelled.
	 */
	public static String getFileName(String title, FileNameExtensionFilter filter)
	{
		try
		{
			JFileChooser chooser = createChooser(title);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			if (filter != null)
			{
				chooser.addChoosableFileFilter(filter);
				chooser.setFileFilter(filter);
			}
			if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION)
				return null;

			return remember(chooser.getSelectedFile());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Asks for one or more existing files.
	 *
	 * @param extensions
	 * file extensions ("csv" or ".csv") offered as a filter, or <code>null</code>.
	 * @return paths of the chosen files; empty when the user cancelled.
	 */
	public static ArrayList<String> getFileNames(String... extensions)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			JFileChooser chooser = createChooser(null);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setMultiSelectionEnabled(true);
			addExtensionFilter(chooser, extensions);
			if (chooser.showOpenDialog(parent()) != JFileChooser.APPROVE_OPTION)
				return names;

			File[] files = chooser.getSelectedFiles();
			if (files == null || files.length == 0)
			{
				String single = remember(chooser.getSelectedFile());
				if (single != null)
					names.add(single);
				return names;
			}

			for (File file : files)
			{
				String name = remember(file);
				if (name != null)
					names.add(name);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/**
	 * Asks for the name of a file to write.
	 *
	 * @param extensions
	 * file extensions ("csv" or ".csv") offered as a filter, or <code>null</code>.
	 * @return path of the chosen file, or <code>null</code> when the user cancelled.
	 */
	public static String getSaveFileName(String... extensions)
	{
		try
		{
			JFileChooser chooser = createChooser(null);
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			addExtensionFilter(chooser, extensions);
			if (chooser.showSaveDialog(parent()) != JFileChooser.APPROVE_OPTION)
				return null;

			return remember(chooser.getSelectedFile());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	private static JFileChooser createChooser(String title)
	{
		JFileChooser chooser = new JFileChooser();
		if (lastDirectory != null && lastDirectory.isDirectory())
			chooser.setCurrentDirectory(lastDirectory);
		if (title != null && title.length() > 0)
			chooser.setDialogTitle(title);
		return chooser;
	}

	private static Component parent()
	{
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	private static String remember(File file)
	{
		if (file == null)
			return null;

		File directory = file.getParentFile();
		if (directory != null)
			lastDirectory = directory;
		return file.getPath();
	}

	private static void addExtensionFilter(JFileChooser chooser, String[] extensions)
	{
		if (extensions == null)
			return;

		ArrayList<String> cleaned = new ArrayList<String>();
		for (String extension : extensions)
		{
			if (extension == null)
				continue;

			String value = extension.trim();
			while (value.startsWith("*") || value.startsWith("."))
				value = value.substring(1);
			if (value.length() > 0)
				cleaned.add(value);
		}
		if (cleaned.isEmpty())
			return;

		StringBuilder description = new StringBuilder();
		for (String value : cleaned)
		{
			if (description.length() > 0)
				description.append(", ");
			description.append("*.").append(value);
		}

		FileNameExtensionFilter filter = new FileNameExtensionFilter(description.toString(),
				cleaned.toArray(new String[cleaned.size()]));
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
	}
}
