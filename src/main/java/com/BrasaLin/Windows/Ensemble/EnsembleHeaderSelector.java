package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * Selects one header value of an ensemble: its category (the group of the entry in the
 * ensemble's {@link EnsembleHeaderDictionary}) in one combo box and its name in another.
 * <br><br>
 * The combo boxes list the categories and names of the dictionary given to
 * {@link #setHeaderDictionary(EnsembleHeaderDictionary)}. A header selected while the
 * dictionary doesn't hold it (a saved setting, say) stays selected and is listed too;
 * with no header selected, the first one listed is taken.
 * <br>
 * A header can be given for each pick plane ({@link #addPlaneOption(PickPlaneEnum, String, String)});
 * {@link #setPickPlane(PickPlaneEnum)} then selects the header of that plane.
 * <br>
 * Each time the user selects another header, the listeners of {@link #getListener()} are told,
 * with this selector as sender. Headers selected by code send no notice.
 */
public class EnsembleHeaderSelector
	extends LinearLayoutWidget
	implements GenericObjectListener.Listener
{
	protected GenericObjectListener					listener			= new GenericObjectListener();

	protected EnsembleHeaderDictionary				dictionary			= null;

	protected ComboStringListWrapper				categoryCombo		= new ComboStringListWrapper();

	protected ComboStringListWrapper				nameCombo			= new ComboStringListWrapper();

	/** category and name of the selected header **/
	protected String								selectedCategory	= "";

	protected String								selectedName		= "";

	/** header (category, name) selected for each pick plane **/
	protected EnumMap<PickPlaneEnum, String[]>	planeOptions		= new EnumMap<PickPlaneEnum, String[]>(PickPlaneEnum.class);

	/** true while the combo boxes are filled by code: their notices are ignored then **/
	protected boolean								updating			= false;

	/**
	 * @param spacing
	 * gap in pixels between the combo boxes and around them.
	 * @param title
	 * title shown in a border around the selector, or <code>null</code> for no border.
	 */
	public EnsembleHeaderSelector(int spacing, String title)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, title);

		try
		{
			addComponent(categoryCombo, 1);
			addComponent(nameCombo, 1);

			categoryCombo.listener().addListener(this);
			nameCombo.listener().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the broadcaster telling its listeners of each header the user selects.
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * Lists the headers of a dictionary; the selected header stays selected.
	 */
	public void setHeaderDictionary(EnsembleHeaderDictionary headers)
	{
		try
		{
			dictionary = headers;
			refreshCombos();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Selects a header.
	 *
	 * @param category
	 * group of the header's entry in the dictionary.
	 * @param name
	 * name of the header's entry.
	 */
	public void selectHeader(String category, String name)
	{
		try
		{
			selectedCategory = (category == null) ? "" : category;
			selectedName = (name == null) ? "" : name;
			refreshCombos();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the category (dictionary group) of the selected header.
	 */
	public String getHeaderCategory()
	{
		return selectedCategory;
	}

	/**
	 * @return the name of the selected header.
	 */
	public String getHeaderName()
	{
		return selectedName;
	}

	/**
	 * Gives the header that {@link #setPickPlane(PickPlaneEnum)} selects for a pick plane.
	 */
	public void addPlaneOption(PickPlaneEnum plane, String category, String name)
	{
		try
		{
			if (plane != null)
				planeOptions.put(plane, new String[] { category, name });
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Selects the header given for a pick plane; without one the selection stays.
	 */
	public void setPickPlane(PickPlaneEnum plane)
	{
		try
		{
			String[] option = (plane == null) ? null : planeOptions.get(plane);
			if (option != null)
				selectHeader(option[0], option[1]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		try
		{
			super.setEnabled(enabled);
			categoryCombo.setEnabled(enabled);
			nameCombo.setEnabled(enabled);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * A combo box's selection changed: by the user unless the combo boxes are being filled.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			if (updating)
				return;

			if (sender == categoryCombo)
			{
				selectedCategory = categoryCombo.getSelectedString();

				// the name stays when the new category holds it, else its first name is taken
				ArrayList<String> names = namesOf(selectedCategory);
				if ((containsIgnoreCase(names, selectedName) == false) && (names.size() > 0))
					selectedName = names.get(0);

				refreshCombos();
				listener.broadcast(this, null);
			}
			else if (sender == nameCombo)
			{
				selectedName = nameCombo.getSelectedString();
				listener.broadcast(this, null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Fills the combo boxes from the dictionary and shows the selected header.
	 */
	protected void refreshCombos()
	{
		try
		{
			updating = true;

			// the dictionary matches ignoring case: the selection takes the dictionary's spelling
			ArrayList<String> categories = categoriesOf();
			selectedCategory = spellingIn(categories, selectedCategory);
			if ((selectedCategory.length() > 0) && (categories.contains(selectedCategory) == false))
				categories.add(selectedCategory);
			categoryCombo.setPreferredSelected(selectedCategory);
			categoryCombo.setStringArray(categories);

			// without a selection the combo box shows the first category: it is the one selected
			selectedCategory = categoryCombo.getSelectedString();

			ArrayList<String> names = namesOf(selectedCategory);
			selectedName = spellingIn(names, selectedName);
			if ((selectedName.length() > 0) && (names.contains(selectedName) == false))
				names.add(selectedName);
			nameCombo.setPreferredSelected(selectedName);
			nameCombo.setStringArray(names);
			selectedName = nameCombo.getSelectedString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			updating = false;
		}
	}

	/**
	 * @return the categories of the dictionary's entries, in the order of the entries, each once.
	 */
	protected ArrayList<String> categoriesOf()
	{
		ArrayList<String> categories = new ArrayList<String>();

		try
		{
			if (dictionary == null)
				return categories;

			for (int i = 0; i < dictionary.size(); i++)
			{
				String group = dictionary.getEntry(i).group;
				if ((group != null) && (containsIgnoreCase(categories, group) == false))
					categories.add(group);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return categories;
	}

	/**
	 * @return the names of the dictionary's entries of a category, in the order of the entries.
	 */
	protected ArrayList<String> namesOf(String category)
	{
		ArrayList<String> names = new ArrayList<String>();

		try
		{
			if ((dictionary == null) || (category == null))
				return names;

			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				if ((entry.group != null) && entry.group.equalsIgnoreCase(category) && (entry.name != null)
						&& (containsIgnoreCase(names, entry.name) == false))
					names.add(entry.name);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return names;
	}

	/**
	 * @return the item of the list equal to the value ignoring case, or the value itself.
	 */
	protected static String spellingIn(ArrayList<String> list, String value)
	{
		for (String item : list)
		{
			if (item.equalsIgnoreCase(value))
				return item;
		}
		return value;
	}

	protected static boolean containsIgnoreCase(ArrayList<String> list, String value)
	{
		for (String item : list)
		{
			if (item.equalsIgnoreCase(value))
				return true;
		}
		return false;
	}
}
