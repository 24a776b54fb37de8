package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Detail of ModelParameterDialog for a parameter taken from elsewhere by name: from another layered
 * model of the project (the same parameter of the same layer), or from a table of the project.
 */
@SuppressWarnings("serial")
public class DelayTimeModelPanel extends JPanel implements ItemListener
{
	protected LayerEntry		group;
	protected ParameterKind		kind;
	protected boolean			database;
	protected JComboBox<String>	nameCombo	= new JComboBox<String>();

	/**
	 * @param database True to choose among the project's tables, false among its layered models.
	 */
	public DelayTimeModelPanel(LayerEntry group, ParameterKind kind, boolean database)
	{
		super(new BorderLayout());
		try
		{
			this.group = group;
			this.kind = kind;
			this.database = database;
			ArrayList<String> names = database ? RefractionSession.getInstance().getTableNames() : LayerList.listNames();
			for (String name : names)
			{
				if (database || group.owner == null || !name.equals(group.owner.getName()))
					nameCombo.addItem(name);
			}
			ModelItem item = group.getModelItem(kind);
			if (item.type == (database ? ModelType.Database : ModelType.DelayTimeModel))
				nameCombo.setSelectedItem(item.source);
			else
				nameCombo.setSelectedIndex(-1);
			nameCombo.addItemListener(this);
			add(nameCombo, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** makes the parameter take its values from the chosen model or table, and keeps the model **/
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (e.getStateChange() != ItemEvent.SELECTED)
				return;
			ModelItem item = group.getModelItem(kind);
			item.type = database ? ModelType.Database : ModelType.DelayTimeModel;
			item.source = (String) nameCombo.getSelectedItem();
			if (group.owner != null)
				group.owner.save();
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
