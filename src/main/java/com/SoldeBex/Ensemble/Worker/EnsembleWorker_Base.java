package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComponent;

/**
 * Base of the ensemble workers: a processing step that works on an input ensemble and offers
 * one or more output ensembles, with an optional editor widget for its parameters
 * <br><br>
 * A worker tells its listeners (such as the {@link EnsembleWorker_Sequence} holding it) about
 * changes of its parameters through {@link #broadcast(Object, Object)}. A worker that is an
 * ensemble source (the first worker of a batch sequence: an import or a synthetic generator)
 * reads or makes the ensembles itself, through {@link #prepareSource()},
 * {@link #hasMoreEnsembles()} and {@link #nextEnsemble()}.
 */
public abstract class EnsembleWorker_Base extends GenericObjectListener
{
	/**
	 * The circumstances a sequence runs its workers in, shared by the workers of the sequence
	 */
	public static class RunContext
	{
		/**
		 * The sequence runs inside the refraction session (on its shots and receivers)
		 */
		public boolean refracSession = false;
	}

	/**
	 * Parameters of the worker, edited through its widget
	 */
	protected ParameterTree parameters = new ParameterTree();

	/**
	 * Name of the worker, as shown in menus and lists
	 */
	protected String title = "";

	/**
	 * Category (menu) the worker is listed under
	 */
	protected String category = "";

	/**
	 * Sub-category within the category
	 */
	protected String subcategory = "";

	/**
	 * One-line description of what the worker does
	 */
	protected String description = "";

	/**
	 * The worker takes part when its sequence runs
	 */
	protected boolean enabled = true;

	/**
	 * The worker has parameters the user can edit
	 */
	protected boolean configurable = false;

	/**
	 * The worker makes ensembles itself instead of working on an input ensemble
	 */
	protected boolean isSource = false;

	/**
	 * Whether the last work succeeded
	 */
	protected boolean workSucceeded = true;

	/**
	 * Why the last work failed, or empty
	 */
	protected String errorMessage = "";

	/**
	 * Progress text of a source worker, shown beneath the main progress message
	 */
	public String messageLevel2 = "";

	/**
	 * The sequence holding the worker, or null
	 */
	protected EnsembleWorker_Sequence sequence = null;

	/**
	 * The circumstances the worker is run in (shared with its sequence)
	 */
	protected RunContext runContext = new RunContext();

	/**
	 * Returns the identifier that names this kind of worker
	 */
	public abstract String uniqueID();

	/**
	 * Processes an ensemble
	 * @param ensemble Input ensemble
	 * @throws Exception If the work fails
	 */
	protected abstract void work(Ensemble ensemble) throws Exception;

	/**
	 * Returns the number of output ensembles
	 */
	public abstract int outputCount();

	/**
	 * Tells whether an output ensemble is available
	 * @param outputIndex Output index, from 0 to the output count
	 */
	public abstract boolean outputValid(int outputIndex) throws Exception;

	/**
	 * Returns the name of an output
	 * @param outputIndex Output index, from 0 to the output count
	 */
	public abstract String outputName(int outputIndex) throws Exception;

	/**
	 * Returns an output ensemble
	 * @param outputIndex Output index, from 0 to the output count
	 */
	public abstract Ensemble output(int outputIndex) throws Exception;

	/**
	 * Tells whether the worker has an editor widget for its parameters
	 */
	public abstract boolean hasEditorWidget();

	/**
	 * Returns the editor widget for the worker's parameters
	 */
	public abstract JComponent editorWidget() throws Exception;

	/**
	 * Stores the values shown in the editor widget into the parameters
	 */
	public abstract void getParametersFromWidget();

	/**
	 * Shows the parameters' values in the editor widget
	 */
	public abstract void reloadEditorWidgetFromParams();

	/**
	 * Runs the work on an ensemble: clears the outcome of the last work, then works; a failure,
	 * whether thrown or recorded by the worker, leaves {@link #workSucceeded()} false and the
	 * reason in {@link #errorMessage()}
	 * @param ensemble Input ensemble
	 */
	public void performWork(Ensemble ensemble)
	{
		workSucceeded = true;
		errorMessage = "";
		try
		{
			work(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	/**
	 * Tells whether the last work succeeded
	 */
	public boolean workSucceeded()
	{
		return workSucceeded;
	}

	/**
	 * Returns why the last work failed, or an empty text
	 */
	public String errorMessage()
	{
		return errorMessage;
	}

	/**
	 * Returns the parameters of the worker
	 */
	public ParameterTree getParameters()
	{
		return parameters;
	}

	/**
	 * Returns the name of the worker
	 */
	public String getTitle()
	{
		return title;
	}

	/**
	 * Returns the category the worker is listed under
	 */
	public String getCategory()
	{
		return category;
	}

	/**
	 * Tells whether the worker takes part when its sequence runs
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Tells whether the worker makes ensembles itself (the first worker of a batch sequence)
	 */
	public boolean isEnsembleSource()
	{
		return isSource;
	}

	/**
	 * Gets a source worker ready to make its first ensemble
	 * @return True if the source is ready; a worker that is no source never is
	 */
	public boolean prepareSource()
	{
		return isSource;
	}

	/**
	 * Starts a source worker over from its first ensemble
	 */
	public void resetInputWorker()
	{
		try
		{
			messageLevel2 = "";
			if (!prepareSource())
			{
				workSucceeded = false;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Tells whether a source worker has another ensemble to make; a worker that is no source has none
	 */
	public boolean hasMoreEnsembles()
	{
		return false;
	}

	/**
	 * Makes the next ensemble of a source worker
	 * @return The ensemble, or null when there is none (always, for a worker that is no source)
	 */
	public Ensemble nextEnsemble()
	{
		return null;
	}

	/**
	 * Returns how much of its ensembles a source worker has made, from 0 to 100
	 * (a worker that is no source has made all it will)
	 */
	public double percentDone()
	{
		return hasMoreEnsembles() ? 0.0 : 100.0;
	}

	/**
	 * Returns the name of the trace table column the worker writes its results to,
	 * or null for a worker that writes none
	 */
	public String getColumnName()
	{
		return null;
	}

	/**
	 * Tells whether the worker reads trace table columns (that must exist before it runs)
	 */
	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	/**
	 * Asks the listeners to run the worker's sequence again
	 */
	public void requestRefresh()
	{
		broadcast(this, null);
	}

	/**
	 * The worker is offered in the worker menus
	 */
	protected boolean visible = true;

	/**
	 * Tells whether the worker is offered in the worker menus
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * The worker takes an input ensemble (a source worker that makes its own takes none)
	 */
	protected boolean acceptsInput = true;

	/**
	 * Identifier of the worker's kind, as the worker sets it
	 */
	protected String m_ID = "";

	/**
	 * The worker works on each trace by itself, apart from the other traces of the ensemble
	 */
	protected boolean m_isSingleTrace = false;

	/**
	 * The worker also works when its sequence runs as an interactive preview
	 * (an export worker writes only in a processing run)
	 */
	protected boolean previewEnabled = true;

	/**
	 * The worker changes the samples of the traces it is given (a filter), rather than only reading them
	 */
	protected boolean modifiesTraces = false;

	/**
	 * A worker that can restrict its work to traces flagged by header-value ranges
	 * (set in its parameters) offers those ranges in its editor
	 */
	protected boolean flaggingEnabled = true;

	/**
	 * The worker's parameters are linked to the open project: it works from the project's data
	 * (such as the delay-time record) besides its own parameters
	 */
	protected boolean linkParameters = false;
}
