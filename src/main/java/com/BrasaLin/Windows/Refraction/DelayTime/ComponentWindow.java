package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The delay-time graph component (DelayTimePanel2: delays against times for the current velocity) as a component window.
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor.
 */
public class ComponentWindow extends JPanel
{
	protected DelayTimePanel2 panel;

	public ComponentWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new DelayTimePanel2();
			add(panel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
