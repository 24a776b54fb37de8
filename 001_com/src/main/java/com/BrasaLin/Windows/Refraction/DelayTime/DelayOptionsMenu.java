package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The delay-time options submenu of DelayTimeMenu: computing delay times from another
 * project and applying them (simple and advanced form of DelayTimeComputeAndApplyDialog),
 * and entering the refractor velocities (VelocityInputDialog).
 * Labels come from the hidden string tables and stay blank.
 */
public class DelayOptionsMenu
	implements ActionListener
{
	protected JMenu		submenu;
	protected JMenuItem	computeItem;
	protected JMenuItem	advancedItem;
	protected JMenuItem	velocityItem;

	/**
	 * Build the submenu and add it to the parent menu.
	 *
	 * @param parent The menu the submenu is added to.
	 */
	public DelayOptionsMenu(JMenu parent)
	{
		try
		{
			submenu = new JMenu("");
			parent.add(submenu);
			computeItem = addMenuItem(submenu);
			advancedItem = addMenuItem(submenu);
			submenu.addSeparator();
			velocityItem = addMenuItem(submenu);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addMenuItem(JMenu menu)
	{
		try
		{
			JMenuItem item = new JMenuItem("");
			menu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == computeItem)
				new DelayTimeComputeAndApplyDialog(false).showDialog();
			else if (event.getSource() == advancedItem)
				new DelayTimeComputeAndApplyDialog(true).showDialog();
			else if (event.getSource() == velocityItem)
				new VelocityInputDialog();					// shows itself
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
