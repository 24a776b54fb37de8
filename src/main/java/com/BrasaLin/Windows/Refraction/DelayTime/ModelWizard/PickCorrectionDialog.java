/*
 * Modal dialog that asks for a number to add to one layer parameter and for a polygon usage. The
 * caller builds the dialog and calls showDialog, which blocks until OK or Cancel hides it. The
 * caller then reads isConfirmed and getValue, and calls getSettings. getSettings writes the
 * session's area and the chosen usage into the shared DelayTimeSettings instance. The dialog only
 * hides on closing, so the same instance can be shown again.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Asks for a correction of a layer's elevation or velocity: the value to add and whether it applies
 * everywhere, or only inside or outside the project's polygon (kept in the delay-time settings).
 */
@SuppressWarnings("serial")
public class PickCorrectionDialog extends JDialog implements ActionListener
{
	protected ModelItem						item;
	protected LayerList						model;
	protected JTextField					valueField	= new JTextField("0");
	protected JComboBox<PolygonUsage>	usageCombo	= new JComboBox<PolygonUsage>(PolygonUsage.values());
	protected JButton						okButton	= new JButton(UIManager.getString("OptionPane.okButtonText"));
	protected JButton						cancelButton	= new JButton(UIManager.getString("OptionPane.cancelButtonText"));
	/**
	 * Reset at every showDialog so a reused dialog cannot report an earlier OK. Closing the window
	 * leaves it false, because no button action runs.
	 */
	protected boolean						confirmed	= false;
	protected double						value		= 0.0;

	/**
	 * @param item The layer parameter to correct.
	 * @param model The model it belongs to.
	 */
	public PickCorrectionDialog(ModelItem item, LayerList model)
	{
		try
		{
			this.item = item;
			this.model = model;
			// Application modality is what makes setVisible(true) in showDialog wait until a
			// button hides the dialog.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			// The title names the layer and the parameter kind, e.g. a layer name followed by
			// Velocity.
			setTitle(item.getEntry().getName() + " " + item.getParameterKind());
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget inputs = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			inputs.addComponent(valueField, 0);
			inputs.addComponent(usageCombo, 0);
			DelayTimeSettings settings = DelayTimeSettings.getInstance();
			// Starts from the usage last stored in the shared settings, which getSettings updates
			// after each dialog.
			usageCombo.setSelectedItem(settings.sourceUsage);
			// A usage is only selectable when the session has an area with a shape; otherwise the
			// combo stays at the stored usage.
			usageCombo.setEnabled(RefractionSession.getInstance().getArea() != null && RefractionSession.getInstance().getArea().hasShape());
			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			buttons.addStretch(10);
			buttons.addComponent(okButton, 0);
			buttons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			getContentPane().add(inputs, BorderLayout.CENTER);
			getContentPane().add(buttons, BorderLayout.SOUTH);
			setSize(350, 150);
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
			// Cleared before showing, since setVisible blocks here until OK or Cancel.
			confirmed = false;
			setVisible(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}

	/** the value to add to the parameter **/
	public double getValue()
	{
		return value;
	}

	/** the delay-time settings with the project's polygon and the chosen polygon usage **/
	public DelayTimeSettings getSettings()
	{
		// This changes the singleton itself, not a copy, so the area and usage stay in effect for
		// every later user of DelayTimeSettings.
		DelayTimeSettings settings = DelayTimeSettings.getInstance();
		try
		{
			settings.dataSet = RefractionSession.getInstance().getArea();
			settings.sourceUsage = (PolygonUsage) usageCombo.getSelectedItem();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return settings;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == okButton)
			{
				// The value is read only on OK, so Cancel leaves the previous value. The field is
				// parsed by Tools_Widget.extractDouble with 0.0 as the default and -1e9 and 1e9 as
				// the bounds.
				value = Tools_Widget.extractDouble(valueField, 0.0, -1e9, 1e9);
				confirmed = true;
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
