/*
 * Lets the user view and edit a LicenseManager's connection and license settings, then retry a
 * checkout with them. On construction the thirteen text fields are filled from the manager, along
 * with its last error. "Save and check out" writes the trimmed texts back, saves the settings and
 * checks out again. Success disposes the enclosing window, while failure shows the new error and
 * leaves the form open for another try. Callers read getResult once the window has closed.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Shows the license settings after a refused checkout, lets the user edit them,
 * stores and saves them and tries the checkout again
 */
public class LicenseSettingsPanel extends JPanel implements ActionListener {
	/**
	 * Every value shown comes from this manager, and every edit is written back to it.
	 */
	protected LicenseManager manager;
	/** whether a checkout from this panel succeeded **/
	protected boolean result = false;

	/**
	 * Each field holds one manager setting, paired in showSettings and storeSettings, so a new
	 * setting needs a field, a row and a line in both methods.
	 */
	protected JTextField serverHostField = new JTextField(30);
	protected JTextField productNameField = new JTextField(30);
	protected JTextField userNameField = new JTextField(30);
	protected JTextField portField = new JTextField(30);
	protected JTextField versionField = new JTextField(30);
	protected JTextField licenseKeyField = new JTextField(30);
	protected JTextField licenseFileField = new JTextField(30);
	protected JTextField hostIdField = new JTextField(30);
	protected JTextField licenseServerField = new JTextField(30);
	protected JTextField serverNameField = new JTextField(30);
	protected JTextField backupServerField = new JTextField(30);
	protected JTextField backupPortField = new JTextField(30);
	protected JTextField licensePathField = new JTextField(30);

	/**
	 * Read-only, wrapped text at the top of the panel that shows the manager's error message.
	 */
	protected JTextArea errorArea = new JTextArea(3, 40);
	protected JButton checkoutButton = new JButton("Save and check out");
	protected JButton cancelButton = new JButton("Cancel");

	public LicenseSettingsPanel(LicenseManager manager) {
		super(new BorderLayout(5, 5));
		this.manager = manager;
		try {
			setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

			errorArea.setEditable(false);
			errorArea.setLineWrap(true);
			errorArea.setWrapStyleWord(true);
			errorArea.setOpaque(false);
			add(errorArea, BorderLayout.NORTH);

			JPanel form = new JPanel(new GridBagLayout());
			int row = 0;
			// addRow returns the next row index, so the fields take rows 0 to 12 in call order.
			row = addRow(form, row, "Server host", serverHostField);
			row = addRow(form, row, "Product name", productNameField);
			row = addRow(form, row, "User name", userNameField);
			row = addRow(form, row, "Port", portField);
			row = addRow(form, row, "Version", versionField);
			row = addRow(form, row, "License key", licenseKeyField);
			row = addRow(form, row, "License file", licenseFileField);
			row = addRow(form, row, "Host ID", hostIdField);
			row = addRow(form, row, "License server", licenseServerField);
			row = addRow(form, row, "Server name", serverNameField);
			row = addRow(form, row, "Backup server", backupServerField);
			row = addRow(form, row, "Backup port", backupPortField);
			addRow(form, row, "License path", licensePathField);
			add(form, BorderLayout.CENTER);

			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(checkoutButton);
			buttons.add(cancelButton);
			add(buttons, BorderLayout.SOUTH);

			// The panel listens to both buttons itself, and actionPerformed tells them apart by
			// event source.
			checkoutButton.addActionListener(this);
			cancelButton.addActionListener(this);

			// Filling runs last, after every field has been placed in the form.
			showSettings();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Adds a label and its field as the given row of the form, returns the next row **/
	protected int addRow(JPanel form, int row, String label, JTextField field) {
		try {
			// One constraints object per row: column 0 holds the label and column 1 the field.
			GridBagConstraints c = new GridBagConstraints();
			c.gridy = row;
			c.insets = new Insets(2, 2, 2, 2);
			c.anchor = GridBagConstraints.LINE_START;

			c.gridx = 0;
			form.add(new JLabel(label), c);

			c.gridx = 1;
			// The weight and horizontal fill give the field column the extra width, while the
			// labels keep their size.
			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			form.add(field, c);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		// The next index is returned even when adding failed, so later rows keep their positions.
		return row + 1;
	}

	/** Fills the fields with the manager's settings and shows its last error **/
	protected void showSettings() {
		try {
			serverHostField.setText(manager.getServerHost());
			productNameField.setText(manager.getProductName());
			userNameField.setText(manager.getUserName());
			portField.setText(manager.getPort());
			// The version field is filled from getVersion2 and written back through setVersion.
			versionField.setText(manager.getVersion2());
			licenseKeyField.setText(manager.getLicenseKey());
			licenseFileField.setText(manager.getLicenseFile());
			hostIdField.setText(manager.getHostId());
			licenseServerField.setText(manager.getLicenseServer());
			serverNameField.setText(manager.getServerName());
			backupServerField.setText(manager.getBackupServer());
			backupPortField.setText(manager.getBackupPort());
			licensePathField.setText(manager.getLicensePath());
			showError();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the manager's last licensing error message **/
	protected void showError() {
		try {
			// The text is replaced each time, so an older message doesn't remain.
			errorArea.setText(manager.getErrorMessage());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Stores the edited fields into the manager **/
	protected void storeSettings() {
		try {
			// Trimming keeps surrounding spaces, for example from pasted text, out of the stored
			// settings.
			manager.setServerHost(serverHostField.getText().trim());
			manager.setProductName(productNameField.getText().trim());
			manager.setUserName(userNameField.getText().trim());
			manager.setPort(portField.getText().trim());
			manager.setVersion(versionField.getText().trim());
			manager.setLicenseKey(licenseKeyField.getText().trim());
			manager.setLicenseFile(licenseFileField.getText().trim());
			manager.setHostId(hostIdField.getText().trim());
			manager.setLicenseServer(licenseServerField.getText().trim());
			manager.setServerName(serverNameField.getText().trim());
			manager.setBackupServer(backupServerField.getText().trim());
			manager.setBackupPort(backupPortField.getText().trim());
			manager.setLicensePath(licensePathField.getText().trim());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Stores and saves the edits and tries the checkout again; closes the dialog when it succeeds **/
	protected void saveAndCheckout() {
		try {
			// The edits are stored and saved before the checkout, so the checkout uses them, and
			// they persist even when it fails.
			storeSettings();
			manager.saveSettings();
			// Anything but true counts as a failed checkout.
			result = Boolean.TRUE.equals(manager.checkoutFeature());
			if (result) {
				closeDialog();
			} else {
				// On failure the panel stays open with the manager's new message, so the user can
				// correct and retry.
				showError();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Closes the window that holds this panel **/
	protected void closeDialog() {
		try {
			// When the panel is in no window there is nothing to close, and the call does nothing.
			Window window = SwingUtilities.getWindowAncestor(this);
			if (window != null) {
				window.dispose();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Whether a checkout from this panel succeeded **/
	public boolean getResult() {
		// False before any attempt, after a cancel or after failed checkouts.
		return result;
	}

	public void actionPerformed(ActionEvent event) {
		try {
			if (event.getSource() == checkoutButton) {
				saveAndCheckout();
			} else if (event.getSource() == cancelButton) {
				// Cancel reports failure whatever happened before.
				result = false;
				closeDialog();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
