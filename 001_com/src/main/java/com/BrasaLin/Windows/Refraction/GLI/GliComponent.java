package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * The GLI model window of the main frame: hosts the panels of a {@link GliModelDialog}
 * (sequence and basemap controls, CMP gather, offset and model views, save and apply),
 * which stays their controller, so the GLI model can be built in the main window
 * instead of a modal dialog.
 */
public class GliComponent extends JPanel
{
	protected GliModelDialog modelDialog;

	public GliComponent()
	{
		super(new BorderLayout());
		try
		{
			modelDialog = new GliModelDialog();
			Container content = modelDialog.getContentPane();
			modelDialog.setContentPane(new JPanel());
			add(content, BorderLayout.CENTER);
			modelDialog.refreshAll();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
