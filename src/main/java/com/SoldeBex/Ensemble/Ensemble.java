package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A group of traces (a shot, a receiver gather, a bin ...) together with the dictionary
 * that names the values of their headers
 */
public class Ensemble implements Cloneable
{
	/**
	 * Where the ensemble's station (its shot or receiver) is predicted to lie, as found by a
	 * location solver: the station's recorded position and the shift to the predicted one
	 */
	public static class PredictedCoordinates
	{
		/**
		 * A prediction was made for the ensemble's current traces
		 */
		public boolean valid = false;

		public double x = 0.0;
		public double y = 0.0;
		public double dx = 0.0;
		public double dy = 0.0;
	}

	/**
	 * Highlighting of the ensemble's station in displays
	 */
	public boolean highlightEnabled = false;

	public Color highlightColor = Color.yellow;

	public String highlightLabel = "";

	/**
	 * Source location solved from the traces (SourceLocationSolver): whether it was found, where,
	 * and its shift from the recorded location (angle in radians from the x axis, distance)
	 */
	public boolean sourceLocated = false;

	public double locatedSourceX = 0.0;

	public double locatedSourceY = 0.0;

	public double sourceShiftAngle = 0.0;

	public double sourceShiftDistance = 0.0;

	protected PredictedCoordinates predictedCoordinates = new PredictedCoordinates();

	protected EnsembleFirstBreakPickPlotData pickPlotData = new EnsembleFirstBreakPickPlotData();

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
	 * Removes every trace
	 * @param clearDictionary Also removes every dictionary entry (the ensemble then starts anew);
	 * with false the entry indices stay valid for the traces added next
	 */
	public void clearTraces(boolean clearDictionary)
	{
		traces.clear();
		if (clearDictionary)
		{
			dictionary.clear();
		}
	}

	/**
	 * Removes a trace
	 * @param index Trace index, from 0 to the trace count
	 */
	public void removeTrace(int index)
	{
		traces.remove(index);
	}

	/**
	 * Returns the picks to plot on the ensemble's traces
	 */
	public EnsembleFirstBreakPickPlotData pickPlotData()
	{
		return pickPlotData;
	}

	/**
	 * Returns the predicted position of the ensemble's station
	 */
	public PredictedCoordinates predictedCoordinates()
	{
		return predictedCoordinates;
	}

