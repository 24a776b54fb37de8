/*
 * Collects and checks the name of a delay-time model as one wizard page. Every edit of the name
 * field, each click of the confirm check box, each showing of the page and each validity query run
 * validateName, which shows the result in the status label and stores the accepted name in the
 * model. A name that already exists is accepted only while the confirm check box is ticked, and
 * that box is shown only for such names. Exceptions are passed to ExceptionMonitor rather than
 * thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DelayTimeNamePage extends LinearLayoutWidget implements ItemListener,
    ActionListener, WizardPage, DocumentListener {

  // Core references
  protected DelayTimeModel model;

  // Editing mode
  protected JTextField nameField;
  protected JLabel statusLabel;
  protected JCheckBox confirmCheckBox;
  protected Color successColor;

  // Static labels
  private static final String[] labels;

  static {
    // Strings are stored XOR-encoded in two blocks of length-prefixed chunks
    int[] mask = {67, 86, 127, 6, 47, 29, 7};
    String[] decoded = new String[10];
    int count = 0;
    String block = "";
    int blockLength = "".length();
    char chunkLength = '(';
    int key = 88;
    int pos = -1;
    boolean lastBlock = false;
    if (blockLength == 0) java.util.Arrays.fill(decoded, ""); else
    while (true) {
      pos++;
      char[] chars = block.substring(pos, pos + chunkLength).toCharArray();
      for (int idx = 0; idx < chars.length; idx++) {
        chars[idx] = (char) (chars[idx] ^ (key ^ mask[idx % 7]));
      }
      decoded[count++] = new String(chars).intern();
      if ((pos += chunkLength) < blockLength) {
        chunkLength = block.charAt(pos);
        continue;
      }
      if (lastBlock) {
        break;
      }
      lastBlock = true;
      block = "";
      blockLength = "".length();
      chunkLength = '\u001a';
      key = 75;
      pos = -1;
    }
    labels = decoded;
  }

  public DelayTimeNamePage(DelayTimeModel model) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    // Instantiate layout
    nameField = new JTextField(labels[9]);
    statusLabel = new JLabel("");
    confirmCheckBox = new JCheckBox(labels[3]);
    // Red and green 150 with blue 0, used for an existing name that the user has confirmed.
    successColor = new Color(0x96, 0x96, 000);

    try {
      this.model = model;

      nameField = createSubTextField(labels[8], labels[1], null);
      // The listener goes on the field returned by createSubTextField, so typing in the displayed
      // field triggers validation.
      nameField.getDocument().addDocumentListener(this);

      addComponent(statusLabel, 0);
      addComponent(confirmCheckBox, 0);
      confirmCheckBox.setSelected(false);
      confirmCheckBox.addActionListener(this);
      addStretch(10);
      // Runs once at build time so that the status text and check box visibility match the
      // starting text.
      validateName();
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void onPageShown() {
    try {
      validateName();
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    try {
      // Only the confirm check box can make an existing name acceptable, so its clicks revalidate.
      if (ev.getSource() == confirmCheckBox) {
        validateName();
      }
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent ev) {
    // Ignore
  }

  @Override
  public GenericObjectListener getListener() {
    return null;
  }

  @Override
  public boolean isPageValid() {
    // This also rewrites model.name and the status label, so asking for validity changes state.
    return validateName();
  }

  @Override
  public void saveSettings() {
    try {
      // The name is not written here, because validateName has already stored it in the model.
      model.referenceKind = DelayTimeModel.ReferenceKind.Normal;
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void refresh() {
    // Ignore
  }

  public boolean validateName() {
    try {
      // Clearing first means every rejecting path, and an exception, leaves the model with an
      // empty name; only the two accepting branches set it.
      model.name = "";
      String name = nameField.getText();
      boolean valid = false;

      statusLabel.setText("");
      // For example, "ab" is rejected here before any character or existence checks.
      if (name.length() < 3) {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(labels[7]);
        return false;
      }

      if (!Tools_Strings.isAlphaNumeric(name, true, false)) {
        statusLabel.setForeground(Color.red);
        statusLabel.setText(labels[5]);
        return false;
      }

      // The prefix is added before the lookup, so both the existence check and the stored name use
      // the prefixed form.
      name = labels[6] + name;
      valid = !ChoiceLists.nameExists(name, true, true);
      // The check box is hidden again once the name becomes unique, but its selected state is
      // kept.
      confirmCheckBox.setVisible(!valid);
      if (valid) {
        model.name = name;
        statusLabel.setForeground(Color.blue);
        statusLabel.setText(String.format(labels[2], name));
      } else {
        // An existing name is accepted only while the user has ticked the box to confirm reuse.
        if (confirmCheckBox.isSelected()) {
          model.name = name;
          statusLabel.setForeground(successColor);
          statusLabel.setText(String.format(labels[0], name));
        } else {
          statusLabel.setForeground(Color.red);
          statusLabel.setText(String.format(labels[4], name));
          return false;
        }
      }
      return true;
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
    // Reached only after an exception, so the page then counts as invalid.
    return false;
  }

  /**
   * Insertions, removals and attribute changes all rerun the same validation.
   */
  @Override
  public void insertUpdate(DocumentEvent ev) {
    try {
      validateName();
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void removeUpdate(DocumentEvent ev) {
    try {
      validateName();
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void changedUpdate(DocumentEvent ev) {
    try {
      validateName();
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }
}
