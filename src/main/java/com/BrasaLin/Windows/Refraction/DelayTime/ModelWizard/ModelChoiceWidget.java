package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Horizontal widget showing a label, a combo box of model types and a button.
 */

@SuppressWarnings("serial")
public class ModelChoiceWidget extends LinearLayoutWidget implements DocumentListener, ItemListener, ActionListener
{
	// -------------------------------------------------------------------------------------- 
	// Public Methods
	// --------------------------------------------------------------------------------------

	/**
	 * Default constructor--creates the label, the model type combo box and the button.
	 */
	
	public ModelChoiceWidget()
	{
		super(Direction.Horizontal, 3, null);
		
		try
		{
			valueLabel = createLabel(strings_r[1], 0, 10);
			
			modelCombo = createSubComboBox(strings_r[2], this);
			actionButton = createButton(strings_r[3], this, 10);
			
			Dimension size = new Dimension();
			size.height = 25;
			size.width = 300;
			
			valueLabel.setMaximumSize(size);
			modelCombo.setMaximumSize(size);

			ModelType[] types = ModelType.values();
			
			for (int i=0; i<types.length; i++)
				modelCombo.addItem(types[i]);
						
			addStretch(10);
		}

		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	public void updateSelection(LayerEntry newEntry)
	{
		int index = newEntry.getIndex();
		String expression = Integer.toString(index + 1);
		String full = strings_r[0] + expression;
		valueLabel.setText(full);
		
		int found = -1;
		int count = modelCombo.getItemCount();
		
		for (int i=0; i<count; i++)
		{
			Object object = modelCombo.getItemAt(i);
		
			if (object == newEntry.getModelType())
				found = i;
		}
		
		if (found >= 0)
			modelCombo.setSelectedIndex(found);
	}
	
	public String getLabelText()
	{
		return valueLabel.getText();
	}
	
	public void setLabelText(String text)
	{
		valueLabel.setText(text);
	}
		
	/**
	 * Part of the DocumentListener implementation.
	 * @param event The associated event.
	 */
	
	@Override public void insertUpdate(DocumentEvent event)
	{

	}

	/**
	 * Part of the DocumentListener implementation.
	 * @param event The associated event.
	 */
	
	@Override public void removeUpdate(DocumentEvent event)
	{

	}

	/**
	 * Part of the DocumentListener implementation.
	 * @param event The associated event.
	 */
	
	@Override public void changedUpdate(DocumentEvent event)
	{

	}

	/**
	 * Part of the ItemListener implementation.
	 * @param event The associated event.
	 */
	
	@Override public void itemStateChanged(ItemEvent event)
	{

	}
	
	/**
	 * Part of the ActionListener implementation.
	 * @param event The associated event.
	 */
	
	@Override public void actionPerformed(ActionEvent event)
	{
		
	}
	
	// -------------------------------------------------------------------------------------- 
	// Protected Members
	// --------------------------------------------------------------------------------------

	protected JLabel valueLabel = new JLabel("");
	protected JComboBox modelCombo;
	protected JButton actionButton;

	// -------------------------------------------------------------------------------------- 
	// Private Data Members
	// --------------------------------------------------------------------------------------
      
	private static final String strings_r[];

	// The strings are stored encoded and decoded once when the class is loaded.
	static
	{
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int key = 84;
		char chunkLength = '\u0006';
		int offset = -1;
		boolean secondPass = false;

		if (source.isEmpty()) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			offset++;
			char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; index++)
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 95;
						break;
					case 2:
						mask = 18;
						break;
					case 3:
						mask = 42;
						break;
					case 4:
						mask = 39;
						break;
					case 5:
						mask = 85;
						break;
					default:
						mask = 51;
						break;
				}

				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}

			decoded[count++] = new String(chars).intern();
			offset += chunkLength;

			if (offset < source.length())
			{
				chunkLength = source.charAt(offset);
				continue;
			}

			if (secondPass)
				break;

			secondPass = true;
			source = "";
			chunkLength = '\u0004';
			offset = -1;
			key = 50;
		}

		strings_r = decoded;
	}
}
