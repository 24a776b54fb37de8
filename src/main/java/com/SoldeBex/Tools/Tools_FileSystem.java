package com.SoldeBex.Tools;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers for files and directories.
 * <p>
 * Directory paths handed out by this class (confirmSubDirectoryExists,
 * subdirectories with full paths) end with the file separator, so callers
 * may append a plain file name to them.
 */
public class Tools_FileSystem
{

	/**
	 * Makes sure the subdirectory <code>subDirectoryName</code> of
	 * <code>basePath</code> exists, creating it (and missing parents) if needed.
	 *
	 * @return full path of the subdirectory, ending with the file separator,
	 * or <code>null</code> when it could not be created.
	 */
	public static String confirmSubDirectoryExists(String basePath, String subDirectoryName)
	{
		try
		{
			if (basePath == null)
				return null;

			File directory = new File(basePath);
			if (subDirectoryName != null && subDirectoryName.length() > 0)
				directory = new File(basePath, subDirectoryName);

			if (directory.isDirectory() == false)
			{
				if (directory.mkdirs() == false && directory.isDirectory() == false)
					return null;
			}

			return withTrailingSeparator(directory.getPath());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Turns a path into its unix form: back slashes become forward slashes.
	 */
	public static String convertToUnixFileName(String path)
	{
		try
		{
			if (path == null)
				return null;

			return path.replace('\\', '/');
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return path;
	}

	/**
	 * Copies the content of directory <code>sourcePath</code> (files and
	 * subdirectories, recursively) into directory <code>targetPath</code>.
	 * Entries called <code>excludedName</code>, or starting with
	 * <code>excludedName</code> followed by a dot (for example the files of a
	 * database of that name), are left out. Existing target files are replaced.
	 *
	 * @return <code>true</code> when everything was copied.
	 */
	public static boolean copySubdirectory(String sourcePath, String targetPath, String excludedName)
	{
		try
		{
			if (sourcePath == null || targetPath == null)
				return false;

			File source = new File(sourcePath);
			File target = new File(targetPath);
			if (source.isDirectory() == false)
				return false;
			if (source.getCanonicalFile().equals(target.getCanonicalFile()))
				return false;

			if (target.isDirectory() == false && target.mkdirs() == false)
				return false;

			return copyDirectoryContent(source, target, excludedName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Deletes a single file.
	 *
	 * @return <code>true</code> when the file is gone afterwards.
	 */
	public static boolean deleteFile(String path)
	{
		try
		{
			if (path == null)
				return false;

			File file = new File(path);
			if (file.isFile() == false)
				return file.exists() == false;

			return file.delete();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Deletes a file, or a directory with everything below it, if it exists.
	 * Symbolic links are removed, never followed.
	 *
	 * @return <code>true</code> when nothing is left at the path afterwards.
	 */
	public static boolean deletePathIfExists(String path)
	{
		try
		{
			if (path == null || path.length() == 0)
				return false;

			File file = new File(path);
			if (Files.exists(file.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS) == false)
				return true;

			return deleteRecursively(file);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Lists the files (not the directories) of a directory, sorted by name.
	 *
	 * @param fullPath
	 * <code>true</code> for full paths, <code>false</code> for the names only.
	 */
	public static ArrayList<String> files(String path, boolean fullPath)
	{
		return files(path, fullPath, false);
	}

	/**
	 * Lists the files (not the directories) of a directory, sorted by name.
	 *
	 * @param fullPath
	 * <code>true</code> for full paths, <code>false</code> for paths relative
	 * to the directory (the plain names unless recursive).
	 * @param recursive
	 * <code>true</code> to include the files of all subdirectories too.
	 */
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			if (path == null)
				return list;

			File directory = new File(path);
			if (directory.isDirectory() == false)
				return list;

			collectFiles(directory, "", fullPath, recursive, list);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return list;
	}

	/**
	 * Returns the name of the object a path stands for: its last element,
	 * without directory and without file extension.
	 */
	public static String getObjectName(String path)
	{
		try
		{
			if (path == null)
				return null;

			String name = path.replace('\\', '/');
			while (name.length() > 1 && name.endsWith("/"))
				name = name.substring(0, name.length() - 1);

			int slash = name.lastIndexOf('/');
			if (slash >= 0)
				name = name.substring(slash + 1);

			int dot = name.lastIndexOf('.');
			if (dot > 0)
				name = name.substring(0, dot);

			return name;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Lists the subdirectories of a directory, sorted by name.
	 *
	 * @param fullPath
	 * <code>true</code> for full paths (ending with the file separator),
	 * <code>false</code> for the names only.
	 */
	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> list = new ArrayList<String>();
		try
		{
			if (path == null)
				return list;

			File directory = new File(path);
			File[] children = directory.listFiles();
			if (children == null)
				return list;

			Arrays.sort(children);
			for (File child : children)
			{
				if (child.isDirectory() == false)
					continue;

				if (fullPath)
					list.add(withTrailingSeparator(child.getPath()));
				else
					list.add(child.getName());
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return list;
	}

	/**
	 * @return <code>true</code> if the path names an existing regular file.
	 */
	public static boolean exists_file(String path)
	{
		try
		{
			if (path == null || path.length() == 0)
				return false;

			return new File(path).isFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * @return <code>true</code> if something (a directory or a file) exists
	 * at the path.
	 */
	public static boolean exists_path(String path)
	{
		try
		{
			if (path == null || path.length() == 0)
				return false;

			return new File(path).exists();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	private static String withTrailingSeparator(String path)
	{
		if (path.endsWith(File.separator) || path.endsWith("/"))
			return path;

		return path + File.separator;
	}

	private static boolean isExcluded(String name, String excludedName)
	{
		if (excludedName == null || excludedName.length() == 0)
			return false;

		String excluded = new File(excludedName).getName();
		if (excluded.length() == 0)
			return false;

		return name.equals(excluded) || name.startsWith(excluded + ".");
	}

	private static boolean copyDirectoryContent(File source, File target, String excludedName) throws Exception
	{
		File[] children = source.listFiles();
		if (children == null)
			return false;

		boolean complete = true;
		for (File child : children)
		{
			if (isExcluded(child.getName(), excludedName))
				continue;

			File destination = new File(target, child.getName());
			if (Files.isSymbolicLink(child.toPath()))
				continue;

			if (child.isDirectory())
			{
				if (destination.isDirectory() == false && destination.mkdirs() == false)
				{
					complete = false;
					continue;
				}
				complete = copyDirectoryContent(child, destination, null) && complete;
			}
			else
			{
				Files.copy(child.toPath(), destination.toPath(),
						StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
			}
		}
		return complete;
	}

	private static boolean deleteRecursively(File file)
	{
		boolean complete = true;
		if (file.isDirectory() && Files.isSymbolicLink(file.toPath()) == false)
		{
			File[] children = file.listFiles();
			if (children != null)
			{
				for (File child : children)
					complete = deleteRecursively(child) && complete;
			}
		}
		return file.delete() && complete;
	}

	private static void collectFiles(File directory, String prefix, boolean fullPath, boolean recursive, ArrayList<String> list)
	{
		File[] children = directory.listFiles();
		if (children == null)
			return;

		Arrays.sort(children);
		for (File child : children)
		{
			if (child.isFile())
			{
				if (fullPath)
					list.add(child.getPath());
				else
					list.add(prefix + child.getName());
			}
		}

		if (recursive == false)
			return;

		for (File child : children)
		{
			if (child.isDirectory() && Files.isSymbolicLink(child.toPath()) == false)
				collectFiles(child, prefix + child.getName() + File.separator, fullPath, recursive, list);
		}
	}
}
