/*
 * Page that gathers the new layer's name, its reference kind and a tie-target model into the
 * shared DelayTimeModel. The kind combo is filled in ReferenceKind.values() order, so its selected
 * index equals the enum ordinal, and saveSettings and both enable checks depend on that. The tie
 * combo is refilled each time the page is shown and is enabled only for TieToAnother.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.ReferenceKind;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * First page of the layered-model wizard: the name of the new layer and the level its delay times
 * refer to (as computed, zero mean, or tied to another layered model).
 */
@SuppressWarnings("serial")
public class DelayTimeTypePanel extends LinearLayoutWidget implements WizardPage, ItemListener
{
	protected DelayTimeModel	model;
	protected JTextField		nameField;
	protected JComboBox<String>	kindCombo;
	protected JComboBox<String>	tieCombo;

	public DelayTimeTypePanel(DelayTimeModel model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.model = model;
			nameField = createSubTextField("", model.name, null);
			kindCombo = createSubComboBox("", this);
			for (ReferenceKind kind : ReferenceKind.values())
				kindCombo.addItem(kind.Description);
			// The listener is already attached to kindCombo, so this call fires itemStateChanged
			// while tieCombo is still null.
			kindCombo.setSelectedIndex(model.mode.ordinal());
			tieCombo = createSubComboBox("", null);
			addStretch(10);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			// Needed for the constructor's first selection, made before tieCombo exists.
			if (tieCombo != null)
				tieCombo.setEnabled(kindCombo.getSelectedIndex() == ReferenceKind.TieToAnother.ordinal());
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	/** the new layer needs a name **/
	@Override
	public boolean isPageValid()
	{
		return nameField.getText().trim().length() > 0;
	}

	@Override
	public void saveSettings()
	{
		try
		{
			model.name = nameField.getText().trim();
			// An index of -1 (nothing selected) falls back to the first kind.
			model.mode = ReferenceKind.values()[Math.max(0, kindCombo.getSelectedIndex())];
			// Stays empty when no other model is listed or none is chosen.
			model.tieTarget = tieCombo.getSelectedItem() == null ? "" : tieCombo.getSelectedItem().toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** lists the other layered models of the project as tie targets **/
	@Override
	public void refresh()
	{
		try
		{
			tieCombo.removeAllItems();
			for (String name : LayerList.listNames())
			{
				// Leaves out the model being edited, so a layer cannot be tied to its own model.
				if (!name.equals(model.getLayers().getName()))
					tieCombo.addItem(name);
			}
			tieCombo.setEnabled(kindCombo.getSelectedIndex() == ReferenceKind.TieToAnother.ordinal());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown()
	{
		refresh();
	}
}
