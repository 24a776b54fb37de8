package com.BrasaLin.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

/**
 * The offset axis of a seismic line's work files: the distance range and how many cells divide
 * it, read from the index file in the line's work folder.
 */
public class OffsetIndex
{
	protected static final String KEY_MIN_DISTANCE = "minDistance";
	protected static final String KEY_MAX_DISTANCE = "maxDistance";
	protected static final String KEY_CELL_COUNT = "cellCount";

	protected String filePath;
	protected double minDistance = 0.0;
	protected double maxDistance = 0.0;
	protected int cellCount = 0;

	/**
	 * @param filePath Index file; an index without file has no cells
	 */
	public OffsetIndex(String filePath)
	{
		try
		{
			this.filePath = filePath;
			if (Tools_FileSystem.exists_file(filePath))
			{
				ParameterTree tree = new ParameterTree();
				tree.read(filePath);
				minDistance = tree.double_get(KEY_MIN_DISTANCE, 0.0);
				maxDistance = tree.double_get(KEY_MAX_DISTANCE, 0.0);
				cellCount = tree.int_get(KEY_CELL_COUNT, 0);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getCellCount()
	{
		return cellCount;
	}

	public double getMinDistance()
	{
		return minDistance;
	}

	public double getMaxDistance()
	{
		return maxDistance;
	}
}
