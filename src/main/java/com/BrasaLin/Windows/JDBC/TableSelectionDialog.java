/*
 * Shows a modal dialog that lists records in a single-selection table and reports the user's
 * choice through two public fields. The constructor builds the dialog and shows it itself, so it
 * returns only after the dialog closes; the caller then reads selectedIndex and confirmed. Table
 * rows map to items from the end of the list.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class TableSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {
	protected LinearLayoutWidget buttonBar = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton okButton = new JButton(texts[3]), cancelButton = new JButton(texts[0]);
	
	protected RecordsPanel.RecordsTableModel model;
	protected ArrayList<RecordsPanel.Record> items;
	protected JTable table;
	/**
	 * Stays -1 when no row is selected.
	 */
	public int selectedIndex = -1;
	/**
	 * Set only by OK; Cancel or closing the window leaves it false.
	 */
	public boolean confirmed = false;
    
	public TableSelectionDialog(RecordsPanel.RecordsTableModel model, ArrayList<RecordsPanel.Record> items) {
		super();
		try {
			this.model = model;
			this.items = items;
			getContentPane().setLayout(new BorderLayout());
			table = new JTable();
			table.setModel(this.model);
			getContentPane().add(new JScrollPane(table), texts[2]);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.getSelectionModel().addListSelectionListener(this);

			buttonBar.addComponent(okButton, 0);
			buttonBar.addComponent(cancelButton, 0);
			buttonBar.addStretch(12);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(buttonBar, texts[1]);

			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.pack();
			// The fixed size replaces the packed size.
			this.setSize(1200, 500);
			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setLocationRelativeTo(null);
			// Called last because a modal dialog blocks here, so all setup has to be done before
			// this call.
			setVisible(true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			if (e.getSource() == table.getSelectionModel()) {
				int rowOfModel = table.getSelectedRow();
				// Row 0 maps to the last item. Example: with 5 items, row 1 gives index 5 - 1 - 1
				// = 3.
				selectedIndex = rowOfModel < 0 ? -1 : items.size() - 1 - rowOfModel;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void itemChanged(ItemEvent event) {
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		try {
			if (evt.getSource() == okButton) {
				confirmed = true;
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
	
	private static final String[] texts;

	static {
		String[] decoded = new String[4];
		// The second call starts at the slot the first call returned, using the same key.
		int count = unpack("", 5, 123, decoded, 0);
		unpack("", 6, 123, decoded, count);
		texts = decoded;
	}

	// splits a packed literal into chunks, each chunk after the first preceded by its length
	private static int unpack(String packed, int chunkLength, int key, String[] into, int count) {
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
	 * Uses its own mask table, which differs from the one in InterpolationDialog, so the two text
	 * arrays are not interchangeable.
	 */
	private static String decode(String chunk, int key) {
		int[] masks = {73, 83, 65, 41, 114, 73, 35};
		char[] chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			chars[index] = (char) (chars[index] ^ (key ^ masks[index % 7]));
		}
		return new String(chars).intern();
	}
}
