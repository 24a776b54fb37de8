/*
 * A wizard page that lets the user pick lines from a survey grid and checks the choice by opening
 * the trace data of each selected line and comparing its sample count with a limit. It shares an
 * ImportModel with the other import pages. The login page supplies pipe, probe, host id and survey
 * there, and this page writes back trace headers, the last opened trace data and the selected
 * lines. Validation runs when the page is shown and again on every property change fired by the
 * grid. Errors are logged to ExceptionMonitor and shown in a red label.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.XtTraceXml;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Seismic.Echos.EchosTraceMapping;
import com.BrasaLin.Windows.Echos.LineSelectionGrid;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JLabel;

public class ImportSelectionPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, PropertyChangeListener {
  
  /**
   * Grid listing the lines of the current survey; its property changes are what trigger
   * revalidation while the page is open.
   */
  protected LineSelectionGrid importer;
  protected ImportModel settings;
  protected JLabel messageLabel;
  
  public ImportSelectionPanel(ImportModel settings) {
    super(Direction.Vertical, 3,null);
    try {
      this.settings = settings;
      importer = new LineSelectionGrid();
      messageLabel = new JLabel("");
      messageLabel.setForeground(Color.RED);
      importer = new LineSelectionGrid();
      addComponent(importer,0);
      addComponent(messageLabel,10);
      // Registering this page makes each grid change call propertyChange, so the label and
      // settings.traceHeaders follow the selection as it is edited.
      importer.addPropertyChangeListener(this);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void saveSettings() {
    try {
      // Stores whatever the grid reports, null included, without rerunning isPageValid.
      int[] selected = importer.getSelectedLines();
      settings.selectedLines = selected;
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onPageShown() {
    try {
      String pipe = settings.pipeName;
      String probe = settings.probeName;
      int hostId = settings.hostId;
      // Hands the grid the survey opened by ServerLoginPanel.saveSettings, then validates at once
      // so the label reflects the new survey.
      importer.setSurvey(settings.survey);
      isPageValid();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  /**
   * Message fragments read by isPageValid: index 0 prefixes an open failure, 1 and 2 report a null
   * or empty selection, 3 and 5 surround the sample counts, and 4 is passed to EchosTraceMapping.
   */
  private static final String[] messages;

  //decodes the message table
  static {
    String[] decoded = new String[6];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\u001c';
    int pos = -1;
    // When the packed source is empty, every slot is filled so isPageValid never reads a null
    // entry; otherwise each part is read using the length character stored before it.
    if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
    outer: while (true) {
      int seed = 80;
      pos++;
      String part = packed.substring(pos, pos + partLength);
      int pass = -1;
      while (true) {
        int currentPass = pass;
        char[] chars = part.toCharArray();
        int charCount = chars.length;
        int index = 0;
        while (true) {
          if (charCount <= index) {
            String text = new String(chars).intern();
            switch (currentPass) {
              case 0:
                decoded[count++] = text;
                if ((pos += partLength) < packedLength) {
                  partLength = packed.charAt(pos);
                  break;
                }
                messages = decoded;
                break outer;
              default:
                decoded[count++] = text;
                if ((pos += partLength) < packedLength) {
                  partLength = packed.charAt(pos);
                  continue outer;
                }
                packed = "";
                packedLength = "".length();
                partLength = '\t';
                pos = -1;
                break;
            }
            seed = 1;
            pos++;
            part = packed.substring(pos, pos + partLength);
            pass = 0;
            break;
          }
          int mask;
          switch (index % 7) {
            case 0:
              mask = 77;
              break;
            case 1:
              mask = 123;
              break;
            case 2:
              mask = 51;
              break;
            case 3:
              mask = 70;
              break;
            case 4:
              mask = 40;
              break;
            case 5:
              mask = 1;
              break;
            default:
              mask = 44;
              break;
          }
          // Each character is XORed with the current seed combined with a mask that repeats every
          // 7 positions.
          chars[index] = (char) (chars[index] ^ (seed ^ mask));
          index++;
        }
      }
    }
  }


  @Override
  public boolean isPageValid() {
    // Stays false unless every selected line passes, so any early return or exception reports the
    // page as invalid.
    boolean ok = false;
    int[] selected = null;
    //read the model and report an error if the number of samples of a line exceeds the limit
    try {
      selected = importer.getSelectedLines();
      // A null selection and an empty one get different messages.
      if (selected==null) {
        messageLabel.setText(messages[1]);
        return false;
      }
      if (selected.length==0) {
        messageLabel.setText(messages[2]);
        return false;
      }
      //create the list of trace headers of the selected lines
      if (settings.traceHeaders==null) settings.traceHeaders = new ArrayList();
      // The header list is rebuilt from scratch on each validation, so it matches the current
      // selection; if a line fails, it keeps only the headers of the lines checked before it.
      settings.traceHeaders.clear();
      //computing for each line 
      long maxSamples = Integer.MAX_VALUE; //upper limit on the number of samples of one line
      for(int i:selected) {
        //read name, trace count and trace length of one line
        String name = importer.getLineName(i);
        long trace_count = importer.getTraceCount(i);
        int trace_length = importer.getTraceLength(i);
        //create the trace header
        String xts = XtTraceXml.buildTraceXml(trace_count, name, settings.probeName, settings.pipeName, trace_length, settings.hostId);
        //open the trace data, and get the size
        settings.traceData = XtTraceXml.openTraceSource(xts, new EchosTraceMapping(messages[4],true));
        boolean elRet = settings.traceData.getSource().open();
        if (!elRet) {
          // The source is closed even when opening fails, before the exception carrying the header
          // XML is thrown.
          settings.traceData.getSource().close();
          throw new Exception(messages[0]+xts);
        }
        long samples = settings.traceData.getSource().getSampleCount();
        settings.traceData.getSource().close();
        //check if the sample limit is not being hit
        if (samples>maxSamples) {
          String s1 = Long.toString(samples);
          String s2 = Long.toString(maxSamples);
          // The message is messages[3], then the sample count, then messages[5], then the limit.
          throw new Exception(messages[3]+s1+messages[5]+s2);
        }
        settings.traceHeaders.add(xts);
      }
      messageLabel.setText("");
      ok = true;
    } catch(Exception ex1) {
      ExceptionMonitor.add(ex1);
      // The label shows the exception's own message; the shared ImportModel error counter is
      // bumped only when a RefractionSession instance exists.
      messageLabel.setText(ex1.getMessage());
            if (RefractionSession.getInstance()!=null) {
                ImportModel.setErrorCount(ImportModel.getErrorCount()+1);
            }
    }
    return ok;
  }

  @Override
  public void refresh() {
  }
  
  @Override
  public GenericObjectListener getListener() {
    return null;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      // Forwards to handleGenericObjectListener, whose body is empty, so actions have no visible
      // effect here.
      handleGenericObjectListener(null,null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void handleGenericObjectListener(Object source, Object data) {
  }

  @Override
  public void propertyChange(PropertyChangeEvent pce) { //called from the selection grid
    try {
      isPageValid(); //revalidates and reports on the messageLabel
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
  
}
