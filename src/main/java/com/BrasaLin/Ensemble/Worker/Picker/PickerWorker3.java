package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEditor;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickerWorker3 extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
	protected Ensemble ensemble = null;
	protected float[] values = null;
	
	
	protected LinearLayoutWidget layout;
	protected JComboBox columnCombo;
	protected ArrayList<String> columnNames;
	protected JTextField thresholdField;
	protected RefractionModeComboBox pickWidget;
	protected JButton  refreshButton;
	protected JCheckBox rangeCheck;
	protected JComboBox<String> rangeCombo;
	protected JCheckBox filterCheck;
	protected JTextField filterField;
	protected JButton editButton;
	protected JCheckBox pickCheck;
	protected JCheckBox optionCheck;
	protected JTextField minField;
	protected JTextField maxField;
	
	protected boolean updating = false;
	/** whether the last work made picks on its ensemble, and their name */
	protected boolean picksAvailable = false;
	protected String pickName = null;
	protected String label = STRINGS[22];
	
	private static final String[] STRINGS;
	
	static
	{
		String[] table = new String[55];
		int count = decodeStrings(table, 0, "", '\u0004', 60);
		decodeStrings(table, count, "", '\f', 56);
		STRINGS = table;
	}
	
	// Decodes length-prefixed chunks of the packed text into the table, starting at index count
	private static int decodeStrings(String[] table, int count, String packed, int chunkLength, int key)
	{
		int pos = -1;
		if (packed.isEmpty()) { java.util.Arrays.fill(table, count, table.length, ""); return table.length; }
		while(true)
		{
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int k=0; k<chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ mask(k % 7)));
			table[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos >= packed.length())
				return count;
			chunkLength = packed.charAt(pos);
		}
	}
	private static int mask(int index)
	{
		switch(index)
		{
			case 0: return 103;
			case 1: return 86;
			case 2: return 119;
			case 3: return 14;
			case 4: return 91;
			case 5: return 92;
			default: return 88;
		}
	}
	
	public PickerWorker3()
	{
		try
		{ 
			configurable = true;
			title = STRINGS[39];
			category = STRINGS[11];
			description = STRINGS[48];
			enabled = true;
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	public String uniqueID() { return STRINGS[13]; }
	
	public void handleParameterWidgetChanged(Object object)
	{
		try { storeParameters(true); }
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	public void getParametersFromWidget()
	{
		try
		{
			if(layout==null) return;
			storeParameters(false);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	public boolean hasEditorWidget() { return true; }
	public JComponent editorWidget() throws Exception
	{
		try
		{
			if(layout==null)
			{
				RefractionSession session = RefractionSession.getInstance();
				boolean controlledByRefracSession = runContext.refracSession;
				
				layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				JLabel pickLabel = new JLabel(STRINGS[15]);
				pickLabel.setBorder(BorderFactory.createRaisedBevelBorder());

				columnCombo = new JComboBox();
				columnCombo.addItemListener(this);

				double thresholdValue = parameters.double_get(STRINGS[30], 0.0);
				thresholdField = new JTextField(Double.toString(thresholdValue));
				thresholdField.addActionListener(this);
				
				pickWidget = new RefractionModeComboBox();
				pickWidget.getChangeBroadcaster().addListener(this);

				rangeCheck = new JCheckBox(STRINGS[32]);
				rangeCheck.addActionListener(this);
				
				rangeCombo = new JComboBox<String>();
				rangeCombo.addItem(STRINGS[6]);
				for(int k=1; k<10; k++)
				{
					String s = String.format(STRINGS[26], k);  
					rangeCombo.addItem(s);
				}
				int idx = parameters.int_get(STRINGS[46], 0);
				idx = Math.max(idx, 0);
				idx = Math.min(idx, rangeCombo.getItemCount() - 1);
				rangeCombo.setSelectedIndex(idx);
				rangeCombo.addItemListener(this);
				
				boolean rangeCheckValue = parameters.bool_get(STRINGS[37], false);
				rangeCheck.setSelected(rangeCheckValue);
				
				filterCheck = new JCheckBox(STRINGS[34]);
				filterCheck.addActionListener(this);
				boolean filterCheckValue = parameters.bool_get(STRINGS[51], false);
				filterCheck.setSelected(filterCheckValue);

				filterField = new JTextField();
				filterField.addActionListener(this);
				filterField.setText(STRINGS[25]);
				if(parameters.double_exists(STRINGS[41]))
				{
					double radius = parameters.double_get(STRINGS[43], 100.0 );
					filterField.setText(Double.toString(radius));
				}

				GridLayoutWidget grid = layout.createGridLayoutWidget(3, 0);
				grid.addSimple( 0, new JLabel(STRINGS[18]), columnCombo ); //0
				refreshButton = grid.createButton(STRINGS[36], this, 0,2);
			
				grid.addSimple( 1, new JLabel(STRINGS[40]), pickWidget ); //1
				
				grid.addSimple( 2, new JLabel(STRINGS[42]), thresholdField); //2
				
				boolean pickCheckValue = parameters.bool_get(STRINGS[0], true);
				pickCheck = new JCheckBox(STRINGS[9]);
				layout.addComponent(pickCheck, 0);
				pickCheck.setSelected( pickCheckValue );
				pickCheck.addActionListener(this);
				
				layout.addHorzPair(rangeCheck, 0, rangeCombo, 10);
				rangeCombo.setEnabled(rangeCheck.isSelected());

				layout.addHorzPair(filterCheck, 0, filterField, 10);
				filterField.setEditable(filterCheck.isSelected());
				filterField.setEnabled(filterCheck.isSelected());

				layout.createGapLabel( 20 );

				GridLayoutWidget offsetGrid = layout.createGridLayoutWidget(0, STRINGS[16], 0);
				int row = 0;
				optionCheck = new JCheckBox(STRINGS[38]);
				optionCheck.setSelected( parameters.bool_get(STRINGS[17], false));
				offsetGrid.addComponent(optionCheck, row++, 1, 1., 10.);
				minField = new JTextField(parameters.string_get(STRINGS[54], ""));
				maxField = new JTextField(parameters.string_get(STRINGS[2], STRINGS[44]));
				offsetGrid.addSimple(row++, new JLabel(STRINGS[47]), minField );
				offsetGrid.addSimple(row++, new JLabel(STRINGS[1]),  maxField );
				
				String editLabel = "";
				if(controlledByRefracSession)
					editLabel = STRINGS[23];
				else 
					editLabel = STRINGS[12];
				editButton = layout.createButton(editLabel, this, 0);
				
				layout.addStretch(10);

				Tools_FontChanger.changeSizeOfFont(layout, -2, null, true);
				
				refreshColumns();
			}
			
			return layout;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
	protected void refreshColumns()
	{
		try
		{
			updating = true;
			String what = parameters.string_get(STRINGS[53], STRINGS[35]);
			RefractionSession session = RefractionSession.getInstance();
			columnNames = session.getData().traceTable().columns(STRINGS[45]);
			columnCombo.removeAllItems();
			int idx = 0;
			int index = 0;
			for(String column : columnNames)
			{
				columnCombo.addItem(column);
				if(column.equalsIgnoreCase(what))
					idx = index;
				index++;
			}
			columnCombo.setSelectedIndex( idx );
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
		updating = false;		
	}
	public void handleGenericObjectListener(Object message, Object object)
	{
		try
		{
			if(message != pickWidget) return;
			
			if( AppContext.getInstance().pickModeActive )
				broadcast(this, STRINGS[3]);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	@Override
	public void requestRefresh()
	{
		try
		{
			parameters.bool_put(STRINGS[20], true);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	protected void storeParameters(boolean broadcastChange)
	{
		try
		{
			if(layout==null) return;

			String columnName = columnCombo.getSelectedItem().toString();
			
			parameters.string_put(STRINGS[7], columnName);
			
			double threshold = Tools_Widget.extractDouble(thresholdField, 0, -200000., 200000.0);
			parameters.double_put(STRINGS[50], threshold);

			parameters.bool_put(STRINGS[28], pickCheck.isSelected());
			
			parameters.bool_put(STRINGS[21], rangeCheck.isSelected());
			parameters.int_put(STRINGS[49], rangeCombo.getSelectedIndex());
			rangeCombo.setEnabled(rangeCheck.isSelected());
			
			double radius = Tools_Widget.extractDouble(filterField, 100.0, 0., 200000.);
			
			parameters.bool_put(STRINGS[10], filterCheck.isSelected());
			parameters.double_put(STRINGS[43], radius);
			filterField.setEditable(filterCheck.isSelected());
			filterField.setEnabled(filterCheck.isSelected());
			
			parameters.bool_put(STRINGS[29], optionCheck.isSelected());
			parameters.double_put(STRINGS[8], Tools_Widget.extractDouble(minField, 0.0, 0.0, 1000000));
			parameters.double_put(STRINGS[52], Tools_Widget.extractDouble(maxField, 0.0, 0.0, 1000000));
			if(broadcastChange)
				broadcast(this, STRINGS[31]);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }	
	}
	public String getColumnName()
	{
		try
		{
			return parameters.string_get(STRINGS[53], STRINGS[4]);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); return "";}
	}
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if(updating) return;
			storeParameters(true);
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(updating) return;
			Object source = e.getSource();
			if(source==refreshButton)
			{
				refreshColumns();
			}
			else if(editButton==e.getSource())
			{
				broadcast(this, STRINGS[14]);
			}
			else
				storeParameters(true);
			
		}
		catch(Exception ex)
		{ ExceptionMonitor.add(ex); }
	}
	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		boolean isRefracSession = runContext.refracSession;
		try
		{
			boolean includeOffsets = false;
			double minOffset = 0.0;
			double maxOffset = 100000.;
			
			if(isRefracSession)
			{
				includeOffsets = parameters.bool_get(STRINGS[29], false);
				minOffset = parameters.double_get(STRINGS[8], 0.0);
				maxOffset = parameters.double_get(STRINGS[52], 0.0);
				if(includeOffsets)
					try { ensemble.filter(STRINGS[33], STRINGS[27], minOffset, maxOffset); }
					catch(Exception ex) { throw ex; }
			}
			
			RefractionSession session = RefractionSession.getInstance();
			boolean controlledByRefracSession  = runContext.refracSession;
			
			this.ensemble = ensemble;
			
			double threshold = parameters.double_get(STRINGS[50], 0.0);
			String attribute = parameters.string_get(STRINGS[53], STRINGS[4]);
			parameters.bool_get(STRINGS[24], false);
			boolean useRange = parameters.bool_get(STRINGS[21], false);
			int rangeIdx = parameters.int_get(STRINGS[49], 0);
			boolean pickOn = parameters.bool_get(STRINGS[28], true);
				
			PickSettings settings = AppContext.getInstance().getPickSettings();
			EnsembleEditor.applyPicks(ensemble, attribute, settings, (float) threshold, useRange, rangeIdx, pickOn);
			
			boolean filterOnValue = parameters.bool_get(STRINGS[10], false);
			if(filterOnValue)
			{
				double ampRadius = parameters.double_get(STRINGS[43], 100.0);
				EnsembleEditor.applyRadiusFilter(ensemble, attribute, (float) threshold, (float) ampRadius);
			}
			
			try {
				ensemble.pickPlotData().addRequiredPick( attribute);
				if( ! controlledByRefracSession)
					ensemble.pickPlotData().add(attribute, Color.red, 9, Java2D_PointSymbol.FilledOval);
			}
			catch(Exception ex)
			{ throw ex; }
			
			picksAvailable = true;
			pickName = attribute;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			workSucceeded = false;
			errorMessage = ex.getMessage();
		}
	}
	public int outputCount() { return 1; }
	public boolean outputValid(int inputIndex) throws Exception
	{
		if(inputIndex != 0) return false;
		return ensemble != null;
	}
	public String outputName(int outputIndex) throws Exception
	{
		if(outputIndex == 0)
			return STRINGS[5];
		return STRINGS[19];
	}
	public Ensemble output(int outputIndex) throws Exception
	{
		return outputIndex == 0? ensemble : null;
	}
	public void reloadEditorWidgetFromParams() {}
}
