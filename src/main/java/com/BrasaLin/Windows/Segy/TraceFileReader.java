package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

/**
 * Shows the raw trace headers and traces of one SEG-Y file at a time, in a {@link SegyFilePanel}
 * that is rebuilt whenever another file is set.
 */
public class TraceFileReader extends LinearLayoutWidget
{
	/** the viewer of the current file, or null before a file is set **/
	protected SegyFilePanel filePanel;

	public TraceFileReader()
	{
		super(LinearLayoutWidget.Direction.Vertical, 0, null);
	}

	/**
	 * Shows another file in place of the current one.
	 * @param segy The file to show
	 */
	public void setFile(Segy segy)
	{
		try
		{
			if (filePanel != null)
			{
				remove(filePanel);
			}
			filePanel = new SegyFilePanel(segy);
			addComponent(filePanel, 10);
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
