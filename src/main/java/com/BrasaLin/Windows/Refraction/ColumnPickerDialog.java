package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class ColumnPickerDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	// true when the dialog picks columns to filter out
	protected boolean warningShown;
	
	public ColumnPickerDialog(boolean includeActions, boolean filterTableColumns)
	{
		warningShown = false;
		try
		{
			getContentPane().setLayout(new BorderLayout());

			columnPanel = new ProjectTableWidget();
			 warningShown = filterTableColumns;
			
			// Create buttons panel
			LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null);
			buttonsPanel.addComponent(okButton,0);
			buttonsPanel.addComponent(cancelButton,0);
			if (!warningShown)
				buttonsPanel.addComponent(includeCheckBox, 0);

			buttonsPanel.addComponent(flagCheckBox, 0);
			flagCheckBox.setSelected(false);

			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			
			buttonsPanel.addStretch(10);
			statusWidget = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal,null,labels[15],labels[7]);
			if (includeActions)
				buttonsPanel.addComponent(statusWidget, 0);
			
			statusWidget.selectIndex(0);
			
			// optionally add a bold red warning
			if (warningShown)
			{
				JLabel warningLabel = new JLabel(labels[3]);
				warningLabel.setForeground(Color.red);
				Font labelFont = warningLabel.getFont();
				warningLabel.setFont(new Font(labels[0], Font.BOLD, labelFont.getSize()+3));
				getContentPane().add(warningLabel, labels[10]);
				okButton.setText(labels[4]);
				
			}

			// Add components to dialog
			getContentPane().add(columnPanel, labels[5]);
			getContentPane().add(buttonsPanel, labels[11]);

			// Configure dialog
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();
			setSize(1200, 500);
			if (warningShown)
				setTitle(labels[8]);
			else
				setTitle(labels[12]);
			setLocationRelativeTo(null);
			setVisible(true);
			requestFocus();
		}

		catch (Exception exc)
		{
		    ExceptionMonitor.add(exc);
   		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == cancelButton)
				dispose();

			else if (e.getSource() == okButton)
			{
				// A column must be selected
				if (!columnPanel.hasSelection())
				{
					JOptionPane.showMessageDialog(null, labels[2], "", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// In filter mode several columns may be selected, so they are collected differently.
				if (warningShown)
				{
					selectedColumns = columnPanel.getSelectedNames();
				}
				else
				{
					HashMap<String,String> settings = SharedApplicationData.singleton().settings;
					selectedName = columnPanel.getSelectedName();
					settings.put(labels[6],selectedName );
				}

				Pecos.B = flagCheckBox.isSelected();
				
				includeOption = includeCheckBox.isSelected();
				confirmed = true;
				dispose();
			}
		}
		catch (Exception exception)
		{
           ExceptionMonitor.add(exception);
		}
	}

	protected JButton			okButton	 = new JButton(labels[13]);
	protected JButton			cancelButton = new JButton(labels[9]);
	protected JCheckBox			includeCheckBox = new JCheckBox(labels[1]);
	protected JCheckBox			flagCheckBox = new JCheckBox(labels[14]);
	protected ProjectTableWidget 	columnPanel;
	
	public RadioGroupWidget 	statusWidget;
	
	public boolean  confirmed		= false;
	public boolean  includeOption	= false;
	
    public String selectedName	= "";					  // chosen column
	public ArrayList<String> selectedColumns = new ArrayList<>();   // chosen columns for filtering
	
	@Override
	public void handleGenericObjectListener(Object arg0, Object arg1) 
	{
	}
	
	private static final String[] labels;

	static
	{
		String[] decoded = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		int segmentLength = '\u0005';
		int position = -1;
		int xorKey = 99;
		boolean secondPart = false;
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 96;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 9;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 95;
						break;
				}
				chars[index] = (char) (chars[index] ^ (xorKey ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += segmentLength;
			if (position < encodedLength)
			{
				segmentLength = encoded.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			encoded = "";
			encodedLength = ""
					.length();
			segmentLength = '"';
			position = -1;
			xorKey = 21;
			secondPart = true;
		}
		labels = decoded;
	}
}
