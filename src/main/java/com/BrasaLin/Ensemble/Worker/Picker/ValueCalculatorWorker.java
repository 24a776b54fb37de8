package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEditor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ValueCalculatorWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    protected Ensemble ensemble = null;

    protected float[] cachedValues = null;
    
    /** User selects these parameters. */
    protected LinearLayoutWidget layoutWidget;

	protected SliderWidget sliderWidget;
    protected JTextField firstValueField;
    protected JTextField secondValueField;
    protected JTextField nameField;
    protected JButton actionButton;
    protected String typeName;
    private static final String[] STRINGS;

    // Decodes the string table used by this worker.
    static
    {
        String[] decoded = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\b';
        int offset = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
        outer: while (true) {
            int key = 115;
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
                                packedLength = "".length();
                                chunkLength = '\u0004';
                                offset = -1;
                                break;
                        }
                        key = 90;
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
                            mask = 55;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 66;
                            break;
                        case 3:
                            mask = 35;
                            break;
                        case 4:
                            mask = 1;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 59;
                            break;
                    }
                    target[position] = (char) (original ^ (mixKey ^ mask));
                    index++;
                }
            }
        }
    }
        
    public ValueCalculatorWorker()
    {
    	typeName = STRINGS[2];
        
		try
		{
			title = STRINGS[3];
			description = STRINGS[12];
			category = STRINGS[10];
            enabled = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
    }
    
    
    @Override public String uniqueID()
    {
        return STRINGS[4];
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
				RefractionSession session = RefractionSession.getInstance();
				RefractionSession.init();
							
				// create the two value fields and the column name field
				layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				GridLayoutWidget gridLayoutWidget = layoutWidget.createGridLayoutWidget(3, 0);   
				
				int row = 0;
				firstValueField = new JTextField("");
				secondValueField = new JTextField(STRINGS[1]);
				nameField = new JTextField(STRINGS[7]);
				
				gridLayoutWidget.addSimple(row++, new JLabel(STRINGS[21]), firstValueField);
				gridLayoutWidget.addSimple(row++, new JLabel(STRINGS[18]), secondValueField);
				gridLayoutWidget.addSimple(row++, new JLabel(STRINGS[23]), nameField);
				
				firstValueField.setText(parameters.string_get(STRINGS[15], ""));
				secondValueField.setText(parameters.string_get(STRINGS[6], STRINGS[16]));
				nameField.setText(parameters.string_get(STRINGS[22], STRINGS[20]));                        
		        
		        firstValueField.addActionListener(this);
		        secondValueField.addActionListener(this);
		        
		        // add some space before the button
		        layoutWidget.createGapLabel(20);        
		        
		        // add the button at the bottom of this widget             
		        actionButton = layoutWidget.createButton(STRINGS[17], this, 0);
		        layoutWidget.addStretch(10);
		        
		        Tools_FontChanger.changeSizeOfFont(layoutWidget, -2, null, true);	  	        
	    	}
			return layoutWidget;
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
    }
    
        
    /**
     * Pull values from the layout widget and save them to the parameters.
     */
    protected void pushWidgetValues(boolean changedEvent)
    {
    	try 
    	{
	    	if (layoutWidget == null) return;

	    	double value = Tools_Widget.extractDouble(firstValueField, 0.0, 0.0, 5000.0);
	    	parameters.double_put(STRINGS[11], value);

	    	value = Tools_Widget.extractDouble(secondValueField, 0.0, 0.0, 5000.0);
	    	parameters.double_put(STRINGS[9], value);
	    	
	    	parameters.string_put(STRINGS[22], nameField.getText());

            // send a message that our parameters have changed. 
	    	if (changedEvent) 
	    	{
	    		broadcast(ValueCalculatorWorker.this, STRINGS[0]);
	    	}
    	} 
    	catch (Exception e) 
    	{
    		ExceptionMonitor.add(e);
    	}
    }


	@Override public void itemStateChanged(ItemEvent e)
	{
		try
		{
			pushWidgetValues(true);
		} 
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}


	@Override public void actionPerformed(ActionEvent e)
	{
		try
		{	
			// the button broadcasts its own message; any other action pushes the fields
			if (actionButton == e.getSource())
			{
				broadcast(ValueCalculatorWorker.this, STRINGS[8]);
			}
			else
			{
				pushWidgetValues(true);			
			}
		} 
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		}
	}
      
    
    @Override public String getColumnName()
    {
    	try
    	{
	        return parameters.string_get(STRINGS[22], STRINGS[20]);
    	}
    	catch (Exception e)
    	{
    		ExceptionMonitor.add(e);
    	}
		return STRINGS[20];
    }
    
  
    protected void work(Ensemble inputEnsemble) throws Exception 
    {
		try
		{	
			RefractionSession session = RefractionSession.getInstance();
			RefractionSession.init();
	
			ensemble = inputEnsemble;
			
			double minValue = parameters.double_get(STRINGS[11], 0.0);
	    	double maxValue = parameters.double_get(STRINGS[9], 50.0);
	    	
	    	String valueName = parameters.string_get(STRINGS[22], STRINGS[20]);
	    	
	    	if (valueName.length() < 2)
	    	{
	    		workSucceeded = false;
	    		errorMessage = STRINGS[13];
	    		return;	    		
	    	}
	    	
	    	if (!Tools_Strings.isAlphaNumeric(valueName, true, false))
	    	{
	    		workSucceeded = false;
	    		errorMessage = STRINGS[5];
	    		return;	    		
	    	}
	    	
			EnsembleEditor.addValueColumn(inputEnsemble, valueName, (float) minValue, (float) maxValue);
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			workSucceeded = false;
			errorMessage = e.getMessage();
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
    
    
    public String outputName(int  n) throws Exception
    {
        try 
        {
            switch (n)
            {
                case 0:
                    return STRINGS[19];
            }
        } 
        catch (Exception e) 
        {
            throw wrapException(e);
        }
            
        return STRINGS[14];    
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
