package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;

import javax.swing.JComponent;

/**
 * Base of the ensemble workers: a processing step that works on an input ensemble and offers
 * one or more output ensembles, with an optional editor widget for its parameters
 */
public abstract class EnsembleWorker_Base
{
	/**
	 * Parameters of the worker, edited through its widget
	 */
	protected ParameterTree parameters = new ParameterTree();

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
}
