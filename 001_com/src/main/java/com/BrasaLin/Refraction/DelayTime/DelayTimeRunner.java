package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Solves the delay times of the open project: puts its picks on the refractors of its
 * refractor table, solves the station delay times and writes them into the project folder.
 */
public class DelayTimeRunner
{
	protected static DelayTimeRunner instance = null;

	public static synchronized DelayTimeRunner getInstance()
	{
		if (instance == null)
			instance = new DelayTimeRunner();
		return instance;
	}

	/** solves and saves the delay times of the open project; does nothing when none is open **/
	public void run()
	{
		try
		{
			DelayTimeRecord record = RefractionSession.getInstance().getDelayTimeRecord();
			if (record == null)
				return;
			record.setCalculator(record.getCalculator());
			record.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
