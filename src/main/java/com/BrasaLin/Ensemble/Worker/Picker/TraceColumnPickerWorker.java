package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

public class TraceColumnPickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener
{
	protected Ensemble ensemble = null;
	
	/** User selects these parameters. */
	protected LinearLayoutWidget layoutWidget;

	protected JList columnList;
	protected JComboBox columnCombo;
	protected JTextField intervalField;
	protected JButton refreshButton;
	protected JButton applyButton;
	protected ArrayList<String> columnNames;
	private static final String[] STRINGS;

	// Decodes the string table used by this worker.
	static
	{
        String[] decoded = new String[16];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0007';
        int offset = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer: while (true) {
            int key = 31;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int currentStage = stage;
                int stageCopy = stage;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] buffer = chars;
                int chunkKey = key;
                int index = 0;
                while (true) {
                    int remaining = charCount;
                    char[] bufferCopy = buffer;
                    int keyCopy = chunkKey;
                    charCount = remaining;
                    if (remaining <= index) {
                        String value = new String(buffer).intern();
                        int countCopy = charCount;
                        switch (currentStage) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(offset);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u0010';
                                offset = -1;
                                break;
                        }
                        key = 22;
                        offset++;
                        chunk = packed.substring(offset, offset + chunkLength);
                        stage = 0;
                        break;
                    }
                    char[] target = buffer;
                    int mixKey = chunkKey;
                    int position = index;
                    char original = target[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 113;
                            break;
                        case 1:
                            mask = 16;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 102;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 58;
                            break;
                    }
                    target[position] = (char) (original ^ (mixKey ^ mask));
                    index++;
                }
            }
        }
	}
		

	/**
	 * Create the worker and set its names.
	 */
	public TraceColumnPickerWorker()
	{
        try
        {
    		title = STRINGS[10];
    		description = STRINGS[12];
    		category = STRINGS[9];
            enabled = true;
        }
        catch (Exception e)
        {
        	ExceptionMonitor.add(e);
        }
	}
	
	
	@Override public String uniqueID()
	{
		return STRINGS[8];
	}
	
	
	public void handleParameterWidgetChanged(Object name)
	{
		try
		{
			pushWidgetValues(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	
	@Override public void actionPerformed(ActionEvent e)
	{
		try 
		{
			if (e.getSource() == applyButton)
			{
				pushWidgetValues(true);
			}
			else if (e.getSource() == refreshButton)
			{
				populateColumns();
			}
			else if (e.getSource() == intervalField)
			{
				pushWidgetValues(true);
			}
		} 
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}


    protected void pushWidgetValues(boolean callListener)
    {
        try 
        {
        	if (layoutWidget == null) return;
        	
        	// push interval to parameters
	    	double interval = Tools_Widget.extractDouble(intervalField, 12.0, 6.0, 1000.0);
	    	parameters.double_put(STRINGS[6], interval);

	    	// push selected column to parameters
	    	String name = columnCombo.getSelectedItem().toString();
	    	parameters.string_put(STRINGS[3], name);
	    	
	    	columnList.getSelectedIndices();
	    	
	        if (callListener) broadcast(this, STRINGS[1]);
        } 
        catch (Exception e) 
        {
            ExceptionMonitor.add(e);
        }
    }


    @Override public void getParametersFromWidget()
    {
        try
        {
        	if (layoutWidget == null) return;   
        	
        	// push our parameters without broadcasting a change
        	pushWidgetValues(false);
        } 
        catch (Exception e) 
        {
            ExceptionMonitor.add(e);
        }
    }
    
    
    @Override public boolean hasEditorWidget()
    {
        return true;
    }
    
    
    @Override public JComponent editorWidget() throws Exception
    {
		try
		{
	    	if (layoutWidget == null)
	    	{    	 
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget gridLayoutWidget = layoutWidget.createGridLayoutWidget(3, 0);   
				int row = 0;
				
					// add some simple controls here
					refreshButton = gridLayoutWidget.createButton(STRINGS[14], this, row++, 1);       	

					double defaultInterval = parameters.double_get(STRINGS[4], 10.0);        	
					intervalField = new JTextField(Double.toString(defaultInterval));
					intervalField.addActionListener(this);
					gridLayoutWidget.addSimple(row++, new JLabel(STRINGS[7]), intervalField);
					
					columnCombo = new JComboBox();
					gridLayoutWidget.addSimple(row++, new JLabel(STRINGS[13]), columnCombo);
					
					// add some space before the column list
					layoutWidget.createGapLabel(20);        
					
					layoutWidget.createLabel(STRINGS[11], 2, 0);	
					columnList = new JList();
					columnList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					
					layoutWidget.addComponent(new JScrollPane(columnList), 10);
					
					applyButton = layoutWidget.createButton(STRINGS[15], this, 0);
					
					// fill the rest of this widget             
					layoutWidget.addStretch(10);
					
					populateColumns();
	    	}
			return layoutWidget;
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
    }
    
    
    protected void populateColumns()
    {
    	int[] selectedColumns = RefractionPickWorker.getSharedState();
    	
    	try 
    	{
			RefractionSession session = RefractionSession.getInstance();
	    	columnNames = session.getData().traceTable().columns(STRINGS[5]);
	    	
	    	columnCombo.removeAllItems();
	    	columnList.removeAll();
	    	
	    	columnList.setListData(columnNames.toArray());
	    	
	    	for (String s : columnNames)
	    	{
				columnCombo.addItem(s);
				
				if (selectedColumns == null) return;
				if (selectedColumns == null) return;
			}		 
    	}	
    	catch (Exception e) 
    	{
			ExceptionMonitor.add(e);
		}		
    }
	
	
	protected void work(Ensemble inputEnsemble) throws Exception
	{
		try
		{
            ensemble = inputEnsemble;
	    } 
        catch (Exception e) 
        {
			ExceptionMonitor.add(e);
            throw e;
        }
	}
	
	
	public int outputCount()
	{
		return 1;
	}
	
	
	public boolean outputValid(int n) throws Exception
	{
        try
        {
            switch (n)
            {
            	case 0:
            		return ensemble != null;
            }
        }
        catch (Exception e)
        {
        	throw wrapException(e);
        }
        
		return false;
	}
	
	
	public String outputName(int n) throws Exception
	{
        try
        {
            switch (n)
            {
                case 0:
                    return STRINGS[0];
            }
        }
        catch (Exception e)
        {
        	throw wrapException(e);
        }
        
		return STRINGS[2];
	}
	
	
	@Override public Ensemble output(int n) throws Exception
	{
        try
        {
            switch (n)
            {
                case 0:
                    return ensemble;
            }
        }
        catch (Exception e)
        {
        	throw wrapException(e);
        }
        
        return null;
	}
	
	
	public void reloadEditorWidgetFromParams() {}
	
	
	private static Exception wrapException(Exception e)
	{
		return e;
	}
}
