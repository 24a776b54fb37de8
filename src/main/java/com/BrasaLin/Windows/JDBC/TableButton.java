/*
 * Turns a button into a table picker: pressing the mouse on it fetches a list of names for its
 * table from SharedApplicationData and shows them as TableMenuItem entries in a popup. Picking an
 * entry routes through actionPerformed to the TableSelectionListener with that entry's name. Any
 * exception is passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

public class TableButton extends javax.swing.JButton implements java.awt.event.ActionListener, java.awt.event.MouseListener
{
	/**
	 * The listener is held only weakly, so once it is garbage collected, selections are dropped
	 * without error.
	 */
	protected java.lang.ref.WeakReference<TableSelectionListener> listenerRef;
	/**
	 * Key passed to getListSQL to fetch the popup entries.
	 */
	protected String tableName;
	
	private static final String emptyMessage;
	
	static
	{
		char[] chars = "".toCharArray();
		
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			
			switch (index % 7)
			{
				case 0:
					mask = 92;
					break;
				case 1:
					mask = 98;
					break;
				case 2:
					mask = 70;
					break;
				case 3:
					mask = 1;
					break;
				case 4:
					mask = 1;
					break;
				case 5:
					mask = 6;
					break;
				default:
					mask = 31;
					break;
			}
			
			chars[index] = (char)(chars[index] ^ (13 ^ mask));
		}
		
		emptyMessage = new String(chars).intern();
	}
	
	public TableButton(String table, String text, TableSelectionListener listener)
	{
		try
		{
			tableName = table;
			
			setText(text);
			
			// Only a mouse listener is added to the button; its own action events never reach
			// actionPerformed.
			addMouseListener(this);
			
			listenerRef = new java.lang.ref.WeakReference<TableSelectionListener>(listener);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void actionPerformed(java.awt.event.ActionEvent ae)
	{
		try
		{
			// Only menu item events are handled; events from any other source are ignored.
			if (ae.getSource() instanceof TableMenuItem)
			{
				TableMenuItem menuItem = (TableMenuItem)ae.getSource();
				
				// Null once the listener has been collected.
				TableSelectionListener listener = listenerRef.get();
				
				if (listener != null)
				{
					listener.onTableSelected(this, menuItem.tableName);
				}
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mouseClicked(java.awt.event.MouseEvent me)
	{
	}

	@Override
	public void mouseEntered(java.awt.event.MouseEvent me)
	{
	}
	
	@Override
	public void mouseExited(java.awt.event.MouseEvent me)
	{	
	}
	
	/**
	 * A new popup is built on every press, so it reflects the list as it is at that moment.
	 */
	protected void showTablePopup(java.awt.event.MouseEvent me)
	{
		int messagingEnabled = TableTabs.isInitialized() ? 1 : 0;
		
		try
		{
			javax.swing.JPopupMenu tablePopup = new javax.swing.JPopupMenu();

			java.util.ArrayList<String> data = SharedApplicationData.singleton().getListSQL(tableName);

			// An empty list shows an error dialog and no popup.
			if (data.size() < 1)
			{
				javax.swing.JOptionPane.showMessageDialog(null, emptyMessage, "", javax.swing.JOptionPane.ERROR_MESSAGE);
				
				return;
			}
			
			for (String value : data)
			{
				TableMenuItem menuItem = new TableMenuItem(value);

				menuItem.addActionListener(this);

				tablePopup.add(menuItem);

				if (messagingEnabled != 0)
				{
					return;
				}
			}

			// Coordinates are relative to the pressed component, so the popup opens at the cursor.
			tablePopup.show(me.getComponent(), me.getX(), me.getY());
			tablePopup.setVisible(true);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	@Override
	public void mousePressed(java.awt.event.MouseEvent me)
	{
		try
		{
			// The popup opens on press rather than on click, before the mouse is released.
			showTablePopup(me);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	@Override
	public void mouseReleased(java.awt.event.MouseEvent me)
	{
	}
	
	public static interface TableSelectionListener
	{
		public void onTableSelected(TableButton button, String tableName);
	}
	
	protected class TableMenuItem extends javax.swing.JMenuItem
	{
		/**
		 * Read back in actionPerformed and passed to the listener.
		 */
		public String tableName;
		
		public TableMenuItem(String name)
		{
			try
			{
				tableName = name;
				
				this.setText(name);
				this.setFont(com.BrasaLin.Tools.FontLibrary.captionFont);
			}
			catch (Exception err)
			{
				ExceptionMonitor.add(err);
			}
		}
	}
}
