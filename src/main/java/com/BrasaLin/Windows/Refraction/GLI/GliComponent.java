package com.BrasaLin.Windows.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The GLI model window of the main frame: hosts the panels of a {@link GliModelDialog}
 * (sequence and basemap controls, CMP gather, offset and model views, save and apply),
 * which stays their controller, so the GLI model can be built in the main window
 * instead of a modal dialog. The button on top chooses the session's level (NumberPickerDialog).
 */
public class GliComponent extends JPanel implements ActionListener
{
	protected GliModelDialog modelDialog;
	protected JButton levelButton;

	public GliComponent()
	{
		super(new BorderLayout());
		try
		{
			modelDialog = new GliModelDialog();
			Container content = modelDialog.getContentPane();
			modelDialog.setContentPane(new JPanel());
			add(content, BorderLayout.CENTER);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			levelButton = buttons.createButton("", this, 0);
			buttons.addStretch(10);
			add(buttons, BorderLayout.NORTH);
			modelDialog.refreshAll();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the level button: a new level reloads the GLI model, which the panels then show **/
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == levelButton)
			{
				NumberPickerDialog dialog = new NumberPickerDialog();
				dialog.showDialog();
				if (dialog.accepted)
					modelDialog.refreshAll();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
