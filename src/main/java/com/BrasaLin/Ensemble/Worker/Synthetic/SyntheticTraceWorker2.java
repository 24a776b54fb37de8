package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/*
 * Synthetic Trace Worker 2
 * 
 * Two-layer refraction data: direct arrival plus refracted arrival
 */

public class SyntheticTraceWorker2     
	extends EnsembleWorker_Base   
	implements ActionListener   
{
  /** set by the constructor; nothing reads them **/
  protected boolean acceptsMultipleInputs;
  protected boolean producesMultipleOutputs;

	protected Ensemble ensemble;
	//---------------
	//User parameters
	protected LinearLayoutWidget editorLayout;
	protected JTextField spareField;
	protected JTextField offset;
	protected JTextField slowVelocity;
	protected JTextField fastVelocity;
	//---------------
	
	private static final String[] STRINGS;
	
	//======================================
	// Decodes the string table
	//======================================
	static {
		String[] table = new String[19];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0005';
		int pos = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
		decode: while (true) {
			int key = 56;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String decoded = new String(chars).intern();
						switch (pass) {
							case 0:
								table[count++] = decoded;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									break;
								}
								STRINGS = table;
								break decode;
							default:
								table[count++] = decoded;
								if ((pos += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(pos);
									continue decode;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\t';
								pos = -1;
								break;
						}
						key = 34;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 94;
							break;
						case 1:
							mask = 89;
							break;
						case 2:
							mask = 37;
							break;
						case 3:
							mask = 4;
							break;
						case 4:
							mask = 1;
							break;
						case 5:
							mask = 31;
							break;
						default:
							mask = 43;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	//======================================
	// Constructor
	//======================================
	public SyntheticTraceWorker2() 
  {
    super();
    ensemble = null;  
    editorLayout = null;
    try {
      title = STRINGS[3];
      category = STRINGS[11];
      description = STRINGS[12];
      visible = true;
      acceptsMultipleInputs = false;
      producesMultipleOutputs = false;
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
	//======================================
	// Worker
	//======================================
	@Override
	public String uniqueID()
  {
    return STRINGS[14];
  }
	//======================================
	// Notifications
	//======================================
	@Override
	public void actionPerformed(ActionEvent event) 
	{
    try {   
      updateParameters(true);
    } 
    catch (Exception e) {
      ExceptionMonitor.add(e);
    } 
  }
	
	@Override
	public void getParametersFromWidget() 
  {
    try {
      updateParameters(false);
    } 
    catch (Exception e) {
      ExceptionMonitor.add(e);
    } 
  }
	//======================================
	// Interface methods 
	//======================================
	public void updateParameters(boolean notifyListeners)
	{
	  try {
	    if (editorLayout==null) {
	      return;
	    }
	    
	    //---------------
	    //Copy over values
	    //---------------
	   
	    parameters.double_put(STRINGS[5],Tools_Widget.extractDouble(offset,50.0,-9000,9000));
	    parameters.double_put(STRINGS[15],Tools_Widget.extractDouble(slowVelocity,2500.0,600,9000));
	    parameters.double_put(STRINGS[6],Tools_Widget.extractDouble(fastVelocity,6000.0,1000,25000));
	    
	    if (notifyListeners) {
	      broadcast(this,STRINGS[13]);
	    }
	  }
	  catch (Exception e) {
	    ExceptionMonitor.add(e);
	  }
  }
	//======================================
	// Editor methods 
	//======================================
	@Override
	public boolean hasEditorWidget() 
  {
    return true;
  }

	@Override
	public JComponent editorWidget() throws Exception
	{
	  try {
      if (editorLayout == null) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                        
        double slowVelocityValue = parameters.double_get(STRINGS[15],2400);
        double fastVelocityValue = parameters.double_get(STRINGS[6],6000);
        double offsetValue = parameters.double_get(STRINGS[5],0);
        
        offset = new JTextField(Double.toString(offsetValue));
        slowVelocity = new JTextField(Double.toString(slowVelocityValue));
        fastVelocity = new JTextField(Double.toString(fastVelocityValue));
  
        offset.addActionListener(this);
        slowVelocity.addActionListener(this);
        fastVelocity.addActionListener(this);
          
        GridLayoutWidget grid = editorLayout.createGridLayoutWidget(3, STRINGS[7],0);
        int row = 0;
        grid.addSimple(row++, new JLabel(STRINGS[16]), offset);
        grid.addSimple(row++, new JLabel(STRINGS[15]), slowVelocity);
        grid.addSimple(row++, new JLabel(STRINGS[6]), fastVelocity);
        editorLayout.addStretch(10);
        
        getParametersFromWidget();
      }
      return editorLayout;
    } 
    catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    } 
  }
	public void reloadEditorWidgetFromParams() {}
	//======================================
	// Work methods 
	//======================================
	protected void work(Ensemble input) throws Exception 
	{
    RefractionSession[] session = ProjectPathDialog.getProjects();
    
    try {
      ensemble = input;                
  
      if (input.traceCount() < 1) {
        return;
      }
           
      updateParameters(false);
  
      double v1 = parameters.double_get(STRINGS[8],2400);
      double v2 = parameters.double_get(STRINGS[10],6000);
      double z1 = parameters.double_get(STRINGS[17],0);
      
      //---------------
      //Setup basic parameters
      //---------------

      double velterm = v2*v2-v1*v1;
      double termA = Math.sqrt(velterm)/(v2*v1);
      
      //---------------
      //Header entry indices
      //---------------
      
      int termBIndex = input.dictionary().getEntryIndex(STRINGS[2],STRINGS[5]);
      int termCIndex = input.dictionary().getEntryIndex(STRINGS[9],STRINGS[5]);
      int offsetIndex = input.dictionary().getEntryIndex(STRINGS[0],STRINGS[4]);
      
      //---------------
      //Hardcoded sample interval and sample count
      //---------------
      float sn = 4f;
      int sc = 400;
      float[] data = new float[sc];
      
      //---------------
      //Loop over each trace
      //---------------

      for (int j=0; j<input.traceCount(); j++) {
        EnsembleTrace trace = input.trace(j);
        
        double termB = trace.header().getDouble(termBIndex);
        double termC = trace.header().getDouble(termCIndex);
        double off = trace.header().getDouble(offsetIndex);
        
        double time1 = termB - z1;
        double time2 = termC - z1;
        
        if (time1<1) time1 = 1;
        if (time2<1) time2 = 1;
        
        time1 *= termA;
        time2 *= termA;
        
        double firstOn = off/v1;
        double throughOn = off/v2 + time1 + time2;
        
        if (session!=null) {
          return;
        }
        for (int i=0; i<sc; i++)  {
          data[i] = 0.0f;             
          
          float lag = (float)Math.abs( (firstOn) - i*0.001*sn);               
          float pulse = (float)(Math.cos((lag/0.007f))*Math.exp(0-(lag/0.012f)));
          pulse *= 3.0f;
          data[i] += pulse;
          
          int comp = throughOn < firstOn ? -1 : (throughOn == firstOn ? 0 : 1);
          
          if (session!=null) {
            return;
          }
          if (comp<0) {
            lag = (float)Math.abs(throughOn-i*0.001*sn);
            pulse = (float)(Math.cos((lag/0.007f))*Math.exp(0-(lag/0.012f)));
            pulse *= 3.0f;
            data[i] += pulse;
          }
        } 		                
                
        //---------------
        //Copy data into trace array
        //---------------      
        trace.data().insertArray(data,sc);       
        trace.data().setFirstSampleCoord(0.0f);
        trace.data().setSampleInterval(sn);
        
        if (session!=null) {
          return;
        }
      }
    } 
    catch (Exception e) {
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }       
	}

	public int outputCount()
  {
    return 1;
  }

	public boolean outputValid(int num) throws Exception
  {
    try {
      if (num == 0) {
        return (ensemble !=null);
      }
      return false;          
    } 
    catch (Exception e) {
      throw wrapException(e);
    } 
  }

	public String outputName(int num) throws Exception 
	{
    try {
      if (num == 0) {
        return STRINGS[1];
      }
    }
    catch (Exception e) {
      throw wrapException(e);
    } 
    return STRINGS[18];
  }

	@Override
	public Ensemble output(int num) throws Exception 
	{
    try {
      if (num == 0) {
        return ensemble;
      }
      return null;    
    } 
    catch (Exception e) {
      throw wrapException(e);
    }
	}
	
	private static Exception wrapException(Exception e) 
  {
    return e;
  }
}
