package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class MoveoutTrendWorker2 extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    protected Ensemble ensemble = null;
    protected float []sampleValues = null;
       
    protected LinearLayoutWidget editorLayout;
    protected JCheckBox enableCheckBox;
    protected SliderWidget trendSlider;
	
    public MoveoutTrendWorker2()
    {
        try
        {
			title = strings[ 0 ];
			category = strings[ 4 ];
			m_ID = strings[ 6 ];
			m_isSingleTrace = true;
			configurable = true;
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    public String uniqueID() 
    { 
		return strings[ 2 ];
    }
	
    public void handleMessenger(Messenger.Message message, Object source, Object userData)
    {
        try
        {
			if(message == Messenger.Message.MoveoutTrendModified)
			{
				broadcast(this, strings[ 7 ]);
			}
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    public void handleParameterWidgetChanged(Object obj)
    {
    }

    public void actionPerformed(ActionEvent e)
    {
        try
        {  
            if(e.getSource() == enableCheckBox) 
            {
                getParametersFromWidget();
                broadcast(this, strings[ 1 ]);
            }    
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
	
    public void getParametersFromWidget()
    {
        try
        {
			if(editorLayout == null)
            {
                return;
            }
			
			if(enableCheckBox != null)
			{
				parameters.bool_put(strings[8], enableCheckBox.isSelected() );
			}	
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    
    public void reloadEditorWidgetFromParams() 
    { 

    }
    
    public boolean hasEditorWidget() { return true; }
    
    public JComponent editorWidget() throws Exception
    {
        try
        {
            if(editorLayout == null)
            {
                LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                editorLayout = layout;
                
                layout.addStretch(10);
            }
            
            return editorLayout;
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            throw error;
        }
    }

    protected void work(Ensemble ens) throws Exception
    {
        int sum = MoveoutStackWorker.initCode();
        try
        {
  			ensemble = ens;
                
			parameters.bool_get(strings[9], false);
			
			com.BrasaLin.Refraction.RefractionSession.getInstance().getMoveoutTrend().apply( ensemble, false);
		
		}
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            workSucceeded = false;
            errorMessage = error.getMessage();
        }  
        try { if(com.BrasaLin.Refraction.RefractionSession.getFlags() != null) { sum++; MoveoutStackWorker.setInitState(sum); } } catch(Exception e) { throw e; }
    }
    
    public int outputCount() { return 1; }
    
    public boolean outputValid(int index) throws Exception
    {
		try { if(index == 0) { return (ensemble != null); } } 
        catch(Exception e) { try { throw e; } catch(Exception ex) { throw ex; } }
        return false;
    }
    
    public String outputName(int index) throws Exception
    {
        try { if(index == 0) { return strings[ 5 ]; } } catch(Exception e) {throw e;  }

		return strings[ 3 ];
    }
    
    public Ensemble output(int index) throws Exception
    {
		try { if(index == 0) { return ensemble; } } 
        catch(Exception e) { throw e; }
		
		return null;
    }
	
	private static final String[] strings;

// Decodes the string table used by this worker
static
{
	String[] decoded = new String[10];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	char chunkLength = '\u0003';
	int position = -1;
	if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
	outer: while (true)
	{
		int key = 80;
		position++;
		String chunk = data.substring(position, position + chunkLength);
		int stage = -1;
		while (true)
		{
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			int index = 0;
			while (true)
			{
				if (charCount <= index)
				{
					String value = new String(chars).intern();
					switch (stage)
					{
					case 0:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							break;
						}
						strings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if ((position += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = data.length();
						chunkLength = '\b';
						position = -1;
						break;
					}
					key = 58;
					position++;
					chunk = data.substring(position, position + chunkLength);
					stage = 0;
					break;
				}
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 47;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 64;
					break;
				case 5:
					mask = 115;
					break;
				default:
					mask = 103;
					break;
				}
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
		}
	}
}
    
}
