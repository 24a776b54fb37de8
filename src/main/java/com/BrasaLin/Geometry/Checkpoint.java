package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.HashMap;

/**
 * A geometry folder of the project: a sub-directory that holds a settings file and the
 * tables written beside it. The settings are read when the folder is opened
 * ({@link #isReady} then tells they were), reached through {@link #getParameters()} and
 * written back by {@link #save()}; a table is read from the folder the first time it is
 * asked for ({@link #tables}).
 */
public abstract class Checkpoint
{
	/** the first of the two inputs of a geometry (see {@link GeometryJob}) **/
	public static final int				FIRST				= 0;
	/** the second of the two inputs of a geometry **/
	public static final int				SECOND				= 1;

	protected String					subDirectoryName	= "";
	protected String					directoryPath		= "";
	protected String					filePath			= "";
	protected ParameterTree				geometryFile		= new ParameterTree();
	protected boolean					isReady				= false;

	/** names of the tables, in the folder, that the subclass works on **/
	protected String					primaryKey			= "";
	protected String					auxKey				= "";
	protected String					geometryKey			= "";

	/** the folder's tables by name, read on first use **/
	public HashMap<String, Table_Abstract>	tables		= new TableFolder();

	/**
	 * @return the settings of the folder.
	 */
	public ParameterTree getParameters()
	{
		return geometryFile;
	}

	/**
	 * Writes the settings to the folder's settings file.
	 */
	public void save()
	{
		try
		{
			geometryFile.save(filePath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Lets the tables go; the folder reads them again when they are asked for.
	 */
	public void close()
	{
		try
		{
			tables.clear();
			isReady = false;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Tables by name; a table not held yet is read from the folder, where
	 * {@link Table_Abstract#saveToPath(String)} wrote it.
	 */
	protected class TableFolder
		extends HashMap<String, Table_Abstract>
	{
		private static final long serialVersionUID = 1L;

		@Override
		public Table_Abstract get(Object key)
		{
			Table_Abstract table = super.get(key);
			try
			{
				if ((table == null) && (key != null))
				{
					table = Table_Memory.readTable(directoryPath, key.toString());
					if (table != null)
						put(key.toString(), table);
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			return table;
		}
	}
}
