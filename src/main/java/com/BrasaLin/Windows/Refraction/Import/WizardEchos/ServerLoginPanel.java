/*
 * A wizard page where the user enters a pipe name, a probe name and a host id for a survey
 * connection. isPageValid requires both names to be non-empty and asks XtParadigmSurvey whether
 * the logged-in user can connect, reporting failure in a red label. saveSettings copies the form
 * values into the shared ImportModel and opens a survey only when a value changed or none is open
 * yet. It then clears the line selection, so the selection page that reads settings.survey starts
 * over.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Echos.EchosNativeLoader;
import com.BrasaLin.Echos.SessionLogger;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Windows.Echos.SurveyConnectionForm;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

public class ServerLoginPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener {

  protected SurveyConnectionForm form;
  protected ImportModel settings;
  protected JLabel messageLabel;

  public ServerLoginPanel(ImportModel settings) {
    super(Direction.Vertical, 3,null);
    try {
      this.settings = settings;
      // The form supplies the pipe name, probe name and host id compared and copied by
      // saveSettings.
      this.form = new SurveyConnectionForm();
      this.messageLabel = new JLabel();
      addComponent(this.form,0);
      addComponent(this.messageLabel,0);
      this.messageLabel.setForeground(Color.red);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void saveSettings() {
    try {
      //check if values of this has been changed
      boolean needToOpen = false;
      // settings.pipeName and settings.probeName must be non-null here, or equals throws; the
      // outer catch then logs the exception and settings stay unchanged.
      if (!settings.pipeName.equals(form.getPipeName())) needToOpen=true;
      if (!settings.probeName.equals(form.getProbeName())) needToOpen=true;
      if (settings.hostId!=form.getHostId()) needToOpen=true;
      // A missing survey forces an open even when all three values match, for example on the first
      // pass through the page.
      if (settings.survey==null) needToOpen=true;
      try {
        if (needToOpen) {
          //update
          settings.pipeName = form.getPipeName();
          settings.probeName = form.getProbeName();
          settings.hostId = form.getHostId();
          //connect
          settings.survey = EchosNativeLoader.openSurvey(settings.pipeName, settings.probeName, settings.hostId);
          //reinitialize other settings
          settings.selectedLines = null; //selected lines
        }
      } catch(Exception ex) {
        // Rethrowing hands the exception to the outer catch, which logs it, so a failed open does
        // not propagate to the wizard.
        throw ex;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onPageShown() {
    // Entering the page clears any old error text; validation does not run until isPageValid is
    // called.
    messageLabel.setText("");
  }

  /**
   * Message fragments: 0 and 1 surround the connection name and user name in a failed-connection
   * message, and 2 reports a missing name.
   */
  private static final String[] messages;

  //decodes the message table
  static {
    String[] decoded = new String[3];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char partLength = '\b';
    int pos = -1;
    // With an empty packed source, all three slots are filled; otherwise length-prefixed parts are
    // XORed with seed 96 combined with a 7-step mask cycle.
    if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); messages = decoded; } else
    outer: while (true) {
      pos++;
      char[] chars = packed.substring(pos, pos + partLength).toCharArray();
      int charCount = chars.length;
      int seed = 96;
      int index = 0;
      while (true) {
        if (charCount <= index) {
          String text = new String(chars).intern();
          decoded[count++] = text;
          if ((pos += partLength) < packedLength) {
            partLength = packed.charAt(pos);
            break;
          }
          messages = decoded;
          break outer;
        }
        int mask;
        switch (index % 7) {
          case 0:
            mask = 33;
            break;
          case 1:
            mask = 126;
            break;
          case 2:
            mask = 43;
            break;
          case 3:
            mask = 84;
            break;
          case 4:
            mask = 91;
            break;
          case 5:
            mask = 78;
            break;
          default:
            mask = 16;
            break;
        }
        chars[index] = (char) (chars[index] ^ (seed ^ mask));
        index++;
      }
    }
  }

  @Override
  public boolean isPageValid() {
    boolean ok = true;
    try {
      this.messageLabel.setText("");
      String pipeName = this.form.getPipeName();
      String probeName = this.form.getProbeName();
      // An empty pipe or probe name fails before any connection check is attempted.
      if (pipeName.length()==0 || probeName.length()==0) {
        this.messageLabel.setText(messages[2]);
        return false;
      }
      String login_name = SessionLogger.getUserName();
      String login_password = "";
      // The connection name joins pipe name, login_password and probe name in that order, with no
      // separator.
      String connection_name = pipeName+login_password+probeName;
      // Only the yes or no answer is used; no survey is opened or kept by this check.
      boolean ret = XtParadigmSurvey.canConnect(connection_name,login_name);
      if (!ret) {
        this.messageLabel.setText(messages[0]+connection_name+messages[1]+login_name+login_password);
        ok=false;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      // Any exception during the check makes the page invalid, even if the label was not updated.
      ok = false;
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
      // Delegates to an empty handler, so this page takes no action on events.
      handleGenericObjectListener(null,null);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  public void handleGenericObjectListener(Object source, Object data) {
  }
  
}
