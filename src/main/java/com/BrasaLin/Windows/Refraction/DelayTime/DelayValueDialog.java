/*
 * Edits the delay preset and delay time of the shared RefractionSession in a modal dialog. The
 * constructor builds a three-way radio group, a labelled value field and an OK/Cancel bar. open()
 * loads the current preset and time from the session into the widgets, then blocks while the
 * dialog is shown. On OK, actionPerformed stores the preset, parses and stores the time, and sets
 * confirmed before disposing. Callers read confirmed after open() returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayPreset;
import com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DelayValueDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected RefractionSession model;
	protected RadioGroupWidget typeWidget;
	protected JTextField valueField;
	protected JButton okButton;
	protected JButton cancelButton;

	/**
	 * Cleared by each open() and set true only after both the preset and the time have been
	 * stored.
	 */
	public boolean confirmed;

	/**
	 * Captions, titles, the initial field text and the layout region names, filled once by the
	 * static block and read by index.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[8];
		int count = decodeStrings(decoded, 0, "", 14, 116);
		decodeStrings(decoded, count, "", 6, 30);
		STRINGS = decoded;
	}

	// decodes a run of length-prefixed entries into the string table
	private static int decodeStrings(String[] table, int count, String data, int length, int key) {
		int pos = 0;
		if (data.isEmpty()) { java.util.Arrays.fill(table, count, table.length, ""); return table.length; }
		while (true) {
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 85;
						break;
					case 2:
						mask = 20;
						break;
					case 3:
						mask = 118;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 110;
						break;
					default:
						mask = 115;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// Example: if the char at pos has value 9, the next entry is the 9 chars after it.
			length = data.charAt(pos);
			pos++;
		}
	}

	public DelayValueDialog() {

	    okButton = new JButton( STRINGS[5] );
	    cancelButton = new JButton( STRINGS[1] );
		// The field starts with a table entry as its text; open() replaces it with the session's
		// delay time when that can be read.
		valueField = new JTextField(STRINGS[7]);
		confirmed = false;

        try {
			model = RefractionSession.getInstance();
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget groupWidget;
			LinearLayoutWidget buttonWidget;

			// delay widgets
			groupWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// Radio positions 0 to 2 are labelled from the first three DelayPresetOption
			// constants, so selection relies on DelayPreset.indexOf and fromIndex using the same
			// order.
			typeWidget = new RadioGroupWidget(
				LinearLayoutWidget.Direction.Vertical,
				STRINGS[2],
				DelayPresetOption.values()[0].Description,
				DelayPresetOption.values()[1].Description,
				DelayPresetOption.values()[2].Description
			);
			groupWidget.addComponent(typeWidget, 0);

			// delay time box
			JLabel valueLabel = new JLabel( STRINGS[0] );
			groupWidget.addHorzPair(valueLabel, 0, valueField, 11);

			// delay button bar
			buttonWidget = new LinearLayoutWidget(
	            LinearLayoutWidget.Direction.Horizontal, 3, null
	        );
	        buttonWidget.addComponent(okButton, 0);
	        buttonWidget.addComponent(cancelButton, 0);
	        buttonWidget.addStretch(10);

			okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(groupWidget, STRINGS[6]);
            getContentPane().add(buttonWidget, STRINGS[3]);

			// modal dialog
			setModalityType(ModalityType.APPLICATION_MODAL);

			// A window close hides the dialog without reaching actionPerformed, so neither value
			// is saved and confirmed stays false.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
        	setTitle(STRINGS[4]);
           	setLocationRelativeTo(null); 		// Centers the dialog on the screen
		}
		catch( Exception e ) { ExceptionMonitor.add(e); }
	}

	public void open() {
		try {
            confirmed = false;

            // delay value
            try {
    			double val = model.getDelayTime();
    			valueField.setText(Double.toString(val));
            } catch (Exception ex) {
            	;
            }

            // options
            try {
            	DelayPresetOption option = model.getDelayPreset();
            	int index = DelayPreset.indexOf(option);
            	typeWidget.selectIndex(index);
            } catch (Exception ex) {
            	;
            }

			// Because the dialog is modal, this blocks until the dialog is disposed or hidden, so
			// the caller sees confirmed only afterwards.
			setVisible(true);
			requestFocus();
		}
		catch( Exception e ) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1) {
	}

	public void actionPerformed(ActionEvent e) {

		try {

			if( e.getSource() == okButton ) {
				// save options
				// save delay preset options
				int index = typeWidget.getSelectedIndex();
				// The preset is stored before the time is parsed, so if parsing or storing the
				// time throws, the new preset is already in the session while confirmed stays
				// false and the dialog stays open.
				DelayPresetOption option = DelayPreset.fromIndex(index);
	            model.setDelayPreset(option);

				// save time delay value
				double val = Tools_Widget.extractDouble(valueField, 5000, 100, 12000);
	            model.setDelayTime(val);

	            confirmed = true;
	            this.dispose();
			}

			// responses to JButtons
			if( e.getSource() == cancelButton ) {
				dispose();
			}
		}
		catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}

}
