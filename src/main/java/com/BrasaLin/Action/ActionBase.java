package com.BrasaLin.Action;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * A job on the open project that runs with a progress monitor: an import, an export, a
 * computation. Its one entry is {@link #execute(IProgressMonitor)}, which answers whether
 * it succeeded; when it fails, {@link #hasError} is set and {@link #errorMessage} tells why.
 * The session runs an action (see <code>RefractionSession.execute(ActionBase)</code>), and
 * so does an action window for a list of them.
 * <br>
 * A subclass sets in its constructor how it is shown ({@link #title}, {@link #showProgress},
 * {@link #showDialog}, {@link #flags}) and reads its settings from {@link #parameters}.
 * Before each run, {@link #prepareExecution()} clears the outcome of the last one and calls
 * the subclass's hooks {@link #reset()} and {@link #initialize()}.
 */
public abstract class ActionBase
{
	/** the settings the action reads **/
	public ParameterTree	parameters		= new ParameterTree();

	/** what the action is called where it is shown **/
	public String			title			= "";

	/** whether the action reports its progress in a progress window **/
	public boolean			showProgress	= true;

	/** whether the action asks for its settings in a dialog before it runs **/
	public boolean			showDialog		= false;

	/** whether the window that runs the action blocks the rest of the program **/
	public boolean			modal			= true;

	/** the kind of action, as bits **/
	public int				flags			= 0;

	/** whether the action may be run **/
	public boolean			enabled			= true;

	/** how many items (traces, rows) the action handles at a time **/
	public int				bufferSize		= 0;

	/** set when the last run failed **/
	public boolean			hasError		= false;

	/** why the last run failed, empty when it didn't **/
	public String			errorMessage	= "";

	/** set to ask a running action to stop **/
	public volatile boolean	cancelled		= false;

	/**
	 * Runs the action.
	 *
	 * @param monitor
	 * where the action reports what it does and how far it is.
	 * @return true when it succeeded; else {@link #hasError} and {@link #errorMessage} tell why.
	 */
	public abstract boolean execute(IProgressMonitor monitor);

	/**
	 * Gets the action ready for a run: clears the outcome of the last run, then calls
	 * {@link #reset()} and {@link #initialize()}.
	 */
	public final void prepareExecution()
	{
		try
		{
			hasError = false;
			errorMessage = "";
			cancelled = false;
			reset();
			initialize();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Hook: drops what a subclass kept from its last run. Does nothing unless overridden.
	 */
	protected void reset()
	{
	}

	/**
	 * Hook: prepares a subclass for a run, after {@link #reset()}. Does nothing unless overridden.
	 */
	protected void initialize()
	{
	}
}
