package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.AVO.RefractionProject;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Runs a list of actions one after the other, in a background thread, and shows
 * their progress: the list of actions with the current one selected, the messages
 * and the percentage the running action reports, and the errors of the actions
 * that failed. A failed action stops the list.
 */
public class ActionWindow
	extends LinearLayoutWidget
	implements IProgressMonitor
{
	/**
	 * Where the window takes its actions from when it is initialized without a list.
	 */
	public enum Mode
	{
		/** the action queue of the refraction project **/
		Refraction
	}

	/** source of the actions for {@link #initialize(ActionList)} without a list **/
	public Mode							mode			= null;

	protected ArrayList<ActionBase>		actions			= new ArrayList<ActionBase>();
	protected DefaultListModel<String>	actionModel		= new DefaultListModel<String>();
	protected JList<String>				actionList		= new JList<String>(actionModel);
	protected JLabel					firstMessage	= new JLabel(" ");
	protected JLabel					secondMessage	= new JLabel(" ");
	protected JProgressBar				progressBar		= new JProgressBar(0, 1000);
	protected JTextArea					errorArea		= new JTextArea();
	protected Thread					worker			= null;

	public ActionWindow()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			actionList.setEnabled(false);
			addComponent(new JScrollPane(actionList), 5);
			addComponent(firstMessage, 0);
			addComponent(secondMessage, 0);
			progressBar.setStringPainted(true);
			addComponent(progressBar, 0);
			errorArea.setEditable(false);
			errorArea.setForeground(Color.red);
			addComponent(new JScrollPane(errorArea), 5);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Takes the actions to run and starts running them. Without a list, the actions
	 * come from the source the {@link #mode} names. Nothing starts while a list is
	 * still running.
	 *
	 * @param list
	 * the actions, or <code>null</code> to take them from the mode's source.
	 */
	public void initialize(ActionList list)
	{
		try
		{
			if ((worker != null) && worker.isAlive())
				return;

			if ((list == null) && (mode == Mode.Refraction))
				list = RefractionProject.getInstance().getActionQueue();

			actions.clear();
			actionModel.clear();
			errorArea.setText("");
			if (list != null)
			{
				// a copy: the owner of the list may refill it while the actions run
				for (ActionBase action : list)
				{
					actions.add(action);
					actionModel.addElement((action.title == null) ? action.getClass().getSimpleName() : action.title);
				}
			}

			if (actions.isEmpty())
				return;

			worker = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					runActions();
				}
			});
			worker.setDaemon(true);
			worker.start();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs the actions in order; stops at the first one that fails.
	 */
	protected void runActions()
	{
		for (int i = 0; i < actions.size(); i++)
		{
			final int index = i;
			ActionBase action = actions.get(i);
			boolean succeeded = false;
			String error = null;

			onSwingThread(new Runnable()
			{
				@Override
				public void run()
				{
					actionList.setSelectedIndex(index);
					actionList.ensureIndexIsVisible(index);
					progressBar.setValue(0);
					progressBar.setString(null);
				}
			});

			try
			{
				succeeded = action.execute(this);
				if (!succeeded)
					error = action.errorMessage;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				error = e.toString();
			}

			if (!succeeded)
			{
				final String text = actionModel.get(index) + ((error == null) ? "" : (": " + error));
				onSwingThread(new Runnable()
				{
					@Override
					public void run()
					{
						errorArea.append(text + "\n");
					}
				});
				return;
			}
		}

		onSwingThread(new Runnable()
		{
			@Override
			public void run()
			{
				actionList.clearSelection();
				progressBar.setValue(progressBar.getMaximum());
				progressBar.setString(null);
			}
		});
	}

	protected static void onSwingThread(Runnable runnable)
	{
		try
		{
			if (SwingUtilities.isEventDispatchThread())
				runnable.run();
			else
				SwingUtilities.invokeLater(runnable);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setMessage_Level1(final String message)
	{
		onSwingThread(new Runnable()
		{
			@Override
			public void run()
			{
				firstMessage.setText((message == null) ? " " : message);
			}
		});
	}

	@Override
	public void setMessage_Level2(final String message)
	{
		onSwingThread(new Runnable()
		{
			@Override
			public void run()
			{
				secondMessage.setText((message == null) ? " " : message);
			}
		});
	}

	@Override
	public void setPercentDone(final double percentDone)
	{
		onSwingThread(new Runnable()
		{
			@Override
			public void run()
			{
				double clamped = Math.max(0.0, Math.min(100.0, percentDone));
				progressBar.setValue((int) Math.round(clamped * 10.0));
				progressBar.setString(String.format("%.0f%%", clamped));
			}
		});
	}
}
