/*
 * Lets the user choose which modification to record in a shared DelayTimeSettings object. The
 * constructor keeps the settings reference, lays out two red information labels in a grid and
 * stacks three radio buttons in one ButtonGroup. refresh reads the title, description and enabled
 * flags from the settings to set the buttons' text and visibility, and saveSettings writes the
 * chosen ModificationType back. Both methods catch and report their own failures through
 * ExceptionMonitor, so a null settings object is logged rather than thrown to the caller.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings.ModificationType;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * This class uses layouts to implement a page via which the user selects what
 * modification to apply.
 */

@SuppressWarnings("serial")
public class ModificationChoicePage extends LinearLayoutWidget implements WizardPage
{	
	// -------------------------------------------------------------------------------------- 
	// Public Methods
	// --------------------------------------------------------------------------------------
	
	/**
	 * Standard constructor.
	 * @param settings The parameters.
	 */

	public ModificationChoicePage(DelayTimeSettings settings)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		try
		{
			// Just save a reference to the underlying delay time model.
						
			model = settings;
						
			// Both labels are red and their text stays empty until refresh copies the title and
			// description from the model.
			firstLabel.setForeground(Color.red);
			secondLabel.setForeground(Color.red);
			
			// Grid rows 0 and 1 each pair a fixed caption with the label that refresh fills.
			GridLayoutWidget gridWidget = this.createGridLayoutWidget(3, 0);

			gridWidget.addSimple(0, new JLabel(strings_r[7]), firstLabel);
			gridWidget.addSimple(1, new JLabel(strings_r[5]), secondLabel);
			
			this.createGapLabel(12);
					
			// The group allows only one of the three buttons to be selected at a time, so
			// saveSettings can test each button on its own.
			ButtonGroup group = new ButtonGroup();
			
			LinearLayoutWidget linearWidget = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 
					3, null, 10);

			linearWidget.addComponent(weatheringRadio, 0);
			group.add(weatheringRadio);
			
			linearWidget.addComponent(elevationRadio, 0);
			group.add(elevationRadio);
			
			linearWidget.addComponent(noChangeRadio, 0);
			group.add(noChangeRadio);
			
