package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapPanel;

import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A column of plots, one for each time section (SectionItem) of a layered model; shows as many as chosen.
 */
@SuppressWarnings("serial")
public class PlotGridPanel extends JPanel
{
	/** the sections and their plots, in the same order **/
	public ArrayList<SectionItem>	sectionItems	= new ArrayList<SectionItem>();
	public ArrayList<MapPanel>		sectionPlots	= new ArrayList<MapPanel>();
	/** true when a finished drag on the model plot goes on to the next section, round and round **/
	protected boolean				cycleEnabled	= true;

	/**
	 * @param count Number of sections (and plots) made.
	 */
	public PlotGridPanel(int count)
	{
		try
		{
			for (int i = 0; i < count; i++)
			{
				SectionItem item = new SectionItem(i);
				MapPanel plot = new MapPanel(false);
				plot.getPainter().addPaintable(item.getCurve(), 0);
				sectionItems.add(item);
				sectionPlots.add(plot);
			}
			setSectionCount(count);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the plots of the first sections, one below the other **/
	public void setSectionCount(int count)
	{
		try
		{
			count = Math.max(1, Math.min(count, sectionPlots.size()));
			removeAll();
			setLayout(new GridLayout(count, 1));
			for (int i = 0; i < count; i++)
				add(sectionPlots.get(i));
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setCycleEnabled(boolean enabled)
	{
		cycleEnabled = enabled;
	}
}
