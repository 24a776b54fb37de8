/*
 * Shows the refraction session's trace table in a TableWidget below a toolbar of buttons, a row
 * field, an action selector and an auto-refresh box. Button presses, Enter in the row field and
 * the timer all arrive in actionPerformed, which dispatches on the event source. Selector choices
 * arrive in onSelectionChanged, and Messenger notifications arrive in handleMessenger. Paths that
 * need fresh data call reloadTable, which swaps in a new TraceTableModel over the session's
 * current trace table. Exceptions are handed to ExceptionMonitor rather than propagating out of
 * Swing callbacks.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImport;
import com.BrasaLin.Action.JDBC.TraceTableJdbcLoader;
import com.BrasaLin.Data.TraceTable.TraceTableModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Geometry.GeometryDialog;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.JDBC.SqlDialog;
import com.BrasaLin.Windows.Shared.SelectionSource;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

public class TraceTablePanel extends LinearLayoutWidget implements ActionListener, SelectionSource.SelectionListener, Messenger.Listener, ApplicationFrameListener {

	protected TableWidget tablePanel; 

	protected JButton parametersButton;
	protected JButton reloadButton;
	protected JButton jdbcButton;
	protected JButton geometryButton; 

	/**
	 * Holds the row number that pressing Enter scrolls the table to.
	 */
	protected JTextField rowField = new JTextField("");

	protected JProgressBar progressBar = new JProgressBar();
	protected JCheckBox autoRefreshBox = new JCheckBox(strings[21]);
	protected SelectionSource selectionSource; 

	protected String exportAction = strings[24];
	protected String importAction = strings[1];
	protected String resetAction = strings[15];
	protected String checkAction = strings[3];
	/**
	 * Fires every 3,600,000 ms (one hour) into actionPerformed, which refreshes the session only
	 * while autoRefreshBox is ticked.
	 */
	protected Timer refreshTimer = new Timer(60 * 60 * 1000, this);

	/**
	 * Both dialogs are created on first use and reused by later clicks.
	 */
	protected GeometryDialog geometryPanel;
	protected FillColumnDialog parametersPanel;

	@Override
	public boolean isFrameEnabled() { return true; }

	public TraceTablePanel() {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		// The table is loaded before this panel registers with Messenger and starts the timer. If
		// any step throws, the remaining steps are skipped and the panel keeps whatever was built
		// so far.
		try {
			// toolbar panel
			LinearLayoutWidget toolbarPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0); {
				reloadButton = toolbarPanel.createButton(strings[17], this, 0);
				jdbcButton = toolbarPanel.createButton(strings[6], this, 0);
				jdbcButton.setToolTipText(strings[13]);
				geometryButton = toolbarPanel.createButton(strings[12], this, 0);
				parametersButton = toolbarPanel.createButton(strings[16], this, 0);

				toolbarPanel.createLabel(strings[4], SwingConstants.RIGHT, 0);
				toolbarPanel.addComponent(rowField, 2);
				rowField.addActionListener(this);

				toolbarPanel.addStretch(10); 

				// The option strings stored in the action fields are what onSelectionChanged
				// compares against, ignoring case.
				selectionSource = new SelectionSource(null, strings[8], this);
				selectionSource.addOption(resetAction);
				selectionSource.addOption(checkAction);
				selectionSource.addOption(exportAction);
				selectionSource.addOption(importAction);
				toolbarPanel.addComponent(selectionSource, 0);
				autoRefreshBox.setSelected(false);
				toolbarPanel.addComponent(autoRefreshBox, 0); 
			} 

			// trace table panel
			tablePanel = new TableWidget(); 
			addComponent(tablePanel, 10); 

			reloadTable(); 

			// register singleton listener 
			Messenger.singleton().addListener(this);
			refreshTimer.start(); 
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex); 
		} 
	} 

	/**
	 * Column-added or reload messages rebuild the model. A picks change only calls
	 * fireTableDataChanged on the existing TraceTableModel, so an empty DefaultTableModel left by
	 * a failed reload stays as it is.
	 */
	public void handleMessenger(Messenger.Message message, Object object1, Object object2) { 
		try {
			// a pick column was added or the trace table was reloaded
			if (message == Messenger.Message.PickColumnAdded || message == Messenger.Message.TraceTableReloaded) {
				reloadTable();
			}
			else if (message == Messenger.Message.PicksChanged) {
				if (tablePanel.getTable().getModel() == null) {
					reloadTable();
				}
				else if (tablePanel.getTable().getModel() instanceof TraceTableModel) {
					TraceTableModel traceTableModel = (TraceTableModel) tablePanel.getTable().getModel();
					traceTableModel.fireTableDataChanged();
				}
			} 
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onSelectionChanged(SelectionSource senderSource, String action) { 
		String[] optionNames = Environment.getControlFlags();
		try {
			RefractionSession.getInstance();

			if (action.equalsIgnoreCase(resetAction)) { 
				RefractionSession.getInstance().refresh();
				JOptionPane.showMessageDialog(this, strings[14]);
			} 

			// When the session is ready, an info message is shown, followed by the error dialog if
			// no control flags were returned. When it is not ready, only the error dialog appears.
			// The table is reloaded in both cases.
			if (action.equalsIgnoreCase(checkAction)) {
				if (RefractionSession.getInstance().isReady()) {
					JOptionPane.showMessageDialog(this, strings[19]);
					if (optionNames == null) {
						JOptionPane.showMessageDialog(this, strings[11], strings[25], JOptionPane.ERROR_MESSAGE);
					}
				}
				else {
					JOptionPane.showMessageDialog(this, strings[11], strings[25], JOptionPane.ERROR_MESSAGE);
				}
				reloadTable();
			} 

			// Export and import each put one string parameter into a new action object and hand it
			// to the session to execute.
			if (action.equalsIgnoreCase(exportAction)) {
				TraceTableTextExport export = new TraceTableTextExport();
				export.parameters.string_put(strings[18], strings[0]);
				RefractionSession.getInstance().execute(export); 
			} 

			if (action.equalsIgnoreCase(importAction)) {
				CsvTraceImport importCsv = new CsvTraceImport(); 
				importCsv.parameters.string_put(strings[2], strings[23]);
				RefractionSession.getInstance().execute(importCsv);
			}
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex); 
		}
	} 

	protected void scrollToSelectedRow() {
		try {
			RefractionSession.getInstance(); 
			// The typed value is read with the extra arguments 0, 0 and 1,000,000,000. The
			// rectangle of that row's first cell, spacing included, is then scrolled into view.
			int selectedRow = Tools_Widget.extractInteger(rowField, 0, 0, 1000 * 1000 * 1000);

			JTable table = tablePanel.getTable(); 
			table.scrollRectToVisible(table.getCellRect(selectedRow, 0, true));
		}
		catch(Exception ex) {
			// row scrolling errors are ignored
		}
	}

	protected void reloadTable() {
		try {
			// Installing an empty model first means that if the session data cannot be fetched,
			// the table shows nothing instead of the previous trace table.
			tablePanel.getTable().setModel(new DefaultTableModel());
			RefractionSession refractionSession = RefractionSession.getInstance();
			ITraceTable_Wrapper traceTableWrapper = refractionSession.getData();
			ITraceTable traceTable = traceTableWrapper.traceTable(); 
			TraceTableModel traceModel = new TraceTableModel(traceTable); 
			tablePanel.getTable().setModel(traceModel);  
		} 
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	} 

	protected void showGeometryPanel() {
		try {
			if (geometryPanel == null) { 
				geometryPanel = new GeometryDialog(null); 
			}

			geometryPanel.showDialog(); 
		}
		catch (Exception ex) { 
			ExceptionMonitor.add(ex); 
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		try {
			// A timer tick only refreshes the session and does not reload the table here.
			if (event.getSource() == refreshTimer) {
				if (autoRefreshBox.isSelected()) {
					RefractionSession.getInstance().refresh();
				}
			}
			else if (event.getSource() == rowField ) {
				scrollToSelectedRow();
			} 
			else if (event.getSource() == geometryButton) {
				showGeometryPanel();
			}
			else if (event.getSource() == parametersButton) {
				if (parametersPanel == null) {
					parametersPanel = new FillColumnDialog();  
				}

				// The model is rebuilt from the session's data once showDialog returns.
				parametersPanel.showDialog(); 
				reloadTable();
			}
			else if (event.getSource() == jdbcButton) {
				SqlDialog queryDialog = new SqlDialog(strings[22], null, strings[9], null);
				// A cancelled query dialog ends the handler without running the loader. A
				// confirmed one passes its text to the loader as a parameter.
				if (!queryDialog.confirmed) { return; };

				String selected = queryDialog.confirmedText;
				TraceTableJdbcLoader traceTableJdbcLoader = new TraceTableJdbcLoader();
				traceTableJdbcLoader.parameters.string_put(strings[20], selected);
				RefractionSession.getInstance().execute(traceTableJdbcLoader);
			}
			else if (event.getSource() == reloadButton) {
				reloadTable();
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex); 
		}
	} 

	@Override
	public String getFrameName() { return strings[7]; } 

	@Override
	public String getFrameDescription() { return strings[10]; } 

	@Override
	public String getFrameTitle() { return strings[5]; } 

	private static final String[] strings;

	// decodes the packed string table
	static {
		String[] decoded = new String[26];
		int count = unpack("", 6, 24, decoded, 0);
		unpack("", 19, 86, decoded, count);
		strings = decoded;
	}

	/**
	 * Reads consecutive parts from packed into target from count onward and returns the next free
	 * index. The first part has firstLength characters, and each later part starts with one
	 * character whose code is its length. So for firstLength 6, the second length is read at
	 * position 6 and its text begins at 7.
	 */
	private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
		int length = packed.length();
		int position = 0;
		int partLength = firstLength;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true) {
			target[count++] = decode(packed.substring(position, position + partLength), key);
			position += partLength;
			if (position >= length) {
				return count;
			}
			partLength = packed.charAt(position);
			position++;
		}
	}

	/**
	 * XORs each character with the key combined with a mask that cycles every seven positions,
	 * then interns the result.
	 */
	private static String decode(String part, int key) {
		char[] chars = part.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
		}
		return new String(chars).intern();
	}

	private static int mask(int index) {
		switch (index % 7) {
			case 0: return 11;
			case 1: return 98;
			case 2: return 59;
			case 3: return 25;
			case 4: return 85;
			case 5: return 16;
			default: return 48;
		}
	}
}
