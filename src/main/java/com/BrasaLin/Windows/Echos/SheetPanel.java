package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoTarget;
import com.BrasaLin.Echos.StatusTarget;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Wizard step of the Echos wizards that tells how the rows of a sheet are matched to project
 * rows: by which key column, compared as numbers (the primary target of the settings) or as
 * names (the secondary one).
 */
public class SheetPanel extends LinearLayoutWidget implements WizardPage {

	protected EchoSettings settings;
	protected TableSource source;
	protected boolean fromSheets;
	protected JComboBox<String> keyCombo;
	protected JRadioButton primaryRadio = new JRadioButton("");
	protected JRadioButton secondaryRadio = new JRadioButton("");
	protected EchoTarget target;

	/**
	 * @param matchByName true to start with the secondary target (keys compared as names)
	 * @param title the title of the page's border
	 * @param text the text at the top of the page
	 * @param settings the settings the wizard fills
	 * @param source the tables of the wizard
	 * @param fromSheets true to offer the key columns of the sheets of the settings' label,
	 *            false for those of the project tables
	 */
	public SheetPanel(boolean matchByName, String title, String text, EchoSettings settings, TableSource source, boolean fromSheets) {
		super(Direction.Vertical, 3, title);
		try {
			this.settings = settings;
			this.source = source;
			this.fromSheets = fromSheets;
			addComponent(new JLabel(text), 0);
			keyCombo = createSubComboBox("", null);
			ButtonGroup group = new ButtonGroup();
			group.add(primaryRadio);
			group.add(secondaryRadio);
			addHorzPair(primaryRadio, 0, secondaryRadio, 10);
			secondaryRadio.setSelected(matchByName);
			primaryRadio.setSelected(!matchByName);
			addStretch(10);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** @return the target chosen on the page, matching on the chosen key column **/
	public EchoTarget getTarget() {
		return target;
	}

	/** @return the target chosen on the page, when the wizard's targets are status targets, or null **/
	public StatusTarget getStatusTarget() {
		return (target instanceof StatusTarget) ? (StatusTarget) target : null;
	}

	protected void addColumns(TreeSet<String> names, Table_Abstract table) throws Exception {
		if (table != null) {
			names.addAll(table.column_listOfNames());
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isPageValid() {
		return keyCombo.getSelectedItem() != null;
	}

	@Override
	public void saveSettings() {
		try {
			EchoTarget kind = secondaryRadio.isSelected() ? settings.secondaryTarget : settings.primaryTarget;
			Object key = keyCombo.getSelectedItem();
			target = (kind == null || key == null) ? null : kind.withKeyColumn(key.toString());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the key columns to choose from. **/
	@Override
	public void refresh() {
		try {
			Object previous = keyCombo.getSelectedItem();
			TreeSet<String> names = new TreeSet<String>();
			if (fromSheets) {
				int index = source.findIndex(settings.label);
				addColumns(names, source.getShotSheet(index));
				addColumns(names, source.getRecSheet(index));
			} else {
				addColumns(names, source.getShotTable());
				addColumns(names, source.getRecTable());
			}
			keyCombo.removeAllItems();
			for (String name : names) {
				keyCombo.addItem(name);
			}
			if (previous != null && names.contains(previous.toString())) {
				keyCombo.setSelectedItem(previous);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown() {
	}
}
