/*
 * Lays out one radio button per label in a shared ButtonGroup, so at most one is selected, starts
 * with the first selected, and lets callers set or read the selection by index. Every click
 * broadcasts this widget with a null payload, so listeners must call getSelectedIndex to learn the
 * choice.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioGroupWidget
	extends LinearLayoutWidget
	implements ActionListener
{
	public GenericObjectListener getListener()
	{
		return listener;
	}

	protected GenericObjectListener		listener;
	protected ArrayList<JRadioButton>	radioButtons;
	protected ButtonGroup				buttonGroup;

	public RadioGroupWidget(LinearLayoutWidget.Direction direction, String title, String... labels)
	{
		super(direction, 0, title);

		listener = new GenericObjectListener();
		radioButtons = new ArrayList<JRadioButton>();
		
		buttonGroup = new ButtonGroup();

		try
		{
			for (String label : labels)
			{
				JRadioButton radioButton = new JRadioButton(label);

				addComponent(radioButton, 0);
				radioButton.addActionListener(this);

				buttonGroup.add(radioButton);
				radioButtons.add(radioButton);
			}

			// With an empty labels array, get(0) throws, the exception goes to ExceptionMonitor,
			// and no button is selected.
			radioButtons.get(0).setSelected(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void selectIndex(int index)
	{
		try
		{
			// setSelected fires no ActionEvent, so choosing a button from code does not broadcast
			// to listeners.
			radioButtons.get(index).setSelected(true);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getSelectedIndex()
	{
		try
		{
			for (int i = 0; i < radioButtons.size(); i++)
			{
				if (radioButtons.get(i).isSelected())
				{
					return i;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return 0;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			listener.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
