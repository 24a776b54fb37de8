package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Component of the stack tools that opens the session settings (SettingsDialog, modal) the
 * first time it is shown, and again from its button.
 */
public class SettingsWindow extends JPanel implements ActionListener, HierarchyListener
{
	protected JButton openButton = new JButton();
	protected boolean opened = false;

	public SettingsWindow()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			layout.addComponent(openButton, 0);
			layout.addStretch(10);
			add(layout, BorderLayout.NORTH);
			openButton.addActionListener(this);
			addHierarchyListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** opens the settings dialog, which shows itself and returns when it is closed **/
	public void openSettings()
	{
		try
		{
			opened = true;
			new SettingsDialog();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
				openSettings();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void hierarchyChanged(HierarchyEvent event)
	{
		try
		{
			if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !opened)
			{
				opened = true;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						openSettings();
					}
				});
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