			linearWidget.addStretch(10);
		}
		
		catch (Exception e)
		{
			// A failure here is logged and the page stays partly built, with any remaining
			// components left out.
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Part of the WizardPage implementation--does nothing here.
	 */
	
	@Override public void onPageShown()
	{

	}

	/**
	 * Part of the WizardPage implementation. This page has no listener.
	 * 
	 * @return Always null.
	 */
	
	@Override public GenericObjectListener getListener()
	{
		return null;
	}

	/**
	 * Part of the WizardPage implementation. This page is always valid.
	 */
	
	@Override public boolean isPageValid()
	{
		return true;
	}

	/**
	 * Part of the WizardPage implementation. Reads the information from 
	 * the managed widgets into the underlying model.
	 */
	
	@Override public void saveSettings()
	{
		try
		{
			// Nothing is stored first, so a modification is only recorded when an enabled block
			// finds its button selected.
			model.modification = ModificationType.Nothing;
						
			if (model.weatheringEnabled == true)
			{
				if (weatheringRadio.isSelected() == true)
					model.modification = ModificationType.ModifyWeathering;
			}
			
			if (model.elevationEnabled == true)
			{
				if (model.elevationMode <= 0)
				{
					if (weatheringRadio.isSelected() == true)
						model.modification = ModificationType.ModifyElevations;
				}
						
				if (model.elevationEnabled == true)
				{
					if (model.elevationMode >= 1)
					{
						if (elevationRadio.isSelected() == true)
							model.modification = ModificationType.ModifyElevations;
					}
				}
			}
			
			// This block runs last, so when alternateEnabled is set and elevationRadio is
			// selected, ModifyElevations replaces any value chosen above.
			if (model.alternateEnabled)
			{
				if (elevationRadio.isSelected() == true)
					model.modification = ModificationType.ModifyElevations;
			}
		}
		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Part of the WizardPage implementation. Loads the labels and the
	 * choices shown by the managed widgets from the underlying model.
	 */
	
	@Override public void refresh()
	{
		try
		{
			try
			{
				// The labels follow the model each time the page is refreshed, not just when it is
				// built.
				firstLabel.setText(model.title);
				secondLabel.setText(model.getDescription());
				
				// All three buttons are hidden first, and only the enabled blocks below show the
				// first two again, so a button stays hidden unless a flag asks for it.
				weatheringRadio.setVisible(false);
				elevationRadio.setVisible(false);
				noChangeRadio.setVisible(false);
				
				// weatheringRadio is the default choice; because the buttons share a group, this
				// clears any earlier selection.
				weatheringRadio.setSelected(true);
				
				if (model.weatheringEnabled)
				{
					weatheringRadio.setText(strings_r[0]);
					elevationRadio.setText(strings_r[4]);
					weatheringRadio.setVisible(true);
					elevationRadio.setVisible(true);
				}
			} 

			catch (Exception ex)
			{
				// Rethrowing sends the failure to the outer catch, which reports it and skips the
				// blocks that follow.
				throw ex;
			}
			
			try
			{
				if (model.elevationEnabled == true)
				{
					// elevationMode values of 0 or less pick one pair of texts, and values of 1 or
					// more pick the other pair, so exactly one pair applies.
					if (model.elevationMode <= 0)
					{
						weatheringRadio.setText(strings_r[3]);
						elevationRadio.setText(strings_r[8]);
						weatheringRadio.setVisible(true);
						elevationRadio.setVisible(true);
					}
							
					if (model.elevationEnabled == true)
					{
						if (model.elevationMode >= 1)
						{
							weatheringRadio.setText(strings_r[1]);
							elevationRadio.setText(strings_r[2]);
							weatheringRadio.setVisible(true);
							elevationRadio.setVisible(true);
						}
					}
				}
			}
			
			catch (Exception e)
			{
				throw e;
			}
			
			try
			{				
				// Checked last, so its texts replace those set by the weathering and elevation
				// blocks.
				if (model.alternateEnabled)
				{
					weatheringRadio.setText(strings_r[9]);
					elevationRadio.setText(strings_r[6]);
					weatheringRadio.setVisible(true);
					elevationRadio.setVisible(true);
				}
			}
			
			catch (Exception e)
			{				
				throw e;
			}
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	
	// -------------------------------------------------------------------------------------- 
	// Data Members
	// --------------------------------------------------------------------------------------
		
	protected DelayTimeSettings model;			///< Where to store data.
	
	/**
	 * Labels whose text is set when loading from the model.
	 */
	
	protected JLabel firstLabel = new JLabel("");
	protected JLabel secondLabel = new JLabel("");

	protected JRadioButton weatheringRadio = new JRadioButton("");
	protected JRadioButton elevationRadio = new JRadioButton("");
	protected JRadioButton noChangeRadio = new JRadioButton("");
	
	private static final String strings_r[];

	// The strings are stored encoded and decoded once when the class is loaded.
	static
	{
		// Ten entries, matching indexes 0 to 9 used by the captions and button texts.
		String[] decoded = new String[10];
		int count = 0;
		String source = "";
		int key = 119;
		char chunkLength = 'm';
		int offset = -1;
		boolean secondPass = false;

		// An empty source skips the loop and fills every entry with an empty string, because
		// substring would fail on an empty source.
		if (source.isEmpty()) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			// offset starts at -1, so the first chunk begins at 0, and later increments step past
			// the length character.
			offset++;
			char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 118;
						break;
					case 2:
						mask = 107;
						break;
					case 3:
						mask = 98;
						break;
					case 4:
						mask = 37;
						break;
					case 5:
						mask = 74;
						break;
					default:
						mask = 68;
						break;
				}

				// Each character is XORed with the key combined with a mask that repeats every
				// seven positions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			offset += chunkLength;

			// The character right after a chunk gives the next chunk's length.
			if (offset < source.length())
			{
				chunkLength = source.charAt(offset);
				continue;
			}

			if (secondPass)
				break;

			// Once the first source is used up, decoding restarts on a second source with its own
			// first length and key, and running out of that source ends the loop.
			secondPass = true;
			source = "";
			chunkLength = '\u0017';
			offset = -1;
			key = 70;
		}

		strings_r = decoded;
	}
}
