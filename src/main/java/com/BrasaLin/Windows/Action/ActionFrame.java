package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Action.ActionList;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * A window of its own that runs a list of actions and shows their progress
 * (see {@link ActionWindow}). It opens as soon as it is built.
 */
public class ActionFrame
	extends JFrame
{
	protected ActionWindow	actionWindow	= new ActionWindow();

	/**
	 * Opens the window and starts running the actions.
	 *
	 * @param actions
	 * the actions to run, in order.
	 */
	public ActionFrame(ActionList actions)
	{
		super();

		try
		{
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(actionWindow, BorderLayout.CENTER);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(600, 450);
			setLocationRelativeTo(SharedApplicationData.singleton().appFrame());
			setVisible(true);

			actionWindow.initialize(actions);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
