/*
 * Lets the user choose between a default sort and a custom sort. The default sort is driven by
 * primary and secondary header selectors whose options depend on the pick plane; the custom sort
 * uses a third header selector. Changes to either radio button or any selector only broadcast
 * (this, null); nothing is sorted until sortEnsemble is called. sortEnsemble reads only the
 * primary and secondary selectors, while callers read the custom choice through isDefaultSelected
 * and the getCustomField accessors. Control states persist through a SettingsBinder, and text
 * comes from a static string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderSelector;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PickSortWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected SettingsBinder controlRegistry = new SettingsBinder();
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();

	protected JRadioButton defaultButton, customButton;
	protected ButtonGroup buttonGroup = new ButtonGroup();
	protected EnsembleHeaderSelector primarySort, secondarySort, customSort;

	public EnsembleGroupManager getGroupManager() { return(this.groupManager); }
	public GenericObjectListener getChangeBroadcaster() { return(this.changeBroadcaster); }

	/**
	 * The default button is preselected, and listeners are attached before layout and binding. Any
	 * exception goes to ExceptionMonitor and leaves the widget partly built.
	 */
	public PickSortWidget()
	{
		// frame super constructor
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		try
		{
			// create option buttons
			this.defaultButton = new JRadioButton(strings[1]);
			this.customButton  = new JRadioButton(strings[5]);
			this.defaultButton.addActionListener(this);
			this.customButton.addActionListener(this);
			this.buttonGroup.add(this.defaultButton);
			this.buttonGroup.add(this.customButton);
			this.defaultButton.setSelected(true);

			// create header sorting selectors
			this.customSort = new EnsembleHeaderSelector(3, strings[8]);
			this.primarySort = new EnsembleHeaderSelector(3, strings[11]);
			this.primarySort.addPlaneOption(PickPlaneEnum.Shot, strings[4], strings[13]);
			this.primarySort.addPlaneOption(PickPlaneEnum.Receiver, strings[9], strings[13]);
			this.secondarySort = new EnsembleHeaderSelector(3, strings[0]);
			this.secondarySort.addPlaneOption(PickPlaneEnum.Shot, strings[7], strings[18]);
			// Only the primary and secondary selectors get Shot and Receiver options; the custom
			// selector gets none.
			this.secondarySort.addPlaneOption(PickPlaneEnum.Receiver, strings[3], strings[18]);

			// listen for header selector changes
			this.primarySort.getListener().addListener(this);
			this.secondarySort.getListener().addListener(this);
			this.customSort.getListener().addListener(this);

			// add controls
			addComponent(this.defaultButton, 0);
			addComponent(this.primarySort, 0);
			addComponent(this.secondarySort, 0);
			createGapLabel(15);
			addComponent(this.customButton, 0);
			addComponent(this.customSort, 0);
			createGapLabel(15);
			addStretch(12);

			// adjust font
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// bind controls to parameter tree
			this.controlRegistry.bind(strings[10], 0);
			// Both radio buttons share one key, and each selector is bound below with its own pair
			// of header strings.
			this.controlRegistry.bind(strings[21], this.defaultButton);
			this.controlRegistry.bind(strings[21], this.customButton);
			this.controlRegistry.bind(strings[20], this.customSort, strings[19], strings[14]);
			this.controlRegistry.bind(strings[17], this.primarySort, strings[7], strings[13]);
			this.controlRegistry.bind(strings[6], this.secondarySort, strings[7], strings[18]);
		}
		catch(Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
	}

	/**
	 * The header is selected before the button. setSelected fires no ActionEvent, so the button
	 * change is not broadcast and no sort runs.
	 */
	public void applyCustomSort(String sortField, String sortType)
	{
		try
		{
			// update controls
			this.customSort.selectHeader(sortField, sortType);
			this.customButton.setSelected(true);
		}
		catch (Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Returns the custom selector's category whichever button is selected.
	 */
	public String getCustomFieldOne()
	{
		return(this.customSort.getHeaderCategory());
	}

	public String getCustomFieldTwo()
	{
		return(this.customSort.getHeaderName());
	}

	public boolean isDefaultSelected()
	{
		return(this.defaultButton.isSelected());
	}

	/**
	 * Sorts the given ensemble using the primary and secondary selectors; the custom selector and
	 * the radio buttons are never consulted. Null input returns without sorting.
	 */
	public void sortEnsemble(Ensemble activeEnsemble)
	{
		RefractionSession[] sessions = ModuleRegistry.getSessions();

		try
		{
			if(activeEnsemble == null) return;

			// determine if primary sorting requires an integer or double sort
			boolean doIntegerSort = false;
			// The primary header name is compared case-insensitively against three table entries,
			// and any match picks the integer sort. A null name throws here, and the exception is
			// reported, leaving the ensemble unsorted.
			String primaryMode = this.primarySort.getHeaderName();
			if(primaryMode.equalsIgnoreCase(strings[16]) || primaryMode.equalsIgnoreCase(strings[15]) || primaryMode.equalsIgnoreCase(strings[12]))
			{
				doIntegerSort = true;
			}

			// given which sort involves integer values, perform the sort on that metric
			if(doIntegerSort)
			{
				// The integer sort passes both the primary and the secondary category and name.
				activeEnsemble.sortInt(0, this.primarySort.getHeaderCategory(), this.primarySort.getHeaderName(), this.secondarySort.getHeaderCategory(), this.secondarySort.getHeaderName());
				if(sessions != null) return;
			}
			// The double sort uses only the primary header.
			activeEnsemble.sortDouble(0, this.primarySort.getHeaderCategory(), this.primarySort.getHeaderName());

		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * All three selectors receive the same dictionary, so their header lists stay consistent.
	 */
	public void setHeaderDictionary(EnsembleHeaderDictionary headers)
	{
		try
		{
			this.primarySort.setHeaderDictionary(headers);
			this.secondarySort.setHeaderDictionary(headers);
			this.customSort.setHeaderDictionary(headers);
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	public void loadParameters(com.SoldeBex.Data.ParameterTree settings)
	{
		try
		{
			// Only the sub-tree under this widget's key is loaded; the ensemble is not re-sorted
			// or broadcast.
			this.controlRegistry.load(settings.ParameterTree_get(strings[2]));
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	public void resetControls()
	{
		try
		{
			// Only calls store on the binder.
			this.controlRegistry.store();
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Records the plane and forwards it to all three selectors; no sort is triggered.
	 */
	public void setPickPlane(PickPlaneEnum plane)
	{
		try
		{
			// update internal data structures and child widgets
			this.pickPlane = plane;
			this.primarySort.setPickPlane(plane);
			this.secondarySort.setPickPlane(plane);
			this.customSort.setPickPlane(plane);
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Button changes are only announced, and listeners decide whether to call sortEnsemble.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			this.changeBroadcaster.broadcast(this, null);
		}
		catch(Exception error){ com.SoldeBex.Shared.ExceptionMonitor.add(error); }
	}

	/**
	 * Every sender is forwarded unfiltered, since this widget listens to all three selectors.
	 */
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			this.changeBroadcaster.broadcast(this, null);
		}
		catch(Exception error){ com.SoldeBex.Shared.ExceptionMonitor.add(error); }
	}

	/**
	 * Holds 22 entries, read by fixed index for labels, binder keys and the integer-sort header
	 * names.
	 */
	private static final String[] strings;
	
	/**
	 * Runs once at class load; an empty block fills every slot from the current index to the end
	 * instead of being parsed.
	 */
	static
	{
		// each packed block holds length-prefixed parts, the first part's length given separately
		final String[] packed = { "", "" };
		final int[] firstLengths = { 21, 4 };
		final int[] keys = { 69, 22 };
		final int[] mask = { 26, 117, 37, 39, 105, 49, 122 };
		String[] out = new String[22];
		int ordinal = 0;
		for(int block = 0; block < packed.length; block++)
		{
			String master = packed[block];
			int offset = 0, length = firstLengths[block];
			if (master.isEmpty()) java.util.Arrays.fill(out, ordinal, out.length, ""); else
			while(true)
			{
				char[] chars = master.substring(offset, offset + length).toCharArray();
				for(int i = 0; i < chars.length; i++)
				{
					// Each character is XORed with the block key combined with a mask entry that
					// repeats every 7 positions.
					chars[i] = (char)(chars[i] ^ (keys[block] ^ mask[i % 7]));
				}
				out[ordinal++] = new String(chars).intern();
				offset += length;
				if(offset >= master.length()) break;
				// After each part, one character gives the next part's length, and offset++ skips
				// it. With a first length of 21, the next length sits at index 21 and the next
				// part starts at 22.
				length = master.charAt(offset++);
			}
		}
		strings = out;
	}
}
