package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Log of the errors recorded while the delay-time jobs ran (ExceptionMonitorPanel: the ExceptionMonitor entries and the details of the selected one).
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor.
 */
public class LogWindow extends JPanel
{
	protected ExceptionMonitorPanel panel;

	public LogWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new ExceptionMonitorPanel();
			add(panel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
