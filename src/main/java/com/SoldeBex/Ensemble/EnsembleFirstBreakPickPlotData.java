package com.SoldeBex.Ensemble;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The picks to draw on the traces of an ensemble: each is a header value (a pick time) drawn
 * with its own colour, size and symbol. The required picks are the header values that the
 * ensemble has to carry for the workers that pick on it.
 */
public class EnsembleFirstBreakPickPlotData
{
	/**
	 * One pick drawn on the traces
	 */
	public static class Entry
	{
		public final String name;
		public final Color color;
		public final int size;
		public final Java2D_PointSymbol symbol;

		public Entry(String name, Color color, int size, Java2D_PointSymbol symbol)
		{
			this.name = name;
			this.color = color;
			this.size = size;
			this.symbol = symbol;
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	protected ArrayList<String> requiredPicks = new ArrayList<String>();

	/**
	 * Adds a pick to draw; a pick already drawn under this name is replaced
	 * @param name Name of the header value holding the pick times
	 * @param color Colour of the symbols
	 * @param size Size of the symbols in pixels
	 * @param symbol Symbol drawn at each pick
	 */
	public synchronized void add(String name, Color color, int size, Java2D_PointSymbol symbol)
	{
		try
		{
			entries.removeIf(e -> e.name.equalsIgnoreCase(name));
			entries.add(new Entry(name, color, size, symbol));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Removes every pick drawn
	 */
	public synchronized void clear()
	{
		entries.clear();
	}

	/**
	 * Adds a pick the ensemble has to carry (once)
	 */
	public synchronized void addRequiredPick(String name)
	{
		for (String required : requiredPicks)
		{
			if (required.equalsIgnoreCase(name))
			{
				return;
			}
		}
		requiredPicks.add(name);
	}

	/**
	 * Forgets the picks the ensemble has to carry
	 */
	public synchronized void clearRequiredList()
	{
		requiredPicks.clear();
	}

	/**
	 * Makes this the same as another pick list
	 */
	public synchronized void copyFrom(EnsembleFirstBreakPickPlotData other)
	{
		if (other == this)
		{
			return;
		}
		synchronized (other)
		{
			entries = new ArrayList<Entry>(other.entries);
			requiredPicks = new ArrayList<String>(other.requiredPicks);
		}
	}
}
