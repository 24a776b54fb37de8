package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Shared.InformationPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * About the running program: version, Java runtime, operating system, memory and folders (InformationPanel).
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor.
 */
public class AboutWindow extends JPanel
{
	protected InformationPanel panel;

	public AboutWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new InformationPanel();
			add(panel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
