package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

public class TimeShiftWorker extends EnsembleWorker_Base
    implements
        GenericObjectListener.Listener,
        ActionListener,
        Messenger.Listener,
        IParameterWidgetListener
{

  //--------------------------------------------------------------
  protected Ensemble ensemble = null;
  
  //--------------------------------------------------------------
  protected LinearLayoutWidget editorLayout;

  //--------------------------------------------------------------
  private static final String[] strings;

  // decodes the string table used by this worker
  static
  {
    String[] table = new String[14];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
        .length();
    char chunkLength = ',';
    int pos = -1;
    if (encodedLength == 0) { java.util.Arrays.fill(table, ""); strings = table; } else
    outer:
    while ( true )
    {
      int key = 23;
      pos++;
      String chunk = encoded.substring ( pos, pos + chunkLength );
      int mode = -1;
      while ( true )
      {
        int currentMode = mode;
        int modeCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        char[] buffer = chars;
        int keyCopy = key;
        int index = 0;
        while ( true )
        {
          int charCountCopy = charCount;
          char[] bufferCopy = buffer;
          int keyAlias = keyCopy;
          charCount = charCountCopy;
          if ( charCountCopy <= index )
          {
            String decoded = new String ( buffer ).intern();
            int finalCount = charCount;
            switch ( currentMode )
            {
              case 0:
                table[count++] = decoded;
                if ( ( pos += chunkLength ) < encodedLength )
                {
                  chunkLength = encoded.charAt ( pos );
                  break;
                }
                strings = table;
                break outer;
              default:
                table[count++] = decoded;
                if ( ( pos += chunkLength ) < encodedLength )
                {
                  chunkLength = encoded.charAt ( pos );
                  continue outer;
                }
                encoded = "";
                encodedLength = ""
                    .length();
                chunkLength = '\u0005';
                pos = -1;
                break;
            }
            key = 35;
            pos++;
            chunk = encoded.substring ( pos, pos + chunkLength );
            mode = 0;
            break;
          }
          char[] target = buffer;
          int currentKey = keyCopy;
          int charIndex = index;
          char original = target[charIndex];
          int mask;
          switch ( index % 7 )
          {
            case 0:
              mask = 108;
              break;
            case 1:
              mask = 105;
              break;
            case 2:
              mask = 22;
              break;
            case 3:
              mask = 127;
              break;
            case 4:
              mask = 59;
              break;
            case 5:
              mask = 31;
              break;
            default:
              mask = 10;
              break;
          }
          target[charIndex] = (char) ( original ^ ( currentKey ^ mask ) );
          index++;
        }
      }
    }
  }
  
  //--------------------------------------------------------------
  public TimeShiftWorker()
  {
    try
    {
      title = strings[5];
      title = strings[0];
      description = strings[4];
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
    }
  }
  
  //--------------------------------------------------------------
  @Override
  public String uniqueID() 
  { 
    return strings[13];
  }

  //--------------------------------------------------------------
  ///
  /// IParameterWidgetListener
  ///
  //--------------------------------------------------------------
  @Override
  public void handleParameterWidgetChanged ( Object param )
  {
    try
    {
      getParametersFromWidget();
      broadcast ( this, strings[1] );
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
    }
  }
  
  //--------------------------------------------------------------
  ///
  /// Messenger.Listener
  ///
  //--------------------------------------------------------------
  @Override
  public void handleMessenger ( Messenger.Message eMessage, Object oSender, Object oInfo )
  {
  }
  
  //--------------------------------------------------------------
  ///
  /// GenericObjectListener.Listener
  ///
  //--------------------------------------------------------------
  @Override
  public void handleGenericObjectListener ( Object oSender, Object oInfo )
  {
    try
    {
      getParametersFromWidget();
      broadcast ( this, strings[9] );
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
    }
  }

  //--------------------------------------------------------------
  ///
  /// ActionListener
  ///
  //--------------------------------------------------------------
  @Override
  public void actionPerformed ( ActionEvent actionEvent )
  {
    try
    {
      broadcast ( this, strings[1] );
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
    }
  }  
  
  //--------------------------------------------------------------
  @Override
  public void getParametersFromWidget()
  {
    try
    {
      if ( editorLayout == null) return;
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
    }
  }
	  
  //--------------------------------------------------------------
	@Override
	public boolean hasEditorWidget()
  {
    return true;
  }
	
  //--------------------------------------------------------------
  @Override
  public JComponent editorWidget()
    throws Exception
  {
    try
    {
      if ( editorLayout == null )
      {
        editorLayout = new LinearLayoutWidget ( LinearLayoutWidget.Direction.Vertical, 0, null );
        editorLayout.addStretch ( 10 );
      }
      return editorLayout;
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
      throw passException ( ex );
    }
  }

  //------------------------------------------------------------------------
  @Override
  public boolean requiresTraceTableColumns()
  {
    return false;
  }
  
  //------------------------------------------------------------------------
  protected void work ( Ensemble ensemble )
    throws Exception
  {
  	RefractionSession[] livePicks = SliderTimeShiftWorker.getSharedArray();
  	
    try
    {
    	this.ensemble = ensemble;

      // (1) ensure that we have these headers
      if (! ensemble.dictionary().containsEntry ( strings[10], strings[8] ) )
        return;
      if (! ensemble.dictionary().containsEntry ( strings[11], strings[3] ) )
        return;  	      
      
      int g = ensemble.dictionary().getEntryIndex ( strings[2], strings[3] );
      int s = ensemble.dictionary().getEntryIndex ( strings[6], strings[3] );
      for (int k=0; k<ensemble.traceCount(); k++)
      {
        EnsembleTrace trace = ensemble.trace(k);
        float gOld = trace.header().getFloat(g);
        float sOld = trace.header().getFloat(s);
        float offset = 0.0f;
        // without the shared pick array no further traces are shifted
        if(livePicks != null)
        {
        	if( java.lang.Math.abs(sOld) < 2000.0f )
        		offset -= sOld;
        }
        else
        	break;
        	
        if( java.lang.Math.abs(gOld) < 2000.0f )
      		offset -= gOld;
          
        if (trace.hasData())
        {
          FloatArrayWrapper data = trace.data();
          data.addShiftToFirstSampleCoord ( offset );
        }
        if (livePicks == null) break;
      }
    }
    catch ( Exception ex )
    {
      ExceptionMonitor.add ( ex );
      workSucceeded = false;
      errorMessage = ex.getMessage();
    }
  }

  //--------------------------------------------------------------
  public int outputCount()
  {
    return 1;
  }
  
  //--------------------------------------------------------------
  @Override
  public boolean outputValid ( int index )
    throws Exception
  {
    try
    {
      switch ( index )
      {
        case 0: return ensemble != null;
      }
      return false;
    }
    catch ( Exception ex )
    {
      throw passException ( ex );
    }
  }
  
  //--------------------------------------------------------------
  @Override
  public String outputName ( int index )
    throws Exception
  {
    try
    {
      switch ( index )
      {
        case 0: return strings[7];
      }
    }
    catch ( Exception ex )
    {
      throw passException ( ex );
    }
    return strings[12];
  }
  
  //--------------------------------------------------------------
  @Override
  public Ensemble output ( int index )
    throws Exception
  {
    try
    {
      switch ( index )
      {
        case 0: return ensemble;
      }
      return null;
    }
    catch ( Exception ex )
    {
      throw passException ( ex );
    }
  }
  
	@Override
	public void reloadEditorWidgetFromParams() {
	}

  //--------------------------------------------------------------
  private static Exception passException ( Exception ex )
  {
    return ex;
  }
}
