package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Several panels stacked on top of each other, one shown at a time. A tool bar
 * holds one icon button per panel; pressing a button brings its panel to the top.
 */
public class LayerPanel
	extends JPanel
	implements ActionListener
{
	protected JToolBar				toolBar		= new JToolBar();
	protected CardLayout			cardLayout	= new CardLayout();
	protected JPanel				cardPanel	= new JPanel(cardLayout);
	protected ArrayList<JButton>	buttons		= new ArrayList<JButton>();
	protected int					selectedIndex	= -1;

	public LayerPanel()
	{
		super(new BorderLayout());

		try
		{
			toolBar.setFloatable(false);
			add(toolBar, BorderLayout.NORTH);
			add(cardPanel, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a panel on the stack, with its button on the tool bar.
	 * The first panel added is the one shown.
	 *
	 * @param type
	 * icon of the panel's button.
	 * @param panel
	 * the panel.
	 * @param tip
	 * tool tip of the panel's button.
	 */
	public void addLayer(ButtonType type, Component panel, String tip)
	{
		try
		{
			if (panel == null)
				return;

			JButton button = IconLibrary.addButton(toolBar, type, tip, this);
			if (button == null)
			{
				button = new JButton();
				button.setToolTipText(tip);
				button.addActionListener(this);
				toolBar.add(button);
			}
			button.setFocusable(false);
			buttons.add(button);

			cardPanel.add(panel, Integer.toString(buttons.size() - 1));

			if (selectedIndex < 0)
				showLayer(0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Brings the panel of the given index to the top.
	 */
	protected void showLayer(int index)
	{
		try
		{
			if ((index < 0) || (index >= buttons.size()))
				return;

			selectedIndex = index;
			cardLayout.show(cardPanel, Integer.toString(index));
			for (int i = 0; i < buttons.size(); i++)
				buttons.get(i).setSelected(i == index);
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
			showLayer(buttons.indexOf(event.getSource()));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
