package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/*
 * A dialog to let the user enter a column name.
 * 
 */
public class ColumnNameDialog extends JDialog implements ActionListener, DocumentListener
	{
	protected JButton okButton = new JButton(strings[13]);
	protected JButton cancelButton = new JButton(strings[12]);

	protected JTextField nameField = new JTextField("");
	protected JLabel messageLabel = new JLabel("");
	
	// public properties
	public boolean accepted = false;			// returns true if the user pressed ok

	@SuppressWarnings("unchecked")
	public ColumnNameDialog() 
		{
		try
			{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget verticalLinearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget gridLayoutWidget0 = verticalLinearLayoutWidget.createGridLayoutWidget(3, 0);
			
			gridLayoutWidget0.addSimple(0, new JLabel(strings[11]), nameField);
			gridLayoutWidget0.addSimple(1, new JLabel(" "), messageLabel);
			
			nameField.getDocument().addDocumentListener(this);
			
			verticalLinearLayoutWidget.addStretch(10);

			LinearLayoutWidget horizontalLinearLayoutWidget0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			horizontalLinearLayoutWidget0.addComponent(okButton, 0);
			
			horizontalLinearLayoutWidget0.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			horizontalLinearLayoutWidget0.addStretch(10);

			getContentPane().add(verticalLinearLayoutWidget,strings[3]);
			getContentPane().add(horizontalLinearLayoutWidget0, strings[7]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(getSize().width+100,getSize().height);
			this.setTitle(strings[4]);
			this.setLocationRelativeTo(null);

		    }
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

	/*
	 * Validates the text state.
	 */
	protected void validateName()
		{
		try
			{
			okButton.setEnabled(false);
			
			String newName = nameField.getText();
			
			messageLabel.setText("");
			
			if (newName.length() < 3)
				{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[2]);
				return;
				}
				
			if (!Tools_Strings.isAlphaNumeric(newName, true, false))
				{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[9]);
				return;
				}
				
			if (Tools_Strings.startsWithNumber(newName))
				{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[0]);
				return;
				}

			String fullName = strings[10]+newName;
			
			ITraceTable traceTable = (RefractionSession.getInstance().getData()).traceTable();
				
			boolean wrkExists = (traceTable.column_exists(fullName));
			
			if (wrkExists)
				{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[6]);
				return;
				}
				
			okButton.setEnabled(true);
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(strings[8] + fullName);
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
		
	@Override
	public void insertUpdate(DocumentEvent e)
		{
		try
			{
			validateName();	
			}
		catch(Exception f) { ExceptionMonitor.add(f); }
		}
		
	@Override
	public void removeUpdate(DocumentEvent e)
		{
		try
			{
			validateName();	
			}
		catch(Exception f) { ExceptionMonitor.add(f); }
		}
		
	@Override
	public void changedUpdate(DocumentEvent e)
		{
		try
			{
			validateName();	
			}
		catch(Exception f) { ExceptionMonitor.add(f); }
		}
		
	/*
	 * Opens the dialog and returns after the user is done.
	 */	
	public void showDialog()
		{
		try
			{
			accepted = false;
			
			validateName();
			
			setVisible(true);
			
			requestFocus();
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
		
	/*
	 * Return true if all the user-specified fields are acceptable.
	 */
	protected boolean isAcceptable() { return true; }

	/*
	 * User selected a button
	 */
	public void actionPerformed(ActionEvent e)
		{
	    try
		    {
			if (e.getSource() == okButton)
				{
				String shortName = nameField.getText();

				String longName =strings[1] + shortName;
				
				RefractionSession session = RefractionSession.getInstance();
				
				ITraceTable traceTable = session.getData().traceTable();
				
				boolean needToExpand = traceTable.needToExpandTableMemory(DataType.Float);
				
				if (needToExpand)
    				{
				    int answer = JOptionPane.showConfirmDialog(null, strings[5], "", JOptionPane.YES_NO_OPTION);
    				if (answer != 0) return;
    				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));	    				
    				try { session.expandTableMemory(); } catch(Exception e2) { }
        			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    				}
				
				traceTable = session.getData().traceTable();
				
				int columnID = traceTable.column_append(longName, DataType.Float);
				
				traceTable.column_setToValue(columnID, -9999.0F);
				
				accepted = true;
								
				dispose();
				}
			
			if (e.getSource() == cancelButton)
				{				
				dispose();
				}
			}
		catch(Exception ev) { ExceptionMonitor.add(ev); }
		}
		
		
	private static final String[] strings;

	// decodes the XOR-encoded, length-prefixed string table
	static
		{
		String[] decoded = new String[14];
		String[] segments = { "", "" };
		char[] firstLengths = { '\u001f', '\u0006' };
		int[] keys = { 126, 41 };
		int[] mask = { 49, 99, 126, 124, 97, 70, 98 };
		int count = 0;
		for (int segment = 0; segment < segments.length; segment++)
			{
			String data = segments[segment];
			int pos = 0;
			int length = firstLengths[segment];
			if (data.isEmpty()) java.util.Arrays.fill(decoded, count, decoded.length, ""); else
			while (true)
				{
				char[] chars = data.substring(pos, pos + length).toCharArray();
				for (int i = 0; i < chars.length; i++)
					chars[i] = (char) (chars[i] ^ (keys[segment] ^ mask[i % 7]));
				decoded[count++] = new String(chars).intern();
				pos += length;
				if (pos >= data.length()) break;
				length = data.charAt(pos++);
				}
			}
		strings = decoded;
		}

	}
