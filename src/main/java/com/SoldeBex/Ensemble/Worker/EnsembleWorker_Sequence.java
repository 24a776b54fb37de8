package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

/**
 * A chain of ensemble workers run one after the other: each enabled worker works on the first
 * output of the worker before it
 * <br><br>
 * The sequence listens to its workers and passes their change notices on to its own listeners
 * (the view showing the result), with the sequence as sender.
 */
public class EnsembleWorker_Sequence extends GenericObjectListener implements GenericObjectListener.Listener
{
	/**
	 * What a sequence is used for
	 */
	public enum SequenceType
	{
		/**
		 * Run on the ensemble shown in a window, again after each change
		 */
		Interactive,

		/**
		 * Run in batch over the ensembles made by its first worker (a source)
		 */
		Processing
	}

	/**
	 * How the sequence's views respond to changes of its workers
	 */
	public static class Settings
	{
		/**
		 * The result is computed again whenever a worker of the sequence changes
		 */
		public boolean autoUpdate = true;
	}

	public final SequenceType sequenceType;

	public final Settings settings = new Settings();

	/**
	 * The circumstances the sequence runs its workers in, shared with each of them
	 */
	public final EnsembleWorker_Base.RunContext runContext = new EnsembleWorker_Base.RunContext();

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();

	/**
	 * Index of the worker selected for editing, or -1
	 */
	protected int selectedIndex = -1;

	/**
	 * Whether the last run went through every enabled worker
	 */
	protected boolean workSucceeded = true;

	/**
	 * Why the last run stopped, or empty
	 */
	protected String errorMessage = "";

	public EnsembleWorker_Sequence(SequenceType sequenceType)
	{
		this.sequenceType = sequenceType;
	}

	/**
	 * Returns the number of workers
	 */
	public synchronized int size()
	{
		return workers.size();
	}

	/**
	 * Returns a worker
	 * @param index Position in the sequence, from 0 to the size
	 */
	public synchronized EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	/**
	 * Adds a worker at the end of the sequence
	 */
	public void add(EnsembleWorker_Base worker)
	{
		try
		{
			synchronized (this)
			{
				workers.add(worker);
			}
			worker.sequence = this;
			worker.runContext = runContext;
			worker.addListener(this);
			broadcast(this, worker);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Removes a worker
	 * @param index Position in the sequence, from 0 to the size
	 */
	public void remove(int index)
	{
		try
		{
			EnsembleWorker_Base worker;
			synchronized (this)
			{
				worker = workers.remove(index);
				if (index < selectedIndex)
				{
					selectedIndex--;
				}
				if (selectedIndex >= workers.size())
				{
					selectedIndex = workers.size() - 1;
				}
			}
			worker.sequence = null;
			broadcast(this, worker);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs the enabled workers in order: the first works on the given ensemble, each next one
	 * on the first output of the one before. The run stops at the first worker that fails or
	 * has no valid output ({@link #workSucceeded()} is then false).
	 * @param ensemble Input ensemble
	 * @return The first output of the last worker run, or the input ensemble if no worker ran
	 */
	public Ensemble work(Ensemble ensemble)
	{
		Ensemble current = ensemble;
		workSucceeded = true;
		errorMessage = "";
		try
		{
			ArrayList<EnsembleWorker_Base> chain;
			synchronized (this)
			{
				chain = new ArrayList<EnsembleWorker_Base>(workers);
			}

			for (EnsembleWorker_Base worker : chain)
			{
				if (!worker.isEnabled())
				{
					continue;
				}

				worker.performWork(current);
				if (!worker.workSucceeded())
				{
					workSucceeded = false;
					errorMessage = worker.errorMessage();
					break;
				}
				if (worker.outputCount() < 1 || !worker.outputValid(0))
				{
					workSucceeded = false;
					errorMessage = worker.getTitle();
					break;
				}
				current = worker.output(0);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		}

		return current;
	}

	/**
	 * Tells whether the last run went through every enabled worker
	 */
	public boolean workSucceeded()
	{
		return workSucceeded;
	}

	/**
	 * Returns why the last run stopped, or an empty text
	 */
	public String errorMessage()
	{
		return errorMessage;
	}

	/**
	 * Stores the values shown in every worker's editor widget into its parameters
	 */
	public void getParametersFromWidgets()
	{
		try
		{
			for (int i = 0; i < size(); i++)
			{
				worker(i).getParametersFromWidget();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Selects the worker to edit and tells the listeners
	 * @param index Position in the sequence, or -1 for none
	 */
	public void setSelectedIndex(int index)
	{
		try
		{
			synchronized (this)
			{
				selectedIndex = (index >= 0 && index < workers.size()) ? index : -1;
			}
			broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the index of the worker selected for editing, or -1
	 */
	public synchronized int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Removes every listener of the sequence
	 */
	public synchronized void removeAllListeners()
	{
		listeners.clear();
	}

	/**
	 * A worker changed: tells the sequence's listeners, with the sequence as sender
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		broadcast(this, object);
	}
}
