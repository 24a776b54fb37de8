/*
 * A modal dialog for building a list of seismic files to import, showing each file's path,
 * editable name, trace count and status in a table. Added paths are kept in selectedFiles, and
 * loadFileRows rebuilds the table from that list, keeping only files that pass the Segy check.
 * Every button and checkbox goes through actionPerformed, which changes the list, rebuilds the
 * table and then calls updateStatus. updateStatus decides whether OK is enabled. The constructor
 * blocks in setVisible until the dialog closes, after which callers read confirmed and the
 * getters.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.LabeledFieldWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.RangeWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileSelectionDialog extends JDialog implements ActionListener,
		GenericObjectListener.Listener, ListSelectionListener {

	/**
	 * Only the OK button sets this to true. Cancel and the window's close button leave it false.
	 */
	public boolean confirmed = false;
	protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
	protected JButton okButton = new JButton(label(16));
	protected JButton cancelButton = new JButton(label(9));
	protected JCheckBox cleanNamesCheckBox = new JCheckBox(label(20));
	protected FileSelectWidget fileSelector;
	protected JButton addButton;
	protected JButton clearButton;
	protected JButton removeButton;

	protected Table_Abstract fileTable = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int pathColumn;
	protected int nameColumn;
	protected int statusColumn;
	protected int tracesColumn;
	protected JTable fileList = new JTable();

	protected JCheckBox optionCheckBox = new JCheckBox(label(17));
	protected JTextField numberField = new JTextField(label(21));
	protected LabeledFieldWidget labelField = new LabeledFieldWidget(3, label(11));
	protected RangeWidget extraWidget = new RangeWidget(3);
	protected ActionList resultAction = null;
	/**
	 * Every path the user has added, including files that later fail the Segy check. The table is
	 * always rebuilt from this list, so removing a path here is what takes a row out of the table.
	 */
	protected ArrayList<String> selectedFiles = new ArrayList<String>();
	// the files of the table's rows, in their order: those that passed the file check
	protected ArrayList<String> shownFiles = new ArrayList<String>();

	public boolean isOptionSelected() {
		return optionCheckBox.isSelected();
	}

	public int getNumberValue() {
		return Tools_Widget.extractInteger(numberField, 1000, 100, 10000);
	}

	public LabeledFieldWidget getLabelField() {
		return labelField;
	}

	public RangeWidget getExtraWidget() {
		return extraWidget;
	}

	public String getSelectedDirectory() {
		return fileSelector.getPath();
	}

	public Table_Abstract getFileTable() {
		return fileTable;
	}

	/**
	 * The layout is built in order: file buttons, table, directory selector, the label and range
	 * widgets, the options panel, then the OK/Cancel bar with the status label. Any exception is
	 * reported to ExceptionMonitor, and the dialog stays as far as it got.
	 */
	public FileSelectionDialog() {
		try {
			this.getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget fields = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget fileButtons = fields.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			addButton = fileButtons.createButton(label(3), this, 0);
			clearButton = fileButtons.createButton(label(6), this, 0);
			removeButton = fileButtons.createButton(label(4), this, 0);
			fileButtons.addStretch(10);
			fileButtons.addComponent(cleanNamesCheckBox, 0);
			cleanNamesCheckBox.addActionListener(this);
			// The indices returned by column_append are stored because every later read and write
			// addresses cells by these fields, not by fixed positions.
			pathColumn = fileTable.column_append(label(18), DataType.Text);
			nameColumn = fileTable.column_append(label(19), DataType.Text);
			tracesColumn = fileTable.column_append(label(5), DataType.Int);
			statusColumn = fileTable.column_append(label(2), DataType.Text);
			tableModel = new TableModelAdapter(fileTable);
			fileList.setModel(tableModel);
			fields.addComponent(new JScrollPane(fileList), 10);
			// The selector is given this dialog as its listener, which lets a directory change
			// reach updateStatus and refresh whether OK is enabled.
			fileSelector = new FileSelectWidget(false, false, 3, label(1), this);
			fields.addComponent(fileSelector, 0);
			LinearLayoutWidget fileStats = fields.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			fileStats.addComponent(labelField, 10);
			fileStats.addComponent(extraWidget, 10);
			fields.addComponent(createOptionsPanel(), 0);
			LinearLayoutWidget buttonPan = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonPan.addComponent(okButton, 0);
			buttonPan.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonPan.addComponent(statusLabel, 100);
			this.getContentPane().add(fields, label(13));
			this.getContentPane().add(buttonPan, label(22));
			// Because the dialog is application-modal, setVisible(true) below does not return
			// until dispose() or hiding on close. The rest of the application is blocked until
			// then.
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(HIDE_ON_CLOSE);
			this.setSize(850, 600);
			this.setTitle(label(23));
			// At construction the table is empty. So updateStatus stops at the empty-table
			// message, and updateNameColumn has no rows to visit.
			this.updateStatus();
			this.setLocationRelativeTo(null);
			this.updateNameColumn();
			this.setVisible(true);
			this.requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JComponent createOptionsPanel() {
		try {
			LinearLayoutWidget pan = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, label(14));
			pan.addComponent(new JLabel(label(8)), 0);
			pan.addComponent(optionCheckBox, 0);
			pan.addHorzPair(new JLabel(label(7)), 0, numberField, 10);
			numberField.setEnabled(true);
			optionCheckBox.addActionListener(this);
			return pan;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Each row's name is replaced by the first token that Tools_Strings.tokenizer yields for the
	 * file name taken from the path. The status is then recomputed, because names decide the
	 * overwrite check.
	 */
	protected void updateNameColumn() {
		try {
			for (int r = 0; r < fileTable.row_count(); r++) {
				String path = fileTable.getString(r, pathColumn);
				File file = new File(path);
				String fileName = file.getName();
				// Name column takes the first token of the file name
				ArrayList<String> tokens = Tools_Strings.tokenizer(fileName, "", false);
				fileTable.putString(r, nameColumn, tokens.get(0));
			}
			updateStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent lse) {
		try {
			this.updateStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * OK is disabled and the status cleared first, so every early return leaves OK off. For two
	 * rows where only the second name already exists under the project path, the first row's
	 * status is blanked, the second gets a marker, and OK stays disabled. OK is enabled only when
	 * there is at least one row, no name collides, and the selector has a non-empty path.
	 */
	protected void updateStatus() {
		try {
			okButton.setEnabled(false);
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);
			if (fileTable.row_count() < 1) {
				statusLabel.setText(label(0));
				return;
			}
			String projectPath = SharedApplicationData.staticsProjectPath();
			boolean overwrite = false;
			for (int r = 0; r < fileTable.row_count(); r++) {
				String newName = fileTable.getString(r, nameColumn);
				String filePath = projectPath + "" + newName;
				if (Tools_FileSystem.exists_path(filePath)) {
					overwrite = true;
					statusLabel.setText(label(10));
					fileTable.putString(r, statusColumn, label(15));
				} else {
					fileTable.putString(r, statusColumn, " ");
				}
			}
			// The status column is written straight into fileTable, so the view must be told to
			// reload even when the method returns early just below.
			tableModel.fireTableStructureChanged();
			if (overwrite) {
				return;
			}
			String dir = fileSelector.getPath();
			if (dir.isEmpty()) {
				statusLabel.setText(label(12));
				return;
			}
			okButton.setEnabled(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void handleGenericObjectListener(Object o,
			Object additionalInfo) {
		try {
			this.updateStatus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public ActionList getAction() {
		return resultAction;
	}

	public String getHelpTopic() {
		return "";
	}

	/**
	 * A picked path is skipped when a table row already holds it. Paths already in selectedFiles
	 * that failed the Segy check have no row, so they can be added again.
	 */
	protected void chooseFiles() {
		try {
			ArrayList<String> names = Tools_Chooser.getFileNames(null);
			for (String name : names) {
				// Scan existing table entries
				boolean exists = false;
				for (int r = 0; r < fileTable.row_count(); r++) {
					String tableFile = fileTable.getString(r, pathColumn);
					// Once a match is found, the flag stays true for the rest of the scan.
					if (exists || tableFile.equals(name)) {
						exists = true;
					}
				}
				if (!exists) {
					selectedFiles.add(name);
				}
			}
			loadFileRows();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The table and shownFiles are cleared together and filled in step, so row r always
	 * corresponds to shownFiles.get(r). Names come from the file name without its suffix, further
	 * cleaned by removeCrap when the checkbox is ticked.
	 */
	protected void loadFileRows() {
		try {
			fileTable.row_clear(true);
			shownFiles.clear();
			for (String file : selectedFiles) {
				Segy segy = new Segy();
				segy.setFileName(file);
				// Files failing isFileOK stay in selectedFiles but get no row, and get no entry in
				// shownFiles.
				if (segy.isFileOK()) {
					int r = fileTable.row_increment();
					shownFiles.add(file);
					File fileObject = new File(file);
					String name = fileObject.getName();
					name = Tools_Strings.removeFileSuffix(name);
					if (cleanNamesCheckBox.isSelected()) {
						name = Tools_Strings.removeCrap(name, false);
					}
					fileTable.putString(r, nameColumn, name);
					fileTable.putString(r, pathColumn, file);
					// traceCount() is narrowed to int before being stored in the Int column.
					fileTable.putInt(r, tracesColumn, (int)segy.traceCount());
				}
			}
			tableModel.fireTableStructureChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The source of each event is compared by identity against the dialog's own components. An
	 * event from any other source falls through without any effect.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {
			if (ae.getSource() == cleanNamesCheckBox) {
				loadFileRows();
				updateStatus();
				return;
			}
			if (ae.getSource() == addButton) {
				chooseFiles();
				updateStatus();
				return;
			}
			if (ae.getSource() == clearButton) {
				selectedFiles.clear();
				// The list is emptied first, so the loadFileRows call that follows leaves the
				// table with no rows.
				fileTable.row_clear(true);
				loadFileRows();
				tableModel.fireTableStructureChanged();
				this.updateStatus();
				return;
			}
			if (ae.getSource() == removeButton) {
				int[] rows = fileList.getSelectedRows();
				if (rows == null) {
					return;
				}
				// Selected row indices are turned into paths through shownFiles, because rows
				// exist only for files that passed the check. Indices into selectedFiles would
				// point at the wrong entries once a file had failed.
				for (int r = rows.length - 1; r >= 0; r--) {
					selectedFiles.remove(shownFiles.get(rows[r]));
				}
				loadFileRows();
				this.updateStatus();
				return;
			}
			if (ae.getSource() == okButton) {
				confirmed = true;
				dispose();
				return;
			}
			if (ae.getSource() == cancelButton) {
				dispose();
				return;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Indices must lie within the 25-entry table that the static block builds; a larger index
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static String label(int index) {
		return labels[index];
	}

	private static final String[] labels;
	static {
		// The table is filled from packed source text in two passes: first with '"' as the initial
		// length character and key 51, then with '#' and key 109. If the source text has zero
		// length, the scan is skipped and every slot is filled instead.
		final String[] strings = new String[25];
		int index = 0;
		String string = "";
		int start = string.length();
		char delimiter = '"';
		int end = -1;
		int key = 51;
		int mode = -1;
		if (start == 0) java.util.Arrays.fill(strings, ""); else
		scanner: while (true) {
			end++;
			// The numeric value of the current delimiter character is the length of the field that
			// starts one position after end.
			String field = string.substring(end, end + delimiter);
			char[] cs = field.toCharArray();
			for (int i = 0, count = cs.length; i < count; i++) {
				// The mask repeats every seven characters and is combined with the pass key. For i
				// = 8, i % 7 = 1, so the mask is 60 and each character is XORed with 51 ^ 60 = 15
				// in the first pass.
				int mask = switch (i % 7) {
					case 0 -> 119;
					case 1 -> 60;
					case 2 -> 33;
					case 3 -> 15;
					case 4 -> 76;
					case 5 -> 51;
					default -> 17;
				};
				cs[i] = (char)(cs[i] ^ (key ^ mask));
			}
			field = new String(cs);
			strings[index++] = field.intern();
			// After the field, end points at the character holding the next field's length. When
			// end reaches the source length, the pass is over.
			end += delimiter;
			switch (mode) {
				case 0:
					if (end < start) {
						delimiter = string.charAt(end);
						continue scanner;
					}
					break scanner;
				default:
					if (end < start) {
						delimiter = string.charAt(end);
						continue scanner;
					}
					// second block: '#' delimiter, key 109
					string = "";
					// mode 0 marks the second pass, whose exhaustion ends the scan through break
					// instead of starting another pass.
					start = string.length();
					delimiter = '#';
					end = -1;
					key = 109;
					mode = 0;
					continue scanner;
			}
		}
		labels = strings;
	}

}
