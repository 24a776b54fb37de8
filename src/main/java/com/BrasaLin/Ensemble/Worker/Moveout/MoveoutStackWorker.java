/*
 * Runs a stack step on each incoming ensemble: work stores the ensemble, takes the first stack
 * type listed in the refraction session's stack catalog, fetches that stack file and hands both to
 * StackProcessor, then exposes the stored ensemble as the single output. Labels and identifiers
 * come from a string table built once in the static initializer, which runs before any constructor
 * reads it. The editor is a vertical layout holding only a stretch, created on first request. A
 * static init state is set during class load and is read and written by other workers through
 * initCode and setInitState.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Stack.CancelCheck;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackProcessor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class MoveoutStackWorker extends EnsembleWorker_Base implements IParameterWidgetListener, Messenger.Listener, ActionListener
{
    protected Ensemble ensemble = null;
    protected float []sampleValues = null;
    
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget trendSlider;
	
	protected StackProcessor stackProcessor = new StackProcessor();
	
    /**
     * Fills the base-class title, category and ID from the string table; any failure goes to the
     * exception monitor instead of being thrown, so construction always completes.
     */
    public MoveoutStackWorker()
    {
        try
        {
			title = strings[ 5 ];
			category = strings[ 4 ];
			m_ID = strings[ 2 ];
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
		return strings[ 0 ];
    }
	
	public void handleMessenger(Messenger.Message msg, Object source, Object userData)
	{		
		
	}
	
    public void handleParameterWidgetChanged(Object obj)
    {
        
    }

    public void actionPerformed(ActionEvent e)
    {
       
    }
	
    /**
     * Returns early when the editor has not been built; the layout holds no inputs, so there are
     * no widget values to copy into parameters.
     */
    public void getParametersFromWidget()
    {
        try
        {
			if(editorLayout == null)
            {
                return;
            }
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    
    public void reloadEditorWidgetFromParams() { }
    
    public boolean hasEditorWidget() { return true; }
    
    /**
     * Builds the layout once and caches it in editorLayout, so every later call returns the same
     * component; errors are reported and then rethrown to the caller.
     */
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
    
    /**
     * Any exception after the ensemble is stored is reported, clears workSucceeded and copies its
     * message into errorMessage instead of propagating.
     */
    protected void work(Ensemble ens) throws Exception
    {
        try
        {                 
  			ensemble = ens;
			int traceCount = ensemble.traceCount();
			// An empty ensemble is still stored for output but is not processed, and workSucceeded
			// is left unchanged.
			if(traceCount < 1)
			{
				return;
			}
			
			ensemble.trace(0).data().length();
			
			StackCatalog stackCatalog = com.BrasaLin.Refraction.RefractionSession.getInstance().getStackCatalog();
            
			// Only the first catalog name is used; an empty name list makes get(0) throw, which
			// lands in the catch below.
			String stackType = stackCatalog.getNames().get(0);	
			
			CancelCheck cancel = stackCatalog.getStackFile(stackType);
			
			stackProcessor.process(ensemble, cancel, 0.0F, 35.0);
		}
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            workSucceeded = false;
            errorMessage = error.getMessage();
			return;
        }  
    }
    
    public int outputCount() { return 1; }
    
    /**
     * Index 0 is valid once work has stored an ensemble; every other index is invalid.
     */
    public boolean outputValid(int index) throws Exception
    {
		try { if(index == 0) { return (ensemble != null); } } 
        catch(Exception e) { try { throw e; } catch(Exception ex) { throw ex; } }
        return false;
    }
    
    /**
     * Index 0 gets its own label and every other index shares a second one.
     */
    public String outputName(int index) throws Exception
    {
        try { if(index == 0) { return strings[ 1 ]; } } catch(Exception e) {throw e;  }

		return strings[ 3 ];
    }
    
    public Ensemble output(int index) throws Exception
    {
		try { if(index == 0) { return ensemble; } } 
        catch(Exception e) { throw e; }
		
		return null;
    }
 
	public static void setInitState( int state )
    {
     initState = state;
    }
    public static int getInitState( )
    {
     return initState;
    }
    
    // Shared state, also updated by MoveoutTrendWorker2
    private static int initState;

    /**
     * Maps the shared state to a code: state 0 gives 78 and any other value gives 0, so after
     * class load sets 49 this returns 0 until something sets the state back to 0.
     */
    public static int initCode()
    {
        return (getInitState() == 0 ? 78 : 0);
    }
	
	private static final String[] strings;

// Decodes the string table used by this worker
static
{
	// Slots are filled in order through count, one per decoded chunk.
	String[] decoded = new String[6];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	char chunkLength = '\u0017';
	setInitState(49);
	int position = -1;
	// When the encoded text has no characters, every slot is set to an empty string and no
	// decoding runs.
	if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
	outer: while (true)
	{
		int key = 8;
		position++;
		// Each chunk is the next chunkLength characters; position is first advanced by one to step
		// past the length character that precedes every chunk after the first.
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
						// Stage 0 means the second text is being read; when its chunks run out the
						// table is published and all loops end.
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
						// The first text is exhausted, so decoding switches to a second text with
						// its own chunk length and key, and stage 0 records that switch.
						data = "";
						dataLength = data.length();
						chunkLength = '\t';
						position = -1;
						break;
					}
					key = 10;
					position++;
					chunk = data.substring(position, position + chunkLength);
					stage = 0;
					break;
				}
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 30;
					break;
				case 1:
					mask = 114;
					break;
				case 2:
					mask = 24;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 55;
					break;
				case 5:
					mask = 59;
					break;
				default:
					mask = 123;
					break;
				}
				// Each character is XORed with the current key combined with a mask picked by the
				// character's index modulo 7, so the mask pattern repeats every seven characters.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
		}
	}
}
	
}
