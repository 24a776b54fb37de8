/*
 * Shows a modal dialog that asks for a name and two numbers, prefilled from a settings tree read
 * from a file under the session's project path. Each edit to the name runs validateName, which
 * enables OK only for an accepted name and reports the outcome in a status label. The constructor
 * does not return until the dialog closes, so afterwards the caller reads confirmed and the
 * getters. No entered value is written back to the settings file.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NameEntryDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, DocumentListener
	{
    protected RefractionSession refractionSession;
	/**
	 * These initializers index strings, which the static initializer has already filled before any
	 * instance is built.
	 */
	protected JButton cancelButton = new JButton(strings[2]);
	protected JButton okButton = new JButton(strings[18]);
	protected JTextField nameField = new JTextField(strings[9]);
	protected JLabel statusLabel = new JLabel(" ");
	protected JTextField offsetField = new JTextField(strings[4]);
	protected JTextField rateField = new JTextField(strings[13]);
	protected String settingsPath;
	protected ParameterTree settings = new ParameterTree();
	/**
	 * Set to true only by the OK button. Cancel or closing the window leaves it false.
	 */
	public boolean confirmed = false;

	public double getOffset() 
	{
		// Reads the field's current text on each call, so it also works after the dialog has been
		// disposed. Parsing and limits are handled by Tools_Widget.extractDouble.
		return Tools_Widget.extractDouble(offsetField, -20000.0, -20000.0, 100000.0); 
	}

	public double getRate() 
	{
		return Tools_Widget.extractDouble(rateField, 1000.0, 100.0, 20000.0);
	}

	public String getEnteredName() 
	{
		try
		{ 
			// Returns strings[16] followed by the raw field text. Any failure is logged and gives
			// an empty string.
			return strings[16] + nameField.getText(); 
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return "";
		}
	}

	public NameEntryDialog() 
	{
		try
		{
            refractionSession = RefractionSession.getInstance();
			// The settings must be read before the fields are filled, because the defaults below
			// only apply when a key is missing.
			settingsPath = refractionSession.projectPath() + strings[5];
			settings.read(settingsPath);
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget mainPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			GridLayoutWidget grid = mainPanel.createGridLayoutWidget(3, 0);
			int row = 0;
			// row++ fixes the grid order: name, status, offset, rate at rows 0 to 3.
			grid.addSimple(row++, new JLabel(strings[17]), nameField);
			grid.addSimple(row++, new JLabel(strings[8]), statusLabel);
			grid.addSimple(row++, new JLabel(strings[12]), offsetField);
			grid.addSimple(row++, new JLabel(strings[0]), rateField);
			nameField.setText(settings.string_get(strings[21], strings[14]));
			// Both the offset and the rate fall back to 1000.0 when their key is absent.
			offsetField.setText(Double.toString(settings.double_get(strings[10], 1000.0)));
			rateField.setText(Double.toString(settings.double_get(strings[1], 1000.0)));

			nameField.getDocument().addDocumentListener(this);

			LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttonRow.addStretch(10);
			buttonRow.addComponent(okButton, 0);
			buttonRow.addComponent(cancelButton, 0);
			buttonRow.addStretch(10);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			getContentPane().add(mainPanel, strings[6]);
			getContentPane().add(buttonRow, strings[19]);

			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();

			Dimension dim = this.getSize();
			// pack sizes to content, then 200 pixels are added to the width.
			dim.width += 200;
			this.setSize(dim);
			setTitle(strings[15]);
			setLocationRelativeTo(null);

			validateName();
			// For an APPLICATION_MODAL dialog this call blocks until dispose, so the constructor
			// returns only after OK, cancel or close.
			setVisible(true);
			requestFocus();
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void validateName()
	{
		try
		{
			// OK is disabled first, so every early return below leaves it disabled.
			okButton.setEnabled(false);
			String name = nameField.getText();
			statusLabel.setText("");

			// Checks run in order and stop at the first failure, for example a two-letter name
			// such as "ab" stops here with the red message strings[11].
			if (name.length() < 3)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[11]);
				return;
			}

			if (!Tools_Strings.isAlphaNumeric(name, true, false))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[3]);
				return;
			}

			if (Tools_Strings.startsWithNumber(name))
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(strings[7]);
				return;
			}

			// Only a name passing all three checks reaches this point, turning the label blue and
			// enabling OK.
			String msg = strings[20] + name;
			okButton.setEnabled(true);
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(msg);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void insertUpdate(DocumentEvent e) 
	{
		// Insert, remove and attribute changes all re-run the same validation, so OK tracks every
		// edit.
		try { validateName(); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void removeUpdate(DocumentEvent e) 
	{
		try { validateName(); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void changedUpdate(DocumentEvent e) 
	{
		try { validateName(); }
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	protected DatabaseConnection getDatabaseHandle()
	{
		try
		{
            // Returns the session's connection, or null after logging a failure.
            return RefractionSession.getInstance().getDatabaseConnection();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Satisfies the listener interface. Notifications are ignored.
	 */
	public void handleGenericObjectListener(Object object, Object data) {}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				// confirmed is set before dispose, so the constructor, unblocked by dispose,
				// returns with it already true.
				confirmed = true;
				dispose();
				return;
			}

			if (e.getSource() == cancelButton)
			{
				dispose();
				return;
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	 * Filled once by the static block below, before any instance field initializer reads it.
	 */
	private static final String[] strings;

	// Decodes the string table: each source holds length-prefixed chunks, XOR-ed with a per-source key and a 7-step mask
	static
	{
		// Sized 22, covering indexes 0 to 21 used above.
		String[] decoded = new String[22];
		int count = 0;
		for (int part = 0; part < 2; part++)
		{
			String source = part == 0 ? "" : "";
			int key = part == 0 ? 30 : 67;
			int chunkLength = part == 0 ? '\u0014' : '\b';
			int pos = 0;
			// An empty source fills all remaining slots with empty strings, so no lookup returns
			// null.
			if (source.isEmpty()) java.util.Arrays.fill(decoded, count, decoded.length, ""); else
			while (true)
			{
				char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0: mask = 126; break;
						case 1: mask = 11; break;
						case 2: mask = 58; break;
						case 3: mask = 61; break;
						case 4: mask = 64; break;
						case 5: mask = 61; break;
						default: mask = 45; break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				pos += chunkLength;
				if (pos >= source.length())
					break;
				// After each chunk, the next character holds the following chunk's length; pos
				// then skips past it. For example, with a first length of 3, characters 0 to 2 are
				// read and character 3 gives the next length.
				chunkLength = source.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}
}
