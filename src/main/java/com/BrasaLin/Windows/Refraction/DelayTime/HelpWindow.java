package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.ReferencePanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Reference of the environment the delay-time jobs run in: system properties, environment variables and class path, with a filter (ReferencePanel).
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor.
 */
public class HelpWindow extends JPanel
{
	protected ReferencePanel panel;

	public HelpWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new ReferencePanel();
			add(panel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
