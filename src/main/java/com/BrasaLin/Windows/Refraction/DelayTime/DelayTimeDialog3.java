package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRunner;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

/**
 * The main delay-time computation dialog of DelayTimeMenu. It keeps one parameter dialog
 * (DelayTimeDialog: velocity, grid spacing, refractor rows, uphole and smoothing choices,
 * delay mode) and reopens it on each showDialog(), so the values entered last are kept.
 * The detailed form (refractor rows, smoothing and details) is shown unless the dialog is
 * embedded in another one. When the parameter dialog is confirmed, its checked refractor rows
 * (offset range from start to end, at its velocity) become the open project's refractor table,
 * and the delay times are computed from the project's picks with it and saved with the project
 * (DelayTimeRunner).
 */
public class DelayTimeDialog3 implements ActionListener
{
	protected boolean			embedded;
	protected DelayTimeDialog	parameterDialog;

	/** true when the last showDialog() ended with OK **/
	public boolean				accepted;

	/**
	 * @param embedded True when opened from another dialog: the short form.
	 */
	public DelayTimeDialog3(boolean embedded)
	{
		try
		{
			this.embedded = embedded;
			this.accepted = false;
			parameterDialog = new DelayTimeDialog(!embedded, !embedded, !embedded);
			parameterDialog.okButton.addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** open the parameter dialog (modal) and remember whether it was confirmed **/
	public void showDialog()
	{
		try
		{
			accepted = false;
			parameterDialog.showDialog();
			accepted = parameterDialog.accepted;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the parameter dialog's OK: its rows make the refractor table; compute the delay times and save them with the project **/
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == parameterDialog.okButton)
			{
				accepted = true;
				DelayTimeCalculator table = new DelayTimeCalculator();
				Hashtable<Integer, Boolean> checks = parameterDialog.getRowChecks();
				for (int row = 1; row <= checks.size(); row++)
					if (checks.get(row))
						table.addRow(parameterDialog.getRowStartDelays().get(row), parameterDialog.getRowEndDelays().get(row), parameterDialog.getVelocity());
				RefractionSession.getInstance().getDelayTimeRecord().applyTo(table);
				DelayTimeRunner.getInstance().run();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
