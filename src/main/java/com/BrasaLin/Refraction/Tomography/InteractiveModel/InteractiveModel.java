package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Legend;
import com.BrasaLin.Windows.Java2D.PlotItem;
import com.BrasaLin.Windows.Java2D.RenderMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * The interactive tomography picks of a project: map locations, each with the travel-time curve
 * picked on its traces (InteractiveModelData). One pick is current: the one the traces shown belong
 * to. As a plot item it marks the locations on a basemap, the current one in red.
 */
public class InteractiveModel implements PlotItem
{
	/** the picks, in the order they were made **/
	public final ArrayList<InteractiveModelData> picks = new ArrayList<InteractiveModelData>();
	protected InteractiveModelData current = null;

	/** the pick the shown traces belong to, or null **/
	public InteractiveModelData currentModel()
	{
		return current;
	}

	/**
	 * makes the pick at a map location current, adding it when there is none there yet
	 * @param elevation the surface elevation at the location
	 * @param defaultDepth the refractor depth taken until the curve gives one
	 */
	public void addPick(double x, double y, double elevation, double defaultDepth)
	{
		try
		{
			for (InteractiveModelData pick : picks)
				if (pick.x == x && pick.y == y)
				{
					current = pick;
					return;
				}
			InteractiveModelData pick = new InteractiveModelData();
			pick.x = x;
			pick.y = y;
			pick.elevation = elevation;
			pick.defaultDepth = defaultDepth;
			picks.add(pick);
			current = pick;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** removes the pick nearest to a map point; the last pick left becomes current **/
	public void removePick(double x, double y)
	{
		try
		{
			InteractiveModelData nearest = null;
			double best = Double.MAX_VALUE;
			for (InteractiveModelData pick : picks)
			{
				double d = (pick.x - x) * (pick.x - x) + (pick.y - y) * (pick.y - y);
				if (d < best)
				{
					best = d;
					nearest = pick;
				}
			}
			if (nearest == null)
				return;
			picks.remove(nearest);
			if (current == nearest)
				current = picks.isEmpty() ? null : picks.get(picks.size() - 1);
			RefractionSession.getInstance().notifyChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the number of picks with a travel-time curve **/
	public int pickCount()
	{
		int n = 0;
		for (InteractiveModelData pick : picks)
			if (pick.hasPoints())
				n++;
		return n;
	}

	/** reads the layered model of every pick from its curve, before a solver uses them **/
	public void prepare()
	{
		try
		{
			for (InteractiveModelData pick : picks)
				pick.update();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the layered model of every pick again and makes their drawings again **/
	public void recalculate()
	{
		try
		{
			prepare();
			for (InteractiveModelData pick : picks)
				pick.rebuild();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the curve of the current pick changed: its layered model is read again and the project is modified **/
	public void notifyChanged()
	{
		try
		{
			if (current != null)
				current.update();
			RefractionSession.getInstance().notifyChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean hasBuffer(int bufferId)
	{
		return !picks.isEmpty();
	}

	@Override
	public int bufferSize(int bufferId)
	{
		return picks.size();
	}

	@Override
	public void expandExtents(Range_Double xRange, Range_Double yRange, int bufferId)
	{
		for (InteractiveModelData pick : picks)
		{
			xRange.expandRange(pick.x);
			yRange.expandRange(pick.y);
		}
	}

	@Override
	public void expandValueRange(Range_Double valueRange, int bufferId)
	{
		for (InteractiveModelData pick : picks)
			valueRange.expandRange(pick.elevation);
	}

	@Override
	public void paintBackground(Legend legend)
	{
	}

	@Override
	public void paint(Legend legend, int bufferId)
	{
		try
		{
			if (legend.pass != Legend.OVERLAY_PASS)
				return;
			Graphics2D g = legend.graphics;
			RenderMode mode = legend.renderMode;
			for (InteractiveModelData pick : picks)
			{
				int px = (int) Math.round(mode.toPixelX(pick.x)), py = (int) Math.round(mode.toPixelY(pick.y));
				g.setColor(pick == current ? Color.RED : (pick.hasPoints() ? Color.BLUE : Color.GRAY));
				g.fillOval(px - 4, py - 4, 9, 9);
				g.setColor(Color.BLACK);
				g.drawOval(px - 4, py - 4, 9, 9);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
