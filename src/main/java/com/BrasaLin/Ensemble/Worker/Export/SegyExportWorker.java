/*
 * Exports processed seismic ensembles to a SEGY file while passing each ensemble on unchanged. The
 * editor widget shows the file name, description, sample count and sample interval taken from the
 * parameter tree, and getParametersFromWidget writes the fields back. On the first ensemble of a
 * Processing sequence, work builds and prepares one Segy_Exporter from those parameters, then
 * appends that ensemble and each later one to it. The last ensemble seen is kept in inputEnsemble
 * and returned as the single output. Titles, labels, parameter keys and output names all come from
 * stringTable, which is filled once when the class loads.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

//Builds a SEGY file from input ensembles.
public class SegyExportWorker extends EnsembleWorker_Base implements GenericObjectListener.Listener {
  /**
   * Sets the display text from stringTable and marks the worker as neither previewable nor
   * trace-modifying; any failure is only recorded in ExceptionMonitor.
   */
  public SegyExportWorker() {
    try {
      String[] st = stringTable;
      title = st[5];
      category = st[2];
      description = st[16];
      previewEnabled = false;
      modifiesTraces = false;
    } catch (Exception e) { ExceptionMonitor.add(e); }
  }

  public void handleGenericObjectListener(Object sender, Object param) {
  }
  
  /**
   * Last ensemble given to work; it stays null until work first runs, and while it is null
   * outputValid returns false.
   */
  protected Ensemble inputEnsemble = null;
  
  //Generic: return a unique string value. Used to identify worker types.
  @Override
  public String uniqueID() { return stringTable[1]; }
  
  @Override
  public boolean hasEditorWidget() { return true; }
  
  protected LinearLayoutWidget editorLayout = null;
  protected FileSelectWidget fileNameWidget;
  protected FileSelectWidget descriptionWidget;
  protected JTextField sampleCountField;
  protected JTextField sampleIntervalField;
  
  /**
   * Builds the editor once and caches it in editorLayout, so later calls return the same widget
   * without rereading the parameters. On a failure it records the exception and returns null.
   */
  @Override
  public JComponent editorWidget() throws Exception {
    try {
      if (editorLayout == null) {
        editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        fileNameWidget = new FileSelectWidget(false, 3, stringTable[0], this);
        descriptionWidget = new FileSelectWidget(false, 3, stringTable[12], this);
        descriptionWidget.fileMode = false;
        
        editorLayout.addComponent(fileNameWidget, 0);
        editorLayout.addComponent(descriptionWidget, 0);
        
        GridLayoutWidget field_layout = new GridLayoutWidget(3, null);
        sampleCountField = new JTextField();
        sampleIntervalField = new JTextField();
        int idx = 0;
        field_layout.addSimple(idx++, new JLabel(stringTable[14]), sampleCountField);
        field_layout.addSimple(idx++, new JLabel(stringTable[6]), sampleIntervalField);
        
        editorLayout.addComponent(field_layout, 0);
        editorLayout.addStretch(10);
        
        //Set initial values
        String file_name = parameters.string_get(stringTable[7], "");
        String description = parameters.string_get(stringTable[11], "");
        int sample_count = parameters.int_get(stringTable[3], 500);
        double sample_interval = parameters.double_get(stringTable[4], 4);
        // Clamps only the shown interval to the range 1 to 10, so a stored 0.5 appears as 1.0 and
        // a stored 12 appears as 10.0; the stored value itself is left as it is.
        sample_interval = Math.max(sample_interval, 1); sample_interval = Math.min(sample_interval, 10);
        
        sampleIntervalField.setText(Double.toString(sample_interval));
        
        fileNameWidget.setPath(file_name);
        descriptionWidget.setPath(description);
        sampleCountField.setText(Integer.toString(sample_count));
        
      }
      return editorLayout;
    } catch (Exception e) { ExceptionMonitor.add(e); }
    return null;
  }
  
  @Override
  public void getParametersFromWidget() {
    try {
      
      // Before editorWidget has run the fields are still null, so there is nothing to read.
      if (editorLayout == null) return;
      
      ParameterTree params = this.parameters;
      
      params.string_put(stringTable[13], fileNameWidget.getPath());
      params.string_put(stringTable[8], descriptionWidget.getPath());
      
      int sample_count = Tools_Widget.extractInteger(sampleCountField, 100, 0, 2000);
      params.int_put(stringTable[10], sample_count);
      
      double sample_interval = Tools_Widget.extractDouble(sampleIntervalField, 4, 0.25, 10);
      params.double_put(stringTable[9], sample_interval);
      
    } catch (Exception e) { ExceptionMonitor.add(e); }
  }

  
  protected void work(Ensemble input) throws Exception {
    SecurityAnalysis.verify();
    
    try {
      inputEnsemble = input;
      
      // inputEnsemble is set before this check, so in other sequence types the ensemble is still
      // passed on even though nothing is written.
      if (sequence.sequenceType != EnsembleWorker_Sequence.SequenceType.Processing) return;
      
      // The exporter is created only once per worker instance, so every later ensemble goes into
      // the same file; prepareFile has to run before the first appendEnsemble.
      if (segyExporter == null) {
        this.getParametersFromWidget();
        
        segyExporter = new Segy_Exporter();
        String file_name = parameters.string_get(stringTable[7], "");
        
        segyExporter.dictionary = new Segy_Dictionary();
        segyExporter.dictionary.setOpenFileName(file_name);
        
        segyExporter.description = parameters.string_get(stringTable[11], "");
        segyExporter.sampleCount = parameters.int_get(stringTable[3], 500);
        segyExporter.sampleInterval = (float) parameters.double_get(stringTable[4], 4);
        segyExporter.prepareFile();
        
      }
      
      // A failure here or during setup is recorded, sets workSucceeded to false and keeps its
      // message, but is not rethrown, so the release step below still runs.
      segyExporter.appendEnsemble(input);
    } catch(Exception e) { ExceptionMonitor.add(e); workSucceeded = false; errorMessage = e.getMessage(); }
    
    //Release any library related objects.
    try {
      // Exceptions from this step do reach the caller, and they arrive unchanged because
      // wrapException returns its argument.
      if (RefractionSession.getInstance() != null) SecurityAnalysis.release(new RefractionSession[3]);
    } catch(Exception e) {
      throw wrapException(e);
    }   
  }
  
  public void reloadEditorWidgetFromParams() {
  }
  
  //---------- Support for Ensemble Output -------------------------------//
  
  //Generic: return the number of valid export outputs.
  public int outputCount() { return 1; }
  
  //Generic: return true if the export is valid. Some workers may check for a minimum number of traces in the ensemble.  If false, the ensemble will not be sent to the next worker.
  public boolean outputValid(int output_id) throws Exception {
    try {
      // Only output 0 exists, matching outputCount.
      if (output_id != 0) return false;
      return (inputEnsemble != null);
    } catch(Exception e) { throw wrapException(e); }
  }
  
  //Generic: return the required identification string token for the given export
  public String outputName(int output_id) throws Exception {
    try {
      // Output 0 is named by entry 17; any other id falls through to entry 15.
      if (output_id == 0) return stringTable[17];
    } catch(Exception e) { throw wrapException(e); }
    return stringTable[15];
  }
  
  //Generic: return the requested Ensemble export
  @Override
  public Ensemble output(int output_id) throws Exception {
    try {
      // The input ensemble is handed on as is, which matches modifiesTraces being false.
      if (output_id == 0) return inputEnsemble;
    } catch(Exception e) { throw wrapException(e); }
    return null;
  }

  private static Exception wrapException(Exception e) {
    return e;
  }

  protected Segy_Exporter segyExporter = null;

  private static final String[] stringTable;

  //Decodes the string table when the class is loaded.
  static {
    // Has eighteen slots, and index advances once per stored chunk, so the data must not hold more
    // chunks than that.
    String[] table = new String[18];
    int index = 0;
    String data = "";
    int dataLength = data.length();
    int chunkLength = 23;
    int pos = -1;
    // With no data, Arrays.fill sets every slot; otherwise the loop reads the chunks in turn.
    if (dataLength == 0) java.util.Arrays.fill(table, ""); else
    outer: while (true) {
      int key = 109;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int stage = -1;
      while (true) {
        char[] chars = chunk.toCharArray();
        for (int k = 0; k < chars.length; k++) {
          int mask;
          switch (k % 7) {
            case 0: mask = 2; break;
            case 1: mask = 100; break;
            case 2: mask = 15; break;
            case 3: mask = 113; break;
            case 4: mask = 25; break;
            case 5: mask = 63; break;
            default: mask = 57; break;
          }
          // Each character is XORed with the current key combined with a mask chosen by its
          // position modulo 7, so the mask pattern repeats every seven characters.
          chars[k] = (char) (chars[k] ^ (key ^ mask));
        }
        String decoded = new String(chars).intern();
        switch (stage) {
          case 0:
            table[index++] = decoded;
            if ((pos += chunkLength) < dataLength) {
              // The character that follows each chunk gives the length of the next chunk.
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
            // When the first pass runs out of data, decoding restarts from the start of the
            // replaced data with key 120 and stage 0; this second pass leaves the loop once its
            // own data runs out.
            data = "";
            dataLength = data.length();
            chunkLength = 6;
            pos = -1;
            break;
        }
        key = 120;
        pos++;
        chunk = data.substring(pos, pos + chunkLength);
        stage = 0;
      }
    }
    stringTable = table;
  }
}
