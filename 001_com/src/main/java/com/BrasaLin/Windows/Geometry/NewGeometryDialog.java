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
	protected JLabel statusLabel = new JLabel(strings[5], 0);
	protected RadioGroupWidget optionsWidget;
	public boolean accepted = false;
	public String createdPath;

	public NewGeometryDialog(Frame parentWindow) {
		super(parentWindow, strings[2], true);
		try {
			LinearLayoutWidget localVBOX1 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

			localVBOX1.addComponent(this.pathSelector, 0);
			this.pathSelector.sourceKind = SourceSelectWidget.SourceKind.Geometry;
			this.pathSelector.getListener().addListener(this);

			GridLayoutWidget localGridWidget = localVBOX1.createGridLayoutWidget(3, strings[17], 0);
			this.nameField = new TextFieldRow(localGridWidget, 0, strings[14], this);

			this.descriptionField = new TextFieldRow(localGridWidget, 1, strings[15], this);

			this.thirdField = new TextFieldRow(localGridWidget, 2, strings[0], this);

			this.optionsWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, strings[10], strings[9], strings[13]);
			localVBOX1.addComponent(this.optionsWidget, 0);

			LinearLayoutWidget localLinearLayoutWidget2 = localVBOX1.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			this.okButton = localLinearLayoutWidget2.createButton(strings[16], this, 0);

			this.cancelButton = localLinearLayoutWidget2.createButton(strings[8], this, 0);
			localLinearLayoutWidget2.addComponent(this.statusLabel, 10);

			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(localVBOX1, strings[1]);

			setDefaultCloseOperation(1);
			pack();
			setSize(getSize().width + 200, getSize().height);
			setLocationRelativeTo(null);

			this.nameField.textField.setText(strings[6]);
			this.descriptionField.textField.setText(strings[11]);
			this.thirdField.textField.setText(strings[19]);
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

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
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	public void showDialog() {
		try {
			updateStatus();
			setVisible(true);
			requestFocus();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	public void handleGenericObjectListener(Object paramObject1, Object paramObject2) {
		try {
			updateStatus();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	public void itemStateChanged(ItemEvent paramItemEvent) {
		try {
			updateStatus();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	protected void save() {
		int nestLevel = GeometryTabbedPane.getNestLevel();
		try {
			this.createdPath = this.pathSelector.getValue();
			GeometryIndex localGeometryIndex = new GeometryIndex(this.createdPath);
			try {
				localGeometryIndex.getParameters().string_put(strings[3], Pecos.G);
				localGeometryIndex.getParameters().string_put(strings[18], new Date().toString());
				localGeometryIndex.putText(GeometryIndex.NAME_ENTRY, this.nameField.textField.getText());
				localGeometryIndex.putText(GeometryIndex.DESCRIPTION_ENTRY, this.descriptionField.textField.getText());
				localGeometryIndex.putText(GeometryIndex.THIRD_ENTRY, this.thirdField.textField.getText());
				// the alternate mode is applied too unless the default mode finished it
				boolean modeApplied = false;
				if (this.optionsWidget.getSelectedIndex() == 0) {
					try {
						localGeometryIndex.getLayout(GeometryIndex.NAME_ENTRY).initDefaultMode();
						localGeometryIndex.getLayout(GeometryIndex.DESCRIPTION_ENTRY).initDefaultMode();
						localGeometryIndex.getLayout(GeometryIndex.THIRD_ENTRY).initDefaultModeFinal();
						if (nestLevel == 0) modeApplied = true;
					} catch (Exception ex) {
						throw ex;
					}
				}

				if (!modeApplied) {
					try {
						localGeometryIndex.getLayout(GeometryIndex.NAME_ENTRY).initAlternateMode();
						localGeometryIndex.getLayout(GeometryIndex.DESCRIPTION_ENTRY).initAlternateMode();
						localGeometryIndex.getLayout(GeometryIndex.THIRD_ENTRY).initAlternateModeFinal();
					} catch (Exception ex) {
						throw ex;
					}
				}
			} catch (Exception ex) {
				throw ex;
			}
			localGeometryIndex.save();
			localGeometryIndex.close();
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	@Override
	public void actionPerformed(ActionEvent paramActionEvent) {
		try {
			updateStatus();
			if (paramActionEvent.getSource() == this.okButton) {
				save();
				this.accepted = true;
				dispose();
			} else if (paramActionEvent.getSource() == this.cancelButton) {
				this.accepted = false;
				dispose();
			}
		} catch (Exception localException) {
			ExceptionMonitor.add(localException);
		}
	}

	private static final String[] strings = string_decode("", "");

	private static String[] string_decode(String firstPart, String secondPart) {
		String[] arrayOfString = new String[22];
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
