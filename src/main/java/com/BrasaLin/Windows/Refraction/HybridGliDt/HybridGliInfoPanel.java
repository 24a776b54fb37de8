package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * What the open hybrid GLI project holds: its name and base velocity, its refractor table
 * (one line per refractor: minimum offset, maximum offset, velocity) and the names of its maps.
 * Shown again whenever the project's maps change.
 */
public class HybridGliInfoPanel extends JPanel implements GenericObjectListener.Listener
{
	protected JTextArea textArea = new JTextArea();

	public HybridGliInfoPanel()
	{
		super(new BorderLayout());
		try
		{
			textArea.setEditable(false);
			add(new JScrollPane(textArea), BorderLayout.CENTER);
			RefractionSession.getInstance().getHybridGli().addListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows the open project again **/
	public void refresh()
	{
		try
		{
			HybridGLIHandler handler = RefractionSession.getInstance().getHybridGli();
			StringBuilder text = new StringBuilder();
			text.append(handler.getProjectName()).append('\n');
			if (handler.getBaseVelocity() > 0) text.append(handler.getBaseVelocity()).append('\n');
			text.append('\n');
			DelayTimeCalculator table = handler.getCalculator();
			for (int i = 0; i < table.getCount(); i++)
			{
				DelayTimeCalculator.Row row = table.getRow(i);
				text.append(row.minOffset).append('\t').append(row.maxOffset).append('\t').append(row.velocity).append('\n');
			}
			text.append('\n');
			for (String name : handler.getLayerNames()) text.append(name).append('\n');
			textArea.setText(text.toString());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object payload)
	{
		try
		{
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
