/*
 * Lets the user pick one of three delay modes in a modal dialog and writes the choice to the
 * shared RefractionSession. The constructor builds the radio group and the OK/Cancel bar once.
 * open() preselects the session's current mode and shows the dialog, and actionPerformed stores
 * the selection when OK is pressed. Because the dialog is application modal, open() returns only
 * after the dialog is disposed or hidden, so callers can then read confirmed.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayMode;
import com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class DelayModeDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	protected RefractionSession model;
	protected RadioGroupWidget modeWidget;
	protected JButton okButton;
	protected JButton cancelButton;

	/**
	 * Reset to false by each open() and set true only on the OK path, so Cancel or a window close
	 * (which only hides the dialog) leaves it false.
	 */
	public boolean confirmed;

	/**
	 * Holds the button captions, the group title, the layout region names and the window title,
	 * filled once by the static block and read by index in the constructor.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[6];
		// Two runs are decoded into one table; the first call returns the next free slot, so the
		// second call appends after it.
		int count = decodeStrings(decoded, 0, "", 4, 68);
		decodeStrings(decoded, count, "", 6, 101);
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
						mask = 124;
						break;
					case 1:
						mask = 59;
						break;
					case 2:
						mask = 92;
						break;
					case 3:
						mask = 103;
						break;
					case 4:
						mask = 92;
						break;
					case 5:
						mask = 43;
						break;
					default:
						mask = 59;
						break;
				}
				// Example: for k = 8 the mask slot is 8 % 7 = 1, so that char is XORed with key ^
				// 59.
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			// The length prefix is a raw char value, so one entry can be up to 65535 chars long.
			length = data.charAt(pos);
			pos++;
		}
	}

	public DelayModeDialog() {

	    okButton = new JButton( STRINGS[0] );
	    cancelButton = new JButton( STRINGS[4] );
		confirmed = false;

		try {
			model = RefractionSession.getInstance();
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget groupWidget;
			LinearLayoutWidget buttonWidget;

			groupWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			// Radio positions 0 to 2 are labelled from the first three DelayModeOption constants,
			// so open() and actionPerformed() rely on DelayMode.indexOf and fromIndex mapping
			// options to these same positions.
			modeWidget = new RadioGroupWidget(
				LinearLayoutWidget.Direction.Vertical,
				STRINGS[1],
				DelayModeOption.values()[0].Description,
				DelayModeOption.values()[1].Description,
				DelayModeOption.values()[2].Description
			);
			groupWidget.addComponent(modeWidget, 0);

			buttonWidget = new LinearLayoutWidget(
				LinearLayoutWidget.Direction.Horizontal, 3, null
			);
	        buttonWidget.addComponent(okButton, 0);
	        buttonWidget.addComponent(cancelButton, 0);
	        buttonWidget.addStretch(10);

			okButton.addActionListener(this);
            cancelButton.addActionListener(this);

			getContentPane().add(groupWidget, STRINGS[3]);
			getContentPane().add(buttonWidget, STRINGS[2]);

			// modal dialog
			setModalityType(ModalityType.APPLICATION_MODAL);

			// A window close only hides the dialog and never reaches actionPerformed, so the
			// session is left unchanged and confirmed stays false.
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			// Packing runs before centring, so setLocationRelativeTo works with the final size.
			pack();
        	setTitle(STRINGS[5]);
           	setLocationRelativeTo(null); 		// Centers the dialog on the screen
		}
		catch( Exception e ) { ExceptionMonitor.add(e); }
	}

	public void open() {
		try {
            confirmed = false;

            // A failure to read or map the current mode is swallowed here, so the dialog still
            // opens with whatever radio selection it had before.
            try {
            	DelayModeOption option = model.getDelayModeOption();
            	int index = DelayMode.indexOf(option);
            	modeWidget.selectIndex(index);
            } catch (Exception ex) {
            	;
            }
			// Because the dialog is modal, this call blocks until the dialog is disposed or
			// hidden.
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
				// set delay mode options
				int index = modeWidget.getSelectedIndex();
				// If mapping or storing throws, the outer catch records it, and dispose is
				// skipped, so the dialog stays open with confirmed false.
				DelayModeOption option = DelayMode.fromIndex(index);
	            model.setDelayModeOption(option);
	            confirmed = true;
	            dispose();
			}

			// responses to JButtons
			if( e.getSource() == cancelButton ) {
				dispose();
			}
		}
		catch( Exception ex ) { ExceptionMonitor.add(ex); }
	}
}
