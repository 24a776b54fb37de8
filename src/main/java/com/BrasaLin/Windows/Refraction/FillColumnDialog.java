/*
 * A modal dialog that writes one value into every row of a chosen column of the session's trace
 * table. showDialog fills the column combo from the table, checks the selection and then blocks
 * while the dialog is shown. Each change in the combo runs validateSelection again through the
 * generic listener, so OK is enabled only for columns outside a fixed exclusion list. OK leads to
 * applyValue, which asks for confirmation and writes the value as an int or a float according to
 * the column's type. It reports progress through setPercentDone, saves the table section and sets
 * applied before closing.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class FillColumnDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor, GenericObjectListener.Listener
{
	protected JButton			okButton	 	 	= new JButton(labels[3]);
	protected JButton			cancelButton 	 	= new JButton(labels[10]);
	protected ComboStringListWrapper 						columnCombo		= new ComboStringListWrapper();
	protected JTextField		valueField		= new JTextField("");
	protected JLabel			statusLabel		= new JLabel(" ");
	protected JProgressBar		progressBar		= new JProgressBar();
	/**
	 * Set only by applyValue once every row has been written and saved; showDialog clears it on
	 * each opening, so a result from an earlier run is never carried into the next.
	 */
	public boolean				 applied			= false;
	
	@Override
	public void setPercentDone(double percentDone) 
	{
		try
		{
			// Clamping keeps the bar inside the 0..1000 maximum set in the constructor; for
			// example 45.678 percent becomes 456, and anything at or above 100 stops at 999.
			percentDone = Math.max(percentDone, 0.0);
			percentDone = Math.min(percentDone, 99.99);
			progressBar.setValue((int) (10.0 * percentDone));
			// applyValue runs from actionPerformed on the Swing event thread, so an ordinary
			// repaint would wait until the whole loop ended; painting at once keeps the bar moving
			// during the fill.
			progressBar.paintImmediately(0,0,500,30);
		}
		catch (Exception exception)
		{
            ExceptionMonitor.add(exception);
		}
	}

	public void setMessage(String message) 
	{
	}

	protected DatabaseConnection getDataSource()
	{
		try
		{
			// On failure the exception is recorded and the method falls through to return null.
			return RefractionSession.getInstance().getDatabaseConnection();
		}
		catch (Exception exception)
		{
            ExceptionMonitor.add(exception);
		}
		return null;
	}
	
	public FillColumnDialog()
	{
		try
		{
			getContentPane().setLayout(new BorderLayout());
			
			LinearLayoutWidget topPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3, null);
			GridLayoutWidget basePanel = topPanel.createGridLayoutWidget(3, null, 0);
			basePanel.addSimple(0, new JLabel(labels[13]), columnCombo);
			basePanel.addSimple(1, new JLabel(labels[0]), valueField);
			columnCombo.setPreferredSelected(labels[1]);
			// Every selection change in the combo calls handleGenericObjectListener, which checks
			// the column again and enables or disables OK.
			columnCombo.listener().addListener(this);
			topPanel.addComponent(statusLabel, 0);
			// A maximum of 1000 rather than 100 lets setPercentDone show tenths of a percent.
			progressBar.setMaximum(1000);
			topPanel.addComponent(progressBar,0);
			topPanel.addStretch(10);

			LinearLayoutWidget buttonsPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3, null);
			buttonsPanel.addComponent(okButton,0);
			buttonsPanel.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			buttonsPanel.addStretch(10);

			getContentPane().add(topPanel, labels[17]);
			getContentPane().add(buttonsPanel, labels[4]);
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Keeps the packed height and adds 50 pixels to the packed width.
			setSize(getSize().width + 50, getSize().height);
			setTitle(labels[5]);
			setLocationRelativeTo(null);
		}
		
		catch (Exception exc)
		{
            ExceptionMonitor.add(exc);
		}
	}
	
	public void itemStateChanged(ItemEvent arg0)
	{
	}
	
	protected void loadColumns()
	{
		try
		{
			ITraceTable table = RefractionSession.getInstance().getData().traceTable();
			ArrayList<String> columnList = null;
			
			// The names are read again on each showDialog, so columns added since the last opening
			// appear in the combo.
			columnList = table.column_listOfNames();
			columnCombo.setStringArray(columnList);
		}
		catch (Exception exception)
		{
            ExceptionMonitor.add(exception);
		}
	}

	public void showDialog() 
	{
		try
		{
			applied = false;
			loadColumns();
			progressBar.setValue(0);
			// Checking before setVisible sets the OK button and status text for whichever column
			// the combo holds after the reload.
			validateSelection();
			// The dialog is application-modal, so this call returns only after the dialog is
			// hidden or disposed; the caller then reads applied.
			setVisible(true);
			requestFocus();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	protected boolean validateSelection()
	{
		try
		{
			String name = columnCombo.getSelectedString();

			// The selected name is compared, ignoring case, with six fixed label entries; a match
			// marks a column that may not be filled.
			boolean isDisallowedColumn = 
				name.equalsIgnoreCase(labels[6]) ||
				name.equalsIgnoreCase(labels[8]) || 
				name.equalsIgnoreCase(labels[14]) ||
				name.equalsIgnoreCase(labels[12]) ||
				name.equalsIgnoreCase(labels[15]) ||
				name.equalsIgnoreCase(labels[9]);
							
			if (isDisallowedColumn)
			{
				okButton.setEnabled(false);
				statusLabel.setText(labels[7]);
				statusLabel.setForeground(Color.red);
				return false;
			}
					
			statusLabel.setText(labels[2]);
			okButton.setEnabled(true);
			return true;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return false;
	}
	
	public void handleGenericObjectListener(Object sender, Object destination)
	{
		try
		{
			validateSelection();
		}
		catch (Exception exception)
		{
            ExceptionMonitor.add(exception);
		}
	}


	protected void applyValue() 
	{
		try
		{
			// The check is repeated here as well as on each combo change, so a fill never starts
			// on an excluded column.
			if (!validateSelection())
				return;

			String name = columnCombo.getSelectedString();

			// Any answer other than OK, including closing the confirmation box, leaves the table
			// untouched.
			int confirm = JOptionPane.showConfirmDialog(this, labels[16] + name + "" , labels[11], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (confirm != JOptionPane.OK_OPTION)
				return;
			
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
			// Do the update
			ITraceTable table = RefractionSession.getInstance().getData().traceTable();
			int columnID = table.column_indexOfColumn(name);
			DataType type = table.column_type(columnID);
			
			// Int and Short columns both take an int through putInt; every other column type is
			// written as a float through putFloat.
			if (type == DataType.Int || type == DataType.Short)
			{
				
				int value = Tools_Widget.extractInteger(valueField, 0, -100000000, 100000000);
				for (long row=0; row<table.row_count(); row++)
				{
					table.putInt(row, columnID, value);
					// Progress is reported only on rows that are multiples of 10000; with 25000
					// rows the bar shows 0, 40 and 80 percent, and a table under 10000 rows shows
					// only 0 until the fill ends.
					if (row % 10000 == 0)
						setPercentDone(100.0 * row / table.row_count());
				}
			}
			
			else
			{
				float value = (float) Tools_Widget.extractDouble(valueField, 0.0, -1E08, 1E08);
				for (long row=0; row<table.row_count(); row++)
				{
					table.putFloat(row, columnID, value);
					if (row % 10000 == 0)
						setPercentDone(100.0 * row / table.row_count());
				}
			}
			// The section is saved once after every row has been written, not row by row.
			table.saveCurrentSection();
			setCursor(Cursor.getDefaultCursor());
			progressBar.setValue(0);
			applied = true;
			dispose();
		}
		
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == okButton)
				applyValue();
			else if (event.getSource() == cancelButton)
				dispose();
		}
		catch (Exception exc)
		{
			setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(exc);
		}
	}

	private static final String[] labels;

	static
	{
		// Fills labels when the class loads; every labels index used in this class must stay below
		// 18.
		String[] decoded = new String[18];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		int segmentLength = '\t';
		int position = -1;
		int xorKey = 56;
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
						mask = 126;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 24;
						break;
					case 4:
						mask = 103;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 35;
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
			segmentLength = '\u001e';
			position = -1;
			xorKey = 106;
			secondPart = true;
		}
		labels = decoded;
	}
}
