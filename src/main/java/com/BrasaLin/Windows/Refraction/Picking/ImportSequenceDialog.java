package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Import.ImportStep;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * A modal dialog with three input fields and ok/cancel buttons.
 * 
 */
public class ImportSequenceDialog extends JDialog implements ActionListener
	{
	protected JButton okButton = new JButton(strings[5]);
	protected JButton cancelButton = new JButton(strings[9]);

	protected JTextField inputField = new JTextField("");
	protected JTextField secondField = new JTextField(strings[4]);
	protected JTextField thirdField = new JTextField(strings[7]);
	
	// public properties
	public boolean accepted = false;			// returns true if the user pressed ok

	@SuppressWarnings("unchecked")
	public ImportSequenceDialog() 
		{
		try
			{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget verticalLinearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			GridLayoutWidget gridLayoutWidget0 = verticalLinearLayoutWidget.createGridLayoutWidget(3, 0);
			
			gridLayoutWidget0.addSimple(0, new JLabel(strings[1]), inputField);
			gridLayoutWidget0.addSimple(1, new JLabel(strings[6]), secondField);
			gridLayoutWidget0.addSimple(1, new JLabel(strings[8]), thirdField);
			
			verticalLinearLayoutWidget.addStretch(10);

			LinearLayoutWidget horizontalLinearLayoutWidget0 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			
			horizontalLinearLayoutWidget0.addComponent(okButton, 0);
			
			horizontalLinearLayoutWidget0.addComponent(cancelButton, 0);
			
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);

			horizontalLinearLayoutWidget0.addStretch(10);

			getContentPane().add(verticalLinearLayoutWidget,strings[0]);
			getContentPane().add(horizontalLinearLayoutWidget0, strings[2]);

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			this.pack();
			this.setSize(getSize().width+100,getSize().height);
			this.setTitle(strings[3]);
			this.setLocationRelativeTo(null);
		    }
		catch(Exception e) { ExceptionMonitor.add(e); }
		}

	/*
	 * Refresh button enables.
	 */
	protected void refreshState()
		{
		try
			{
			okButton.setEnabled(isAcceptable());
			
			@SuppressWarnings("unused")
			String thirdString = thirdField.getText();
			}
		catch(Exception e) { ExceptionMonitor.add(e); }
		}
		
	/*
	 * Opens the dialog and returns after the user is done.
	 */	
	public void showDialog()
		{
		try
			{
			accepted = false;
			
			refreshState();
			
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
	 * Builds a processing sequence holding a sequential import step.
	 */
	@SuppressWarnings("unused")
	public void addImportStep()
		{
	    try
		    {
		    EnsembleWorker_Sequence sequencer = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		    ImportStep importStep = new ImportStep();
		    importStep.setMode(ImportStep.Mode.Sequential);
		    
		    sequencer.add(importStep);
		    
			}
		catch(Exception ev) { ExceptionMonitor.add(ev); }	
		}

	/*
	 * User selected a button
	 */
	public void actionPerformed(ActionEvent e)
		{
	    try
		    {
			if (e.getSource() == okButton)
				{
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
		String[] decoded = new String[10];
		String[] segments = { "", "" };
		char[] firstLengths = { '\u0006', '\u0011' };
		int[] keys = { 17, 94 };
		int[] mask = { 56, 15, 8, 79, 16, 88, 24 };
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
