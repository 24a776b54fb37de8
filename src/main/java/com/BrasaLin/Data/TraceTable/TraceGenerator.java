package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Writes the travel times of a refraction model into a trace table column:
 * each trace gets the model's time at its source-receiver midpoint for its offset.
 * The model is given the frequency before the times are computed.
 */
public class TraceGenerator extends TraceTableScanner
{
	protected String columnName;
	protected float frequency;
	protected RefractionModel model;
	protected int columnIndex = -9999;

	public TraceGenerator(String columnName, float frequency, RefractionModel model)
	{
		super();
		this.columnName = columnName;
		this.frequency = frequency;
		this.model = model;
	}

	/**
	 * Fills the column from the model for every trace of the table whose shot and receiver are known
	 * (the column is added as a float column when the table doesn't have it)
	 * @param table Trace table to write into
	 * @param progressMonitor Monitor for reporting progress
	 */
	public void generate(ITraceTable table, ITraceTableScannerMonitor progressMonitor) throws Exception
	{
		try
		{
			if (table.column_exists(columnName))
				columnIndex = table.column_indexOfColumn(columnName);
			else
				columnIndex = table.column_append(columnName, DataType.Float);
			model.frequency = frequency;
			scan(table, progressMonitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			float time = (float)model.getTime(midX, midY, (float)offset, true);
			traceTable.putFloat(rowIndex, columnIndex, time);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Tells the other views that the column of times has changed
	 */
	@Override
	public void finish() throws Exception
	{
		try
		{
			Messenger.broadcast(Messenger.Message.PicksChanged, this, columnName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
