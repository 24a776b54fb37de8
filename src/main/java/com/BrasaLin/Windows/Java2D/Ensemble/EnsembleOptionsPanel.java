/*
 * A Swing options panel that edits how an EnsembleDrawable is shown: two toggles with chosen
 * colors, a min/max range with auto-scale, line and extra toggles, and a preset/custom size
 * choice. The constructor lays out the rows and registers the controls with a SettingsBinder, and
 * loadSettings and resetDefaults pass persistence to that binder. Every control sends its
 * ActionEvent to actionPerformed, which runs the color dialogs and then broadcasts through the
 * GenericObjectListener. Owners read the state back by passing a drawable to applySettings. Labels
 * and setting keys are indexes into the static strings table.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;
import com.BrasaLin.Windows.Java2D.Paintables.EnsembleDrawable;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class EnsembleOptionsPanel extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener {

  /**
   * The static strings table is filled during class initialization, so it is ready before these
   * instance initializers index it.
   */
  protected JCheckBox firstBox = new JCheckBox(strings[0]);
  protected JButton firstColorButton;
  /**
   * The two colors are not bound to settings. They change only through the color dialogs or
   * setColors.
   */
  protected Color firstColor = Color.BLACK;
  protected JCheckBox secondBox = new JCheckBox(strings[19]);
  protected JButton secondColorButton;
  protected Color secondColor = Color.RED;
  protected JCheckBox lineBox = new JCheckBox(strings[13]);
  protected JCheckBox autoScaleBox = new JCheckBox(strings[7]);
  protected JTextField minField = new JTextField(""), maxField = new JTextField("");
  protected GenericObjectListener listener = new GenericObjectListener();

  public GenericObjectListener getListener() {
    return listener;
  }

  /* External Functions */
  public void setRange(double min, double max) {
    try {
      // setText fires no ActionEvent, so calling this does not trigger a broadcast.
      minField.setText(Double.toString(min));
      maxField.setText(Double.toString(max));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }
  
  protected JCheckBox extraBox = new JCheckBox(strings[25]);
  protected JRadioButton presetRadio = new JRadioButton(strings[3]), customRadio = new JRadioButton(strings[26]);
  protected ButtonGroup group;
  protected JTextField customField = new JTextField("");
  protected SettingsBinder settings = new SettingsBinder();

  public EnsembleOptionsPanel(String tabName) {
    super(Direction.Vertical, 0, strings[8]);
    group = new ButtonGroup();
    try {
      LinearLayoutWidget panel = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
      panel.addComponent(firstBox, 0);
      firstBox.setSelected(true);
      firstBox.addActionListener(this);
      firstColorButton = IconLibrary.addButton(panel, ButtonType.Color, strings[17], this);

      panel.addStretch(10);

      panel.addComponent(secondBox, 0);
      secondBox.setSelected(false);
      secondBox.addActionListener(this);
      secondColorButton = IconLibrary.addButton(panel, ButtonType.Color, strings[20], this);

      panel = createLinearLayoutWidget(Direction.Horizontal, 0, null, 0);
      panel.addComponent(new JLabel(strings[22]), 0);
      panel.addComponent(minField, 10);
      panel.addComponent(new JLabel(strings[2]), 0);
      panel.addComponent(maxField, 10);
      panel.addComponent(autoScaleBox, 0);
      maxField.addActionListener(this);
      minField.addActionListener(this);
      autoScaleBox.addActionListener(this);
      // Selecting programmatically after adding the listener fires no ActionEvent, so building the
      // panel never broadcasts.
      autoScaleBox.setSelected(true);

      addComponent(lineBox, 0);
      lineBox.addActionListener(this);
      lineBox.setSelected(true);

      addComponent(extraBox, 0);
      extraBox.addActionListener(this);
      extraBox.setSelected(false);

      LinearLayoutWidget spanPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[14], 0);
      try {
        spanPanel.addComponent(presetRadio, 0);
        spanPanel.addComponent(customRadio, 0);

        presetRadio.addActionListener(this);
        group.add(presetRadio);
        customRadio.addActionListener(this);
        group.add(customRadio);
        // The preset radio starts selected, so the custom size field below starts disabled.
        presetRadio.setSelected(true);
        spanPanel.addHorzPair(new JLabel(strings[1]), 0, customField, 10);
        customField.addActionListener(this);
        customField.setEnabled(customRadio.isSelected());
      } catch (Exception e) {
        // Rethrowing sends the failure to the outer catch, which reports it and skips the
        // remaining setup: the stretch, the font change and the settings bindings.
        throw asException(e);
      }


      // tabName is used only here. A null name adds trailing stretch to the panel.
      if (tabName == null) {
        addStretch(10);
      }

      // This runs after every child has been added, so the smaller font reaches all the rows built
      // above.
      Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

      // Each control is registered under a key from the table together with a default value. The
      // two range fields take their defaults from the table as well.
      settings.bind(strings[23], lineBox, true);
      settings.bind(strings[16], secondBox, false);
      settings.bind(strings[18], firstBox, true);
      settings.bind(strings[12], autoScaleBox, true);
      settings.bind(strings[21], extraBox, false);

      settings.bind(strings[5], customField, "");
      settings.bind(strings[11], minField, strings[15]);
      settings.bind(strings[10], maxField, strings[9]);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /* External Functions */
  public void setLineChecked(boolean value) {
    try {
      lineBox.setSelected(value);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void loadSettings(ParameterTree tree) {
    try {
      // A null tree throws here and is reported rather than propagated.
      settings.load(tree.ParameterTree_get(strings[4]));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void resetDefaults() {
    try {
      // This only calls store() on the binder and does not change any control directly.
      settings.store();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void selectCustomSize() {
    try {
      // setSelected does not reach actionPerformed, so the field is enabled here directly to keep
      // it in step with the radio.
      customRadio.setSelected(true);
      customField.setEnabled(true);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void setEnabledStates(boolean _secondBox, boolean _firstBox) {
    // Unlike its neighbours, this method has no try/catch, and the changes do not broadcast.
    secondBox.setSelected(_secondBox);
    firstBox.setSelected(_firstBox);
  }

  public void setAutoScale(boolean autoScale) {
    try {
      autoScaleBox.setSelected(autoScale);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void applySettings(EnsembleDrawable base) {
    try {

      base.autoScale = autoScaleBox.isSelected();
      // Both range fields are read through extractDouble with fixed numeric arguments and narrowed
      // to float. autoScale is copied separately, so both values are set whatever that flag holds.
      base.maxValue = (float) Tools_Widget.extractDouble(maxField, 1.2, 1.0, 20.0);
      base.minValue = (float) Tools_Widget.extractDouble(minField, 1.2, 0.5, 20.0);
      base.showLines = lineBox.isSelected();
      base.firstEnabled = firstBox.isSelected();
      base.firstColor = firstColor;
      base.secondEnabled = secondBox.isSelected();
      base.secondColor = secondColor;
      base.extraEnabled = extraBox.isSelected();
      base.usePreset = presetRadio.isSelected();
      // The custom size is read even when the preset radio is selected, and usePreset tells the
      // drawable which one applies.
      base.customSize = Tools_Widget.extractInteger(customField, 5, 2, 20);

    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public void setColors(Color _firstColor, Color _secondColor) {

    try {
      secondColor = _secondColor;
      firstColor = _firstColor;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  } // End Function

  /* Inherited Functions */
  @Override
  public void handleGenericObjectListener(Object sender, Object object) {
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    try {
      if (ae.getSource() == secondColorButton) {
        Color color = JColorChooser.showDialog(this, strings[6], secondColor);
        // A cancelled dialog returns null. The early return then skips both the custom-field
        // update and the broadcast, so a cancel notifies nobody.
        if (color == null) {
          return;
        }
        secondColor = color;
      }

      if (ae.getSource() == firstColorButton) {
        Color color = JColorChooser.showDialog(this, strings[24], firstColor);
        if (color == null) {
          return;
        }
        firstColor = color;
      }

      // Every other action lands here, so switching between the radios enables or disables the
      // custom field.
      customField.setEnabled(customRadio.isSelected());

      // The broadcast carries no payload. Receivers have to pull the current state, for example
      // through applySettings.
      listener.broadcast(this, null);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * This returns its argument unchanged, so the throw in the constructor rethrows the original
   * exception.
   */
  private static Exception asException(Exception e) {
    return e;
  }
  
  private static final String[] strings;
  // Decodes the string table: two length-prefixed blocks, each XOR-masked with its own key.
  static {
    String[] decoded = new String[27];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    char segmentLength = '\r';
    int pos = -1;
    int key = 113;
    boolean secondBlock = false;
    if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
    while (true) {
      // pos is pre-incremented past the length character, so each segment starts one character
      // after its length prefix.
      String segment = data.substring(++pos, pos + segmentLength);
      char[] chars = segment.toCharArray();
      for (int i = 0; i < chars.length; ++i) {
        int mask;
        // The mask cycles through seven values by character index and is combined with the block
        // key in the XOR below.
        switch (i % 7) {
          case 0: {
            mask = 29;
            break;
          }
          case 1: {
            mask = 43;
            break;
          }
          case 2: {
            mask = 50;
            break;
          }
          case 3: {
            mask = 14;
            break;
          }
          case 4: {
            mask = 74;
            break;
          }
          case 5: {
            mask = 31;
            break;
          }
          default: {
            mask = 41;
            break;
          }
        }
        chars[i] = (char)(chars[i] ^ key ^ mask);
      }
      decoded[count++] = new String(chars).intern();
      // The character right after a segment gives the length of the next segment. Running out of
      // data ends the current block.
      if ((pos += segmentLength) < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (secondBlock) {
        break;
      }
      // The second block restarts with its own data, initial length and key. Finishing the second
      // block ends the loop.
      data = "";
      dataLength = data.length();
      segmentLength = '$';
      pos = -1;
      key = 57;
      secondBlock = true;
    }
    // decoded holds all 27 entries that the fields and methods above index by position.
    strings = decoded;
  }
}
