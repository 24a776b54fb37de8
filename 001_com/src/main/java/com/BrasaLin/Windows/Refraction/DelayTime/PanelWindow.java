package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The delay-time model panel (DelayTimePanel3: model tree, layer plots and the model wizard) as a component window.
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor.
 */
public class PanelWindow extends JPanel
{
	protected DelayTimePanel3 panel;

	public PanelWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new DelayTimePanel3();
			add(panel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
