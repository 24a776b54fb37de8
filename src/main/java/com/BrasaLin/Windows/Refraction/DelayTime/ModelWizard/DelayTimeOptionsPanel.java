package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Last page of the layered-model wizard: whether the new layer has an elevation and a velocity of its
 * own, and the values it gets with the settings of the pages before (position, top elevation, delay time).
 */
@SuppressWarnings("serial")
public class DelayTimeOptionsPanel extends LinearLayoutWidget implements WizardPage
{
	protected DelayTimeModel	model;
	protected JCheckBox			elevationCheck	= new JCheckBox(ParameterKind.Elevation.toString());
	protected JCheckBox			velocityCheck	= new JCheckBox(ParameterKind.Velocity.toString());
	protected JTable			valueTable		= new JTable();

	public DelayTimeOptionsPanel(DelayTimeModel model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			this.model = model;
			elevationCheck.setSelected(model.hasElevation);
			velocityCheck.setSelected(model.hasVelocity);
			addComponent(elevationCheck, 0);
			addComponent(velocityCheck, 0);
			valueTable.setShowGrid(true);
			valueTable.setGridColor(Color.LIGHT_GRAY);
			addComponent(new JScrollPane(valueTable), 10);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageValid()
	{
		return true;
	}

	@Override
	public void saveSettings()
	{
		model.hasElevation = elevationCheck.isSelected();
		model.hasVelocity = velocityCheck.isSelected();
	}

	/** computes the new layer's values with the current settings and shows them **/
	@Override
	public void refresh()
	{
		try
		{
			model.build();
			valueTable.setModel(new TableModelAdapter(model.delayValues));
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
