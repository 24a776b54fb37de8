/*
 * Shows a modal dialog that collects a target path, three text fields and a radio choice, then
 * creates a geometry index at that path. Path-selector changes and button presses rerun
 * updateStatus, which enables OK only when the path and all three fields are valid. OK calls save,
 * sets accepted and disposes the dialog, while Cancel clears accepted. Callers read accepted and
 * createdPath after showDialog returns.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Windows.Refraction.SourceSelectWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;
import com.BrasaLin.Windows.Shared.TextFieldRow;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class NewGeometryDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected SourceSelectWidget pathSelector = new SourceSelectWidget(3, SourceSelectWidget.SourceKind.Geometry);
	protected JButton okButton;
	protected JButton cancelButton;
	protected TextFieldRow nameField;
	protected TextFieldRow descriptionField;
	protected TextFieldRow thirdField;
	/**
	 * The second argument 0 is SwingConstants.CENTER.
	 */
	protected JLabel statusLabel = new JLabel(strings[5], 0);
	protected RadioGroupWidget optionsWidget;
	public boolean accepted = false;
	public String createdPath;

	public NewGeometryDialog(Frame parentWindow) {
		super(parentWindow, strings[2], true);
		try {
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			mainLayout.addComponent(this.pathSelector, 0);
			this.pathSelector.sourceKind = SourceSelectWidget.SourceKind.Geometry;
			// Subscribing makes path changes rerun validation through handleGenericObjectListener.
			this.pathSelector.getListener().addListener(this);

			GridLayoutWidget fieldGrid = mainLayout.createGridLayoutWidget(3, strings[17], 0);
			this.nameField = new TextFieldRow(fieldGrid, 0, strings[14], this);

			this.descriptionField = new TextFieldRow(fieldGrid, 1, strings[15], this);

			this.thirdField = new TextFieldRow(fieldGrid, 2, strings[0], this);

			this.optionsWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[10], strings[9], strings[13]);
			mainLayout.addComponent(this.optionsWidget, 0);

			LinearLayoutWidget buttonRow = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.okButton = buttonRow.createButton(strings[16], this, 0);

			this.cancelButton = buttonRow.createButton(strings[8], this, 0);
			buttonRow.addComponent(this.statusLabel, 10);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(mainLayout, strings[1]);

			// 1 is HIDE_ON_CLOSE, so closing the window hides it without changing accepted.
			setDefaultCloseOperation(1);
			pack();
			// Adds 200 pixels to the packed width, which is only known after pack.
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);

			// Defaults are filled in after layout, so pack does not size fields to this text.
			this.nameField.textField.setText(strings[6]);
			this.descriptionField.textField.setText(strings[11]);
			this.thirdField.textField.setText(strings[19]);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Starts from the failing state (red text, OK disabled) and checks path, name, description and
	 * third field in that order; only the first failure is shown, and only the all-valid branch
	 * turns the label blue and enables OK.
	 */
	protected void updateStatus() {
		try {
			this.statusLabel.setForeground(Color.red);
			this.okButton.setEnabled(false);

			if (!this.pathSelector.isSelectionValid())
				this.statusLabel.setText(strings[12]);
			else if (!this.nameField.isInputValid())
				this.statusLabel.setText(strings[21]);
			else {
				if (!this.descriptionField.isInputValid()) {
					this.statusLabel.setText(strings[4]);
					return;
				}

				if (!this.thirdField.isInputValid())
					this.statusLabel.setText(strings[7]);
				else {
					this.statusLabel.setText(strings[20]);
					this.statusLabel.setForeground(Color.blue);
					this.okButton.setEnabled(true);
					return;
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			// Validation runs before setVisible because setVisible blocks on a modal dialog;
			// requestFocus runs only after the dialog has closed.
			updateStatus();
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object sender, Object args) {
		try {
			updateStatus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			updateStatus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Failures are logged and not rethrown, so actionPerformed still marks the dialog accepted;
	 * createdPath is set first and keeps the path even if a later step fails.
	 */
	protected void save() {
		int nestLevel = GeometryTabbedPane.getNestLevel();
		try {
			this.createdPath = this.pathSelector.getValue();
			GeometryIndex geometryIndex = new GeometryIndex(this.createdPath);
			try {
				geometryIndex.getParameters().string_put(strings[3], Pecos.G);
				// The creation time is stored as Date.toString text.
				geometryIndex.getParameters().string_put(strings[18], new Date().toString());
				geometryIndex.putText(GeometryIndex.NAME_ENTRY, this.nameField.textField.getText());
				geometryIndex.putText(GeometryIndex.DESCRIPTION_ENTRY, this.descriptionField.textField.getText());
				geometryIndex.putText(GeometryIndex.THIRD_ENTRY, this.thirdField.textField.getText());
				// the alternate mode is applied too unless the default mode finished it
				boolean modeApplied = false;
				// Index 0 is the first radio option; each mode initialises the three layouts in
				// the same order and uses the Final variant last.
				if (this.optionsWidget.getSelectedIndex() == 0) {
					try {
						geometryIndex.getLayout(GeometryIndex.NAME_ENTRY).initDefaultMode();
						geometryIndex.getLayout(GeometryIndex.DESCRIPTION_ENTRY).initDefaultMode();
						geometryIndex.getLayout(GeometryIndex.THIRD_ENTRY).initDefaultModeFinal();
						if (nestLevel == 0) modeApplied = true;
					} catch (Exception ex) {
						throw ex;
					}
				}

				if (!modeApplied) {
					try {
						geometryIndex.getLayout(GeometryIndex.NAME_ENTRY).initAlternateMode();
						geometryIndex.getLayout(GeometryIndex.DESCRIPTION_ENTRY).initAlternateMode();
						geometryIndex.getLayout(GeometryIndex.THIRD_ENTRY).initAlternateModeFinal();
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception ex) {
				throw ex;
			}
			// The index is saved before close; an exception in the field or layout steps skips
			// both.
			geometryIndex.save();
			geometryIndex.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			// Runs on every press; OK relies only on its enabled state and does not recheck the
			// fields here.
			updateStatus();
			if (ae.getSource() == this.okButton) {
				save();
				this.accepted = true;
				dispose();
			} else if (ae.getSource() == this.cancelButton) {
				this.accepted = false;
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Decoded once at class load into 22 slots; each label, default text and parameter key here is
	 * an index into this array.
	 */
	private static final String[] strings = string_decode("", "");

	private static String[] string_decode(String firstPart, String secondPart) {
		String[] arrayOfString = new String[22];
		// The first part starts with a 15-char chunk and mask 65, and the second with a 17-char
		// chunk and mask 86.
		int count = string_decode_part(firstPart, '\017', 65, arrayOfString, 0);
		string_decode_part(secondPart, '\021', 86, arrayOfString, count);
		return arrayOfString;
	}

	// each chunk after the first is preceded by a character holding its length
	private static int string_decode_part(String encoded, char firstLength, int mask, String[] target, int count) {
		int length = encoded.length();
		int chunkLength = firstLength;
		int pos = -1;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int n = 0; n < chars.length; n++) {
				// For the first part at n = 0 the applied value is 65 ^ 89 = 24; n restarts at 0
				// for each chunk.
				chars[n] = (char) (chars[n] ^ (mask ^ string_key(n)));
			}
			target[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= length) {
				return count;
			}
			chunkLength = encoded.charAt(pos);
		}
	}

	/**
	 * Key values repeat every 7 positions, so n = 7 uses the same value as n = 0.
	 */
	private static int string_key(int index) {
		switch (index % 7) {
			case 0:
				return 89;
			case 1:
				return 65;
			case 2:
				return 40;
			case 3:
				return 117;
			case 4:
				return 124;
			case 5:
				return 49;
			default:
				return 64;
		}
	}
}
