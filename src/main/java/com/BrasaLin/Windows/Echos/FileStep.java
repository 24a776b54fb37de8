package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Wizard step of the Echos import that names the sheets to import into: one of the labels that
 * have sheets, or a new label, for which the import makes empty sheets.
 */
public class FileStep extends LinearLayoutWidget implements WizardPage {

	protected EchoSettings settings;
	protected TableSource source;
	protected JComboBox<String> labelCombo = new JComboBox<String>();

	/**
	 * @param title the title of the page's border
	 * @param settings the settings the wizard fills
	 * @param source the tables of the wizard
	 * @param header the text above the label
	 */
	public FileStep(String title, EchoSettings settings, TableSource source, String header) {
		super(Direction.Vertical, 3, title);
		try {
			this.settings = settings;
			this.source = source;
			addComponent(new JLabel(header), 0);
			labelCombo.setEditable(true);
			addComponent(labelCombo, 0);
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected String enteredLabel() {
		Object item = labelCombo.getEditor().getItem();
		return item == null ? "" : item.toString().trim();
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isPageValid() {
		return !enteredLabel().isEmpty();
	}

	@Override
	public void saveSettings() {
		try {
			settings.label = enteredLabel();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {
		try {
			String current = settings.label;
			labelCombo.removeAllItems();
			for (String label : source.getLabels()) {
				labelCombo.addItem(label);
			}
			labelCombo.getEditor().setItem(current);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown() {
	}
}
