package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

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

	/** solves and saves the delay times of the open project; does nothing when none is open, and tells the user when it has no refractor rows or no picks **/
	public void run()
	{
		try
		{
			DelayTimeRecord record = RefractionSession.getInstance().getDelayTimeRecord();
			if (record == null)
				return;
			// without refractor rows or picks the saved solution stays
			if (record.getCalculator().getCount() == 0 || !record.readProjectPicks() || record.getData().picks().count() == 0)
			{
				JOptionPane.showMessageDialog(null, "No refractor rows or no picks: the delay times are not saved.", "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			record.setCalculator(record.getCalculator());
			record.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
