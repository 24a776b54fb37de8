/*
 * Applies normal moveout to each incoming ensemble using a velocity and a stretch value kept in
 * the worker's parameters. editorWidget builds two sliders on its first call; moving either slider
 * triggers handleParameterWidgetChanged, which copies the slider values into parameters through
 * getParametersFromWidget and then broadcasts a change notice. work reads the values back, rejects
 * a near-zero velocity and calls Tools_Ensemble.applyNormalMoveout, recording any failure in
 * workSucceeded and errorMessage. The single output is the ensemble last passed to work. Labels,
 * parameter keys and messages come from a string table built when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import javax.swing.JComponent;

public class NormalMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
    protected Ensemble ensemble = null;
    protected float []sampleValues = null;
    
    protected LinearLayoutWidget editorLayout;
    protected SliderWidget velocitySlider;
    protected SliderWidget stretchSlider;
    
    /**
     * Sets title, category and ID from the string table; exceptions are reported, not thrown.
     */
    public NormalMoveoutWorker()
    {
        try
        {
			title = strings[ 6 ];
			category = strings[ 4 ];
			m_ID = strings[ 7 ];
			m_isSingleTrace = true;
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    public String uniqueID() 
    { 
		return strings[ 9 ];
    }
    
    /**
     * Both sliders are created with this worker as listener, so any slider change arrives here;
     * parameters are updated before the broadcast so listeners see the new values.
     */
    public void handleParameterWidgetChanged(Object obj)
    {
        try
        {
            getParametersFromWidget();
			broadcast(this, strings[ 11 ]);
		}
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    /**
     * Before the editor exists the sliders are null, so this early return keeps the puts below
     * from failing.
     */
    public void getParametersFromWidget()
    {
        try
        {
			if(editorLayout == null)
            {
                return;
            }
			
			parameters.double_put(strings[ 10 ], velocitySlider.getDoubleValue());
			parameters.double_put(strings[ 2 ], stretchSlider.getDoubleValue());
        }
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
        }
    }
    
    public void reloadEditorWidgetFromParams() { }
    
    public boolean hasEditorWidget() { return true; }
    
    public JComponent editorWidget() throws Exception
    {
        try
        {
            // Built only once; later calls return the cached layout with its existing sliders.
            if(editorLayout == null)
            {
                LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                
                editorLayout = layout;
				// The editor starts from stored values and uses 2000.0 for either one when nothing
				// is stored yet.
				double velocity = parameters.double_get( strings[ 10 ], 2000.0);
				double stretch = parameters.double_get( strings[ 13 ], 2000.0);
				// Each slider receives this worker as listener, a label, the current value and two
				// trailing numbers, here 100.0 and 30000.0 for velocity.
				velocitySlider = new SliderWidget(this, null, strings[ 0 ], 0, velocity, 100.0, 30000.0);
			
				
				stretchSlider = new SliderWidget(this, null, strings[ 12 ], 0, stretch, 0.0, (double)10000);
              
				velocitySlider.setRangeLocked(false);;
				
				com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(velocitySlider, -1, null, true);
                com.SoldeBex.Tools.Tools_FontChanger.changeSizeOfFont(stretchSlider, -1, null, true);
                
				layout.addComponent(velocitySlider, 0);
                layout.addComponent(stretchSlider, 0);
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
        try
        {                            
  			ensemble = ens;
			
			// Unlike the editor, work defaults velocity to 0.0, so an ensemble processed before
			// any velocity is stored fails the check below.
			double velocity = parameters.double_get( strings[ 10 ], 0.0);
			double stretch = parameters.double_get( strings[ 13 ], 2000.0);
			// Only the magnitude is tested: 0.0005 and -0.0005 are rejected while -1500.0 passes;
			// on rejection the ensemble stays stored, so outputValid still reports it.
			if( Math.abs(velocity) < 0.001 )
			{
				workSucceeded = false;
				errorMessage = strings[ 3 ];
				return;
			}
			
			// A false return marks the work failed with a fixed message, but the ensemble remains
			// the one exposed as output.
			boolean flag = com.SoldeBex.Ensemble.Tools_Ensemble.applyNormalMoveout(ensemble, velocity, stretch);
			if(flag == false)
			{
				workSucceeded = false;
				errorMessage = strings[ 8 ];
			}
		}
        catch(Exception error)
        {
            com.SoldeBex.Shared.ExceptionMonitor.add(error);
            workSucceeded = false;
            errorMessage = error.getMessage();
        }  
    }
    
    public int outputCount() { return 1; }
    
    /**
     * Index 0 is valid once work has stored an ensemble; all other indexes are invalid.
     */
    public boolean outputValid(int index) throws Exception
    {
		try { if(index == 0) { return (ensemble != null); } } 
        catch(Exception e) { try { throw e; } catch(Exception ex) { throw ex; } }
        return false;
    }
    
    /**
     * Index 0 has its own label and every other index shares a second one.
     */
    public String outputName(int index) throws Exception
    {
        try { if(index == 0) { return strings[ 1 ]; } } catch(Exception e) {throw e;  }

		return strings[ 5 ];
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
	// Slots are filled in order through count as each chunk is decoded.
	String[] decoded = new String[14];
	int count = 0;
	String data = "";
	int dataLength = data.length();
	char chunkLength = '\u0017';
	int position = -1;
	// When the encoded text has no characters, every slot becomes an empty string and no decoding
	// runs.
	if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
	outer: while (true)
	{
		int key = 54;
		position++;
		// The increment steps past the length character that precedes each chunk after the first;
		// the chunk is the next chunkLength characters.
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
						// In stage 0, the second text, running out of chunks publishes the table
						// and ends all loops.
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
						// The first text is exhausted, so decoding moves to a second text with a
						// new chunk length and key, marked by stage 0.
						data = "";
						dataLength = data.length();
						chunkLength = '\u0015';
						position = -1;
						break;
					}
					key = 77;
					position++;
					chunk = data.substring(position, position + chunkLength);
					stage = 0;
					break;
				}
				int mask;
				switch (index % 7)
				{
				case 0:
					mask = 26;
					break;
				case 1:
					mask = 117;
					break;
				case 2:
					mask = 88;
					break;
				case 3:
					mask = 85;
					break;
				case 4:
					mask = 78;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 8;
					break;
				}
				// Each character is XORed with the key combined with a mask chosen by its index
				// modulo 7, so the masks repeat every seven characters.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
		}
	}
}
	
}
