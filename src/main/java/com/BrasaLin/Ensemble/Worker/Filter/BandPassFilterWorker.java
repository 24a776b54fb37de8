package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.Export.SecurityAnalysis;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class BandPassFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {  
  protected com.BrasaLin.Math.Filter.FirFilter lowCutFilter = new com.BrasaLin.Math.Filter.FirFilter();
  protected com.BrasaLin.Math.Filter.BandPassResponse filterParams = new com.BrasaLin.Math.Filter.BandPassResponse();
  
  protected Ensemble inputEnsemble = null;
  protected float[] sampleBuffer = null;
  
  public BandPassFilterWorker() {
    try {
      title = stringTable[2];category = stringTable[19];description = stringTable[9];
    
    lowCutFilter.setResponse(filterParams); //Link the generic filter with the bandpass layout.
    modifiesTraces = true; //Filtering refreshes existing traces.
    } catch (Exception e) { ExceptionMonitor.add(e); }
  }
  
  //Generic: return a unique string value. Used to identify worker types.
  @Override
  public String uniqueID() { return stringTable[3]; }
  
  //-------------------- Editor Properties ---------------------//
  public void handleParameterWidgetChanged(Object parameter_source) {
    try {
      applyParameters(true);
    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      applyParameters(true);
    } catch (Exception exp) { ExceptionMonitor.add(exp); } 
  }
  
  protected void applyParameters(boolean update_listeners) {
    try {
      if (editorLayout == null) return;
      
      //Retrieve the filter parameters from the editor widgets
      float freq1 = (float) Tools_Widget.extractDouble(this.freq1Field, 5, 0, 100);
      float freq2 = (float) Tools_Widget.extractDouble(this.freq2Field, 10, freq1, 120);
      float freq3 = (float) Tools_Widget.extractDouble(this.freq3Field, 35, freq2, 140);
      float freq4 = (float) Tools_Widget.extractDouble(this.freq4Field, 45, freq3, 200);
      
      parameters.double_put(stringTable[7], freq1); //lowest non-pass (zero gain).
      parameters.double_put(stringTable[1], freq2); //lowest pass gain (1).
      parameters.double_put(stringTable[17], freq3); //highest pass gain (1).
      parameters.double_put(stringTable[18], freq4); //highest non-pass (zero gain).
      
      int taps = Tools_Widget.extractInteger(this.tapsField, 21, 11, 121);
      try {
        parameters.int_put(stringTable[11], taps);; //Filter taps
        if (update_listeners) broadcast(this, stringTable[16]);
      } catch (Exception e) {
        throw wrapException(e);
      }
            
    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }
  
  //Generic: forces the worker to retrive parameters from the widget. This must be overridden in order to handle parameter loading from the editor widget.
  @Override
  public void getParametersFromWidget() {
    try {
      if (editorLayout == null) return;
      this.applyParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); } 
  }
  
  //Generic: return TRUE to indicate that the worker has an associated editor window attached
  @Override
  public boolean hasEditorWidget() { return true; }
  
  //Generic: Return the worker's editor widget. This can be used to show or edit the worker's parameters.
  protected LinearLayoutWidget editorLayout;
  protected JTextField freq1Field, freq2Field, freq3Field, freq4Field, tapsField;
    
  @Override
  public JComponent editorWidget() throws Exception {
    try {
      if (editorLayout == null) {
        
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

        GridLayoutWidget paramGrid = editorLayout.createGridLayoutWidget(3, 0);
        
        int taps = parameters.int_get(stringTable[11], 21);
        float freq1 = (float) parameters.double_get(stringTable[7], 5); //lowest non-pass (zero gain).
        float freq2 = (float) parameters.double_get(stringTable[1], 10); //lowest pass gain (1).
        float freq3 = (float) parameters.double_get(stringTable[17], 35); //highest pass gain (1).
        float freq4 = (float) parameters.double_get(stringTable[18], 45); //highest non-pass (zero gain).
        
        tapsField = new JTextField(Integer.toString(taps));
        freq1Field = new JTextField(Float.toString(freq1));
        freq2Field = new JTextField(Float.toString(freq2));
        freq3Field = new JTextField(Float.toString(freq3));
        freq4Field = new JTextField(Float.toString(freq4));
        
        tapsField.addActionListener(this);
        freq1Field.addActionListener(this);
        freq2Field.addActionListener(this);
        freq3Field.addActionListener(this);
        freq4Field.addActionListener(this);
        
        int i = 0;
        paramGrid.addSimple(i++, new JLabel(stringTable[6]), tapsField);
        
        //Frequencies
        paramGrid.addSimple(i++, new JLabel(stringTable[10]), freq1Field);
        paramGrid.addSimple(i++, new JLabel(stringTable[20]), freq2Field);
        paramGrid.addSimple(i++, new JLabel(stringTable[0]), freq3Field);
        paramGrid.addSimple(i++, new JLabel(stringTable[5]), freq4Field);
        
        editorLayout.addStretch(10);
      }      
      return editorLayout;
      
    } catch (Exception e) { ExceptionMonitor.add(e); throw e; } 
  }
  
  //Applies the band-pass filter to every trace of the ensemble.
  protected void work(Ensemble input) throws Exception {
    boolean verified = SecurityAnalysis.verify();
    
    try {
      inputEnsemble = input; //Link to output
    int g;
      
      //Apply filter parameters based on the app parameters
        int taps = this.parameters.int_get(stringTable[8], 21);
        float f1 = (float) this.parameters.double_get(stringTable[4], 5);
        float f2 = (float) this.parameters.double_get(stringTable[21], 10);
        float f3 = (float) this.parameters.double_get(stringTable[14], 35);
        float f4 = (float) this.parameters.double_get(stringTable[12], 45);
        
        //Set filter parameters
        filterParams.setCorners(f1,f2,f3,f4);
        lowCutFilter.setTaps(taps);
        
        //Apply the filter to all available traces
        for (g = 0; g < input.traceCount(); ++g) {
          EnsembleTrace trace = input.trace(g);
          
          //Stop when the check failed.
          if (verified == false) return;
          
          try { if (!trace.hasData()) continue; } catch (Exception e) { throw wrapException(e); }     
          
          FloatArrayWrapper samples = trace.data();          
          
          //Prepare the sampling buffer
          try { if (sampleBuffer == null) sampleBuffer = new float[samples.length()]; } catch (Exception e) { throw wrapException(e); }
          try { if (sampleBuffer.length != samples.length()) sampleBuffer = new float[samples.length()]; } catch (Exception e) { throw wrapException(e); }
  
          //Copy and filter the data
          samples.copyToArray(sampleBuffer);
          lowCutFilter.setSampleInterval(samples.getSampleInterval());
          lowCutFilter.apply(sampleBuffer,sampleBuffer.length);
          samples.insertArray(sampleBuffer, sampleBuffer.length);
        }      
    } catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }    
  }
  
  public void reloadEditorWidgetFromParams() {
  }
  
  //---------- Support for Ensemble Output -------------------------------//
  
  //Generic: return the number of valid export outputs.
  public int outputCount() { return 1; }
  
  //Generic: return true if the export is valid. Some workers may check for a minimum number of traces in the ensemble.  If false, the ensemble will not be sent to the next worker.
  public boolean outputValid(int output_id) throws Exception {
    try {
      if (output_id != 0) return false;
      return (inputEnsemble != null);
    } catch(Exception e) { throw wrapException(e); }
  }
  
  //Generic: return the required identification string token for the given export
  public String outputName(int output_id) throws Exception {
    try {
      if (output_id == 0) return stringTable[13];
    } catch(Exception e) { throw wrapException(e); }
    return stringTable[15];
  }
  
  //Generic: return the requested Ensemble export
  @Override
  public Ensemble output(int output_id) throws Exception {
    try {
      if (output_id == 0) return inputEnsemble; 
    } catch(Exception e) { throw wrapException(e); }
    return null;
  }

  private static Exception wrapException(Exception e) {
    return e;
  }

  private static final String[] stringTable;

  //Decodes the string table when the class is loaded.
  static {
    String[] table = new String[22];
    int index = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 19;
    int pos = -1;
    if (dataLength == 0) java.util.Arrays.fill(table, ""); else
    outer: while (true) {
      int key = 3;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0: mask = 93; break;
            case 1: mask = 85; break;
            case 2: mask = 77; break;
            case 3: mask = 39; break;
            case 4: mask = 39; break;
            case 5: mask = 64; break;
            default: mask = 16; break;
          }
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            table[index++] = decoded;
            if ((pos += chunkLength) < dataLength) {
              chunkLength = data.charAt(pos);
              break;
            }
            break outer;
          default:
            table[index++] = decoded;
            if ((pos += chunkLength) < dataLength) {
              chunkLength = data.charAt(pos);
              continue outer;
            }
            data = "";
            dataLength = data.length();
            chunkLength = 19;
            pos = -1;
            break;
        }
        key = 55;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
    stringTable = table;
  }
}
