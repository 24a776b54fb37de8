/*
 * Builds a Swing wizard page of settings for an ImportModel and copies the user's choices back
 * into it. The constructor stacks three panels in order. Each checkbox sends its action events
 * through actionPerformed and handleGenericObjectListener to updateEnabledState, which decides
 * which controls are enabled and refills every row combo from the field names of the importer's
 * data file. saveSettings reads the controls into importer fields and rebuilds importer.entries
 * from the checked rows. The row arrays exist only after createRowsPanel has run, so
 * updateEnabledState and saveSettings rely on the constructor having finished that step.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class EchoSettingsWidget extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{

	/**
	 * Shared model: updateEnabledState and populateCombo read its mode and dataFile, and
	 * saveSettings writes every setting into it.
	 */
	protected ImportModel importer;

	protected JCheckBox enableCheck = new JCheckBox(labels[9]);
	protected JTextField nameField = new JTextField(labels[31]);
	protected JTextField pathField = new JTextField("");

	protected JCheckBox overrideCheck = new JCheckBox(labels[2]);
	protected JTextField overrideValueField = new JTextField("");
	protected JTextField overrideLimitField = new JTextField(labels[24]);
	protected JCheckBox offsetCheck = new JCheckBox(labels[0]);
	protected JTextField offsetField = new JTextField("");
	protected JCheckBox gainCheck = new JCheckBox(labels[13]);
	protected JTextField gainMinField = new JTextField(labels[18]);
	protected JTextField gainMaxField = new JTextField(labels[21]);
	protected JCheckBox extraCheck = new JCheckBox(labels[29]);
	protected JTextField extraMinField = new JTextField(labels[30]);
	protected JTextField extraMaxField = new JTextField(labels[23]);
	protected JCheckBox[] rowChecks;
	protected JComboBox[] rowCombos;
	protected JTextField[] rowStartFields;
	protected JTextField[] rowEndFields;
	protected GridLayoutWidget rowGrid;
	/**
	 * Sizes the four row arrays when createRowsPanel builds them, and bounds every row loop
	 * afterwards, so it must match their length once they exist.
	 */
	protected int rowCount = 3;

	/**
	 * Filled by the static block during class initialisation, which runs before the instance field
	 * initializers above read entries from it.
	 */
	private static final String[] labels;

	static
	{
		String[] decoded = new String[34];
		// The second block is written into the same array, starting at the index where the first
		// block stopped.
		int count = decodeStrings("", '\u0015', 34, decoded, 0);
		decodeStrings("", '!', 63, decoded, count);
		labels = decoded;
	}

	// Each block is a run of length-prefixed, XOR-masked strings; the first length is passed separately.
	private static int decodeStrings(String data, char firstLength, int key, String[] out, int index)
	{
		// Each string is XOR-masked from its own start, because the position i passed to maskFor
		// restarts at 0 for every string.
		int length = firstLength;
		int pos = 0;
		// An empty block fills every remaining slot from index onward and returns the array
		// length.
		if (data.isEmpty()) { java.util.Arrays.fill(out, index, out.length, ""); return out.length; }
		while (true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				chars[i] = (char) (chars[i] ^ (key ^ maskFor(i)));
			}
			out[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return index;
			// The character right after each string gives the length of the next one, and the loop
			// ends once pos reaches the end of the data.
			length = data.charAt(pos);
			pos++;
		}
	}

	/**
	 * Returns one of seven constants chosen by position modulo 7, so the mask pattern repeats
	 * every seven characters.
	 */
	private static int maskFor(int position)
	{
		switch (position % 7)
		{
		case 0:
			return 113;
		case 1:
			return 55;
		case 2:
			return 119;
		case 3:
			return 114;
		case 4:
			return 46;
		case 5:
			return 103;
		default:
			return 5;
		}
	}

	public EchoSettingsWidget(ImportModel importModel)
	{
		super(Direction.Vertical, 3, null);

		try
		{
			importer = importModel;

			// The rows panel must be built first, because it creates the row arrays that later
			// refreshes and saves index into.
			addComponent(this.createRowsPanel(), 0);
			addComponent(this.createGainPanel(), 0);
			addComponent(createExtraPanel(), 0);
			addStretch(10);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleGenericObjectListener(Object source, Object args)
	{
		try
		{
			this.updateEnabledState();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateEnabledState()
	{
		try
		{
			// Compared case-insensitively with a label entry; only when it matches can the gain
			// controls become usable.
			boolean modeMatches = this.importer.mode.equalsIgnoreCase(labels[12]);
			boolean enableImport = this.enableCheck.isSelected();

			// Every row control follows enableCheck alone; a row's own checkbox does not gate its
			// combo or fields.
			for (int i = 0; i < this.rowCount; i++)
			{
				try
				{

					this.rowChecks[i].setEnabled(this.enableCheck.isSelected());
					this.rowCombos[i].setEnabled(this.enableCheck.isSelected());
					this.rowStartFields[i].setEnabled(this.enableCheck.isSelected());
					this.rowEndFields[i].setEnabled(this.enableCheck.isSelected());
				} catch (Exception e)
				{
					throw e;
				}

			}

			nameField.setEnabled(this.enableCheck.isSelected());
			pathField.setEnabled(this.enableCheck.isSelected());
			// Unlike the neighbouring fields, the offset field depends only on its checkbox and
			// stays editable even when the import checkbox is off.
			offsetField.setEnabled(this.offsetCheck.isSelected());

			overrideValueField.setEnabled(this.overrideCheck.isSelected() && this.enableCheck.isSelected());
			overrideLimitField.setEnabled(this.overrideCheck.isSelected() && this.enableCheck.isSelected());

			if (modeMatches && enableImport)
			{
				gainCheck.setEnabled(true);
			} else
			{
				// Deselecting before disabling means a hidden gain choice cannot stay on, so
				// saveSettings then stores reverse as false.
				gainCheck.setSelected(false);
				gainCheck.setEnabled(false);
			}

			// gainCheck is already cleared whenever the mode does not match or the import is off,
			// so these fields are enabled only when all three conditions hold.
			gainMinField.setEnabled(modeMatches && this.gainCheck.isSelected());
			gainMaxField.setEnabled(modeMatches && this.gainCheck.isSelected());
			
			extraCheck.setEnabled(enableImport);

			if(!enableImport)
			{
				// Clearing the selection here also disables both extra fields on the next two
				// lines.
				extraCheck.setSelected(false);
			}
			
			
			
			this.extraMaxField.setEnabled(this.extraCheck.isSelected());
			this.extraMinField.setEnabled(this.extraCheck.isSelected());

			ArrayList<float[]> headers = new ArrayList<>();
			for (float[] h : headers)
			{
				try
				{
				} catch (Exception e)
				{
					throw e;
				}

			}

			// Runs on every refresh and checkbox toggle, and each populateCombo call opens and
			// closes the data file again.
			for (int i = 0; i < this.rowCount; i++)
			{
				this.populateCombo(this.rowCombos[i]);
			}

		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Both arguments are ignored, so any checkbox action simply triggers a full state
			// update.
			handleGenericObjectListener(null, null);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	protected JComponent createExtraPanel()
	{
		try
		{
			JLabel topLabel = new JLabel(labels[10]);
			topLabel.setForeground(Color.red);
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[22]);

			panel.addComponent(topLabel, 0);
			panel.addComponent(this.extraCheck, 0);

			panel.addHorzPair(new JLabel(labels[27]), 0, this.extraMinField, 10);
			panel.addHorzPair(new JLabel(labels[5]), 0, this.extraMaxField, 10);
			
			// The extra fields and checkbox start disabled until updateEnabledState sees the
			// import checkbox selected.
			this.extraMinField.setEnabled(false);
			this.extraMaxField.setEnabled(false);

			this.extraCheck.addActionListener(this);
			this.extraCheck.setEnabled(false);

			return panel;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		// On failure the caller receives null and adds it to the page as it stands.
		return null;
	}

	protected JComponent createGainPanel()
	{
		try
		{
			JLabel topLabel = new JLabel(labels[6]);
			topLabel.setForeground(Color.red);
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[20]);
			String st = labels[3];

			panel.addComponent(topLabel, 0);
			panel.addComponent(new JLabel(st), 0);
			panel.addComponent(this.gainCheck, 0);

			panel.addHorzPair(new JLabel(labels[11]), 0, this.gainMinField, 10);
			panel.addHorzPair(new JLabel(labels[15]), 0, this.gainMaxField, 10);
			
			// Starts disabled, like the extra panel; only updateEnabledState can turn the gain
			// controls on, and only when the mode matches.
			this.gainMinField.setEnabled(false);
			this.gainMaxField.setEnabled(false);

			this.gainCheck.addActionListener(this);
			this.gainCheck.setEnabled(false);

			return panel;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	protected JComponent createRowsPanel()
	{
		try
		{
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[8]);

			panel.addComponent(new JLabel(labels[7]), 0);
			panel.addComponent(this.enableCheck, 0);

			// Each addSimple call takes the next index of col, so controls appear in the order
			// they are added.
			GridLayoutWidget importGrid = panel.createGridLayoutWidget(0, 0);
			int col = 0;
			importGrid.addSimple(col++, new JLabel(labels[25]), this.nameField);
			importGrid.addSimple(col++, new JLabel(labels[19]), this.pathField);
			importGrid.addSimple(col++, new JLabel(" "), this.overrideCheck);
			importGrid.addSimple(col++, new JLabel(labels[14]), this.overrideValueField);
			importGrid.addSimple(col++, new JLabel(labels[28]), this.overrideLimitField);
			importGrid.addSimple(col++, new JLabel(" "), this.offsetCheck);
			importGrid.addSimple(col++, new JLabel(labels[16]), this.offsetField);

			// Enabled from the checkbox's current state, while the four fields after it start
			// disabled until the import checkbox is selected.
			this.offsetField.setEnabled(this.offsetCheck.isSelected());

			this.nameField.setEnabled(false);
			this.pathField.setEnabled(false);
			this.overrideValueField.setEnabled(false);
			this.overrideLimitField.setEnabled(false);

			// All three checkboxes report to this widget, so toggling any of them runs
			// updateEnabledState.
			this.offsetCheck.addActionListener(this);
			this.enableCheck.addActionListener(this);
			this.overrideCheck.addActionListener(this);

			// rows checkboxes
			this.rowChecks = new JCheckBox[this.rowCount];
			this.rowCombos = new JComboBox[this.rowCount];
			this.rowStartFields = new JTextField[this.rowCount];
			this.rowEndFields = new JTextField[this.rowCount];
			this.rowGrid = panel.createGridLayoutWidget(0, labels[32], 0);
			col = 0;
			// The heading row takes index 0, so data rows occupy indexes 1 to rowCount.
			this.rowGrid.addSimple(col++, new JLabel(""), new JLabel(labels[33]), new JLabel(labels[1]),
					new JLabel(labels[17]), 1, 2, 2, 2);
			for (int i = 0; i < this.rowCount; i++)
			{
				try
				{
					this.rowChecks[i] = new JCheckBox(labels[26]);
					this.rowCombos[i] = new JComboBox<>();
					this.rowStartFields[i] = new JTextField("");
					this.rowEndFields[i] = new JTextField("");

					this.rowGrid.addSimple(col++, this.rowChecks[i], this.rowCombos[i], this.rowStartFields[i],
							this.rowEndFields[i], 0, 2, 2, 2);
				} catch (Exception e)
				{
					throw e;
				}

			}

			for (int i = 0; i < this.rowCount; i++)
			{
				this.rowChecks[i].setEnabled(this.enableCheck.isSelected());
				this.rowCombos[i].setEnabled(this.enableCheck.isSelected());
				this.rowStartFields[i].setEnabled(this.enableCheck.isSelected());
				this.rowEndFields[i].setEnabled(this.enableCheck.isSelected());
			}

			return panel;
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

	void populateCombo(JComboBox combo)
	{
		try
		{
			// Saved before clearing so the same field name can be selected again after the refill.
			Object previousSelectedItem = combo.getSelectedItem();
			combo.removeAllItems();

			// With no data file the combo is left empty, and saveSettings cannot read a selection
			// from it.
			if (this.importer.dataFile == null)
				return;

			// Add the items.
			this.importer.dataFile.openPecosRAF();
			int fieldCount = this.importer.dataFile.getFieldTable().getFieldCount();
		
			ArrayList<String> labels = new ArrayList<>();
			for (int j = 0; j < fieldCount; j++)
			{
				try
				{
					String tempName = this.importer.dataFile.getFieldTable().getFieldName(j);
	
					labels.add(tempName);
				} catch (Exception e)
				{
					throw e;
				}
	
			}
			
			// Names are sorted alphabetically, so combo order does not follow field order in the
			// file.
			Collections.sort(labels);
			
			fieldCount = labels.size();

			int defaultIndex = -1;
			for (int i = 0; i < fieldCount; ++i)
			{
				String label = labels.get(i);
				// this.labels reaches the static array because the local list shadows the name; a
				// field name equal to that entry, ignoring case, is left out.
				boolean skip = label.equalsIgnoreCase(this.labels[4]);
				
				try
				{
					if (!skip)
						combo.addItem(label);
				} catch (Exception e)
				{
					throw e;
				}
				
			}

			// Set the selection.
			int selectedIndex = defaultIndex;
			// Example: if the previous selection reappears at index 3 of the new list, index 3 is
			// selected; if it is gone, index 0 is used.
			if (previousSelectedItem != null)
			{
				int count = combo.getItemCount();
				for (int i = 0; i < count; ++i)
				{
					String item = combo.getItemAt(i).toString();
					try
					{
						if (item.equals(previousSelectedItem))
							selectedIndex = i;
					} catch (Exception e)
					{
						throw e;
					}
					
				}
			}
			if (combo.getItemCount() > 0)
			{
				if (selectedIndex >= 0)
					combo.setSelectedIndex(selectedIndex);
				else
					combo.setSelectedIndex(0);
			}

			this.importer.dataFile.closePecosRAF();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void onPageShown()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public boolean isPageValid()
	{
		// Always true, so this page never stops the wizard from moving on.
		return true;
	}

	@Override
	public void saveSettings()
	{
		try
		{
			// Import headers
			try
			{
				// Cleared first so that saving twice does not duplicate entries; rows are added
				// only when the import checkbox and that row's checkbox are both selected.
				this.importer.entries.clear();

				if (this.enableCheck.isSelected())
				{
					for (int i = 0; i < this.rowCount; i++)
					{
						if (this.rowChecks[i].isSelected())
						{
							// The row's start field goes into height and its end field into
							// spacing, while the combo's selected field name becomes format.
							SegyImportSettings.HeaderField h = new SegyImportSettings.HeaderField();
							h.format = this.rowCombos[i].getSelectedItem().toString();
							h.height = Tools_Widget.extractInteger(this.rowStartFields[i], 1, -999999999, 999999999);
							h.spacing = Tools_Widget.extractInteger(this.rowEndFields[i], 1, -999999999, 999999999);

							this.importer.entries.add(h);
						}
						
					}
				}

			} catch (Exception e)
			{
				// A failure in the header loop is only printed, and the settings below are still
				// saved.
				e.printStackTrace();
			}

			// Offsets
			{
				this.importer.loaded = (this.offsetCheck.isSelected());
				// The offset field's value is stored as channelCount, and the offset checkbox's
				// state as loaded.
				this.importer.channelCount = Tools_Widget.extractInteger(this.offsetField, 2, 2, 50);
			}
			this.importer.enabled = this.enableCheck.isSelected();

			// Values are stored by what the code reads: nameField goes to minOffset and pathField
			// to minSpacing.
			this.importer.minOffset = (float) Tools_Widget.extractDouble(this.nameField, 2000, 200, 10000);
			this.importer.minSpacing = (float) Tools_Widget.extractDouble(this.pathField, 4, 2, 8);

			this.importer.sortByOffset = this.overrideCheck.isSelected();
			this.importer.maxOffset = (float) Tools_Widget.extractDouble(this.overrideValueField, 0, 0, 50000);
			this.importer.timeout = (float) Tools_Widget.extractDouble(this.overrideLimitField,20000, 0, 510000);

			this.importer.reverse = this.gainCheck.isSelected();
			// The value read is halved: if extractDouble returns 300, maxSpacing becomes 150.
			this.importer.maxSpacing = .5f * (float) Tools_Widget.extractDouble(this.gainMaxField, 200, 40, 1000);

			this.importer.gainMin = (float) Tools_Widget.extractDouble(this.gainMinField, 5000, 800, 10000);
			
			this.importer.strict = this.extraCheck.isSelected();
			
			this.importer.delay = (float) Tools_Widget.extractDouble(this.extraMinField, 100, 40, 1000);
			
			// The extra minimum field goes to delay and the extra maximum field to endTime, while
			// the extra checkbox's state is stored as strict.
			this.importer.endTime = (float) Tools_Widget.extractDouble(this.extraMaxField, 10, 1, 99);
			
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

	}

	@Override
	public void refresh()
	{
		try
		{
			// Refreshing the page re-applies the enabling rules and refills every row combo from
			// the data file.
			this.updateEnabledState();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

}
