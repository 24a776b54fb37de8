package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Detail of ModelParameterDialog for a parameter measured in uphole surveys: one line per uphole,
 * its position and the measured value, written into the layer's table when the field is left.
 */
@SuppressWarnings("serial")
public class UpholeSurveyPanel extends JPanel
{
	protected LayerEntry	group;
	protected ParameterKind	kind;
	protected JTextArea		valueArea	= new JTextArea();

	public UpholeSurveyPanel(LayerEntry group, ParameterKind kind)
	{
		super(new BorderLayout());
		try
		{
			this.group = group;
			this.kind = kind;
			StringBuilder text = new StringBuilder();
			LayerEntry.AsciiTable table = group.getAsciiTable();
			for (Double x : table.getPositions())
			{
				double value = table.valueAt(kind, x);
				if (!Double.isNaN(value))
					text.append(x).append(' ').append(value).append('\n');
			}
			valueArea.setText(text.toString());
			valueArea.addFocusListener(new FocusAdapter()
			{
				@Override
				public void focusLost(FocusEvent e)
				{
					apply();
				}
			});
			add(new JScrollPane(valueArea), BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the typed positions and values into the layer's table and makes the parameter read them **/
	protected void apply()
	{
		try
		{
			LayerEntry.AsciiTable table = group.getAsciiTable();
			for (Double x : table.getPositions())
				table.put(x, kind, Double.NaN);
			for (String line : valueArea.getText().split("\n"))
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 2)
					continue;
				try
				{
					table.put(Double.parseDouble(parts[0]), kind, Double.parseDouble(parts[1]));
				}
				catch (NumberFormatException notNumbers)
				{
					// not a position and value
				}
			}
			table.save();
			ModelItem item = group.getModelItem(kind);
			item.type = ModelType.UpholeSurvey;
			if (group.owner != null)
				group.owner.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
