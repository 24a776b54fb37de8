/*
 * Shows a modal dialog that fills one column of the session's shot or receiver table (picked by
 * the table name given to the constructor) from a database table chosen by the user. For each
 * target row it takes the value of the nearest source point whose value reaches a threshold. The
 * constructor fills the destination combo with the target table's columns and the source combo
 * with the database's tables. Changing the source table reloads the x, y and value column lists
 * through the listener callback. OK runs the interpolation and closes the dialog only when it
 * succeeds.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class InterpolationDialog extends JDialog implements GenericObjectListener.Listener, ActionListener {
	protected JButton cancelButton = new JButton(texts[4]);
	protected JButton okButton = new JButton(texts[13]);
	protected String tableName;
	protected RefractionSession session;
	protected ComboStringListWrapper tableCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper valueCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper xCombo = new ComboStringListWrapper();
	protected ComboStringListWrapper yCombo = new ComboStringListWrapper();
	/**
	 * The text here is parsed as the threshold when OK is pressed.
	 */
	protected JTextField thresholdField = new JTextField(texts[9]);
	/**
	 * Holds the target table's column names; the selected one is the column that gets written and
	 * the one passed to updateRows.
	 */
	protected ComboStringListWrapper methodCombo = new ComboStringListWrapper();
    
	public InterpolationDialog(String tableName) {
		super();
		try {
			this.tableName = tableName;
			session = RefractionSession.getInstance();
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			{
				LinearLayoutWidget column = layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, texts[7], 0);
				column.addComponent(methodCombo, 0);
				// Columns come from the constructor's table name, not from the source table combo,
				// so this list names destinations.
				methodCombo.setStringArray(session.getDatabaseConnection().getColumnNames(this.tableName));
			}

			GridLayoutWidget grid = layout.createGridLayoutWidget(3, texts[14], 0);
			int rowNumber = 0;
			grid.addSimple(rowNumber++, new JLabel(texts[22]), tableCombo);
			grid.addSimple(rowNumber++, new JLabel(texts[10]), xCombo);
			grid.addSimple(rowNumber++, new JLabel(texts[11]), yCombo);
			grid.addSimple(rowNumber++, new JLabel(texts[18]), valueCombo);
			grid.addSimple(rowNumber++, new JLabel(texts[21]), thresholdField);
            
			// Registering here routes later source-table selection changes to
			// handleGenericObjectListener, which reloads the column combos.
			tableCombo.listener().addListener(this);
            
			tableCombo.setStringArray(session.getDatabaseConnection().getTableNames());
            
			String selectedTable = tableCombo.getSelectedString();
			session.getDatabaseConnection().getColumnNames(selectedTable);

			LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonBar.addStretch(10);
			buttonBar.addComponent(okButton, 0);
			buttonBar.addComponent(cancelButton, 0);
			buttonBar.addStretch(10);

			okButton.addActionListener(this);;
			cancelButton.addActionListener(this);;
			getContentPane().add(layout, texts[2]);
			getContentPane().add(buttonBar, texts[12]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			// The dialog is packed at its natural size first and then widened by 200 pixels while
			// keeping its height.
			pack();
			refreshColumns();
			setSize(getSize().width + 200, getSize().height);
			setTitle(texts[0]);
			setLocationRelativeTo(null);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
    
	/**
	 * Because the dialog is application-modal, setVisible(true) blocks until it is hidden or
	 * disposed; a failure while reloading the lists is dropped so the dialog still opens.
	 */
	public void refreshAndShow() {
		try {
			try {
				tableCombo.setStringArray(session.getDatabaseConnection().getTableNames());
				refreshColumns();
			} catch (Exception ex) {
			}
			setVisible(true);
			requestFocus();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
    
	/**
	 * The same column list feeds the value, x and y combos, so any column can be picked for any
	 * role.
	 */
	protected void refreshColumns() {
		try {
			String tableName = tableCombo.getSelectedString();
			ArrayList<String> list = session.getDatabaseConnection().getColumnNames(tableName);
			valueCombo.setStringArray(list);
			xCombo.setStringArray(list);
			yCombo.setStringArray(list);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
    
	/**
	 * Records the exception and returns null when the session connection cannot be reached.
	 */
	protected DatabaseConnection getDatabase() {
		try {
			return RefractionSession.getInstance().getDatabaseConnection();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return null;
	}
	
	// reloads the column lists when another table is chosen
    
	public void handleGenericObjectListener(Object source, Object userData) {
		try {
			if (source == tableCombo) {
				refreshColumns();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
    
	/**
	 * Returns false after showing a message when the chosen method is in the rejected set, or when
	 * any step throws; returns true only after the rows are written back.
	 */
	protected boolean interpolate() {
		try {
			String method = methodCombo.getSelectedString();
            
			// The chosen name is compared case-insensitively against four fixed texts.
			boolean isUnsupported = method.equalsIgnoreCase(texts[20]) || method.equalsIgnoreCase(texts[19]) || method.equalsIgnoreCase(texts[1]) || method.equalsIgnoreCase(texts[5]);
            
			if (isUnsupported) {
				JOptionPane.showMessageDialog(null, texts[16], " ", JOptionPane.ERROR_MESSAGE);
				return false;
			}
            
			Table_Abstract target = null;
            
			// The target is picked by matching the constructor's table name against two fixed
			// texts, one for the shot table and one for the receiver table.
			if (tableName.equalsIgnoreCase(texts[8])) {
				target = session.shotTable();
			}
			if (tableName.equalsIgnoreCase(texts[3])) {
				target = session.receiverTable();
			}
            
			String sourceTableName = tableCombo.getSelectedString();
            
			String xColumn = xCombo.getSelectedString();
			String yColumn = yCombo.getSelectedString();
			String valueColumn = valueCombo.getSelectedString();
            
			// Source rows whose value is below this threshold can never be chosen as the nearest
			// point.
			double threshold = Tools_Widget.extractDouble(thresholdField, -1000, -1.e20, 1.e20);
            
			// The format receives the x column, y column, value column and source table name, in
			// that order.
			String sql = String.format(texts[15], xColumn, yColumn, valueColumn, sourceTableName);
            
			Table_Abstract source = session.getDatabaseConnection().queryTable(sourceTableName, sql, Pecos.C);
            
			// Column indexes are looked up once so the nested loops below only read cells.
			int sourceX = source.column_indexOfColumn(xColumn);
			int sourceY = source.column_indexOfColumn(yColumn);
			int sourceValue = source.column_indexOfColumn(valueColumn);
            
			// Target coordinates are read from two fixed columns named by texts, not from the
			// user's x and y choices.
			int targetX = target.column_indexOfColumn(texts[6]);
			int targetY = target.column_indexOfColumn(texts[17]);
            
			int targetValue = target.column_indexOfColumn(method);
            
			// nearest source point whose value reaches the threshold
			for (int targetRow = 0; targetRow < target.row_count(); targetRow++) {
				// Squared distances are compared, which keeps the same order as true distances
				// without a square root, and 1.e80 lets any real distance win. If no source row
				// reaches the threshold, 0 is written. Example with threshold -1000 and target
				// (0,0): source (1,0) with value 5 gives distance2 1; source (0,2) with value
				// -2000 is skipped even though it is checked; the result is 5.
				double bestDistance2 = 1.e80;
				double bestValue = 0.;
                
				double targetx = target.getDouble(targetRow, targetX);
				double targety = target.getDouble(targetRow, targetY);
                
				for (int sourceRow = 0; sourceRow < source.row_count(); sourceRow++) {
					double dx = targetx - source.getDouble(sourceRow, sourceX);
					double dy = targety - source.getDouble(sourceRow, sourceY);
                    
					double v = source.getDouble(sourceRow, sourceValue);
					double distance2 = dx * dx + dy * dy;
                    
					// The strict comparison keeps the earlier source row when two rows are equally
					// near.
					boolean isnewbest = distance2 < bestDistance2;
                    
					if (isnewbest && v >= threshold) {
						bestDistance2 = distance2;
						bestValue = v;
					}
				}
                
				// Values are written into the in-memory target first and saved to the database in
				// one call after the loop.
				target.putDouble(targetRow, targetValue, bestValue);
			}
            
			session.getDatabaseConnection().updateRows(target, method);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
		return true;
	}
    
	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			// When interpolate fails the dialog stays open so the user can change the inputs.
			if (evt.getSource() == okButton) {
				if (!interpolate()) {
					return;
				}
				dispose();
				return;
			}
			if (evt.getSource() == cancelButton) {
				dispose();
				return;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Holds every label and fixed string used above, indexed by position, and is filled once in
	 * the static block below.
	 */
	private static final String[] texts;

	static {
		String[] decoded = new String[23];
		// unpack returns the next free slot, so the second call appends after the first.
		int count = unpack("", 29, 95, decoded, 0);
		unpack("", 22, 37, decoded, count);
		texts = decoded;
	}

	// splits a packed literal into chunks, each chunk after the first preceded by its length
	private static int unpack(String packed, int chunkLength, int key, String[] into, int count) {
		// When packed is empty the remaining slots are filled with empty strings. Otherwise the
		// first chunk uses the given length and each later chunk length is the char code just
		// before it. Example: with first length 3 and a char of code 2 at position 3, the chunks
		// are [0,3) and [4,6).
		int position = 0;
		if (packed.isEmpty()) { java.util.Arrays.fill(into, count, into.length, ""); return into.length; }
		while (true) {
			into[count++] = decode(packed.substring(position, position + chunkLength), key);
			position += chunkLength;
			if (position >= packed.length()) {
				return count;
			}
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	/**
	 * Each char is XORed with key ^ masks[index % 7], so the mask repeats every seven characters.
	 */
	private static String decode(String chunk, int key) {
		int[] masks = {12, 77, 83, 33, 76, 48, 111};
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
		}
		return new String(chars).intern();
	}
}