	/**
	 * Makes another ensemble a copy of this one: its dictionary and traces are replaced by
	 * copies of this ensemble's (traces are copied, not shared)
	 * @param other Ensemble to overwrite
	 */
	public void copyToOtherEnsemble(Ensemble other)
	{
		try
		{
			if (other == this)
			{
				return;
			}
			other.traces.clear();
			if (other.dictionary != dictionary)
			{
				other.dictionary.clear();
				for (int i = 0; i < dictionary.size(); i++)
				{
					EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
					other.dictionary.addEntry(entry.group, entry.name, entry.preferredType);
				}
			}
			for (EnsembleTrace trace : traces)
			{
				other.addTrace().copyFrom(trace);
			}
			other.highlightEnabled = highlightEnabled;
			other.highlightColor = highlightColor;
			other.highlightLabel = highlightLabel;
			other.predictedCoordinates.valid = predictedCoordinates.valid;
			other.predictedCoordinates.x = predictedCoordinates.x;
			other.predictedCoordinates.y = predictedCoordinates.y;
			other.predictedCoordinates.dx = predictedCoordinates.dx;
			other.predictedCoordinates.dy = predictedCoordinates.dy;
			other.pickPlotData.copyFrom(pickPlotData);
			other.sourceLocated = sourceLocated;
			other.locatedSourceX = locatedSourceX;
			other.locatedSourceY = locatedSourceY;
			other.sourceShiftAngle = sourceShiftAngle;
			other.sourceShiftDistance = sourceShiftDistance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns a copy of the ensemble, with copies of its traces
	 */
	@Override
	public Ensemble clone()
	{
		Ensemble copy = new Ensemble();
		copyToOtherEnsemble(copy);

		return copy;
	}

	/**
	 * Sorts the traces by one or two integer header values, ascending; traces whose values are equal keep their order
	 * @param firstTrace Index of the first trace to sort; the traces before it stay in place
	 * @param group Group of the primary sort value
	 * @param name Name of the primary sort value
	 * @param secondaryGroup Group of the secondary sort value (null for none)
	 * @param secondaryName Name of the secondary sort value (null for none)
	 */
	public void sortInt(int firstTrace, String group, String name, String secondaryGroup, String secondaryName)
	{
		try
		{
			int primary = dictionary.getEntryIndex(group, name);
			int secondary = secondaryName == null ? -1 : dictionary.getEntryIndex(secondaryGroup, secondaryName);
			Comparator<EnsembleTrace> order = Comparator.comparingInt(t -> primary < 0 ? 0 : t.header().getInt(primary));
			sortTraces(firstTrace, order.thenComparingInt(t -> secondary < 0 ? 0 : t.header().getInt(secondary)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sorts the traces by one or two long integer header values, ascending (see {@link #sortInt})
	 */
	public void sortLong(int firstTrace, String group, String name, String secondaryGroup, String secondaryName)
	{
		try
		{
			int primary = dictionary.getEntryIndex(group, name);
			int secondary = secondaryName == null ? -1 : dictionary.getEntryIndex(secondaryGroup, secondaryName);
			Comparator<EnsembleTrace> order = Comparator.comparingLong(t -> primary < 0 ? 0L : t.header().getLong(primary));
			sortTraces(firstTrace, order.thenComparingLong(t -> secondary < 0 ? 0L : t.header().getLong(secondary)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Sorts the traces by a header value, ascending (see {@link #sortInt})
	 */
	public void sortDouble(int firstTrace, String group, String name)
	{
		try
		{
			int primary = dictionary.getEntryIndex(group, name);
			sortTraces(firstTrace, Comparator.comparingDouble(t -> primary < 0 ? 0.0 : t.header().getDouble(primary)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void sortTraces(int firstTrace, Comparator<EnsembleTrace> order)
	{
		int from = Math.max(0, firstTrace);
		if (from >= traces.size())
		{
			return;
		}
		traces.subList(from, traces.size()).sort(order);
	}

	/**
	 * Keeps only the traces whose header value lies in a range (ends included)
	 * @param group Group of the header value
	 * @param name Name of the header value
	 * @param minimum Lowest value kept
	 * @param maximum Highest value kept
	 * @throws Exception If the dictionary has no such entry
	 */
	public void filter(String group, String name, double minimum, double maximum) throws Exception
	{
		int index = dictionary.getEntryIndex(group, name);
		if (index < 0)
		{
			throw new Exception(group + " " + name);
		}
		traces.removeIf(t -> {
			double value = t.header().getDouble(index);
			return value < minimum || value > maximum;
		});
	}

	/**
	 * Keeps only the traces whose source-to-receiver azimuth the selector accepts
	 * (azimuths as computed by {@link Tools_Ensemble#computeAzimuthAndOffset(Ensemble)})
	 */
	public void filterAzimuth(com.SoldeBex.Math.AzimuthSelector selector)
	{
		try
		{
			if (!dictionary.containsEntry(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH))
			{
				Tools_Ensemble.computeAzimuthAndOffset(this);
			}
			int index = dictionary.getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.AZIMUTH);
			if (index < 0)
			{
				return;
			}
			traces.removeIf(t -> !selector.accepts(Math.toRadians(t.header().getDouble(index))));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Removes the killed traces
	 */
	public void removeKilledTraces()
	{
		traces.removeIf(t -> t.killed);
	}

	/**
	 * Clears the kill flag of every trace
	 */
	public void resetAllKillFlags()
	{
		for (EnsembleTrace trace : traces)
		{
			trace.killed = false;
		}
	}

	/**
	 * Makes an empty ensemble with an empty dictionary
	 */
	public Ensemble()
	{
	}

	/**
	 * Makes an empty ensemble whose trace headers are named by the given dictionary
	 * @param dictionary Dictionary the ensemble keeps (not copied)
	 */
	public Ensemble(EnsembleHeaderDictionary dictionary)
	{
		if (dictionary != null)
		{
			this.dictionary = dictionary;
		}
	}
}
