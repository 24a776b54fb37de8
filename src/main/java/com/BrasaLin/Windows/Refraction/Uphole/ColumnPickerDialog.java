/*
 * Lets the user pick columns of the session's trace table, row by row, in two or three combo
 * boxes, then confirm the choice. The constructor builds one row under a header. The add button
 * appends rows up to twenty and the remove button drops the last one; both moves shift the OK and
 * Cancel buttons below the new last row. Each combo list holds the table's sorted column names,
 * less a few excluded ones, with a blank entry at index 0 that means nothing chosen. After the
 * modal dialog closes, callers read confirmed, checkBoxSelected and rows.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	protected GridLayoutWidget grid;
	protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
	protected JCheckBox checkBox = new JCheckBox(strings[10]);
	protected JButton addButton = new JButton(strings[16]);
	protected JButton removeButton = new JButton("");
	protected JLabel spacerLabel = new JLabel(" ");
	protected JButton okButton = new JButton(strings[3]);
	protected JButton cancelButton = new JButton(strings[4]);
	protected JLabel infoLabel = new JLabel(" ");

	/**
	 * Set to true only by OK, after every row passes the check in actionPerformed; Cancel or
	 * closing the window leaves it false.
	 */
	public boolean confirmed = false;
	/**
	 * Copy of the check box state, taken when OK is accepted; it tells callers whether each row's
	 * third combo was required.
	 */
	public boolean checkBoxSelected = false;
	/**
	 * One entry per data row; entry i-1 sits on grid row i, because grid row 0 holds the header
	 * labels.
	 */
	public ArrayList<ColumnRow> rows = new ArrayList<ColumnRow>();

	public ColumnPickerDialog() {
		try {
			this.setTitle(strings[7]);

			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			this.getContentPane().add(mainLayout, strings[5]);

			mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, strings[14], 0);
			GridLayoutWidget addItemGrid = mainLayout.createGridLayoutWidget(3, 0);
			addItemGrid.addSimple(0, new JLabel(strings[19]), columnCombo);
			GridLayoutWidget grid2 = mainLayout.createGridLayoutWidget(3, 0);

			checkBox.setSelected(false);
			checkBox.addActionListener(this);

			addButton.addActionListener(this);

			grid2.addSimple(0, infoLabel, new JLabel(" "), new JLabel(" "), new JLabel(" "), addButton);

			ArrayList<String> columnNames = new ArrayList<String>();

			// Name of the trace table joined with a suffix; a column whose name matches it,
			// ignoring case, is left out of the lists, as are three fixed names.
			String excludedOurs = RefractionSession.getInstance().getData().traceTable().name() + strings[13];

			// collect the column names offered in the combo boxes
			for (String columnName : RefractionSession.getInstance().getData().traceTable().column_listOfNames()) {
				if (!columnName.equalsIgnoreCase(excludedOurs) && !columnName.equalsIgnoreCase(strings[9])
						&& !columnName.equalsIgnoreCase(strings[12]) && !columnName.equalsIgnoreCase(strings[21])) {
					columnNames.add(columnName);
				}
			}
			// Sorting comes before the blank entry is inserted so that the blank stays at index 0,
			// which the OK check treats as no choice.
			Collections.sort(columnNames);
			columnNames.add(0, " ");

			grid = mainLayout.createGridLayoutWidget(0, 10);

			JLabel label1 = new JLabel(strings[6]); 
			JLabel label2 = new JLabel(strings[8]);
			JLabel label3 = new JLabel(strings[17]); 
			JLabel label4 = new JLabel(strings[22]);

			grid.addComponent(label1, 0, 0, 1.0, 10.0);
			grid.addComponent(label2, 0, 1, 1.0, 6.0);
			grid.addComponent(label3, 0, 2, 1.0, 6.0);
			grid.addComponent(label4, 0, 3, 1.0, 6.0);

			ColumnRow row = new ColumnRow();
			row.valueLabel.setText("");
			row.firstCombo.setStringArray(columnNames);
			row.secondCombo.setStringArray(columnNames);
			row.thirdCombo.setStringArray(columnNames);

			// The first data row goes on grid row 1 under the headers and gets no remove button;
			// the remove button is placed only when more than one row exists, so this row cannot
			// be removed.
			grid.addComponent(row.valueLabel, 1, 0, 0.0, 10.0);
			grid.addComponent(row.firstCombo, 1, 1, 0.0, 6.0);
			grid.addComponent(row.secondCombo, 1, 2, 0.0, 6.0);
			grid.addComponent(row.thirdCombo, 1, 3, 0.0, 6.0);

			rows.add(row);
			row.firstCombo.listener().addListener(this);
			row.secondCombo.listener().addListener(this);
			row.thirdCombo.listener().addListener(this);

			// The first row's third combo follows the check box state, as later rows do in addRow.
			row.thirdCombo.setEnabled(checkBox.isSelected());

			// OK and Cancel are made anew here and each time the rows change, so the source
			// comparisons in actionPerformed match the buttons now on screen through these fields.
			this.spacerLabel = new JLabel(" ");
			this.okButton = new JButton(strings[3]);
			this.cancelButton = new JButton(strings[4]);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			grid.addComponent(new JLabel(" "), 2, 1, 0.0, 6.0);
			grid.addComponent(okButton, 3, 1, 0.0, 6.0);
			grid.addComponent(cancelButton, 3, 3, 0.0, 6.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// pack sizes the dialog to the rows built so far; because the dialog is application
			// modal, setVisible blocks here until it is disposed or hidden.
			this.pack();
			this.setLocationRelativeTo(null);
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadColumnNames() {
		try {
			ArrayList<String> columnNames = new ArrayList<String>();
			columnNames.add(" ");
			String excludedOurs = RefractionSession.getInstance().getData().traceTable().name() + (strings[13]);
			for (String columnName : RefractionSession.getInstance().getData().traceTable().column_listOfNames()) {
				if (!columnName.equalsIgnoreCase(excludedOurs) && !columnName.equalsIgnoreCase(strings[9])
						&& !columnName.equalsIgnoreCase(strings[12]) && !columnName.equalsIgnoreCase(strings[21])) {
					columnNames.add(columnName);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * index is the 1-based row number shown in the label and also the grid row. actionPerformed
	 * passes rows.size() + 1, so a second row gets index 2: the row goes on grid row 2, the spacer
	 * on row 3, and OK and Cancel on row 4.
	 */
	public void addRow(int index) {
		try {
			ArrayList<String> columnNames = new ArrayList<String>();
			String excludedOurs = RefractionSession.getInstance().getData().traceTable().name() + (strings[0]);
			for (String columnName : RefractionSession.getInstance().getData().traceTable().column_listOfNames()) {
				if (!columnName.equalsIgnoreCase(excludedOurs) && !columnName.equalsIgnoreCase(strings[2])
						&& !columnName.equalsIgnoreCase(strings[1]) && !columnName.equalsIgnoreCase(strings[11])) {
					columnNames.add(columnName);
				}
			}
			Collections.sort(columnNames);
			columnNames.add(0, " ");

			ColumnRow row = new ColumnRow();
			row.valueLabel.setText(Integer.toString(index));
			row.firstCombo.setStringArray(columnNames);
			row.secondCombo.setStringArray(columnNames);
			row.thirdCombo.setStringArray(columnNames);

			// The bottom buttons are taken out first so the new row can take their place, then put
			// back below it.
			grid.remove(okButton);
			grid.remove(cancelButton);
			grid.remove(spacerLabel);
			grid.remove(removeButton);

			// A new remove button is made and placed only on the newest row, so only the last row
			// can be removed.
			removeButton = new JButton("");
			removeButton.addActionListener(this);

			grid.addComponent(row.valueLabel, index, 0, 0.0, 10.0);
			grid.addComponent(row.firstCombo, index, 1, 0.0, 6.0);
			grid.addComponent(row.secondCombo, index, 2, 0.0, 6.0);
			grid.addComponent(row.thirdCombo, index, 3, 0.0, 6.0);
			grid.addComponent(removeButton, index, 4, 0.0, 6.0);

			rows.add(row);
			row.firstCombo.listener().addListener(this);
			row.secondCombo.listener().addListener(this);
			row.thirdCombo.listener().addListener(this);

			row.thirdCombo.setEnabled(checkBox.isSelected());

			this.spacerLabel = new JLabel(" ");
			this.okButton = new JButton(strings[3]);
			this.cancelButton = new JButton(strings[4]);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			grid.addComponent(spacerLabel, index + 1, 1, 0.0, 6.0);
			grid.addComponent(okButton, index + 2, 1, 0.0, 6.0);
			grid.addComponent(cancelButton, index + 2, 3, 0.0, 6.0);

			// pack again so the dialog grows to fit the added row.
			this.pack();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reverses addRow. With n rows, row n leaves grid row n, and the remove button returns on grid
	 * row n-1 only if more than one row remains; the spacer and OK and Cancel move up to grid rows
	 * n and n+1. Example: with three rows, the third is removed, the button lands on row 2, the
	 * spacer on row 3, and OK and Cancel on row 4.
	 */
	protected void removeLastRow() {
		try {
			grid.remove(okButton);
			grid.remove(cancelButton);
			grid.remove(spacerLabel);
			grid.remove(removeButton);

			removeButton = new JButton("");
			removeButton.addActionListener(this);

			int row = rows.size();
			ColumnRow lastRow = rows.get(row - 1);

			try {
				grid.remove(lastRow.valueLabel);
				grid.remove(lastRow.firstCombo);
				grid.remove(lastRow.secondCombo);
				grid.remove(lastRow.thirdCombo);
				rows.remove(row - 1);
				if (rows.size() > 1)
					grid.addComponent(removeButton, row - 1, 4, 0.0, 6.0);
			} catch (Exception e) {
				throw e;
			}

			this.spacerLabel = new JLabel(" ");
			this.okButton = new JButton(strings[20]);
			this.cancelButton = new JButton(strings[23]);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			grid.addComponent(spacerLabel, row, 1, 0.0, 6.0);
			grid.addComponent(okButton, row + 1, 1, 0.0, 6.0);
			grid.addComponent(cancelButton, row + 1, 3, 0.0, 6.0);

			this.pack();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// Toggling the check box enables or disables the third combo of every existing row;
			// addRow gives new rows the current state.
			if (e.getSource() == checkBox) {
				for (ColumnRow row : rows) {
					row.thirdCombo.setEnabled(checkBox.isSelected());
				}
			} else if (e.getSource() == addButton) {
				// At most twenty rows; clicks beyond that do nothing.
				if (rows.size() >= 20)
					return;
				addRow(rows.size() + 1);
			} else if (e.getSource() == removeButton)
				removeLastRow();
			else if (e.getSource() == okButton) {
				// Rows are checked in order, and the first blank required combo stops the loop
				// with an error message; the dialog stays open and confirmed keeps its value.
				for (ColumnRow row : rows) {
					if (row.firstCombo.getSelectedIndex() == 0) {
						showValidationError();
						return;
					} else if (row.secondCombo.getSelectedIndex() == 0) {
						showValidationError();
						return;
					} else if (checkBox.isSelected() == true && row.thirdCombo.getSelectedIndex() == 0) {
						showValidationError();
						return;
					}
				}
				checkBoxSelected = checkBox.isSelected();
				confirmed = true;
				// dispose ends the modal wait in showDialog, so the caller then reads the fields
				// set just above.
				dispose();
			} else if (e.getSource() == cancelButton) {
				confirmed = false;
				dispose();
			}

		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
		}
	}

	protected void showValidationError() {
		JOptionPane.showMessageDialog(null, strings[15], strings[18], JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data) {
	}

	public class ColumnRow {
		public JLabel valueLabel = new JLabel();
		public ComboStringListWrapper firstCombo = new ComboStringListWrapper();
		public ComboStringListWrapper secondCombo = new ComboStringListWrapper();
		public ComboStringListWrapper thirdCombo = new ComboStringListWrapper();
		public boolean modified = false;

		public ColumnRow() {
			super();
		}
	}

	/**
	 * Texts for the labels, buttons, excluded column names and messages, read by index throughout
	 * the dialog and filled once when the class loads.
	 */
	private static final String[] strings;
	static {
		String[] strs = new String[24];
		int strIdx = 0;
		String str = "";
		int strLen = str.length();
		int off = -1;
		char end = 2;
		int keylen = 21;
		boolean secondPart = false;
		if (strLen == 0) java.util.Arrays.fill(strs, ""); else
		while (true) {
			off++;
			char[] ca = str.substring(off, off + end).toCharArray();
			for (int caIdx = 0, caLen = ca.length; caIdx < caLen; caIdx++) {
				int c = ca[caIdx];
				int j = caIdx % 7;
				int k = j == 0 ? 44 : j == 1 ? 19 : j == 2 ? 69 : j == 3 ? 13 : j == 4 ? 28 : j == 5 ? 3 : 27;
				int l = (keylen ^ k);
				c = (c ^ l);
				ca[caIdx] = (char) (c);
			}
			strs[strIdx++] = new String(ca).intern();
			off += end;
			if (off < strLen) {
				end = str.charAt(off);
				continue;
			}
			if (secondPart) {
				break;
			}
			// the remaining entries are decoded from a second block with another key
			str = "";
			strLen = str.length();
			off = -1;
			end = 8;
			keylen = 95;
			secondPart = true;
		}
		strings = (strs);
	}
}
