package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Refraction.SourceSelectWidget;
import com.BrasaLin.Windows.Shared.LabeledFieldWidget;
import com.BrasaLin.Windows.Shared.RangeWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportOptionsPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener
{
	protected SegyImportSettings settings;

	// Interface elements
	protected SourceSelectWidget staticsWidget;

	protected LabeledFieldWidget labeledWidget;
	protected RangeWidget rangeWidget;
	protected JCheckBox enabledBox;
	protected JTextField gainField;
	protected JComboBox<String> modeCombo;
	protected JTextField countField;

	private static final String[] messages;

	// Decodes the message table
	static
	{
			final String[] parts = new String[16];
			int writeIndex=0;
			String encoded="";
			int encodedLength=encoded.length();
			char partLength='\u0011';
			int cursor=-1;

			if (encodedLength == 0) { java.util.Arrays.fill(parts, ""); messages=parts; } else
			decode:
			while (true)
			{
					int key=13;
					cursor++;
					String encodedPart=encoded.substring(cursor,cursor+partLength);
					int state=-1;

					while (true)
					{
						char[] chars=encodedPart.toCharArray();

						for (int index=0; index < chars.length; index++)
						{
							int mask;

							switch (index % 7)
							{
								case 0:
									mask=54;
									break;
								case 1:
									mask=35;
									break;
								case 2:
									mask=105;
									break;
								case 3:
									mask=3;
									break;
								case 4:
									mask=114;
									break;
								case 5:
									mask=100;
									break;
								default:
									mask=31;
									break;
							}

							chars[index]= (char) (chars[index] ^ (key ^ mask));
						}

						String decodedPart=new String(chars).intern();
						parts[writeIndex++]=decodedPart;

						if (state == 0)
						{
							if ((cursor+=partLength) >= encodedLength)
							{
								messages=parts;
								break decode;
							}

							partLength=encoded.charAt(cursor);
						}
						else
						{
							if ((cursor+=partLength) < encodedLength)
							{
								partLength=encoded.charAt(cursor);
								continue decode;
							}

							encoded="";
							encodedLength=encoded.length();
							partLength='\u0004';
							cursor=-1;
						}

						key=22;
						cursor++;
						encodedPart=encoded.substring(cursor,cursor+partLength);
						state=0;
					}
				}
	}

	public SegyImportOptionsPage(SegyImportSettings settings)
	{
		super(Direction.Vertical, 3, null);

		this.staticsWidget=new SourceSelectWidget(3, SourceSelectWidget.SourceKind.Statics);
		this.labeledWidget = new LabeledFieldWidget(3, messages[9]);
		this.rangeWidget = new RangeWidget(3);
		this.enabledBox = new JCheckBox(messages[8]);
		this.gainField = new JTextField(messages[15]);
		this.modeCombo = new JComboBox<String>();
		this.countField = new JTextField(messages[14]);

		try
		{
			this.settings = settings;

			addComponent(staticsWidget, 0);
			addComponent(labeledWidget, 0);
			addComponent(rangeWidget,  0);

			this.enabledBox.setSelected(false);
			GridLayoutWidget grid=createGridLayoutWidget(0, messages[1], 0);
			int row=0;

			grid.addSimple(row++, new JLabel(" "),this.enabledBox, new JLabel(" "));
			grid.addSimple(row++, new JLabel(messages[0]), this.gainField, new JLabel(" "));
			grid.addSimple(row++, new JLabel(messages[3]), this.modeCombo, new JLabel(messages[6]));
			grid.addSimple(row++, new JLabel(messages[11]), this.countField, new JLabel(messages[7],JLabel.LEFT));

			this.modeCombo.addItem(messages[2]);
			this.modeCombo.addItem(messages[12]);
			this.modeCombo.addItem(messages[4]);
			this.modeCombo.addItem(messages[10]);
			this.modeCombo.addItem(messages[5]);
			this.modeCombo.addItem(messages[13]);

			// Absorb any unused space
			addStretch(10);

			this.labeledWidget.getListener().addListener(this);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
		
	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
	}
	

	@Override
	public void actionPerformed(ActionEvent a)
	{
		try
		{
			handleGenericObjectListener(null, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onPageShown()
	{
	}

	@Override
	public boolean isPageValid()
	{
		try
		{
			return staticsWidget.isSelectionValid() ;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
	}

	@Override
	public void saveSettings()
	{
		try
		{
			this.settings.dataFileName = this.labeledWidget.getValue();
			this.settings.title  = staticsWidget.getValue();
			this.settings.headerFileName = this.rangeWidget.getValue();
			this.settings.gain = (float) Tools_Widget.extractDouble(this.gainField, 25, 10, 200);
			this.settings.muted = this.enabledBox.isSelected();

			this.settings.sampleStart = 1 + this.modeCombo.getSelectedIndex();
			this.settings.mode = (this.modeCombo.getSelectedItem() == null) ? "" : this.modeCombo.getSelectedItem().toString();
			this.settings.sampleEnd = Tools_Widget.extractInteger(this.countField, 0, 0, 100000);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public void refresh()
	{
		// Nothing to do here
	}
}
