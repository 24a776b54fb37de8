/*
 * Shows one row per velocity counted by the session's delay-time calculator; each row has a label,
 * a text field and an apply button. The constructor builds the grid and a Close bar, then shows
 * the dialog, and because of application modality construction returns only once the dialog
 * closes. A row button parses its field and runs two formatted commands through the session's
 * command processor. It then refreshes the session and appends a timed entry and the value to the
 * project history. Buttons and fields are matched through parallel lists that share an index.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.History;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class VelocityInputDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
	/**
	 * Parallel to rowFields: entry i is the button of grid row i, and its value sits in rowFields
	 * at the same index.
	 */
	protected ArrayList<JButton> rowButtons;
	protected ArrayList<JTextField> rowFields;
	protected JButton closeButton;

	/**
	 * Holds labels, formats, captions and region names, filled once by the static block and read
	 * by index.
	 */
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[11];
		int count = decodeStrings(decoded, 0, "", 27, 60);
		decodeStrings(decoded, count, "", 5, 62);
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
						mask = 103;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 107;
						break;
					case 4:
						mask = 97;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 104;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length()) {
				return count;
			}
			length = data.charAt(pos);
			pos++;
		}
	}

	public VelocityInputDialog() {
        super();
        closeButton = new JButton(STRINGS[9]);

        RefractionSession[] sessions = ComponentRegistry.getSessions();

        rowButtons = new ArrayList<>();
        rowFields = new ArrayList<>();

        try {
            getContentPane().setLayout(new BorderLayout());

            RefractionSession.getInstance();
    		// The row count comes from the calculator of the session's delay-time record; with n =
    		// 0 the loop adds nothing and only the Close bar appears.
    		int n = RefractionSession.getInstance().getDelayTimeRecord().getCalculator().getCount();
    		GridLayoutWidget gridWidget = new GridLayoutWidget(3);
            for (int i=1; i<=n; i++ ) {
    			// Labels count from 1 while grid rows count from 0: for i = 3 the label is
    			// formatted with 3 and placed in row 2.
    			String velLabel = String.format(STRINGS[8], i);
    			JTextField field = new JTextField(STRINGS[4]);
    			JButton button = new JButton(STRINGS[2]);
				button.addActionListener(this);
				rowButtons.add(button);
				rowFields.add(field);

				int row = i-1;
				// Column 0 holds the label, column 1 the field and column 2 the button, all in
				// grid row i - 1.
				gridWidget.addComponent(new JLabel(velLabel), row, 0, 1.0, 0.0);
				gridWidget.addComponent(field, row, 1, 1.0, 2.0);
				gridWidget.addComponent(button, row, 2, 1.0, 0.0);

				// no session array: stop after the first row
				if (sessions == null) {
					return;
				}
            }

			LinearLayoutWidget buttonLayout;

            buttonLayout = new LinearLayoutWidget(
            	LinearLayoutWidget.Direction.Horizontal, 3, null
            );
            buttonLayout.addStretch(10);
			buttonLayout.addComponent(closeButton, 0);
			buttonLayout.addStretch(10);
            closeButton.addActionListener(this);

			getContentPane().add(gridWidget, STRINGS[7]);
			getContentPane().add(buttonLayout, STRINGS[1]);

			// modal dialog
			setModalityType(ModalityType.APPLICATION_MODAL);

			// Closing disposes of the window, because the constructor is the only place that shows
			// it.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			pack();
			// Keeps the packed height and widens the packed width by 100 pixels.
			setSize(getSize().width + 100, getSize().height);
			setTitle(STRINGS[3]);
			setLocationRelativeTo(null);		// Centers the dialog on the screen
            // Shown from inside the constructor; being modal, this call blocks until the dialog is
            // closed.
            setVisible(true);
            requestFocus();
        }
		catch( Exception e ) { ExceptionMonitor.add(e); }
	}

	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1) {
	}

    public void actionPerformed(ActionEvent e) {

        RefractionSession[] sessions = ComponentRegistry.getSessions();

    	try {
    		RefractionSession session = RefractionSession.getInstance();
        	// Button index i selects rowFields.get(i) and velocity number i + 1, so the second row
        	// (i = 1) reads the second field and uses getColNameVel(2).
        	for (int i=0; i<rowButtons.size(); i++ ) {
        		// no session array: the row buttons are ignored
        		if (sessions == null) {
        			break;
        		}
        		if( e.getSource() == rowButtons.get(i) ) {
        			double vel = Tools_Widget.extractDouble(rowFields.get(i), 2000, 10, 50000);
        			String velLabel = Pecos.getColNameVel(i+1);
        			String msg = String.format(STRINGS[6], velLabel, vel);;
        			// Both commands are built from the same label and value and run in this order,
        			// and refresh is called only after both.
        			session.getCommandProcessor().execute(msg);
        			msg = String.format(STRINGS[0], velLabel, vel);
        			session.getCommandProcessor().execute(msg);
        			session.refresh();

        			// update history
        			History history = session.getProjectData().getHistory();
        			// History first gets a timed entry, then a line joining the velocity label, a
        			// separator and the value as Double.toString prints it, for example 1500.0.
        			history.addWithTime(STRINGS[10]);
        			String velString = Double.toString(vel);
        			history.add(velLabel+STRINGS[5]+velString);
        		}
        	}
            // The close button is checked after the loop, so it still works when the loop breaks
            // early.
            if( e.getSource() == closeButton )
            {
        		// close the dialog
            	dispose();
            }
    	}
		catch( Exception ex ) { ExceptionMonitor.add(ex); }
    }
}
