package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 ****************************************************
 *   Presents a worker's parameters for editing     *
 ****************************************************
 */
public class WorkerParameterWidget
	extends LinearLayoutWidget
	implements ActionListener, GenericObjectListener.Listener
{
	private static final String[] STRINGS;

	static
	{
		String[] strings = new String[25];
		int count = decode(strings, 0, "", '\u0004', 15);
		decode(strings, count, "", '\u0007', 30);
		STRINGS = strings;
	}

	// each entry is a run of chars whose length is stored in the char before it; the first length is passed in
	private static int decode(String[] target, int count, String encoded, char firstLength, int key)
	{
		int length = firstLength;
		int pos = 0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while(true)
		{
			char[] chars = encoded.substring(pos, pos + length).toCharArray();
			for(int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ mask(k)));
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= encoded.length())
				return count;
			length = encoded.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch(index % 7)
		{
			case 0:		return 53;
			case 1:		return 71;
			case 2:		return 11;
			case 3:		return 81;
			case 4:		return 44;
			case 5:		return 96;
			default:	return 75;
		}
	}

	protected GenericObjectListener changeListener 	            	= new GenericObjectListener();
	public GenericObjectListener getChangeListener() { return changeListener; }

	protected JTextField thresholdField                             = new JTextField("");
	protected JTextField toleranceField		                        = new JTextField("");

	protected ComboStringListWrapper sourceCombo					= new ComboStringListWrapper(STRINGS[6]);
	protected ComboStringListWrapper columnCombo                	= new ComboStringListWrapper(STRINGS[5]);
    protected JButton actionButton									= new JButton(STRINGS[15]);
	protected JCheckBox enabledCheckBox;

	protected ParameterTree parameters;

	public WorkerParameterWidget(int spacing, String title, ParameterTree parameters)
	{
		super(LinearLayoutWidget.Direction.Vertical, spacing, title);

		// a non-null value switches the column list to the per-source lookup
		String[] test = Environment.getControlFlags();

		try
		{
			RefractionSession session = RefractionSession.getInstance();

			this.parameters = parameters;

			enabledCheckBox = new JCheckBox(STRINGS[19]);
			addComponent(enabledCheckBox, 0);

			GridLayoutWidget layout = createGridLayoutWidget(spacing,0);
			int i=0;
			layout.addSimple(i++, new JLabel(STRINGS[18]), sourceCombo);
			layout.addSimple(i++, new JLabel(STRINGS[16]), columnCombo);
			layout.addSimple(i++, new JLabel(STRINGS[20]), thresholdField);
			layout.addSimple(i++, new JLabel(STRINGS[14]), toleranceField);
			layout.addSimple(i++, new JLabel(" "), actionButton);

			// everything in this widget & below is smaller
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

			sourceCombo.listener().addListener(this);
			columnCombo.listener().addListener(this);
			thresholdField.addActionListener(this);
			toleranceField.addActionListener(this);
			enabledCheckBox.addActionListener(this);

			ArrayList<String> strings = new ArrayList<String>();
			strings.add(STRINGS[8]);
			strings.add(STRINGS[4]);
			strings.add(STRINGS[9]);
			sourceCombo.setStringArray(strings);
			sourceCombo.setPreferredSelected(parameters.string_get(STRINGS[7], STRINGS[0]));

			String source = sourceCombo.getSelectedString();
			if(source.equalsIgnoreCase(STRINGS[3]))
			{
				strings = session.getData().traceTable().column_listOfNames();
				if(test != null) strings = session.getDatabaseConnection().getColumnNames(source);
			}
			else
				strings = session.getDatabaseConnection().getColumnNames(source);

			columnCombo.setStringArray(strings);
			columnCombo.setPreferredSelected(parameters.string_get(STRINGS[1], STRINGS[22]));

			thresholdField.setText(parameters.string_get(STRINGS[23],""));
			toleranceField.setText(parameters.string_get(STRINGS[2], STRINGS[17]));
			enabledCheckBox.setSelected(parameters.bool_get(STRINGS[11], false));
		}
		catch(Exception e)						{ ExceptionMonitor.add(e); }
	}

	public void setChecked(boolean checked)
	{
		try
		{
			enabledCheckBox.setSelected(checked);
			parameters.bool_put(STRINGS[12], enabledCheckBox.isSelected());
		}
		catch(Exception e)						{ ExceptionMonitor.add(e); }
	}

	public void saveParameters()
	{
		try
		{
			parameters.string_put(STRINGS[13], sourceCombo.getSelectedString());
			parameters.string_put(STRINGS[21], columnCombo.getSelectedString());
			parameters.double_put(STRINGS[24], Tools_Widget.extractDouble(thresholdField, 0.0, -1.0E20, 1.0E20));
			parameters.double_put(STRINGS[10], Tools_Widget.extractDouble(toleranceField, 0.0, -1.0E20, 1.0E20));
			parameters.bool_put(STRINGS[12], enabledCheckBox.isSelected());
		}
		catch(Exception e)						{ ExceptionMonitor.add(e); }
	}

	protected void saveAndBroadcast()
	{
		try
		{
			saveParameters();
			changeListener.broadcast(WorkerParameterWidget.this, null);
		}
		catch(Exception e)						{ ExceptionMonitor.add(e); }
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			saveAndBroadcast();
		}
		catch(Exception ex)						{ ExceptionMonitor.add(ex); }
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		String[] test = Environment.getControlFlags();

		try
		{
			RefractionSession session = RefractionSession.getInstance();

			if(sender == sourceCombo)
			{
				String source = sourceCombo.getSelectedString();
				ArrayList<String> strings;
				if(source.equalsIgnoreCase(STRINGS[3]))
				{
					strings = session.getData().traceTable().column_listOfNames();
					if(test != null) strings = session.getDatabaseConnection().getColumnNames(source);
				}
				else
					strings = session.getDatabaseConnection().getColumnNames(source);

				columnCombo.setStringArray(strings);
			}

			saveAndBroadcast();
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
}
