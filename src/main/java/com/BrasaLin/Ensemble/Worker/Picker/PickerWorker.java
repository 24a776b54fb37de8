/*
 * Configures and runs an ensemble worker that creates picks on an incoming ensemble and publishes
 * that ensemble as its single output. Settings live in the inherited parameter tree, under keys
 * taken from a static string table that also supplies labels and identifiers. editorWidget builds
 * a tabbed editor once; its listeners call storeParameters, which copies widget values into the
 * parameters and can broadcast a change. work reads its settings from the parameters, calls
 * EnsembleEditor to create, flag and optionally limit picks, then registers the pick for plotting.
 * The extra tab and the plot styling depend on whether RefractionSession is enabled.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.EnsembleEditor;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class PickerWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{

  /**
   * Set by each work call and returned by output, so outputValid reports true only after work has
   * stored a non-null ensemble.
   */
  protected Ensemble        ensemble;                                // new ensemble to send

  protected float[]         values;

  // Editable widgets
  protected JTabbedPane     tabs;

  protected SliderWidget    slider;
  protected JTextField      columnField;
  protected JButton         button;
  protected JCheckBox       enableCheck;
  protected JCheckBox       flagCheck;
  protected JTextField      maxField;

  protected JCheckBox       limitCheck;
  protected JTextField      limitField;
  protected JCheckBox       optionCheck;

  protected JTextField      startField;
  protected JTextField      endField;

  /**
   * These three are refreshed from the parameters at the end of every successful storeParameters
   * pass.
   */
  public boolean            enabledFlag;
  public double             minValue;
  public double             maxValue;
  
  protected String          label;

  /**
   * Fixed table of 55 strings, filled once in the static block, used for parameter keys, widget
   * labels, output names and the identifier.
   */
  private static final String[] strings;
  static
  {
    // The length check below chooses between filling every slot at once and running the chunk
    // loop.
    String[] table= new String[55];
    int tableIndex= 0;
    String encoded= "";
    int total= encoded.length();
    char chunkLen= 19;
    int pos= -1;
    if (total == 0) java.util.Arrays.fill(table, ""); else
    db_loop: while(true)
    {
      int start= 93;
      // Java evaluates ++pos before pos + chunkLen, so each chunk starts one past the length
      // character and is chunkLen characters long; the first chunk has length 19.
      String chunk= encoded.substring(++pos, pos + chunkLen);
      int mode= -1;
      while(true)
      {
        char[] charArray= chunk.toCharArray();
        int len= charArray.length;
        for(int k= 0; len > k; ++k)
        {
          // Each character is XORed with start XOR a constant chosen by its position modulo 7; for
          // example k = 8 gives 8 % 7 = 1, so start ^ 63 is used.
          switch(k%7)
          {
            case 0:  charArray[k]^= start^ 70;  break;
            case 1:  charArray[k]^= start^ 63;  break;
            case 2:  charArray[k]^= start^ 26;  break;
            case 3:  charArray[k]^= start^ 112; break;
            case 4:  charArray[k]^= start^ 37;  break;
            case 5:  charArray[k]^= start^ 74;  break;
            default: charArray[k]^= start^ 20;
          }
        }
      
        // Interning makes equal table entries share one String instance.
        String decoded= new String(charArray).intern();
        switch(mode)
        {
          // Mode 0 handles chunks after the switch below, storing each one until the source runs
          // out, which ends the outer loop.
          case 0: table[tableIndex++]= decoded;
          if((pos+= chunkLen) < total)
          {
            chunkLen= encoded.charAt(pos);
            break;
          }
          break db_loop;
          // Mode -1 handles the first source; while characters remain, it reads the next length
          // and restarts the outer loop, which resets start to 93.
          default: table[tableIndex++]= decoded;
          if((pos+= chunkLen) < total)
          {
            chunkLen= encoded.charAt(pos);
            continue db_loop;
          }
          encoded= "";  total= encoded.length(); chunkLen= 9; pos= -1;
          break;
        }
        // Chunks after the switch use start 44 instead of 93.
        start= 44;
        chunk= encoded.substring(++pos, pos + chunkLen); mode= 0;
      }
    }
    strings= table;
  }

  /**
   * Create ensemble worker
   */
  public PickerWorker()
  {
    // label is set outside the try; the inherited descriptive fields are set inside it, so a
    // failure there is only logged.
    label= strings[14];
    try
    {
      configurable= true;
      title= strings[26];
      description= strings[34];
      category= strings[0];
      visible= true;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Return unique identifier for this worker
   * 
   * @return String
   */
  public String uniqueID()
  {
    return strings[40];
  }

  @Override
  public void handleParameterWidgetChanged(Object widget)
  {
    try
    {
      // Passing true makes storeParameters broadcast the change once values are stored.
      storeParameters(true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Retrieve and check viability of editor widget values.
   */
  public void getParametersFromWidget()
  {
    try
    {
      // Before editorWidget has run no widgets exist to read; storeParameters(false) then stores
      // the values without broadcasting.
      if(tabs == null) return;

      storeParameters(false);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Indicate that we support an editor widget
   * 
   * @return true
   */
  public boolean hasEditorWidget()
  {
    return true;
  }
  
  @Override
  public JComponent editorWidget() throws Exception
  {
    // Fetched before the editor is built; only whether it is null matters, because that chooses
    // the button text below.
    int[] ints= RefractionPickWorker.getSharedState();
    try
    {
      // The editor is built only on the first call; later calls return the same tab pane.
      if(tabs == null)
      {
      RefractionSession session= RefractionSession.getInstance();
      boolean advanced= session.isEnabled();
      tabs= new JTabbedPane();
      LinearLayoutWidget panel= null;

      LinearLayoutWidget layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      tabs.addTab(strings[42], layout);

      JLabel help= new JLabel(strings[49]);
      Border border= BorderFactory.createRaisedBevelBorder();
      help.setBorder(border);
      layout.addComponent(help, 0);

      // Starts from the stored value (default 20) and passes 0.1 and 100, the same limits work
      // uses when it clamps its width.
      double dvalue= parameters.double_get(strings[21], 20.0);
      slider= new SliderWidget(this, null, strings[16], 0, dvalue, 0.1, 100.0);
      slider.setRangeLocked(true);
      Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
      layout.addComponent(slider, 0);

      String str= strings[11];
      columnField= new JTextField(str);
      columnField.addActionListener(this);
      // The column field is disabled and shows the same table entry that getColumnName returns.
      columnField.setEnabled(false);

      panel= layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[44], 0);

      divl_left: { LinearLayoutWidget row= panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
        row.addComponent(new JLabel(strings[27]), 0);
        row.addComponent(columnField, 10); } // divl_left

      str= "";
      // In advanced mode a null shared state falls back to the same label used in basic mode.
      if(advanced)
      {
        str= strings[50];
        if(ints == null) str= PickerWorker.strings[24];
      }
      else
        str= PickerWorker.strings[24];
      button= layout.createButton(str, this, 0);      

      // The second tab exists only in advanced mode; otherwise flagCheck, maxField, limitCheck,
      // limitField and enableCheck stay null, which is why storeParameters null-checks them.
      if(advanced)
      {
        layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        tabs.addTab(strings[28], layout);

        flagCheck= new JCheckBox(strings[52]);
        boolean flagSet= parameters.bool_get(strings[12], false);
        flagCheck.setSelected(flagSet);
        flagCheck.addActionListener(this);
        double max= parameters.double_get(strings[15], 200.0);
        maxField= new JTextField(strings[54]);
        maxField.addActionListener(this);

        panel= layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[30], 0);
        panel.addComponent(new JLabel(strings[6]), 0);
        panel.addComponent(maxField, 10);
        panel.addComponent(flagCheck, 0);

        divl_rightTop: { limitCheck= new JCheckBox(strings[4]);
        limitCheck.addActionListener(this);
        boolean enableExtra= parameters.bool_get(strings[25], false);
        limitCheck.setSelected(enableExtra);

        limitField= new JTextField();
        limitField.addActionListener(this);
        // The field shows a preset text and is overwritten only when a stored value exists under
        // its key.
        limitField.setText(strings[51]);
        double edgeStopBuffer= 100.;
        if(parameters.double_exists(strings[20]))
        {
          edgeStopBuffer= parameters.double_get(strings[20], edgeStopBuffer);
          str= Double.toString(edgeStopBuffer);
          limitField.setText(str);
        }
        panel= layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[35], 0);
        panel.addComponent(limitCheck, 0);
        panel.addComponent(limitField, 10); }  // divl_rightTop
        // The limit field can be edited only while its check box is selected; storeParameters
        // repeats this after each change.
        limitField.setEditable(limitCheck.isSelected());
        limitField.setEnabled(limitCheck.isSelected());

        divl_disable: { panel= layout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[3], 0);
        enableCheck= new JCheckBox(strings[8]);
        boolean enable= parameters.bool_get(strings[32], false);
        enableCheck.setSelected(enable);
        enableCheck.addActionListener(this);
        panel.addComponent(enableCheck, 0);
        panel.addComponent(new JLabel(strings[29]), 0); }  // divl_disable
      }   // if(advanced)

      // The last tab is always built, so optionCheck, startField and endField are never null once
      // tabs exists.
      layout= new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
      tabs.addTab(strings[47], layout);

      GridLayoutWidget grid= layout.createGridLayoutWidget(0, strings[37], 0);

      int count= 0;
      optionCheck= new JCheckBox(strings[9]);
      boolean enable= parameters.bool_get(strings[23], false);
      optionCheck.setSelected(enable);
      grid.addComponent(optionCheck, count, 1, 1.0, 10.0);
      ++count;

      str= strings[45];
      String strDefault= "";
      str= parameters.string_get(str, strDefault);
      startField= new JTextField(str);
      str= strings[2];
      strDefault= strings[39];
      str= parameters.string_get(str, strDefault);
      endField= new JTextField(str);

      grid.addSimple(count++, new JLabel(strings[43]), startField);
      grid.addSimple(count++, new JLabel(strings[38]), endField);

      layout.addStretch(10); // filler at end
      // The font change is applied after all tabs are filled so that it reaches every child.
      Tools_FontChanger.changeSizeOfFont(tabs, -2, null, true);
      }
      return tabs;
    }
    catch(Exception e)
    {
      // Logged and then rethrown, so the caller still sees the failure.
      ExceptionMonitor.add(e);
      throw e;
    }
  }

  /**
   * Save current parameters as defaults
   */
  public void saveDefaults()
  {
    try
    {
      // Only a boolean marker is written here; no other parameter is copied.
      parameters.bool_put(strings[31], true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Update parameters based on information in widgets.
   * 
   * @param modified true if parameter actually was modified by the caller
   */
  protected void storeParameters(boolean modified)
  {
    try
    {
      if(tabs == null) return;

      // Each group has its own try; wrapException returns the same exception, so the first failure
      // skips every later group and reaches the outer catch, which logs it.
      try
      {
      double value= slider.getDoubleValue();
      parameters.double_put(strings[21], value);
      // enableCheck exists only in advanced mode.
      if(enableCheck != null)
      {
        int test= 0;
        if(enableCheck != null) test= enableCheck.isSelected() ? 1 : 0;
        parameters.bool_put(strings[32], test != 0);
      }
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

      try
      {
      if(flagCheck != null)
      {
        int test= flagCheck.isSelected() ? 1 : 0;
        parameters.bool_put(strings[12], test != 0);
      }
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

      try
      {
      double value;
      if(maxField != null)
      {
        double defaultValue= 200.0;
        // Passes 200 as the default and 1 and 1000 as the bounds for the maximum field.
        value= Tools_Widget.extractDouble(maxField, defaultValue, 1.0, 1000.0);
        parameters.double_put(strings[15], value);
      }
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

      try
      {
      double value;
      if(limitCheck != null)
      {
        int test= limitCheck.isSelected() ? 1 : 0;
        parameters.bool_put(strings[25], test != 0);
        double defaultValue= 100.0;
        // Passes 100 as the default and 0 and 200000 as the bounds.
        value= Tools_Widget.extractDouble(limitField, defaultValue, 0.0, 200000.0);
        parameters.double_put(strings[20], value);
        limitField.setEditable(limitCheck.isSelected());
        limitField.setEnabled(limitCheck.isSelected());
      }
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

      try
      {
      double defaultMin= 0.0;
      double defaultMax= 1000000.0;

      // This group runs whenever tabs exists, because these widgets are built in every mode.
      int test= optionCheck.isSelected() ? 1 : 0;
      parameters.bool_put(strings[1], test != 0);

      double value= Tools_Widget.extractDouble(startField, defaultMin, 0.0, defaultMax);
      parameters.double_put(strings[36], value);

      value= Tools_Widget.extractDouble(endField, defaultMin, 0.0, defaultMax);
      parameters.double_put(strings[5], value);

      // The public fields are read back from the parameters after the writes instead of from the
      // widgets.
      enabledFlag= parameters.bool_get(strings[23], false);
      minValue= parameters.double_get(strings[45], 0.0);
      maxValue= parameters.double_get(strings[2], defaultMax);
      // A broadcast happens only when a listener reported a real change and all earlier groups
      // succeeded.
      if(modified) broadcast(this, strings[22]);
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Get column name associated with worker
   * 
   * @return column name
   */
  public String getColumnName()
  {
    try
    {
      // A fixed table entry, independent of any parameter.
      return strings[11];
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      return "";
    }
  }

  public void itemStateChanged(ItemEvent event)
  {
    try
    {
      storeParameters(true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  public void actionPerformed(ActionEvent event)
  {
    try
    {
      Object source= event.getSource();
      // The button sends a separate broadcast message; every other source stores parameters and
      // broadcasts the change.
      if(button == source)
        broadcast(this, strings[41]);
      else
        storeParameters(true);
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Perform work
   * 
   * @param ensemble
   * @throws Exception
   */
  protected void work(Ensemble ensemble) throws Exception
  {
    try
    {
      RefractionSession session= RefractionSession.getInstance();
      boolean advanced= session.isEnabled();

      this.ensemble= ensemble;

      ParameterTree parameters= this.parameters;
      String key= strings[53];
      boolean makeDefaults= parameters.bool_get(key, false);
      key= strings[19];
      double width= this.parameters.double_get(key, 20.0);
      // The width is clamped to 0.1–100; a stored 250 becomes 100 and 0.05 becomes 0.1.
      width= Math.max(width, 0.1);
      width= Math.min(width, 100.0);
      key= strings[17];
      String pickName= key;

      key= strings[48];
      boolean enableExtra= false;
      enableExtra= this.parameters.bool_get(key, false);

      key= strings[46];
      boolean flag= this.parameters.bool_get(key, false);

      key= strings[33];
      double maxFlagFrequency= this.parameters.double_get(key, 200.0);

      // The percentage becomes a fraction: the default width of 20 gives a cutoff of 0.2, and 100
      // gives 1.0.
      float cutoff= (float)(.01f * width);

      
      try
      {
        // Picks are created under pickName first, because flagPicks and limitPicks act on that
        // same pick name.
        EnsembleEditor.createPicks(ensemble, pickName, cutoff, flag,
          0.f, (float)maxFlagFrequency);

        if(flag)
          EnsembleEditor.flagPicks(ensemble, pickName, (float)maxFlagFrequency);
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }
      key= strings[13];
      parameters= this.parameters;
      boolean limitSpan= parameters.bool_get(key, false);
      // Limiting runs only when enabled, using a default of 100 as the upper value.
      if(limitSpan)
      {
        key= strings[18];
        double maxPickUsers= parameters.double_get(key, 100.0);
        EnsembleEditor.limitPicks(ensemble, pickName, 0.f, (float)maxPickUsers);
      }

      try
      {
        ensemble.pickPlotData().addRequiredPick(pickName);
      // Only in basic mode is a display style added: a red filled oval of size 9; the
      // required-pick entry is added in both modes.
      if(advanced == false)
      {
        ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
      }
      }
      catch(Exception e)
      {
        throw wrapException(e);
      }

      // On success the worker title becomes the pick name.
      workSucceeded= true;
      title= pickName;
    }
    catch(Exception e)
    {
      ExceptionMonitor.add(e);
      // On failure the exception is logged and its message kept, and the failure is not rethrown.
      workSucceeded= false;
      errorMessage= e.getMessage();
    }
  }

  public int outputCount()
  {
    return 1;
  }

  public boolean outputValid(int output) throws Exception
  {
    try
    {
      // Only output 0 exists; it is valid once work has stored an ensemble.
      if(output != 0) return false;

      return ensemble != null;
    }
    catch(Exception e)
    {
      throw wrapException(e);
    }
  }

  public String outputName(int output) throws Exception
  {
    try
    {
      // Any index other than 0 gets a different table entry instead of an exception.
      if(output == 0) return strings[10];
    }
    catch(Exception e)
    {
      throw wrapException(e);
    }
    return strings[7];
  }

  public Ensemble output(int output) throws Exception
  {
    try
    {
      // Any index other than 0 returns null.
      if(output == 0) return ensemble;
    }
    catch(Exception e)
    {
      throw wrapException(e);
    }
    return null;
  }

  public void reloadEditorWidgetFromParams()
  {
  }

  /**
   * Returns its argument unchanged, so rethrown exceptions keep their type and stack trace.
   */
  private static Exception wrapException(Exception ex)
  {
    return ex;
  }
}
