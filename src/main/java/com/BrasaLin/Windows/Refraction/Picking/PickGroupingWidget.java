/*
 * Offers three mutually exclusive ways to split an ensemble into groups: none, by an integer
 * header picked in a header selector, or by a count typed into a text field. The choice is applied
 * through an EnsembleGroupManager. A click on a radio button, Enter in the count field, or a
 * change reported by the header selector runs regroupEnsemble and then broadcasts (this, null) to
 * registered listeners. regroupEnsemble hands the manager whatever ensemble is stored, which stays
 * null until setEnsemble gets a real one. Control states persist through a SettingsBinder, and all
 * label and key text comes from a static string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderSelector;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class PickGroupingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener
{
	protected SettingsBinder controlRegistry = new SettingsBinder();
	protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	protected String firstKey, secondKey;
	protected EnsembleHeaderDictionary headerDictionary = new EnsembleHeaderDictionary();
	/**
	 * Stays null until setEnsemble receives a non-null ensemble; a null argument there leaves the
	 * previous value in place.
	 */
	protected Ensemble ensemble = null;
	/**
	 * Refilled on every regroupEnsemble call and exposed through getGroupManager, so listeners
	 * read the current groups from here.
	 */
	protected EnsembleGroupManager groupManager = new EnsembleGroupManager();
	protected boolean ready = true;
	/**
	 * Listeners here receive this widget as sender and null data after each regrouping caused by
	 * user input or the header selector.
	 */
	protected GenericObjectListener changeBroadcaster = new GenericObjectListener();

	// options
	protected JRadioButton noGroupingButton = new JRadioButton(strings[11]);
	protected JRadioButton integerButton = new JRadioButton(strings[13]);
	protected JRadioButton countButton = new JRadioButton(strings[3]);
	protected ButtonGroup buttonGroup = new ButtonGroup();
	protected EnsembleHeaderSelector integerSelector;
	protected JTextField countField = new JTextField(strings[7]);
	protected boolean suppressEvents = false;

	public EnsembleGroupManager getGroupManager() { return(this.groupManager); }
	public GenericObjectListener getChangeBroadcaster() { return(this.changeBroadcaster); }

	/**
	 * Registers listeners, lays out the controls and selects integer grouping with only the header
	 * selector enabled. It then shrinks the fonts of everything added and binds the controls. Any
	 * exception is reported to ExceptionMonitor and leaves the widget partly built.
	 */
	public PickGroupingWidget()
	{
		// frame super constructor
		super(LinearLayoutWidget.Direction.Vertical, 4, null);

		try
		{
			// listen for user selections and group creation requests
			this.noGroupingButton.addActionListener(this);
			this.integerButton.addActionListener(this);
			this.countButton.addActionListener(this);
			this.countField.addActionListener(this);

			// create header selector
			this.integerSelector = new EnsembleHeaderSelector(0, strings[8]);
			// Header changes arrive through handleGenericObjectListener, which regroups without
			// touching the enabled states.
			this.integerSelector.getListener().addListener(this);

			// add orientation options for integer selector
			this.integerSelector.addPlaneOption(PickPlaneEnum.Shot, strings[12], strings[0]);
			// Each pick plane is registered with its own pair of header strings; setPickPlane
			// later forwards the plane to this selector.
			this.integerSelector.addPlaneOption(PickPlaneEnum.Receiver, strings[9], strings[5]);
			this.integerSelector.addPlaneOption(PickPlaneEnum.Bin, strings[2], strings[5]);

			// add buttons to button group
			this.buttonGroup.add(this.noGroupingButton);
			this.buttonGroup.add(this.integerButton);
			// The ButtonGroup keeps at most one button selected, and regroupEnsemble treats
			// integer grouping as whatever remains when neither of the other two is selected.
			this.buttonGroup.add(this.countButton);

			// create controls
			addComponent(this.noGroupingButton, 0);
			createGapLabel(12);
			addComponent(this.integerButton, 0);
			addComponent(this.integerSelector, 0);
			createGapLabel(12);
			addComponent(this.countButton, 0);
			GridLayoutWidget gridStep = createGridLayoutWidget(3, 0);
			gridStep.addSimple(0, new JLabel(strings[6]), this.countField);
			createGapLabel(12);
			addStretch(10);

			// select integer by default
			this.integerButton.setSelected(true);
			this.integerSelector.setEnabled(true);
			// These enabled states match what actionPerformed sets when the integer button is
			// chosen, so the first display agrees with later updates.
			this.countField.setEnabled(false);

			// adjust font
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			// bind controls to parameter tree
			this.controlRegistry.bind(strings[1], this.countField, strings[16]);
			this.controlRegistry.bind(strings[15], 1);
			// All three radio buttons are bound under the same key.
			this.controlRegistry.bind(strings[14], this.noGroupingButton);
			this.controlRegistry.bind(strings[14], this.integerButton);
			this.controlRegistry.bind(strings[14], this.countButton);
			this.controlRegistry.bind(strings[10], this.integerSelector, strings[2], strings[5]);
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * setSelected does not fire ActionEvents in Swing, so no regrouping or broadcast follows; call
	 * regroupEnsemble afterwards if the groups must change.
	 */
	public void selectNoGrouping()
	{
		try
		{
			// update selection
			this.noGroupingButton.setSelected(true);
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	public boolean isNoGroupingSelected()
	{
		return(this.noGroupingButton.isSelected());
	}

	/**
	 * Null input is ignored. Otherwise the method stores the ensemble and gives its header
	 * dictionary to the selector, so the offered headers match the ensemble. It then regroups at
	 * once but sends no change broadcast.
	 */
	public void setEnsemble(Ensemble activeEnsemble)
	{
		try
		{
			// sanity check
			if(activeEnsemble == null) return;

			// update internal data
			this.ensemble = activeEnsemble;

			// update components with ensemble headers
			this.integerSelector.setHeaderDictionary(activeEnsemble.dictionary());

			// regroup active ensemble
			regroupEnsemble();
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Loads the binder from the sub-tree under this widget's key; restored selections are neither
	 * regrouped nor broadcast here.
	 */
	public void loadParameters(com.SoldeBex.Data.ParameterTree settings)
	{
		try
		{
			this.controlRegistry.load(settings.ParameterTree_get(strings[4]));
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Only calls store on the binder; nothing is regrouped or broadcast.
	 */
	public void resetControls()
	{
		try
		{
			this.controlRegistry.store();
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * Records the plane and forwards it to the header selector; the groups are not rebuilt here.
	 */
	public void setPickPlane(PickPlaneEnum plane)
	{
		try
		{
			// update internal data structures and child widgets
			this.pickPlane = plane;
			this.integerSelector.setPickPlane(plane);
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * The stored ensemble is attached first, so each prepare call works on the current ensemble.
	 * No grouping is checked first, then count. Any other state falls through to integer grouping,
	 * using the selector's category and name.
	 */
	public void regroupEnsemble()
	{
		try
		{
			// attach the active ensemble to the group manager
			this.groupManager.setParentEnsemble(this.ensemble);

			// determine if grouping is based on a count or integer header value
			if(this.noGroupingButton.isSelected())
			{
				this.groupManager.prepareNoGrouping();
			}
			else if(this.countButton.isSelected())
			{
				final int count = Tools_Widget.extractInteger(this.countField, 100, 10, 1000);
				this.groupManager.prepareGroupsBasedOnCount(count);
			}
			else
			{
				String field = this.integerSelector.getHeaderCategory();
				String type  = this.integerSelector.getHeaderName();

				this.groupManager.prepareGroupsBasedOnInteger(field, type);
			}
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	/**
	 * The flag is cleared both inside the try and after it, so it is false on return even when
	 * setSelected throws. Like selectNoGrouping, nothing is regrouped.
	 */
	public void selectNoGroupingSilently()
	{
		try
		{
			// select no grouping and suppress events
			this.suppressEvents = true;
			this.noGroupingButton.setSelected(true);
			this.suppressEvents = false;
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
		this.suppressEvents = false;
	}

	/**
	 * Same pattern as selectNoGroupingSilently, applied to the integer button.
	 */
	public void selectIntegerSilently()
	{
		try
		{
			// select integer grouping and suppress events
			this.suppressEvents = true;
			this.integerButton.setSelected(true);
			this.suppressEvents = false;
		}
		catch(Exception e){ com.SoldeBex.Shared.ExceptionMonitor.add(e); }
		this.suppressEvents = false;
	}

	/**
	 * Enabled states are updated first and the groups rebuilt next. The broadcast comes last, so
	 * listeners already see the new groups through getGroupManager.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// update control enabled status
			this.integerSelector.setEnabled(this.integerButton.isSelected());
			this.countField.setEnabled(this.countButton.isSelected());

			// regroup ensemble
			regroupEnsemble();

			// notify listeners
			this.changeBroadcaster.broadcast(this, null);
		}
		catch(Exception error){ com.SoldeBex.Shared.ExceptionMonitor.add(error); }
	}

	/**
	 * Other senders are ignored; for the header selector, the groups are rebuilt before listeners
	 * are told.
	 */
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			// only react to changes of the header selector
			if(sender == this.integerSelector)
			{
				regroupEnsemble();
				this.changeBroadcaster.broadcast(this, null);
			}
		}
		catch(Exception error){ com.SoldeBex.Shared.ExceptionMonitor.add(error); }
	}

	/**
	 * Holds 17 entries, read by fixed index throughout the class for labels and binder keys.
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
		final int[] firstLengths = { 10, 6 };
		final int[] keys = { 98, 87 };
		final int[] mask = { 112, 49, 86, 94, 89, 105, 77 };
		String[] stringData = new String[17];
		int strNum = 0;
		for(int block = 0; block < packed.length; block++)
		{
			String s = packed[block];
			int offset = 0, length = firstLengths[block];
			if (s.isEmpty()) java.util.Arrays.fill(stringData, strNum, stringData.length, ""); else
			while(true)
			{
				// With a first length of 10, characters 0 to 9 form the first part and character
				// 10 holds the next part's length.
				char[] strArr = s.substring(offset, offset + length).toCharArray();
				for(int strNdx = 0; strNdx < strArr.length; strNdx++)
				{
					// Each character is XORed with the block key combined with a mask entry that
					// repeats every 7 positions.
					strArr[strNdx] = (char)(strArr[strNdx] ^ (keys[block] ^ mask[strNdx % 7]));
				}
				stringData[strNum++] = new String(strArr).intern();
				offset += length;
				if(offset >= s.length()) break;
				// The length character itself is skipped by offset++, so with the example above
				// the second part starts at 11.
				length = s.charAt(offset++);
			}
		}
		strings = stringData;
	}
}
