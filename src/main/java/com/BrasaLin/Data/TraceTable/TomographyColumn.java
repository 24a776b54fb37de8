/*
 * Fills one trace-table column with a ray-traced value per row. It uses the session's tomography
 * model, fetched once in the constructor, and a single RayPath that is reused for every row. Short
 * offsets use a straight 3D trace; longer ones trace a path in plan view and then apply the source
 * and receiver elevations before the travel time is read.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

public class TomographyColumn extends TraceTableScanner
{
  protected TomographyModel tomography;
  RayPath tomographyModel;
	protected int columnIndex = -999;

	public TomographyColumn()
	{
		try
		{
			tomography = RefractionSession.getInstance().getTomographyModel();
			tomographyModel = tomography.createRayPath();
		}
		catch (Exception e)		
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void finish() throws Exception
	{
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (columnIndex < 0) columnIndex = traceTable.column_indexOfColumn(columnName);
			double slowness = 0.0;
			// The cut-off is three cells: with a cell size of 50, halfOffset 120 takes the
			// straight trace and 200 the path trace.
			if (halfOffset < (3.0 * tomography.getCellSizeX()))
			{
				tomography.traceStraight(sourceX, sourceY, sourceZ, recX, recY, recZ);
			  slowness = tomography.rayResult;
			}
      else
      {
      	tomography.tracePath(tomographyModel, sourceX, sourceY, recX, recY);
      	// The elevations are applied after tracePath, and travelTime is read only after both are
      	// set.
      	tomographyModel.setSourceElevation((float)sourceZ);
      	tomographyModel.setReceiver((float)recZ, 0.0f);
      	slowness = tomographyModel.travelTime;
      }
			traceTable.putFloat(rowIndex, columnIndex, (float)slowness);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	private final static String columnName;
	static 
	{
		// Decodes the column name.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 112; break;
				case 1: mask = 50; break;
				case 2: mask = 72; break;
				case 3: mask = 20; break;
				case 4: mask = 107; break;
				case 5: mask = 62; break;
				default: mask = 121; break;
			}
			chars[i] = (char)(chars[i] ^ (12 ^ mask));
		}
	  columnName = new String(chars).intern();
	}
 


}
