package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SqlDialog extends JDialog implements ActionListener, ListSelectionListener, ItemListener, DocumentListener, TableButton.TableSelectionListener
{

	protected LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
	protected JButton closeButton = new JButton(strings[2]);

	protected JList tableList = new JList();
	protected ArrayList<String> tableItems = new ArrayList<String>();

	protected JList queryList = new JList();
	protected ArrayList<String> queryItems = new ArrayList<String>();

	protected JTextField nameField = new JTextField("");
	protected JTextField selectField = new JTextField("");
	protected JTextField updateField = new JTextField("");
	protected JTextField executeField = new JTextField("");

	protected JButton selectButton = new JButton(strings[13]);
	protected JButton updateButton = new JButton(strings[8]);
	protected JCheckBox confirmCheckBox = new JCheckBox(strings[16]);
	protected JButton executeButton = new JButton(strings[3]);

	protected JLabel hintLabel = new JLabel(" ", JLabel.CENTER);

	protected GridLayoutWidget buttonGrid = new GridLayoutWidget(3, null);
	protected LinearLayoutWidget contentLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

	protected DatabaseConnection connection;
	protected String dialogType;

	protected boolean refractionMode = false;
	protected JButton saveButton;
	protected boolean selectMode = false;

	protected boolean updateMode = false;
	protected boolean updatingSelection = false;

	public boolean confirmed = false;
	public String confirmedText = "";

	public SqlDialog(String type, Frame parent, String title, DatabaseConnection connection)
	{
		super(parent, title, true);
		try
		{
			if (AppType.isRefraction() == true)
			{
				if (connection == RefractionSession.getInstance().getDatabaseConnection())
				{
					selectMode = type.equalsIgnoreCase(strings[37]);
					updateMode = type.equalsIgnoreCase(strings[9]);
					refractionMode = selectMode || updateMode;
				}
			}
			if (AppType.isVelocity() == true)
			{
				selectMode = type.equalsIgnoreCase(strings[10]);
				updateMode = type.equalsIgnoreCase(strings[4]);
				refractionMode = selectMode || updateMode;
			}
			this.connection = connection;
			dialogType = type;
			this.getContentPane().setLayout(new BorderLayout());
			this.getContentPane().add(contentLayout, strings[23]);
			tableItems.add(strings[6]);
			tableItems.add(strings[33]);
			tableItems.add(strings[27]);
			tableItems.add(strings[28]);
			contentLayout.createLabel(strings[19], JLabel.LEFT, 0);
			contentLayout.addComponent(new JScrollPane(tableList), 10);
			tableList.setListData(tableItems.toArray());
			tableList.addListSelectionListener(this);
			tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			contentLayout.createLabel(strings[14], JLabel.LEFT, 0);
			contentLayout.addComponent(new JScrollPane(queryList), 20);
			queryList.setListData(queryItems.toArray());
			queryList.addListSelectionListener(this);
			queryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			contentLayout.createLabel(strings[30], JLabel.LEFT, 0);
			contentLayout.addComponent(nameField, 0);
			nameField.getDocument().addDocumentListener(this);
			contentLayout.addComponent(buttonGrid, 0);
			if (refractionMode == true)
			{
				buttonGrid.addComponent(selectField, 0, 0, 1.0, 10.0);
				buttonGrid.addComponent(selectButton, 0, 1, 1.0, 0.0);
				buttonGrid.addComponent(updateField, 1, 0, 1.0, 10.0);
				buttonGrid.addComponent(updateButton, 1, 1, 1.0, 0.0);
				buttonGrid.addComponent(confirmCheckBox, 2, 1, 1.0, 0.0);
				confirmCheckBox.setSelected(true);
				buttonGrid.addComponent(hintLabel, 2, 0, 1.0, 10.0);
				selectButton.addActionListener(this);
				updateButton.addActionListener(this);
				selectField.setEditable(false);
				updateField.setEditable(false);
			} else
			{
				buttonGrid.addComponent(executeField, 0, 0, 1.0, 10.0);
				buttonGrid.addComponent(executeButton, 0, 1, 1.0, 0.0);
				buttonGrid.addComponent(hintLabel, 1, 0, 1.0, 10.0);
				executeButton.addActionListener(this);
				executeField.setEditable(false);
			}
			buttonRow.addComponent(closeButton, 0);
			buttonRow.addStretch(12);
			saveButton = buttonRow.createButton(strings[25], this, 0);
			closeButton.addActionListener(this);
			reloadSavedQueries();
			this.getContentPane().add(buttonRow, strings[17]);
			this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			this.setSize(950, 780);
			this.setLocationRelativeTo(null);
			this.setVisible(true);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void reloadSavedQueries()
	{
		try
		{
			queryItems = SharedApplicationData.singleton().getListSQL(strings[15]);
			queryList.setListData(queryItems.toArray());
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{

	}

	@Override
	public void valueChanged(ListSelectionEvent event)
	{
		try
		{
			if (updatingSelection == true)
			{
				return;
			}
			updatingSelection = true;
			if (event.getSource() == tableList)
			{
				int selected = tableList.getSelectedIndex();
				if (selected >= 0)
				{
					nameField.setText(tableItems.get(selected));
				}
				queryList.clearSelection();
			}
			if (event.getSource() == queryList)
			{
				int selected = queryList.getSelectedIndex();
				if (selected >= 0)
				{
					nameField.setText(queryItems.get(selected));
				}
				tableList.clearSelection();
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		updatingSelection = false;
	}

	protected void runSelectQuery()
	{
		String message = "";
		try
		{
			if (confirmCheckBox.isSelected() == true)
			{
				int response = JOptionPane.showConfirmDialog(this, strings[35], strings[29], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if (response != JOptionPane.OK_OPTION)
				{
					return;
				}
			}
			String sql = selectField.getText();
			connection.executeUpdate(sql);
			if (AppType.isRefraction() == true)
			{
				RefractionSession.getInstance().notifyTablesChanged();
			}
		} catch (Exception e)
		{
			message = e.getMessage();
			ExceptionMonitor.add(e);
			try
			{
				JOptionPane.showMessageDialog(null, strings[32], strings[34], JOptionPane.ERROR_MESSAGE);
			} catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}
	}

	protected void runUpdateQuery()
	{
		String message = "";
		try
		{
			if (confirmCheckBox.isSelected() == true)
			{
				int response = JOptionPane.showConfirmDialog(this, strings[11], strings[0], JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);
				if (response != JOptionPane.OK_OPTION)
				{
					return;
				}
			}
			String sql = updateField.getText();
			connection.executeUpdate(sql);
			if (AppType.isRefraction() == true)
			{
				RefractionSession.getInstance().notifyTablesChanged();
			}
		} catch (Exception e)
		{
			message = e.getMessage();
			ExceptionMonitor.add(e);
			try
			{
				JOptionPane.showMessageDialog(null, strings[32], strings[26], JOptionPane.ERROR_MESSAGE);
			} catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}
	}

	protected void runExecuteQuery()
	{
		String message = "";
		try
		{
			String sql = executeField.getText();
			connection.executeUpdate(sql);
		} catch (Exception e)
		{
			message = e.getMessage();
			ExceptionMonitor.add(e);
			try
			{
				JOptionPane.showMessageDialog(null, strings[31], strings[20], JOptionPane.ERROR_MESSAGE);
			} catch (Exception e2)
			{
				ExceptionMonitor.add(e2);
			}
		}
	}

	@Override
	public void onTableSelected(TableButton source, String tableName)
	{
		try
		{
			nameField.setText(tableName);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void confirmAndClose()
	{
		try
		{
			confirmed = true;
			confirmedText = nameField.getText();
			this.dispose();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == selectButton)
			{
				runSelectQuery();
				return;
			}
			if (event.getSource() == updateButton)
			{
				runUpdateQuery();
				return;
			}
			if (event.getSource() == executeButton)
			{
				if (dialogType.equalsIgnoreCase(strings[12]) == true)
				{
					confirmAndClose();
					return;
				}
				runExecuteQuery();
				return;
			}
			if (event.getSource() == saveButton)
			{
				String name = nameField.getText();
				if (name == null)
				{
					return;
				}
				if (name.length() < 1)
				{
					return;
				}
				SharedApplicationData.singleton().appendSQL(strings[18], name);
				reloadSavedQueries();
			}
			if (event.getSource() == closeButton)
			{
				this.dispose();
				return;
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateButtonStates()
	{
		/*
		 * Only used when the select/update controls are shown.
		 */
		try
		{
			// Update the update/select queries
			String name = nameField.getText();
			selectField.setText(strings[1] + name);
			updateField.setText(strings[22] + name);
			// Both query buttons are disabled for names with either of two prefixes.
			boolean unsafe = Tools_Strings.startsWithIgnoreCase(name, strings[7]);
			unsafe = unsafe || Tools_Strings.startsWithIgnoreCase(name, strings[24]);
			updateButton.setEnabled(!unsafe);
			selectButton.setEnabled(!unsafe);
			if (unsafe == true)
			{
				hintLabel.setText(strings[21]);
				hintLabel.setForeground(Color.red);
				return;
			}
			hintLabel.setText(strings[38]);
			hintLabel.setForeground(Color.blue);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateExecuteHint()
	{
		try
		{
			String name = nameField.getText();
			executeField.setText(strings[5] + dialogType + strings[36] + name);
			executeButton.setEnabled(true);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void insertUpdate(DocumentEvent event)
	{
		try
		{
			if (refractionMode == true)
			{
				updateButtonStates();
				return;
			}
			updateExecuteHint();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void removeUpdate(DocumentEvent event)
	{
		try
		{
			if (refractionMode == true)
			{
				updateButtonStates();
				return;
			}
			updateExecuteHint();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void changedUpdate(DocumentEvent event)
	{
		try
		{
			if (refractionMode == true)
			{
				updateButtonStates();
				return;
			}
			updateExecuteHint();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static final String[] strings;

	static
	{
		// Decodes the packed text: two parts of length-prefixed chunks, each part with its own key.
		String[] decoded = new String[39];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u001b';
		int position = -1;
		int key = 110;
		boolean secondPart = false;
		if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 100;
					break;
				case 2:
					mask = 90;
					break;
				case 3:
					mask = 5;
					break;
				case 4:
					mask = 108;
					break;
				case 5:
					mask = 61;
					break;
				default:
					mask = 105;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart == true)
			{
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0004';
			position = -1;
			key = 10;
			secondPart = true;
		}
		strings = decoded;
	}

}
