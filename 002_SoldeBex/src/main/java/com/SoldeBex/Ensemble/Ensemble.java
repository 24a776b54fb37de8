package com.SoldeBex.Ensemble;

import java.util.ArrayList;

/**
 * A group of traces (a shot, a receiver gather, a bin ...) together with the dictionary
 * that names the values of their headers
 */
public class Ensemble
{
	protected EnsembleHeaderDictionary dictionary = new EnsembleHeaderDictionary();

	protected ArrayList<EnsembleTrace> traces = new ArrayList<EnsembleTrace>();

	/**
	 * Returns the dictionary naming the trace header values
	 */
	public EnsembleHeaderDictionary dictionary()
	{
		return dictionary;
	}

	/**
	 * Returns the number of traces
	 */
	public int traceCount()
	{
		return traces.size();
	}

	/**
	 * Returns a trace
	 * @param index Trace index, from 0 to the trace count
	 */
	public EnsembleTrace trace(int index)
	{
		return traces.get(index);
	}

	/**
	 * Adds an empty trace at the end of the ensemble
	 * @return The new trace
	 */
	public EnsembleTrace addTrace()
	{
		EnsembleTrace trace = new EnsembleTrace();
		traces.add(trace);

		return trace;
	}

	/**
	 * Removes a trace
	 * @param index Trace index, from 0 to the trace count
	 */
	public void removeTrace(int index)
	{
		traces.remove(index);
	}
}
