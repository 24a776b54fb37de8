/*
 * Opens a survey through EchosNativeLoader from the pipe, probe and host the connection form
 * names, and hands it to the shared EchoSettings. Opening happens in isPageValid, so validation
 * must run before saveSettings, which copies whatever that call left. Open errors appear in the
 * red label.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchosNativeLoader;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Wizard.WizardPage;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Wizard step of the Echos wizards that opens the survey the line comes from.
 */
public class GeometryPanel extends LinearLayoutWidget implements WizardPage {

	protected EchoSettings settings;
	protected SurveyConnectionForm form = new SurveyConnectionForm();
	protected JLabel messageLabel = new JLabel("");
	/**
	 * Survey from the last isPageValid call; null when nothing opened or the open threw.
	 */
	protected XtParadigmSurvey openedSurvey;

	public GeometryPanel(EchoSettings settings) {
		super(Direction.Vertical, 3, null);
		try {
			this.settings = settings;
			addComponent(form, 0);
			addComponent(messageLabel, 0);
			addStretch(10);
			messageLabel.setForeground(Color.red);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	/** Opens the survey the form names; the page is valid once it is open. **/
	@Override
	public boolean isPageValid() {
		try {
			// Clears the previous error so a successful retry shows no stale message.
			messageLabel.setText("");
			// Each validation opens the survey again, replacing the one opened before.
			openedSurvey = EchosNativeLoader.openSurvey(form.getPipeName(), form.getProbeName(), form.getHostId());
			return openedSurvey != null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			openedSurvey = null;
			messageLabel.setText(e.getMessage());
			return false;
		}
	}

	@Override
	public void saveSettings() {
		try {
			settings.survey = openedSurvey;
			// A count of -1 marks that no survey is open.
			settings.count = (openedSurvey == null) ? -1 : openedSurvey.getLineCount();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void refresh() {
		try {
			messageLabel.setText("");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown() {
		refresh();
	}
}
