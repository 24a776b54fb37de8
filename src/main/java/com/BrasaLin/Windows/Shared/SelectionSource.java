package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a menu of options. Choosing an option tells the
 * listener which option was chosen.
 */
public class SelectionSource
	extends JButton
	implements ActionListener
{
	/**
	 * Told when an option of a SelectionSource is chosen.
	 */
	public interface SelectionListener
	{
		/**
		 * @param source
		 * the SelectionSource whose option was chosen.
		 * @param option
		 * the text of the chosen option.
		 */
		void onSelectionChanged(SelectionSource source, String option);
	}

	/**
	 * Small triangle pointing down, drawn when the button has no icon of its own.
	 */
	protected static class ArrowIcon
		implements Icon
	{
		protected int size = 8;

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			try
			{
				g.setColor(c.isEnabled() ? Color.darkGray : Color.lightGray);
				int[] xs = { x, x + size, x + size / 2 };
				int[] ys = { y + size / 4, y + size / 4, y + (3 * size) / 4 };
				g.fillPolygon(xs, ys, 3);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public int getIconWidth()
		{
			return size;
		}

		@Override
		public int getIconHeight()
		{
			return size;
		}
	}

	protected JPopupMenu				popupMenu	= new JPopupMenu();
	protected ArrayList<String>			options		= new ArrayList<String>();
	protected SelectionListener			listener;

	/**
	 * @param icon
	 * icon of the button, or <code>null</code> for a small arrow.
	 * @param text
	 * text of the button.
	 * @param listener
	 * told when an option is chosen, or <code>null</code>.
	 */
	public SelectionSource(Icon icon, String text, SelectionListener listener)
	{
		super(text, (icon != null) ? icon : new ArrowIcon());

		try
		{
			setHorizontalTextPosition(JButton.LEADING);
			this.listener = listener;
			addActionListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds an option at the end of the menu.
	 */
	public void addOption(String option)
	{
		try
		{
			final String text = (option == null) ? "" : option;
			JMenuItem item = new JMenuItem(text);
			item.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					select(text);
				}
			});
			options.add(text);
			popupMenu.add(item);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Chooses an option as if it had been picked in the menu.
	 */
	protected void select(String option)
	{
		try
		{
			if (listener != null)
				listener.onSelectionChanged(this, option);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Opens the menu below the button.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (options.isEmpty())
				return;
			popupMenu.show(this, 0, getHeight());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
