/*
 * Asks in a modal dialog for a layered model's name, from an editable list of the project's model
 * names, so a caller can pick one or type a new one. The caller builds it, calls showDialog, which
 * blocks until OK, Cancel or closing the window hides it, then reads isConfirmed and
 * getSelectedName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.UIManager;

/**
 * Asks for the name of a layered model: one of the project's models, or a new name for a new model.
 */
@SuppressWarnings("serial")
public class ModelChooserDialog extends JDialog implements ActionListener
{
	protected JComboBox<String>	nameCombo		= new JComboBox<String>();
	protected JButton			okButton		= new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton			cancelButton	= new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	protected boolean			confirmed		= false;

	public ModelChooserDialog()
	{
		try
		{
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			getContentPane().setLayout(new BorderLayout());
			nameCombo.setEditable(true);
			// The names are read from the project once, here; models made later appear only in a
			// new dialog.
			for (String name : LayerList.listNames())
				nameCombo.addItem(name);
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(nameCombo, BorderLayout.NORTH);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setSize(350, 110);
			setLocationRelativeTo(null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog()
	{
		try
		{
			// Reset first so that closing the window, which only hides it, reads as not confirmed;
			// setVisible blocks here because the dialog is application modal.
			confirmed = false;
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** true when OK was pressed with a name **/
	public boolean isConfirmed()
	{
		return confirmed;
	}

	/** the chosen or typed name **/
	public String getSelectedName()
	{
		// The editor's item holds typed text even before it becomes the selection; trimming turns
		// a blank entry into an empty name.
		Object selected = nameCombo.getEditor().getItem();
		return selected == null ? "" : selected.toString().trim();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				// OK with an empty name still closes the dialog, but leaves it unconfirmed.
				confirmed = getSelectedName().length() > 0;
				setVisible(false);
			}
			if (e.getSource() == cancelButton)
			{
				confirmed = false;
				setVisible(false);
			}
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
}
