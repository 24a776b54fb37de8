package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * A column data file of trace values, read through a random access file: its first line names
 * the fields (separated by tabs, commas or blanks), each further line holds one record.
 */
public class PecosDataFile
{
	/**
	 * The names of the fields of a data file, in file order.
	 */
	public static class FieldTable
	{
		protected ArrayList<String> names = new ArrayList<String>();

		/** @return the number of fields **/
		public int getFieldCount()
		{
			return names.size();
		}

		/** @return the name of the field at this index **/
		public String getFieldName(int index)
		{
			return names.get(index);
		}
	}

	/** path of the data file **/
	protected String fileName;

	/** the open file, or null while closed **/
	protected RandomAccessFile raf;

	/** the fields named by the file's first line, as last read **/
	protected FieldTable fieldTable = new FieldTable();

	/**
	 * @param fileName Path of the data file
	 */
	public PecosDataFile(String fileName)
	{
		this.fileName = fileName;
	}

	/**
	 * Opens the file for reading and reads its field table from the first line.
	 */
	public void openPecosRAF()
	{
		try
		{
			closePecosRAF();
			raf = new RandomAccessFile(fileName, "r");
			FieldTable table = new FieldTable();
			String line = raf.readLine();
			if (line != null)
			{
				for (String name : line.trim().split("[\\t,; ]+"))
				{
					if (name.length() > 0) table.names.add(name);
				}
			}
			fieldTable = table;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Closes the file, if open. The field table stays as last read.
	 */
	public void closePecosRAF()
	{
		try
		{
			if (raf != null)
			{
				raf.close();
			}
			raf = null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the fields of the file, as read when it was last opened **/
	public FieldTable getFieldTable()
	{
		return fieldTable;
	}
}
