/*
 * Modal picker over the names that LayerList.listNames returns. The constructor shows the dialog
 * itself and blocks until it is disposed, so the caller reads
 * SharedApplicationData.singleton().userObject right after construction. Selecting a row stores
 * its name and closes at once, with no confirm step. The Cancel button stores null.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal list of the project's layered models, shown when made. The picked name is left in
 * SharedApplicationData.userObject (null when closed without a pick), as ListPickerDialog does for tables.
 */
@SuppressWarnings("serial")
public class RefractionRegistry extends JDialog implements ActionListener, ListSelectionListener
{
	protected JList<String>		itemList	= new JList<String>();
	protected ArrayList<String>	items;
	protected JButton			closeButton	= new JButton(UIManager.getString("OptionPane.cancelButtonText"));

	public RefractionRegistry(Frame owner, String title)
	{
		// Passing true makes the dialog modal, which is why setVisible(true) at the end of the
		// constructor blocks.
		super(owner, title, true);
		try
		{
			// Cleared first so that closing by the window's close box, which only disposes, leaves
			// null rather than a pick from an earlier dialog.
			SharedApplicationData.singleton().userObject = null;
			items = LayerList.listNames();
			itemList.setListData(items.toArray(new String[0]));
			itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			itemList.addListSelectionListener(this);
			closeButton.addActionListener(this);
			getContentPane().setLayout(new BorderLayout());
			getContentPane().add(new JScrollPane(itemList), BorderLayout.CENTER);
			getContentPane().add(closeButton, BorderLayout.SOUTH);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			setSize(300, 380);
			setLocationRelativeTo(null);
			// Must come last, since it blocks until a pick or Cancel disposes the dialog.
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			int i = itemList.getSelectedIndex();
			// Events that leave no selection give -1 and are ignored.
			if (i >= 0)
			{
				// The list data was built from items in the same order, so the selected index maps
				// straight to the name.
				SharedApplicationData.singleton().userObject = items.get(i);
				dispose();
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == closeButton)
			{
				SharedApplicationData.singleton().userObject = null;
				dispose();
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
