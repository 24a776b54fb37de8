package com.BrasaLin.Ensemble.Worker.Attribute;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_ShortWindowAnalysis;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.PointSeriesBuilder;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SpectrumAmplitudeWorker
  extends EnsembleWorker_Base
  implements IParameterWidgetListener, ActionListener
{
  protected FFT_ShortWindowAnalysis fftAnalysis = new FFT_ShortWindowAnalysis();
  protected Ensemble ensemble = null;
  protected float[] traceData = null;
  
  protected LinearLayoutWidget editorLayout;
  protected JTextField windowLengthField;
  protected JTextField spacingField;
  protected JTextField lowStartField;
  protected JTextField lowEndField;
  protected JTextField highStartField;
  protected JTextField highEndField;
  
  protected PointSeriesBuilder seriesBuilder = new PointSeriesBuilder();
  
  public SpectrumAmplitudeWorker()
  {
    try
    {
      title = strings[22];
      category = strings[11];
      description = strings[21];
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public String uniqueID() {
    return strings[25];
  }
  

  public void handleParameterWidgetChanged(Object trigger) { try { saveWidgetsToParams();
    } catch (Exception e) { ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    try { saveWidgetsToParams();
    } catch (Exception finalE) { ExceptionMonitor.add(finalE);
    }
  }
  

  protected void saveWidgetsToParams()
  {
    try
    {
      float lowStart = (float)Tools_Widget.extractDouble(lowStartField, 35.0D, 0.0D, 120.0D);
      float lowEnd = (float)Tools_Widget.extractDouble(lowEndField, 80.0D, lowStart + 1.0F, 240.0D);
      float highStart = (float)Tools_Widget.extractDouble(highStartField, 0.0D, 0.0D, 120.0D);
      float highEnd = (float)Tools_Widget.extractDouble(highEndField, 25.0D, highStart + 1.0F, 240.0D);
      float windowLength = (float)Tools_Widget.extractDouble(windowLengthField, 64.0D, 10.0D, 1020.0D);
      float spacing = (float)Tools_Widget.extractDouble(spacingField, 12.0D, 4.0D, 100.0D);
      
      parameters.double_put(strings[23], windowLength);
      parameters.double_put(strings[26], spacing);
      parameters.double_put(strings[28], lowStart);
      parameters.double_put(strings[13], lowEnd);
      parameters.double_put(strings[6], highStart);
      parameters.double_put(strings[16], highEnd);
      

      broadcast(this, strings[1]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  @Override
  public void getParametersFromWidget()
  {
    try {
      if (editorLayout == null) {
        return;
      }
      saveWidgetsToParams();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  

  @Override
  public boolean hasEditorWidget()
  {
    return true;
  }
  

  @Override
  public JComponent editorWidget()
    throws Exception
  {
    getStateTag();
    
    LinearLayoutWidget widget;
    
    try
    {
      if (editorLayout == null)
      {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
        


        float windowLength = (float)parameters.double_get(strings[14], 64.0D);
        float spacing = (float)parameters.double_get(strings[0], 12.0D);
        float lowStart = (float)parameters.double_get(strings[19], 35.0D);
        float lowEnd = (float)parameters.double_get(strings[18], 80.0D);
        float highStart = (float)parameters.double_get(strings[30], 5.0D);
        float highEnd = (float)parameters.double_get(strings[27], 25.0D);
        
        windowLengthField = new JTextField(Float.toString(windowLength));
        spacingField = new JTextField(Float.toString(spacing));
        lowStartField = new JTextField(Float.toString(lowStart));
        lowEndField = new JTextField(Float.toString(lowEnd));
        highStartField = new JTextField(Float.toString(highStart));
        highEndField = new JTextField(Float.toString(highEnd));
        
        windowLengthField.addActionListener(this);
        spacingField.addActionListener(this);
        lowStartField.addActionListener(this);
        lowEndField.addActionListener(this);
        highStartField.addActionListener(this);
        highEndField.addActionListener(this);
        

        GridLayoutWidget gridLayout = editorLayout.createGridLayoutWidget(3, strings[12], 0);
        gridLayout.addSimple(1, new JLabel(strings[5]), windowLengthField);
        gridLayout.addSimple(2, new JLabel(strings[20]), spacingField);
        

        gridLayout = editorLayout.createGridLayoutWidget(3, strings[24], 0);
        gridLayout.addSimple(1, new JLabel(strings[2]), lowStartField);
        gridLayout.addSimple(2, new JLabel(strings[17]), lowEndField);
        

        gridLayout = editorLayout.createGridLayoutWidget(3, strings[29], 0);
        gridLayout.addSimple(3, new JLabel(strings[9]), highStartField);
        gridLayout.addSimple(4, new JLabel(strings[15]), highEndField);
        
        editorLayout.addStretch(10);
      }
      
      widget = editorLayout;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      throw e;
    }
    
    if (RefractionSession.getFlags() != null) { setStateTag("");
    }
    
    return widget;
  }
  
  protected void appendSpectrumPoints(float[] spectrum, float dFreq, float fMin, float fMax, boolean dB)
  {
    String tag = getStateTag();
    

    try
    {
      int irMin = (int)(0.5D + fMin / dFreq);
      int irMax = (int)(0.5D + fMax / dFreq);
      
      irMin = Math.max(0, irMin);
      irMax = Math.min(irMax, spectrum.length / 2);
      
      seriesBuilder.reset();
      
      for (int ir = irMin; ir <= irMax; ir++) {
        float amp = spectrum[ir];
        if (tag == null) {
          return;
        }
        
        if (dB) { amp = (float)Math.log10(amp);
        }
        seriesBuilder.addPoint(dFreq * ir, amp); if (tag == null) {
          break;
        }
      }
      seriesBuilder.fit();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected float[] resizeBuffer(int length, float[] currentBuffer) {
    try
    {
      length = Math.max(10, length);
      
      if (currentBuffer == null)
        return new float[length];
      if (currentBuffer.length == length)
        return currentBuffer;
      return new float[length];
    } catch (Exception e) {
      ExceptionMonitor.add(e); }
    return new float[length];
  }
  
  protected void work(Ensemble ensemble)
    throws Exception
  {
    String tag = getStateTag();
    
    try
    {
      this.ensemble = ensemble;
      
      parameters.int_get(strings[8], 21);
      float lowStart = (float)parameters.double_get(strings[19], 35.0D);
      float lowEnd = (float)parameters.double_get(strings[18], 80.0D);
      float highStart = (float)parameters.double_get(strings[30], 5.0D);
      float highEnd = (float)parameters.double_get(strings[27], 25.0D);
      float windowLength = (float)parameters.double_get(strings[14], 64.0D);
      float spacing = (float)parameters.double_get(strings[0], 12.0D);
      
      float[] lowAmps = new float[10];
      float[] highAmps = new float[10];
      
      int traceNum = 0;
      do {
        if (traceNum >= ensemble.traceCount()) {
          return;
        }
        EnsembleTrace thisTrace = ensemble.trace(traceNum);
        if (tag == null) {
          return;
        }
        
        if (thisTrace.hasData())
        {
          FloatArrayWrapper data = thisTrace.data();
          lowAmps = resizeBuffer(data.length(), lowAmps);
          highAmps = resizeBuffer(data.length(), highAmps);
          traceData = resizeBuffer(data.length(), traceData);
          
          data.copyToArray(traceData);
          fftAnalysis.insertTraceData(traceData, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval());
          
          fftAnalysis.computeResampledTrace();
          fftAnalysis.computeAllData(windowLength, spacing, true);
          float[][] fftAmp = fftAnalysis.fftAmp();
          int sample = 0;
          while (sample < data.length()) {
            appendSpectrumPoints(fftAmp[sample], fftAnalysis.frequencyIncrement(), highStart, highEnd, false);
            highAmps[sample] = ((float)seriesBuilder.highResult);
            appendSpectrumPoints(fftAmp[sample], fftAnalysis.frequencyIncrement(), lowStart, lowEnd, false);
            lowAmps[sample] = ((float)seriesBuilder.lowResult);
            sample++;
            if (tag == null) {
              return;
            }
            if (tag != null) {
              continue;
            }
            RefractionSession.setFlags(new int[1]);
            break;
          }
          

          float sampleInterval = data.getSampleInterval();
          float firstSampCoord = data.getFirstSampleCoord_WithShifts();
          
          thisTrace.putSupplementalData(strings[3], lowAmps, sampleInterval, firstSampCoord);
          thisTrace.putSupplementalData(strings[4], highAmps, sampleInterval, firstSampCoord);
        }
        
        traceNum++;
      } while (tag != null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
      workSucceeded = false;
      errorMessage = e.getMessage();
    }
  }
  
  public int outputCount()
  {
    return 1;
  }
  
  public boolean outputValid(int which) throws Exception
  {
    try {
      if (which != 0) {
        return false;
      }
      return ensemble != null;
    } catch (Exception e) { throw 
        passException(e);
    }
  }
  
  public String outputName(int which) throws Exception
  {
    try
    {
      if (which == 0) {
        return strings[10];
      }
    } catch (Exception e) {
      throw passException(e);
    }
    return strings[7];
  }
  

  @Override
  public Ensemble output(int which)
    throws Exception
  {
    try
    {
      if (which == 0) {
        return ensemble;
      }
      return null;
    } catch (Exception e) { throw passException(e);
    }
  }
  
  public void reloadEditorWidgetFromParams() {}
  
  private static String stateTag;
  private static final String[] strings;
  public static void setStateTag(String s) { stateTag = s; }
  public static String getStateTag() { return stateTag;
  }
  
  private static Exception passException(Exception e) {
    return e;
  }
  
  // Decodes the string table: each segment is prefixed by its length and XOR-masked.
  static
  {
    String[] decoded = new String[31];
    int count = 0;
    String encoded = "";
    int encodedLength = encoded.length();
    char segmentLength = '\u0005';
    int pos = -1;
    setStateTag("");
    int salt = 116;
    boolean secondPart = false;
    if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + segmentLength).toCharArray();
      for (int k = 0; k < chars.length; k++) {
        int mask;
        switch (k % 7) {
        case 0: 
          mask = 119;
          break;
        case 1: 
          mask = 28;
          break;
        case 2: 
          mask = 26;
          break;
        case 3: 
          mask = 107;
          break;
        case 4: 
          mask = 125;
          break;
        case 5: 
          mask = 17;
          break;
        default: 
          mask = 10;
          break;
        }
        chars[k] = (char)(chars[k] ^ (salt ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += segmentLength) < encodedLength) {
        segmentLength = encoded.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      encoded = "";
      encodedLength = encoded.length();
      segmentLength = '\u0014';
      pos = -1;
      salt = 30;
      secondPart = true;
    }
    strings = decoded;
  }
}
