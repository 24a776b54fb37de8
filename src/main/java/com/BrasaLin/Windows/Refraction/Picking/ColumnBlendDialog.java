package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PecosHost;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ColumnBlendDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor
{
	protected JButton runButton;
	protected JButton cancelButton;
	protected JTextField factorField;
	protected JTextField fallbackField;
	protected ComboStringListWrapper firstColumnCombo;
	protected ComboStringListWrapper secondColumnCombo;
	protected ComboStringListWrapper targetColumnCombo;
	protected JProgressBar progressBar;
	protected JCheckBox requirePositiveCheck;
	public boolean busy;
	protected static ColumnBlendDialog instance;
	protected boolean calculated;

	private static final String[] texts;

	// Decodes the dialog texts chunk by chunk.
	static
	{
		String[] table = new String[19];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\n';
		int pos = -1;
		if (encodedLength == 0) java.util.Arrays.fill(table, ""); else
		decode:
		while (true)
		{
			int seed = 54;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkSize);
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				while (true)
				{
					if (chars.length <= charIndex)
					{
						String decoded = new String(chars).intern();
						table[index++] = decoded;
						pos += chunkSize;
						if (mode == 0)
						{
							if (pos >= encodedLength)
								break decode;
							chunkSize = encoded.charAt(pos);
						}
						else
						{
							if (pos < encodedLength)
							{
								chunkSize = encoded.charAt(pos);
								continue decode;
							}
							encoded = "";
							encodedLength = encoded.length();
							chunkSize = '\u0006';
							pos = -1;
						}
						seed = 36;
						pos++;
						chunk = encoded.substring(pos, pos + chunkSize);
						mode = 0;
						break;
					}
					int mask;
					switch (charIndex % 7)
					{
						case 0: mask = 17; break;
						case 1: mask = 33; break;
						case 2: mask = 76; break;
						case 3: mask = 29; break;
						case 4: mask = 69; break;
						case 5: mask = 78; break;
						default: mask = 72;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
					charIndex++;
				}
			}
		}
		texts = table;
		instance = null;
	}

	public static ColumnBlendDialog getInstance()
	{
		try
		{
			if (instance == null)
				instance = new ColumnBlendDialog();
			return instance;
		}

		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}

	}

	protected ColumnBlendDialog()
	{
		runButton = new JButton(texts[12]);
		cancelButton = new JButton(texts[18]);
		factorField = new JTextField(texts[6]);
		fallbackField = new JTextField("");
		firstColumnCombo = new ComboStringListWrapper();
		secondColumnCombo = new ComboStringListWrapper();
		targetColumnCombo = new ComboStringListWrapper();
		progressBar = new JProgressBar();
		requirePositiveCheck = new JCheckBox(texts[11]);
		busy = false;

		calculated = false;

		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget widgets = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			{
				GridLayoutWidget gridWidget = widgets.createGridLayoutWidget(3, texts[8], 0);
				int row = 0;
				gridWidget.addSimple(row++, new JLabel(texts[0]), firstColumnCombo);
				gridWidget.addSimple(row++, new JLabel(texts[9]), secondColumnCombo);
				gridWidget.addSimple(row++, new JLabel(texts[17]), factorField);
				gridWidget.addSimple(row++, new JLabel(texts[5]), targetColumnCombo);
				gridWidget.addSimple(row++, new JLabel(texts[4]), fallbackField);
			}
			widgets.createLabel(texts[14], 2, 0);

			widgets.addComponent(requirePositiveCheck, 0);
			requirePositiveCheck.setSelected(true);

			progressBar.setMaximum(1000);
			widgets.addComponent(progressBar, 0);

			LinearLayoutWidget buttonWidgets = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			{
				buttonWidgets.addComponent(runButton, 0);
				buttonWidgets.addComponent(cancelButton, 0);
				runButton.addActionListener(this);
				cancelButton.addActionListener(this);
				buttonWidgets.addStretch(10);
			}

			getContentPane().add(widgets, texts[7]);

			getContentPane().add(buttonWidgets, texts[2]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100, getSize().height);

			setTitle(texts[16]);
			setLocationRelativeTo(null);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		RefractionSession[] managers = ModuleRegistry.getSessions();
		try
		{
			try
			{
				if (event.getSource() == cancelButton)
				{
					if (calculated)
						PecosHost.getInstance().checkPickStatus();
					calculated = false;
					dispose();
					return;
				}

			}
			catch (Exception e1)
			{
				throw unwrap(e1);
			}
			float factor = (float) Tools_Widget.extractDouble(factorField, 0.0, -20000000, 20000000);
			float fallbackValue = (float) Tools_Widget.extractDouble(fallbackField, 0.0, -20000000, 20000000);
			if (event.getSource() != runButton)
				return;
			boolean requirePositive = requirePositiveCheck.isSelected();
			ITraceTable tt = RefractionSession.getInstance().getData().traceTable();
			String firstColumn = firstColumnCombo.getSelectedString();
			String secondColumn = secondColumnCombo.getSelectedString();
			String targetColumn = targetColumnCombo.getSelectedString();
			String message = texts[3] + targetColumn + "";
			int choice = JOptionPane.showConfirmDialog(this, message, texts[15], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
			if (choice != JOptionPane.OK_OPTION)
				return;
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			int firstIndex = tt.column_indexOfColumn(firstColumn);
			int secondIndex = tt.column_indexOfColumn(secondColumn);
			int targetIndex = tt.column_indexOfColumn(targetColumn);
			scan:
			{
				for (long row = 0; row < tt.row_count(); row++)
				{
					float firstValue = tt.getFloat(row, firstIndex);
					float secondValue = tt.getFloat(row, secondIndex);
					if (managers == null)
						break scan;
					float newValue;
					try
					{

						if (!requirePositive || (firstValue > 0 && secondValue > 0))
							newValue = firstValue + factor * secondValue;
						else newValue = fallbackValue;
					}
					catch (Exception e1)
					{
						throw unwrap(e1);
					}
					tt.putFloat(row, targetIndex, newValue);
					if (row % 100000L == 0L)
					{
						double percentDone = 100.0 * row / tt.row_count();
						setPercentDone(percentDone);
					}


				}
				calculated = true;
				setCursor(Cursor.getDefaultCursor());
				progressBar.setValue(0);
			}

			JOptionPane.showMessageDialog(null, texts[10] + targetColumn, texts[1], JOptionPane.ERROR_MESSAGE);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void setPercentDone(double percentDone)
	{
		try
		{
			percentDone = Math.max(percentDone, 0);
			percentDone = Math.min(percentDone, 99.99);

			progressBar.setValue((int) (10 * percentDone));
			progressBar.paintImmediately(0, 0, 500, 30);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	public void setMessage(String message)
	{

	}

	protected void populateColumnLists()
	{
		try
		{
			ITraceTable tt = RefractionSession.getInstance().getData().traceTable();
			ArrayList<String> columns = tt.columns(texts[13]);

			firstColumnCombo.setStringArray(columns);
			secondColumnCombo.setStringArray(columns);
			targetColumnCombo.setStringArray(columns);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	public void showDialog(String receiver)
	{
		try
		{
			calculated = false;
			busy = false;
			populateColumnLists();

			progressBar.setValue(0);

			setVisible(true);
			requestFocus();
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	private static Exception unwrap(Exception e) { return e; }
}
