package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.MathUtil;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SyntheticEnsembleWorker2 extends EnsembleWorker_Base implements GenericObjectListener.Listener, ActionListener, Messenger.Listener
{
  /** set by the constructor; nothing reads them **/
  protected boolean deprecated;
  protected boolean experimental;

  protected Ensemble ensemble = null;
  protected LinearLayoutWidget layout = null;
  protected RadioGroupWidget modeSelector;
  protected JTextField primaryLowField, primaryHighField;
  protected JTextField secondaryLowField, secondaryHighField, taperPercentField;
  protected JTextField spanField, singleValueField;
  protected ComboStringListWrapper firstSelector, secondSelector;
  protected JTextField startField, scaleField;

  protected Range_Double primaryRange   = null;
  protected Range_Double secondaryRange = null;

  protected MathUtil randomSource = new MathUtil();

  private static final String[] stringTable;

  // Decodes the string table
  static
  {
    String[] decoded = new String[63];
    int count = 0;
    String data = "";
    int length = "".length();
    char partLength = '\u0007';
    int pos = -1;
    if (length == 0) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
    outer:
    while (true)
    {
      int key = 42;
      pos++;
      String part = data.substring(pos, pos + partLength);
      int stage = -1;
      while (true)
      {
        char[] chars = part.toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
          int mask;
          switch (k % 7)
          {
            case 0:
              mask = 41;
              break;
            case 1:
              mask = 121;
              break;
            case 2:
              mask = 28;
              break;
            case 3:
              mask = 38;
              break;
            case 4:
              mask = 14;
              break;
            case 5:
              mask = 79;
              break;
            default:
              mask = 96;
              break;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        String value = new String(chars).intern();
        switch (stage)
        {
          case 0:
            decoded[count++] = value;
            if ((pos += partLength) < length)
            {
              partLength = data.charAt(pos);
              break;
            }
            stringTable = decoded;
            break outer;
          default:
            decoded[count++] = value;
            if ((pos += partLength) < length)
            {
              partLength = data.charAt(pos);
              continue outer;
            }
            data = "";
            length = "".length();
            partLength = '\t';
            pos = -1;
            break;
        }
        key = 51;
        pos++;
        part = data.substring(pos, pos + partLength);
        stage = 0;
      }
    }
  }

  public SyntheticEnsembleWorker2( )
  {
        try
        {
    title = stringTable[51];
    category = stringTable[55];
    description = stringTable[40];
    visible = true;
    deprecated = false;
    experimental = false;
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }

  @Override
  public String uniqueID( ) { return stringTable[39]; }

  public void handleMessenger(Messenger.Message message ,Object source ,Object param )
  {
        try
        {
    if (message == Messenger.Message.ProjectVersionChanged || message == Messenger.Message.ColumnsModified)
    {
      populateSelectors( );
      return;
    }
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }


  public void handleGenericObjectListener(Object sourceTag ,Object info )
  {
        try
        {
    saveParameters(true );
    String off  = firstSelector. getSelectedString( );
    String wt = secondSelector.getSelectedString( );
    int index = modeSelector.getSelectedIndex( );
    primaryLowField   .setEnabled(index==1);
    primaryHighField  .setEnabled(index==1);
    secondaryHighField.setEnabled(index==2);
    secondaryLowField .setEnabled(index==2);
    taperPercentField.setEnabled(index==1 || index==2);
    singleValueField  .setEnabled(index==0);
    parameters.string_put(stringTable[47] ,off);
    this.parameters.string_put(stringTable[17] ,wt);
    this.broadcast(this, stringTable[27]  );
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }

  protected void populateSelectors( )
  {
      try
      {
    RefractionSession.init( );
    if (layout == null)
      return;
    ArrayList<String> list = null;
    if (AppType.isRefraction( ))
      list = ChoiceLists.getChoices(stringTable[59] );

    Collections.sort(list);
    firstSelector.setStringArray(list);
    list = ChoiceLists.getChoices();
    this.secondSelector.setStringArray(list);
      }
      catch(Exception e)
      {
      ExceptionMonitor.add(e);
      }
  }


  @Override
  public void actionPerformed(ActionEvent event )
  {
        try
        {
    saveParameters(true );
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }

  @Override
  public void getParametersFromWidget( )
  {
        try
        {
    this.saveParameters(false);
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }


  public void saveParameters(boolean issueWorkerChangeMessenger )
  {
        try
        {
    if (layout == null)
      return;

    String off = firstSelector. getSelectedString( );
    String wt     = secondSelector.getSelectedString( );
    parameters.int_put(stringTable[52] ,modeSelector.getSelectedIndex( ));
    parameters.string_put(stringTable[60]  ,off);
    parameters.string_put(stringTable[21]  ,wt);
    parameters.double_put(stringTable[12] ,Tools_Widget.extractDouble(secondaryLowField,500,200,1000));
    parameters.double_put(stringTable[56] ,Tools_Widget.extractDouble(secondaryHighField,500,200,3000));
    parameters.double_put(stringTable[10] ,Tools_Widget.extractDouble(primaryLowField,500,200,1000));
    parameters.double_put(stringTable[61] ,Tools_Widget.extractDouble(primaryHighField,500,200,3000));
    parameters.double_put(stringTable[34] ,Tools_Widget.extractDouble(taperPercentField,50,5,90));
    parameters.double_put(stringTable[31] ,Tools_Widget.extractDouble(singleValueField,500,200,1000));
    parameters.double_put(stringTable[53] ,Tools_Widget.extractDouble(spanField,1000,1000,3000));
    parameters.double_put(stringTable[32] ,Tools_Widget.extractDouble(startField,5000,1000,30000));
    parameters.double_put(stringTable[48] ,Tools_Widget.extractDouble( this.scaleField,10,0,100));
    if (issueWorkerChangeMessenger)
       broadcast(this ,stringTable[28]  );
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
   }
  }


  @Override
  public boolean hasEditorWidget( ) { return true; }

  @Override
  public JComponent editorWidget( ) throws Exception
  {
        try
        {
    if (layout == null)
    {
      layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3 ,null);
      double value = parameters.double_get(stringTable[24] ,1000);
      spanField = new JTextField(Double.toString(value));
      spanField.addActionListener(this);
      layout.addHorzPair(new JLabel(stringTable[30]  ),0 ,spanField ,10);
      int index = parameters.int_get(stringTable[43] ,0);
      modeSelector = new RadioGroupWidget(LinearLayoutWidget.Direction.Horizontal, stringTable[46], stringTable[36], stringTable[23] ,stringTable[7]);
      modeSelector.selectIndex(index);
      layout.addComponent(modeSelector,0);
      modeSelector.getListener().addListener(this);
      index = modeSelector.getSelectedIndex( );
      GridLayoutWidget grid = layout.createGridLayoutWidget(0,0);
      int row = 0;
      value = parameters.double_get(stringTable[3] ,500);
      primaryLowField = new JTextField(Double.toString(value));
      primaryLowField.addActionListener(this);
      primaryLowField.setEnabled(index==1);

      value = parameters.double_get(stringTable[4] ,500);
      primaryHighField = new JTextField(Double.toString(value));
      primaryHighField.addActionListener(this);
      primaryHighField.setEnabled(index==1);

      value = parameters.double_get(stringTable[44] ,500);
      secondaryHighField = new JTextField(Double.toString(value));
      secondaryHighField.addActionListener(this);
      secondaryHighField.setEnabled(index==2);

      value = parameters.double_get(stringTable[26] ,500);
      secondaryLowField = new JTextField(Double.toString(value));
      secondaryLowField.addActionListener(this);
      secondaryLowField.setEnabled(index==2);

      value = parameters.double_get(stringTable[54] ,50);
      taperPercentField = new JTextField(Double.toString(value));
      taperPercentField.addActionListener(this);
      taperPercentField.setEnabled(index==1 || index ==2);

      grid.addSimple(row++  ,new JLabel(stringTable[20] ) ,primaryLowField  );
      grid.addSimple(row++  ,new JLabel(stringTable[5] )  ,primaryHighField );
      grid.addSimple(row++  ,new JLabel(stringTable[11] )  ,secondaryHighField );
      grid.addSimple(row++  ,new JLabel(stringTable[6] ) ,secondaryLowField );
      grid.addSimple(row++  ,new JLabel(stringTable[37] )     ,taperPercentField );

      value = parameters.double_get(stringTable[62] ,500);
      singleValueField = new JTextField(Double.toString(value));
      singleValueField.addActionListener(this);
      singleValueField.setEnabled(index==0);

      grid.addSimple(row++  ,new JLabel(stringTable[38] ) ,singleValueField );
      String off = parameters.string_get(stringTable[60] ,stringTable[1] );
      String q = parameters.string_get(stringTable[21] ,stringTable[49]  );
      firstSelector = new ComboStringListWrapper();
       firstSelector.listener().addListener(this);
      firstSelector.setPreferredSelected(off);
      secondSelector = new ComboStringListWrapper();
       secondSelector.listener().addListener(this);
      secondSelector .setPreferredSelected(q);
      grid.addSimple(row++  ,new JLabel(stringTable[16] ) ,firstSelector );
      grid.addSimple(row++  ,new JLabel(stringTable[33] )   ,secondSelector );
      double startValue = parameters.double_get(stringTable[41] ,5000);
      double scale = parameters.double_get(stringTable[9] ,0);
      startField = new JTextField(Double.toString(startValue));
        scaleField = new JTextField(Double.toString(scale));
      startField.addActionListener(this);
        scaleField.addActionListener(this);

      grid.addSimple(row++  ,new JLabel(stringTable[18] ) ,startField );
      grid.addSimple(row++  ,new JLabel(stringTable[35] ) ,scaleField );
      populateSelectors( );
      this.layout.addStretch(10);
      Tools_FontChanger.changeSizeOfFont(layout, -2, null, true );
      Messenger.singleton().addListener(this);
      getParametersFromWidget( );
    }
    return layout;
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
        throw e;
   }
  }



  protected void work(Ensemble input) throws Exception
  {
    RefractionSession[] sessions = ProjectPathDialog.getProjects( );
        try
        {
      this.ensemble = input;
      if (input.traceCount()<1)
         return ;

      this.saveParameters(false );
      if (this.primaryRange == null)
         primaryRange = ChoiceLists.rangeFor(stringTable[42] , true ,true );
      if (this.secondaryRange == null)
         this.secondaryRange = ChoiceLists.rangeFor(stringTable[50] ,true ,true);

      int index = parameters.int_get(stringTable[43] ,0);
      double secondaryLow = this.parameters.double_get(stringTable[26] ,500);
      double secondaryHigh = this.parameters.double_get(stringTable[44] ,500);
      double primaryLow = parameters.double_get(stringTable[3] ,500);
      double primaryHigh = this.parameters.double_get(stringTable[4] ,500);
      double taperPercent = parameters.double_get(stringTable[54] ,50);      //percent
      double taper = Math.max(0.1,taperPercent*0.01);
      taper = Math.min(taper ,0.9);
      double raw = primaryRange.range();
      double range = taper*raw;
      double adj =    (raw-range)/2.0;
      double mn = primaryRange.rangeMin()+adj;
      double mx = primaryRange.rangeMax()-adj;
      double slope = (primaryHigh-primaryLow)/(mx-mn);
      double b = primaryLow-slope*mn;
      double mn2 = 0.0;
      double mx2 = 0.0;
      if (index==2)
      {
          raw = secondaryRange.range();
          range = taper*raw;
          adj = (raw-range)/2.0;
          mn2 = secondaryRange.rangeMin()+adj;
          mx2 = secondaryRange.rangeMax()-adj;
          slope = (secondaryLow-secondaryHigh)/(mx2-mn2);
          b = secondaryHigh-slope*mn2;
      }
      EnsembleHeaderDictionary dictionary = ensemble.dictionary( );
      int secondaryCoordIndex = dictionary.getEntryIndex(stringTable[57] , stringTable[14] );
      int primaryCoordIndex = ensemble.dictionary().getEntryIndex(stringTable[29] ,stringTable[58]  );
      int secondaryFirstIndex = ensemble.dictionary().getEntryIndex(stringTable[8] , stringTable[0] );
      int primaryFirstIndex = ensemble.dictionary().getEntryIndex(stringTable[25] , stringTable[45]  );
      int secondarySecondIndex = ensemble.dictionary().getEntryIndex(stringTable[15]  , stringTable[0] );
      int primarySecondIndex = ensemble.dictionary().getEntryIndex(stringTable[22]  , stringTable[45]  );
      // Store the midpoints of the coordinate pairs in the trace headers
      for (int trno = 0; trno < input.traceCount(); trno++)
      {
         EnsembleTrace trace = input.trace(trno);
         double x = trace.header().getDouble(primaryFirstIndex);
         double y = trace.header().getDouble(primarySecondIndex);
         double coord = 0.5 * (x + y);
         trace.header().putDouble(primaryCoordIndex ,coord);
         x = trace.header().getDouble(secondaryFirstIndex);
         y = trace.header().getDouble(secondarySecondIndex);
         x = 0.5 * (x+y);
         trace.header().putDouble(secondaryCoordIndex ,x);
         if (sessions != null)
            return;
      }
      double length = parameters.double_get(stringTable[24]  ,1000);
      double off = parameters.double_get(stringTable[62] , 500);
      double generatedSamplingInterval = 4.0;
      int len = (int) (0.5 + length/generatedSamplingInterval);
      double d = parameters.double_get(stringTable[41]  ,5000);
      double y2 = parameters.double_get(stringTable[9] ,0);
      double epsilon = y2/(d*d);
      String firstChoice = parameters.string_get(stringTable[60] ,"");
      String secondChoice = parameters.string_get(stringTable[21] ,stringTable[49]  );
      float[] sampleData = new float[len];
      int loca = ensemble.dictionary().getEntryIndex(stringTable[22] , firstChoice);
      int recZ = ensemble.dictionary().getEntryIndex(stringTable[25]  , firstChoice);
      int firstNoiseIndex = ensemble.dictionary().getEntryIndex(stringTable[22] , secondChoice);
      int secondNoiseIndex = ensemble.dictionary().getEntryIndex(stringTable[25]  , secondChoice);
      int distanceIndex = ensemble.dictionary().getEntryIndex(stringTable[29] ,stringTable[19] );
      for (int i = 0; i<input.traceCount(); i++)
      {
          EnsembleTrace trace = input.trace(i);
          double x1 = trace.header().getDouble(loca);
          double y1 = trace.header().getDouble(recZ);
          double z1 = trace.header().getDouble(secondNoiseIndex);
          double z = trace.header().getDouble(firstNoiseIndex);
          double distance = trace.header().getDouble(distanceIndex);
          double q = epsilon * distance * distance;
          if (sessions != null)
             return;
          if (index==2)
          {
             double coord = trace.header().getDouble(secondaryCoordIndex);

             if (coord <= mn2)
               off = secondaryHigh;
             if (coord >= mx2)
               off = secondaryLow;
             if ((coord >= mn2) && (coord <= mx2))
               off = slope*coord+b;
          }
          if (index==1)
          {
             double coord = trace.header().getDouble(primaryCoordIndex);
             if (coord <= mn)
               off = primaryLow;
             if (coord >= mx)
               off = primaryHigh;
             if ((coord>=mn) && (coord<=mx))
               off = slope*coord+b;
          }
          // Damped cosine wavelet at the computed time plus random noise
          for (int s = 0; s < len; s++)
          {
              sampleData[s] = 0;
              double arrivalTime = off + x1 + y1 + q;
              float lag = (float) Math.abs(0.001 * arrivalTime - s * 0.001 * generatedSamplingInterval);
              float wavelet = (float) (Math.cos(lag / 0.007F) * Math.exp(0.0 - lag / 0.012F));
              float noiseAmplitude = (float) (z1 + z);
              float noise = noiseAmplitude * 2.0F * (0.5F - (float) Math.random());
              sampleData[s] +=  100.0F * (wavelet + noise);
          }
          trace.data().insertArray( sampleData ,len);
          trace. data().setFirstSampleCoord( 0.0f );
          trace. data().setSampleInterval((float )generatedSamplingInterval);
      }
        }
        catch(Exception e)
        {
        ExceptionMonitor.add(e);
        this.workSucceeded = false;
        this.errorMessage = e.getMessage( );
   }
  }






  public int outputCount( ) { return 1; }

  public boolean outputValid(final int index ) throws Exception
  {
        try
        {
            return ((index == 0) ? ensemble != null : false);
        }
        catch(Exception f)
        {
        throw f;
    }
    }

  public String outputName(int x ) throws Exception
  {
        try
        {
    return ((x== 0)? stringTable[2]  :stringTable[13]   );
        }
        catch(Exception f)
        {
        throw f;
    }
  }

  @Override
  public Ensemble output(int index ) throws Exception
  {
        try
        {
    return ((index==0) ? ensemble : null);
        }
        catch(Exception f)
        {
        throw f;
    }
  }

  public void reloadEditorWidgetFromParams( ) { }


  }
