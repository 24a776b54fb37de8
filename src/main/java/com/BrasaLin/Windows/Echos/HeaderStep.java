/*
 * Lists the lines of the settings' survey in a combo box and keeps the chosen line's number in
 * settings.index. refresh fills the list and reselects the stored number, saveSettings writes the
 * selection back, and the page is valid only while a line is selected.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.XtLineInfo;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;

import javax.swing.JComboBox;

/**
 * Wizard step of the Echos wizards that chooses the line of the survey.
 */
public class HeaderStep extends LinearLayoutWidget implements WizardPage {

	protected EchoSettings settings;
	protected JComboBox<String> lineCombo;
	/**
	 * Holds the number of each listed line at the same position as its combo item, so saveSettings
	 * can map the selected position back to a line number.
	 */
	protected ArrayList<Long> lineNumbers = new ArrayList<Long>();

	public HeaderStep(EchoSettings settings) {
		super(Direction.Vertical, 3, null);
		try {
			this.settings = settings;
			lineCombo = createSubComboBox("", null);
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
		return lineCombo.getSelectedIndex() >= 0;
	}

	@Override
	public void saveSettings() {
		try {
			int selected = lineCombo.getSelectedIndex();
			if (selected >= 0) {
				// settings.index takes the line's number, not its position: for lines numbered
				// 101, 102 and 105, picking the third stores 105.
				settings.index = (int) (long) lineNumbers.get(selected);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Lists the lines of the survey and selects the one of the settings. **/
	@Override
	public void refresh() {
		try {
			lineCombo.removeAllItems();
			// Both lists are cleared together so their positions stay matched; with no survey the
			// list stays empty and the page invalid.
			lineNumbers.clear();
			XtParadigmSurvey survey = settings.survey;
			if (survey == null) {
				return;
			}
			for (int i = 0; i < survey.getLineCount(); i++) {
				XtLineInfo line = survey.getLine(i);
				lineNumbers.add(line.getNumber());
				lineCombo.addItem(line.getNumber() + " " + line.getName());
				if (line.getNumber() == settings.index) {
					lineCombo.setSelectedIndex(i);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown() {
	}
}
