package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class ColumnExportDialog extends JDialog implements ActionListener
{
	protected JButton exportButton;
	protected JButton cancelButton;
	protected ComboStringListWrapper columnCombo;
	public boolean exported;

	private static final String[] texts;

	// Decodes the dialog texts chunk by chunk.
	static
	{
		String[] table = new String[7];
		int index = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkSize = '\r';
		int pos = -1;
		if (encodedLength == 0) java.util.Arrays.fill(table, ""); else
		decode:
		while (true)
		{
			int seed = 11;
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
							chunkSize = '\u0005';
							pos = -1;
						}
						seed = 35;
						pos++;
						chunk = encoded.substring(pos, pos + chunkSize);
						mode = 0;
						break;
					}
					int mask;
					switch (charIndex % 7)
					{
						case 0: mask = 98; break;
						case 1: mask = 95; break;
						case 2: mask = 53; break;
						case 3: mask = 13; break;
						case 4: mask = 106; break;
						case 5: mask = 101; break;
						default: mask = 78;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
					charIndex++;
				}
			}
		}
		texts = table;
	}

	public ColumnExportDialog()
	{
		exportButton = new JButton(texts[0]);
		cancelButton = new JButton(texts[3]);
		columnCombo = new ComboStringListWrapper();
		exported = false;

		try
		{
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget widgets = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			{
				GridLayoutWidget gridWidget = widgets.createGridLayoutWidget(3, 0);
				int row = 0;

				gridWidget.addSimple(row++, new JLabel(texts[1]), columnCombo);

				columnCombo.setPreferredSelected(texts[6]);
			}
			widgets.addStretch(10);
			LinearLayoutWidget buttonWidgets = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			{
				buttonWidgets.addComponent(exportButton, 0);
				buttonWidgets.addComponent(cancelButton, 0);
				exportButton.addActionListener(this);
				cancelButton.addActionListener(this);
				buttonWidgets.addStretch(10);
			}
			getContentPane().add(widgets, texts[4]);

			getContentPane().add(buttonWidgets, texts[5]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			setSize(getSize().width + 100, getSize().height);

			setTitle(texts[2]);
			setLocationRelativeTo(null);
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	public void showDialog()
	{
		try
		{
			exported = false;
			ITraceTable tt = RefractionSession.getInstance().getData().traceTable();
			ArrayList<String> columns = tt.column_listOfNames();

			columnCombo.setStringArray(columns);
			setVisible(true);

			requestFocus();
		}

		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	protected boolean isExportAllowed()
	{
		return true;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == exportButton)
			{
				RefractionSession.getInstance().getData().traceTable();
				String columnName = columnCombo.getSelectedString();
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				boolean exportAll = false;

				RefractionSession.getInstance().exportColumn(columnName, exportAll);
				setCursor(Cursor.getDefaultCursor());
				exported = true;
				dispose();
			}

			if (event.getSource() == cancelButton)
			{
				dispose();
				return;
			}

		}

		catch (Exception ex)
		{
			setCursor(Cursor.getDefaultCursor());
			ExceptionMonitor.add(ex);
		}

	}
}
