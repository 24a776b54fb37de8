/*
 * Writes into one trace-table column, for each row, a value derived only from the row's halfOffset
 * and the public decayConstant and exponent fields; the column index is looked up by name on the
 * first row.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;

public class LogDecayColumn extends TraceTableScanner
{
	public double decayConstant = 3000.0;
	public double exponent = 2.0;
	protected int columnIndex = -9999;
	public boolean enabled = false;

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
			float data = 0;
			double b, c;
			double near = halfOffset;
			double far = 0.0;
		  double along = (near + far) / 2.0;
			c = -decayConstant / exponent;
			// c becomes sqrt((decayConstant/exponent)² + halfOffset²/4), so b - near = c -
			// halfOffset/2 stays positive whenever decayConstant is nonzero; with the defaults and
			// halfOffset 1000, c ≈ 1581.1, b ≈ 2081.1, and the next step gives
			// 1000·ln(2081.1/1081.1)/2 ≈ 327.
			c = Math.sqrt(c*c + 0.25*halfOffset*halfOffset);
		  b = along + c;
			data = 1000.0f * (float)(Math.log(((b-far) / (b-near))) / exponent);
			traceTable.putFloat(rowIndex, columnIndex, data);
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
				case 0: mask = 109; break;
				case 1: mask = 104; break;
				case 2: mask = 66; break;
				case 3: mask = 72; break;
				case 4: mask = 34; break;
				case 5: mask = 78; break;
				default: mask = 113; break;
			}
			chars[i] = (char)(chars[i] ^ (113 ^ mask));
		}
	  columnName = new String(chars).intern();
	}
 
}
