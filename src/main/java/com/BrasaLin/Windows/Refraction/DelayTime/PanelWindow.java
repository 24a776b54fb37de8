package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItemNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelParameterDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNamePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizard;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ElevationSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.ModificationChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The delay-time model panel (DelayTimePanel3: model tree, layer plots and the model wizard) as a component window.
 * DelayTimeMenu opens it through the component manager, which creates it by its
 * public no-arg constructor. Its buttons on top import the parameters of the layer selected in
 * the model tree (ModelParameterDialog) and edit the delay-time settings (the delay-time wizard:
 * name, refractor, delay-time and elevation pages of a delay-time model, then the modification
 * and the settings pages of DelayTimeSettings, which the delay-time reset item resets). A finished
 * wizard adds a layered model of its model's name to the panel's models and makes it the current one.
 */
public class PanelWindow extends JPanel implements ActionListener
{
	protected DelayTimePanel3 panel;
	protected JButton parameterButton;
	protected JButton wizardButton;
	/** the model of the last delay-time wizard **/
	protected DelayTimeModel model;

	public PanelWindow()
	{
		super(new BorderLayout());

		try
		{
			panel = new DelayTimePanel3();
			add(panel, BorderLayout.CENTER);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			parameterButton = buttons.createButton("", this, 0);
			wizardButton = buttons.createButton("", this, 0);
			buttons.addStretch(10);
			add(buttons, BorderLayout.NORTH);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the layer selected in the model tree (a layer or one of its parameters), or null **/
	protected LayerEntry selectedLayer()
	{
		try
		{
			Object node = panel.modelTree.getLastSelectedPathComponent();
			if (node instanceof LayerEntry)
				return (LayerEntry) node;
			if (node instanceof ModelItem)
				return ((ModelItem) node).getEntry();
			if (node instanceof ModelItemNode)
				return ((ModelItemNode) node).getItem().getEntry();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** the delay-time wizard on a new delay-time model and the session's delay-time settings **/
	public WizardDialog createWizard()
	{
		try
		{
			model = new DelayTimeModel();
			DelayTimeSettings settings = DelayTimeSettings.getInstance();
			ArrayList<WizardDialog.Page> pages = new ArrayList<WizardDialog.Page>();
			pages.add(new WizardDialog.Page(new DelayTimeNamePage(model), "", ""));
			pages.add(new WizardDialog.Page(new RefractorChoicePage(model), "", ""));
			pages.add(new WizardDialog.Page(new DelayTimeSettingsPage(model), "", ""));
			pages.add(new WizardDialog.Page(new ElevationSettingsPage(model), "", ""));
			pages.add(new WizardDialog.Page(new ModificationChoicePage(settings), "", ""));
			pages.add(new WizardDialog.Page(new DelayTimeWizard(settings), "", ""));
			return new WizardDialog(pages, "", 800, 600);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == parameterButton)
			{
				LayerEntry layer = selectedLayer();
				if (layer != null)
					new ModelParameterDialog(layer).showDialog();
			}
			else if (event.getSource() == wizardButton)
			{
				WizardDialog wizard = createWizard();
				wizard.showDialog();
				if (wizard.completed)
				{
					panel.setCurrentModel(new LayerList(model.name));
					panel.modelNameList.setPreferredSelected(model.name);
					panel.reloadModelNames();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
