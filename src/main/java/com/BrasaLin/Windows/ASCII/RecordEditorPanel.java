package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;
import com.BrasaLin.Windows.Shared.FileSelectWidget;
import com.BrasaLin.Windows.Shared.SelectionSource;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableColumn;

/**
 * Combines a structured row editor, a compact navigator, and file utility buttons into a single reusable panel.
 */
public class RecordEditorPanel implements GenericObjectListener.Listener, ActionListener, NavigatorPanel.NavigatorListener, AdjustmentListener,
    SelectionSource.SelectionListener, ListSelectionListener {
/**
 * Table showing the rows of the backing model.
 */
protected JTable table = new JTable();
/**
 * Backing table model.
 */
protected AsciiFileLayout model = new AsciiFileLayout();
/**
 * Registered listeners notified with the model when a new path is applied.
 */
protected GenericObjectListener listeners = new GenericObjectListener();
/**
 * Layout containing the search box, count row and navigator.
 */
protected LinearLayoutWidget topLayout;
/**
 * Table layout containing the file bar, edit buttons, the row menu, and the JTable itself.
 */
protected LinearLayoutWidget tableLayout;
/**
 * Text field showing the active file path.
 */
protected JTextField pathField = new JTextField();
/**
 * File utility button that opens an existing layout path.
 */
protected JButton openButton;
/**
 * File utility button that saves the active layout path.
 */
protected JButton saveButton;
/**
 * File utility button that saves the layout under a new path.
 */
protected JButton saveAsButton;
/**
 * File utility button that creates a new layout path and clears the table.
 */
protected JButton newButton;
/**
 * Save button shown only when edit mode is off.
 */
protected JButton commitButton;
/**
 * Button that appends a new row to the backing model.
 */
protected JButton addButton;
/**
 * Button that removes the selected row from the model.
 */
protected JButton deleteButton;
/**
 * Button that clears the entire backing model.
 */
protected JButton deleteAllButton;
/**
 * Menu holding the clear, reload, refresh and sort commands.
 */
protected SelectionSource menuBar;
/**
 * Menu entry that clears the model.
 */
protected String clearCommand = texts[0];
/**
 * Menu entry that reloads the model.
 */
protected String reloadCommand = texts[6];
/**
 * Menu entry that refreshes the model.
 */
protected String refreshCommand = texts[25];
/**
 * Menu entry that sorts the table rows.
 */
protected String sortCommand = texts[16];
/**
 * Cell editor used for column type selection when typed columns are enabled.
 */
protected JComboBox<String> typeCombo = new JComboBox<>();
/**
 * Search field used to filter navigator rows.
 */
protected FileSelectWidget searchBox;
/**
 * Count field shown when the count display is enabled.
 */
protected JTextField countField = new JTextField("");
/**
 * Indicates whether the count field is displayed.
 */
protected boolean showCountField = true;
/**
 * Label showing the navigator match status.
 */
protected JLabel statusLabel = new JLabel(texts[27], SwingConstants.CENTER);
/**
 * Vertical scroll bar mirroring the cumulative navigator scroll offset.
 */
protected JScrollBar scrollBar = new JScrollBar(JScrollBar.VERTICAL);
/**
 * Prevents recursive scroll bar events from feeding back into navigator updates.
 */
protected boolean suppressScroll = true;
/**
 * Primary navigator widget displaying compact record previews.
 */
protected NavigatorPanel navigator;
/**
 * Linear layout that hosts the path field and file buttons.
 */
protected LinearLayoutWidget fileBar;
/**
 * Prevents selection update loops when toggling the JTable cursor programmatically.
 */
boolean selecting = false;
/**
 * Distinguishes user scrolling from internally initiated scroll bar position changes.
 */
protected boolean scrolling = false;
/**
 * Scroll bar units per navigator row.
 */
protected double scale = .001;

/**
 * Retrieves the backing asc model used by the panel.
 *
 * @return model containing the current table data
 */
public AsciiFileLayout getModel() {
	return model;
}

/**
 * Retrieves the listener registry so callers can react to model changes.
 *
 * @return generic listener collection
 */
public GenericObjectListener getListeners() {
	return listeners;
}

/**
 * Retrieves the top layout containing the search box and navigator widgets.
 *
 * @return top layout widget
 */
public LinearLayoutWidget getTopLayout() {
	return topLayout;
}

/**
 * Retrieves the layout containing the table buttons and JTable.
 *
 * @return table layout widget
 */
public LinearLayoutWidget getTableLayout() {
	return tableLayout;
}

/**
 * Retrieves the path shown in the panel file field.
 *
 * @return file path text
 */
public String getPath() {
	return pathField.getText();
}

/**
 * Applies a path to the panel and passes that path to the model.
 *
 * @param path path to apply
 */
public void setPath(String path) {
	try {
		pathField.setText(path);
		model.setPath(path);
		model.fireTableDataChanged();
		navigator.refresh();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Toggles the file controls; the commit button is shown only when edit mode is off.
 *
 * @param rhs true to show the file controls and false to show the commit button instead
 */
public void setEditMode(boolean rhs) {
	try {
		openButton.setVisible(rhs);
		saveAsButton.setVisible(rhs);
		newButton.setVisible(rhs);
		pathField.setEnabled(rhs);
		commitButton.setVisible(!rhs);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Hides the file bar row of the panel.
 *
 * @param rhs true to hide the file bar and false to show it
 */
public void setFileBarHidden(boolean rhs) {
	try {
		fileBar.setVisible(!rhs);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Retrieves the widget assigned to filter table rows for selection.
 *
 * @return widget used to drive filtering
 */
public FileSelectWidget getSearchBox() {
	return searchBox;
}

/**
 * Retrieves the filter text currently used to show matching table rows.
 *
 * @return active filter text from the filter box
 */
public String getSearchText() {
	return searchBox.getPath();
}

/**
 * Applies filter text to the search box and refreshes the navigator status.
 *
 * @param rhs filter text to apply
 */
public void setSearchText(String rhs) {
	try {
		searchBox.setPath(rhs);
		refreshStatus();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

public int getCountValue() {
	return Tools_Widget.extractInteger(countField, 1, 1, 10000000);
}

/**
 * Updates the count field text.
 *
 * @param rhs new count value to show
 */
public void setCountValue(int rhs) {
	countField.setText(Integer.toString(rhs));
}

/**
 * Retrieves the navigator widget for callers that need to tweak rendering behavior.
 *
 * @return navigator widget used by the panel
 */
public NavigatorPanel getNavigator() {
	return navigator;
}

/**
 * Creates a record editor panel, using the given model or a default one when it is null.
 */
public RecordEditorPanel(boolean showCount, boolean typedColumns, AsciiFileLayout rhs) {
	try {
		if (rhs != null) model = rhs;
		model.typedColumns = typedColumns;
		showCountField = showCount;
		buildTablePanel();
		buildNavigatorPanel();
		model.getListeners().addListener(this);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Builds the file bar containing the active path field and file utility buttons.
 *
 * @param parent parent layout receiving the file bar
 * @return panel that hosts the file bar controls
 */
protected JComponent buildFileBar(LinearLayoutWidget parent) {
	try {
		fileBar = parent.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, texts[9], 0);
		pathField = fileBar.createTextField("", null, 0);
		pathField.setEditable(false);
		Tools_FontChanger.changeSizeOfFont(pathField, -2);
		LinearLayoutWidget buttonRow = fileBar.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		openButton = IconLibrary.addButton(buttonRow, ButtonType.FileOpen, texts[8], this);
		saveButton = IconLibrary.addButton(buttonRow, ButtonType.FileSave, texts[23], this);
		saveAsButton = IconLibrary.addButton(buttonRow, ButtonType.FileSaveAs, texts[4], this);
		newButton = IconLibrary.addButton(buttonRow, ButtonType.FileNew, texts[22], this);
		buttonRow.addStretch(10);
		return fileBar;
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
		return null;
	}
}

/**
 * Builds the table panel containing file controls, editor buttons, and the model based JTable.
 */
protected void buildTablePanel() {
	try {
		tableLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		buildFileBar(tableLayout);
		LinearLayoutWidget buttonRow = tableLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		addButton = IconLibrary.addButton(buttonRow, ButtonType.Add, texts[15], this);
		deleteButton = IconLibrary.addButton(buttonRow, ButtonType.Delete, texts[5], this);
		deleteAllButton = IconLibrary.addButton(buttonRow, ButtonType.DeleteAll, texts[12], this);
		buttonRow.addStretch(10);
		commitButton = IconLibrary.addButton(buttonRow, ButtonType.FileSave, texts[18], this);
		commitButton.setVisible(false);
		menuBar = new SelectionSource(null, texts[3], this);
		buttonRow.addComponent(menuBar, 0);
		menuBar.addOption(clearCommand);
		menuBar.addOption(reloadCommand);
		menuBar.addOption(refreshCommand);
		menuBar.addOption(sortCommand);

		table.setModel(model);
		table.setGridColor(Color.LIGHT_GRAY);
		table.setShowGrid(true);
		int sizeEstimate = table.getRowHeight();
		sizeEstimate = Math.max(sizeEstimate, 12);
		table.setRowHeight(sizeEstimate + 6);
		
		if (model.typedColumns == true) {
			typeCombo.addItem(DataType.Int.Description);
			typeCombo.addItem(DataType.Double.Description);
			typeCombo.addItem(DataType.Text.Description);
			TableColumn tc = table.getColumnModel().getColumn(1);
			tc.setCellEditor(new DefaultCellEditor(typeCombo));
		}
		tableLayout.addComponent(new JScrollPane(table), 10);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.getSelectionModel().addListSelectionListener(this);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void onSelectionChanged(SelectionSource ctrl, String selection) {
	try {
		if (ctrl == menuBar && selection.equalsIgnoreCase(clearCommand)) {
			model.clear();
			model.fireTableDataChanged();
			applyPath(false);
			return;
		}
		if (ctrl == menuBar && selection.equalsIgnoreCase(reloadCommand)) {
			model.reload();
			model.fireTableDataChanged();
			applyPath(false);
			return;
		}
		if (ctrl == menuBar && selection.equalsIgnoreCase(refreshCommand)) {
			model.refresh();
			model.fireTableDataChanged();
			applyPath(false);
			return;
		}
		if (ctrl == menuBar && selection.equalsIgnoreCase(sortCommand)) {
			model.sort();
			model.fireTableDataChanged();
			applyPath(false);
		}
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Builds the top search box, count field, status label, and navigator widget.
 */
protected void buildNavigatorPanel() {
	try {
		topLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		searchBox = new FileSelectWidget(false, false, 0, texts[21], this);
		topLayout.addComponent(searchBox, 0);
		LinearLayoutWidget row = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		{
			if (showCountField) {
				JLabel label = new JLabel(texts[24]);
				row.addComponent(label, 0);
				row.addComponent(countField, 1);
			}
		}
		row.addComponent(statusLabel, 10);
		row = topLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 10);
		navigator = new NavigatorPanel(this, model);
		row.addComponent(navigator, 10);
		row.addComponent(scrollBar, 0);
		scrollBar.addAdjustmentListener(this);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Passes the path field to the model unless it is empty, then refreshes the navigator.
 */
protected void loadFromPath() {
	try {
		String path = pathField.getText();
		if (path.isEmpty()) return;
		model.loadFile(path);
		navigator.refresh();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void valueChanged(ListSelectionEvent e) {
	try {
		if (e.getValueIsAdjusting()) return;
		if (e.getSource() != table.getSelectionModel()) return;
		if (selecting) return;
		if (model.getRowCount() < 1) {
			model.selectedRow = -1;
			navigator.refresh();
		}
		int value = table.getSelectedRow();
		if (value < 0 || value >= model.getRowCount()) {
			model.selectedRow = -1;
			navigator.refresh();
			return;
		}
		model.selectedRow = value;
		navigator.refresh();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void actionPerformed(ActionEvent e) {
	try {
		if (e.getSource() == addButton) {
			model.addRow();
			model.fireTableDataChanged();
			applyPath(false);
		} else if (e.getSource() == deleteButton) {
			model.removeRow(table.getSelectedRow());
			model.fireTableDataChanged();
			applyPath(false);
		} else if (e.getSource() == deleteAllButton) {
			int reply = JOptionPane.showConfirmDialog(null, texts[11], texts[1], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (reply != JOptionPane.OK_OPTION) return;
			model.clear();
			model.fireTableDataChanged();
			applyPath(false);
		} else if (e.getSource() == commitButton || e.getSource() == saveButton) {
			String path = pathField.getText();
			if (path.isEmpty()) {
				path = Tools_Chooser.getSaveFileName(texts[2]);
				if (path == null)
					return;
				path = Tools_Strings.confirmSuffix(path, texts[14]);
				pathField.setText(path);
				model.fireTableDataChanged();
				applyPath(true);
			}
			loadFromPath();
		} else if (e.getSource() == saveAsButton) {
			String path = Tools_Chooser.getSaveFileName(texts[14]);
			if (path == null)
				return;
			path = Tools_Strings.confirmSuffix(path, texts[14]);
			pathField.setText(path);
			model.fireTableDataChanged();
			applyPath(true);
		} else if (e.getSource() == newButton) {
			String path = Tools_Chooser.getSaveFileName(texts[14]);
			if (path == null)
				return;
			path = Tools_Strings.confirmSuffix(path, texts[14]);
			model.clear();
			model.fireTableDataChanged();
			pathField.setText(path);
			applyPath(true);
		} else if (e.getSource() == openButton) {
			FileNameExtensionFilter ff = new FileNameExtensionFilter(texts[20], texts[14]);
			String path = Tools_Chooser.getFileName(texts[19], ff);
			if (path == null)
				return;
			pathField.setText(path);
			model.setPath(path);
			model.fireTableDataChanged();
			applyPath(false);
		}
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void onChanged(NavigatorPanel ctrl, int first, int last) {
	try {
		if (table.getSelectedRow() < 0 || table.getSelectedRow() >= model.getRowCount()) {
			JOptionPane.showMessageDialog(null, texts[10], texts[17], JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (model.selectedRow != table.getSelectedRow()) System.out.println(texts[13]);
		model.updateCell(table.getSelectedRow(), first, last);
		selecting = true;
		model.fireTableDataChanged();
		table.getSelectionModel().setSelectionInterval(model.selectedRow, model.selectedRow);
		selecting = false;
		applyPath(false);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void adjustmentValueChanged(AdjustmentEvent e) {
	try {
		if (suppressScroll) return;
		if (!scrollBar.isEnabled()) return;
		double temp = scrollBar.getValue() / scale;
		scrolling = true;
		int value = (int) temp;
		value = Math.max(value, 0);
		navigator.setOffset(value);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Synchronizes the scroll bar thumb size and position with the navigator scroll value.
 */
public void updateScrollBar() {
	try {
		suppressScroll = true;
		int max = navigator.getItems().size();
		int visible = navigator.visibleRows;
		if (max <= navigator.visibleRows) {
			scrollBar.setEnabled(false);
			scrollBar.setValues(0, 10000, 0, 10000);
			return;
		}
		double page = 100000.0 * visible / max;
		scale = (100000 - page) / (double) (max - visible);
		double value = scale * navigator.getOffset();
		scrollBar.setValues((int) value, (int) page, 0, 100000);
		scrollBar.setEnabled(true);
		suppressScroll = false;
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void onVisibleRowsChanged(NavigatorPanel ctrl, int rows) {
	try {
		rows = Math.max(rows, 1);
		countField.setText(Integer.toString(rows));
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void onNavigatorUpdated(NavigatorPanel ctrl) {
	try {
		if (scrolling) {
			scrolling = false;
			return;
		}
		updateScrollBar();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Refreshes navigator filtering and the status label that tells the user whether the filter matched any records.
 */
protected void refreshStatus() {
	final String[] elem = Environment.getControlFlags();
	try {
		navigator.setFilter(searchBox.getPath());
		boolean showCount = true;
		if (navigator.getItems().size() < 1) {
			statusLabel.setForeground(Color.red);
			statusLabel.setText(texts[7]);
			if (elem != null) showCount = false;
		}
		if (showCount) {
			statusLabel.setForeground(Color.blue);
			String text = Integer.toString(navigator.getItems().size());
			statusLabel.setText(text + texts[26]);
		}
		navigator.refresh();
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * Applies the current path field to the file backed table model and optionally notifies listeners with the model.
 *
 * @param raise true to notify listeners
 */
protected void applyPath(boolean raise) {
	try {
		model.loadFile(pathField.getText());
		navigator.refresh();
		if (raise) listeners.broadcast(this, model);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

@Override
public void handleGenericObjectListener(Object src, Object data) {
	try {
		if (src == searchBox) {
			refreshStatus();
			return;
		}
		if (src != model) return;
		applyPath(false);
	} catch (Exception ex) {
		ExceptionMonitor.add(ex);
	}
}

/**
 * User facing strings for menus, labels, dialogs, and status text, decoded once when the class loads.
 */
private static final String[] texts;

static {
	String[] decoded = new String[28];
	int count = 0;
	String packed = "";
	int packedLength = ""
			.length();
	char chunkLength = '\u0019';
	int position = -1;
	if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); texts = decoded; } else
	outer: while (true) {
		int seed = 67;
		position++;
		String chunk = packed.substring(position, position + chunkLength);
		int pass = -1;
		while (true) {
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			int index = 0;
			while (true) {
				if (charCount <= index) {
					String value = new String(chars).intern();
					switch (pass) {
						case 0:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								break;
							}
							texts = decoded;
							break outer;
						default:
							decoded[count++] = value;
							if ((position += chunkLength) < packedLength) {
								chunkLength = packed.charAt(position);
								continue outer;
							}
							packed = "";
							packedLength = ""
									.length();
							chunkLength = '\u001a';
							position = -1;
							break;
					}
					seed = 30;
					position++;
					chunk = packed.substring(position, position + chunkLength);
					pass = 0;
					break;
				}
				int key;
				switch (index % 7) {
					case 0:
						key = 87;
						break;
					case 1:
						key = 116;
						break;
					case 2:
						key = 50;
						break;
					case 3:
						key = 103;
						break;
					case 4:
						key = 86;
						break;
					case 5:
						key = 24;
						break;
					default:
						key = 112;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
				index++;
			}
		}
	}
}
}
