/*
 * Lets the user pick one of the labels that the TableSource holds sheets for, and stores it in
 * settings.label. refresh relists the labels and reselects the stored one, saveSettings copies the
 * selection back, and the page is valid only with a selection.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;

/**
 * Wizard step of the Echos wizards that chooses the label of the sheets to work on, among the
 * labels that have sheets.
 */
public class ReceiverPanel extends LinearLayoutWidget implements WizardPage {

	protected EchoSettings settings;
	protected TableSource tables;
	protected JComboBox<String> labelCombo;

	public ReceiverPanel(EchoSettings settings, TableSource tables) {
		super(Direction.Vertical, 3, null);
		try {
			this.settings = settings;
			this.tables = tables;
			labelCombo = createSubComboBox("", null);
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isPageValid() {
		return labelCombo.getSelectedItem() != null;
	}

	@Override
	public void saveSettings() {
		try {
			// With no labels listed, nothing is selected and settings.label keeps its earlier
			// value.
			if (labelCombo.getSelectedItem() != null) {
				settings.label = labelCombo.getSelectedItem().toString();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {
		try {
			labelCombo.removeAllItems();
			for (String label : tables.getLabels()) {
				labelCombo.addItem(label);
			}
			// The stored label is reselected only when it still has sheets.
			if (tables.findIndex(settings.label) >= 0) {
				labelCombo.setSelectedItem(settings.label);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown() {
	}
}
