package com.SoldeBex.Windows.Shared;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JComboBox;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

/**
 * A combo box showing a list of strings.
 * <br><br>
 * The list is replaced as a whole with {@link #setStringArray(ArrayList)}. The combo box
 * remembers a preferred string (given to the constructor or to
 * {@link #setPreferredSelected(String)}, and the last string selected): when a new list
 * holds it, it is selected again; otherwise the first string is selected.
 * <br>
 * Each time another string is selected, the listeners of {@link #listener()} are told,
 * with this combo box as sender and the selected string as object.
 */
public class ComboStringListWrapper
	extends JComboBox<String>
	implements ItemListener
{
	protected GenericObjectListener	listener	= new GenericObjectListener();

	/** string selected whenever the list holds it **/
	protected String				preferred;

	/** true while the list is being changed: no notice is sent then **/
	protected boolean				updating	= false;

	public ComboStringListWrapper()
	{
		this(null);
	}

	/**
	 * @param preferredSelection
	 * string selected when a list given to the combo box holds it, or <code>null</code>.
	 */
	public ComboStringListWrapper(String preferredSelection)
	{
		super();

		try
		{
			preferred = preferredSelection;
			setEditable(false);
			addItemListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the broadcaster telling its listeners of each change of the selected string.
	 */
	public GenericObjectListener listener()
	{
		return listener;
	}

	/**
	 * @return the selected string, or an empty string when none is selected.
	 */
	public String getSelectedString()
	{
		try
		{
			Object item = getSelectedItem();
			if (item != null)
				return item.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}

	/**
	 * Replaces the strings of the list. The preferred string is selected when the new
	 * list holds it, otherwise the first string. The listeners are told when the
	 * selected string is not the one selected before.
	 */
	public void setStringArray(ArrayList<String> strings)
	{
		String before = getSelectedString();
		String after = "";
		try
		{
			updating = true;

			removeAllItems();
			if (strings != null)
			{
				for (String string : strings)
				{
					if (string != null)
						addItem(string);
				}
			}

			int index = indexOf(preferred);
			if (index < 0 && getItemCount() > 0)
				index = 0;
			if (index >= 0)
				setSelectedIndex(index);

			after = getSelectedString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			updating = false;
		}

		try
		{
			if (after.equals(before) == false)
				listener.broadcast(this, after);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Makes a string the preferred one and selects it when the list holds it.
	 */
	public void setPreferredSelected(String string)
	{
		try
		{
			preferred = string;

			int index = indexOf(string);
			if (index >= 0 && index != getSelectedIndex())
				setSelectedIndex(index);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent event)
	{
		try
		{
			if (updating || event.getStateChange() != ItemEvent.SELECTED)
				return;

			String selected = getSelectedString();
			preferred = selected;
			listener.broadcast(this, selected);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return position of a string in the list, or -1.
	 */
	protected int indexOf(String string)
	{
		if (string == null)
			return -1;

		for (int i = 0; i < getItemCount(); i++)
		{
			if (string.equals(getItemAt(i)))
				return i;
		}
		return -1;
	}
}
