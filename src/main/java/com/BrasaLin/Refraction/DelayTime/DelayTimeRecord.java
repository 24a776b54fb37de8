package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.DelayTime.ComponentRegistry;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

/**
 * The delay-time state of one open project, kept in its folder: the refractor table
 * (DelayTimeCalculator, in the file getPath()) and the picks and delay times solved from
 * them (DelayTimeData), the picks taken from the project's trace table. Editors work on a copy
 * of the table and hand it back with applyTo, which solves again and hands the solution to the
 * open delay-time component windows;
 * save writes the state to the folder, discard reads it back, clear empties it.
 */
public class DelayTimeRecord
{
	/** file of the refractor table in the project folder **/
	public static final String	CALCULATOR_FILE	= "delaytime.refractors";

	protected final String			folder;
	protected DelayTimeCalculator	calculator	= new DelayTimeCalculator();
	protected final DelayTimeData	data		= new DelayTimeData();
	protected boolean				modified	= false;
	protected boolean				open		= false;

	/**
	 * @param folder folder of the project, that holds the record's files
	 */
	public DelayTimeRecord(String folder)
	{
		this.folder = folder;
		discard();
	}

	/** file of the refractor table **/
	public String getPath()
	{
		return new File(folder, CALCULATOR_FILE).getPath();
	}

	public String getFolder()
	{
		return folder;
	}

	/** the refractor table, read from the folder when the record was closed **/
	public DelayTimeCalculator getCalculator()
	{
		if (!open)
			discard();
		return calculator;
	}

	/** make the table the record's refractor table and solve the delay times again **/
	public void setCalculator(DelayTimeCalculator calculator)
	{
		try
		{
			this.calculator = calculator;
			readProjectPicks();
			data.solve(calculator);
			modified = true;
			open = true;
			// the open delay-time component windows apply the new solution
			ComponentRegistry.setEnsemble(ComponentRegistry.DELAY_CORRECTION, data.stationEnsemble());
			ComponentRegistry.setEnsemble(ComponentRegistry.DELAY_TIME_PICKING, data.stationEnsemble());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** copy the rows of an edited table into the record's table and solve the delay times again **/
	public void applyTo(DelayTimeCalculator edited)
	{
		try
		{
			DelayTimeCalculator copy = new DelayTimeCalculator();
			copy.path = getPath();
			for (int i = 0; i < edited.getCount(); i++)
			{
				DelayTimeCalculator.Row row = edited.getRow(i);
				copy.rows.add(new DelayTimeCalculator.Row(row.minOffset, row.maxOffset, row.velocity));
			}
			setCalculator(copy);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the picks and delay times **/
	public DelayTimeData getData()
	{
		if (!open)
			discard();
		return data;
	}

	/** put the delay times on the ensemble's traces (see DelayTimeData.compute) **/
	public void compute(Ensemble ensemble, boolean refractor, boolean shotDelay, boolean receiverDelay, boolean totalDelay, boolean modelTime)
	{
		getData().compute(ensemble, refractor, shotDelay, receiverDelay, totalDelay, modelTime);
	}

	public boolean isModified()
	{
		return modified;
	}

	/** write the refractor table, the picks and the delay times into the project folder **/
	public boolean save()
	{
		try
		{
			if (!calculator.write(getPath(), "\t"))
				return false;
			calculator.path = getPath();
			if (!data.write(folder))
				return false;
			modified = false;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** take the picks from the trace table of the open project, when it is this record's project; false when that table lacks the pick columns **/
	protected boolean readProjectPicks()
	{
		RefractionSession session = RefractionSession.getInstance();
		if (session.projectPath() != null && new File(session.projectPath()).equals(new File(folder)) && session.getData() != null)
			return data.readPicks(session.getData().traceTable());
		return true;
	}

	/** drop the changes: read the state back from the project folder **/
	public void discard()
	{
		try
		{
			calculator = new DelayTimeCalculator();
			calculator.open(getPath());
			data.read(folder);
			readProjectPicks();
			modified = false;
			open = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** empty the refractor table, the picks and the delay times (the files stay until save) **/
	public void clear()
	{
		try
		{
			calculator = new DelayTimeCalculator();
			calculator.path = getPath();
			data.clear();
			modified = true;
			open = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** end an editing session: unsaved changes are dropped, the next use reads the folder again **/
	public void close()
	{
		open = false;
		modified = false;
	}
}
