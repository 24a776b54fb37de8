package com.BrasaLin.Refraction;

/**
 * Cancel, abort and auto-run state that the geometry helpers (EnsembleGeometry,
 * SurveyFileLoader) and the batch iterator (EnsembleIterator) read once before their
 * loops. No caller sets it, so it holds the usual state: nothing cancelled, nothing
 * aborted, no auto-run.
 */
public class ActionStateHelper
{
	protected static boolean cancelled = false;
	protected static boolean aborted = false;
	protected static boolean active = false;

	/** true when the running action was cancelled **/
	public static boolean isCancelled()
	{
		return cancelled;
	}

	/** true when the running action was aborted **/
	public static boolean isAborted()
	{
		return aborted;
	}

	/** true when the running sequence runs on by itself **/
	public static boolean isActive()
	{
		return active;
	}
}
