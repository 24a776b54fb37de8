package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The columns editor that DelayTimeDialog2 offers after new delay times were applied:
 * a modal dialog listing the columns of a table of the project's database, where the
 * chosen columns (old delay-time results, for instance) can be dropped. It shows itself
 * when created. Labels come from the hidden string tables and stay blank.
 */
@SuppressWarnings("serial")
public class ColumnsEditorDialog extends JDialog
	implements ActionListener
{
	protected JComboBox<String>			tableCombo;
	protected JList<String>				columnList;
	protected DefaultListModel<String>	columnModel;
	protected JButton					dropButton;
	protected JButton					closeButton;

	/** build the dialog on the open project's database and show it (modal) **/
	public ColumnsEditorDialog()
	{
		super(SharedApplicationData.singleton().appFrame(), "", true);
		tableCombo = new JComboBox<String>();
		columnModel = new DefaultListModel<String>();
		columnList = new JList<String>(columnModel);
		dropButton = new JButton("");
		closeButton = new JButton("");
		try
		{
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(tableCombo, BorderLayout.NORTH);
			getContentPane().add(new JScrollPane(columnList), BorderLayout.CENTER);
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(dropButton);
			buttons.add(closeButton);
			getContentPane().add(buttons, BorderLayout.SOUTH);

			DatabaseConnection db = RefractionSession.getInstance().getDatabaseConnection();
			if (db != null)
			{
				for (String name : db.getTableNames())
					tableCombo.addItem(name);
			}
			loadColumns();

			tableCombo.addActionListener(this);
			dropButton.addActionListener(this);
			closeButton.addActionListener(this);

			setSize(400, 450);
			setLocationRelativeTo(getOwner());
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fill the list with the columns of the chosen table **/
	protected void loadColumns()
	{
		try
		{
			columnModel.clear();
			DatabaseConnection db = RefractionSession.getInstance().getDatabaseConnection();
			String table = (String) tableCombo.getSelectedItem();
			if ((db == null) || (table == null))
				return;
			for (String column : db.getColumnNames(table))
				columnModel.addElement(column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** drop the chosen columns from the chosen table, once the user confirms **/
	protected void dropSelected()
	{
		try
		{
			DatabaseConnection db = RefractionSession.getInstance().getDatabaseConnection();
			String table = (String) tableCombo.getSelectedItem();
			List<String> columns = new ArrayList<String>(columnList.getSelectedValuesList());
			if ((db == null) || (table == null) || columns.isEmpty())
				return;
			int choice = JOptionPane.showConfirmDialog(this, String.join(", ", columns), "", JOptionPane.YES_NO_OPTION);
			if (choice != JOptionPane.YES_OPTION)
				return;
			for (String column : columns)
				db.dropColumn(table, column);
			loadColumns();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == tableCombo)
				loadColumns();
			else if (event.getSource() == dropButton)
				dropSelected();
			else if (event.getSource() == closeButton)
				dispose();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
