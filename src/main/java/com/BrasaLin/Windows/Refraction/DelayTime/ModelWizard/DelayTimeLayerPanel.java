/*
 * Runs a wizard page that edits layer settings on a DelayTimeModel. It shows the model's top
 * entries in a table, offers a combo of DelayTimeModel.LayerMode choices, and uses a CardLayout to
 * show the input panel for the chosen mode. The constructor builds every widget and fills the mode
 * combo in enum order, and itemStateChanged switches the visible card whenever that combo changes.
 * onPageShown reloads the table and lists layer names in layerCombo, actionPerformed turns the
 * override time and offset fields on and off, and saveSettings copies every input back into the
 * model. The constructor and the event handlers catch their exceptions and pass them to
 * ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("all")
public class DelayTimeLayerPanel extends LinearLayoutWidget
        implements ItemListener, ActionListener, WizardPage {

  /**
   * The model whose topEntries the table shows and whose fields saveSettings and actionPerformed
   * write. The constructor reads it at once, so a null model stops construction at that point and
   * the exception goes to ExceptionMonitor.
   */
  protected DelayTimeModel model;
  protected JTable layerTable;
  protected JPanel cardPanel;
  protected CardLayout cardLayout;
  protected JComboBox<String> typeCombo;
  protected GridLayoutWidget upperGrid;
  protected JTextField upperVelocityField;
  protected JTextField upperThicknessField;
  protected GridLayoutWidget lowerGrid;
  protected JComboBox<String> layerCombo;
  protected JCheckBox overrideCheck;
  protected JTextField overrideTimeField;
  protected JTextField overrideOffsetField;
  protected LinearLayoutWidget fixedDepthPanel;
  protected JTextField fixedDepthField;
  protected LinearLayoutWidget fixedElevationPanel;
  protected JTextField fixedElevationField;
  /**
   * True while the override fields hold live values rather than the reset texts. actionPerformed
   * reads this flag before applying the checkbox's new state, so values typed while the box was on
   * are stored in the model as the box is turned off.
   */
  protected boolean overrideEnabled;

  /**
   * Label and default texts are picked by fixed position in the constructor and in
   * actionPerformed, so the array size of 17 must cover the highest index used, 16.
   */
  private static final String[] labelTexts;

  // Builds the string table from the encoded literals.
  static {
    String[] decoded = new String[17];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char chunkLength = '\u0016';
    int position = -1;
    if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
    outer: while (true) {
      int key = 50;
      position++;
      String chunk = encoded.substring(position, position + chunkLength);
      int stage = -1;
      while (true) {
        int currentStage = stage;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int currentKey = key;
        int charIndex = 0;
        while (true) {
          if (charCount <= charIndex) {
            String text = new String(chars).intern();
            switch (currentStage) {
              case 0:
                decoded[count++] = text;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  break;
                }
                break outer;
              default:
                decoded[count++] = text;
                if ((position += chunkLength) < encodedLength) {
                  chunkLength = encoded.charAt(position);
                  continue outer;
                }
                encoded = "";
                encodedLength = "".length();
                chunkLength = '\u001c';
                position = -1;
                break;
            }
            key = 6;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          char c = chars[charIndex];
          int mask;
          switch (charIndex % 7) {
            case 0:
              mask = 49;
              break;
            case 1:
              mask = 107;
              break;
            case 2:
              mask = 84;
              break;
            case 3:
              mask = 28;
              break;
            case 4:
              mask = 4;
              break;
            case 5:
              mask = 80;
              break;
            default:
              mask = 24;
              break;
          }
          chars[charIndex] = (char) (c ^ (currentKey ^ mask));
          charIndex++;
        }
      }
    }
    labelTexts = decoded;
  }

  public DelayTimeLayerPanel(DelayTimeModel model) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);
    String[] defaultStrings = Environment.getControlFlags();
    cardPanel = new JPanel();
    cardLayout = new CardLayout();
    upperVelocityField = new JTextField(labelTexts[10]);
    upperThicknessField = new JTextField(labelTexts[1]);
    layerCombo = new JComboBox<String>();
    overrideCheck = new JCheckBox(labelTexts[11]);
    overrideTimeField = new JTextField(labelTexts[2]);
    overrideOffsetField = new JTextField(labelTexts[2]);
    overrideEnabled = false;
    fixedDepthField = new JTextField(labelTexts[16]);
    fixedElevationField = new JTextField(labelTexts[9]);
    layerTable = new JTable();
    try {
      this.model = model;
      addComponent(new JLabel(labelTexts[15]), 0);
      layerTable.setShowGrid(true);
      layerTable.setGridColor(Color.LIGHT_GRAY);
      layerTable.setModel(new TableModelAdapter(model.topEntries));
      addComponent(new JScrollPane(layerTable), 11);
      cardPanel.setLayout(cardLayout);

      upperGrid = new GridLayoutWidget(0, null);
      int row = 0;
      upperGrid.addSimple(row++, new JLabel(labelTexts[13]), upperVelocityField);
      upperGrid.addSimple(row++, new JLabel(labelTexts[3]), upperThicknessField);
      upperGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);

      lowerGrid = new GridLayoutWidget(0, null);

      fixedDepthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      fixedElevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      // Replaces the text field assigned before the try block with the one created inside
      // fixedDepthPanel, so saveSettings reads the field that is actually displayed;
      // fixedElevationField is replaced the same way below.
      fixedDepthField = fixedDepthPanel.createSubTextField(labelTexts[5], labelTexts[7], null);
      fixedDepthPanel.addStretch(10);

      fixedElevationField = fixedElevationPanel.createSubTextField(labelTexts[0], "", null);
      fixedElevationPanel.addStretch(10);

      row = 0;
      lowerGrid.addSimple(row++, new JLabel(labelTexts[6]), layerCombo);
      lowerGrid.addSimple(row++, new JLabel(" "), overrideCheck);
      lowerGrid.addSimple(row++, new JLabel(labelTexts[12]), overrideTimeField);
      lowerGrid.addSimple(row++, new JLabel(labelTexts[8]), overrideOffsetField);
      lowerGrid.addComponent(new JLabel(""), row, 0, 5.0, 5.0);
      overrideCheck.setSelected(false);
      overrideCheck.addActionListener(this);
      // Both override fields start disabled because the box was just cleared, and from here on
      // actionPerformed keeps their enabled state in step with the box.
      overrideTimeField.setEnabled(overrideCheck.isSelected());
      overrideOffsetField.setEnabled(overrideCheck.isSelected());
      createGapLabel(10);
      typeCombo = createSubComboBox(labelTexts[4], this);
      DelayTimeModel.LayerMode[] types = DelayTimeModel.LayerMode.values();
      int typeCount = types.length;
      int typeIndex = 0;
      // Items are added in LayerMode.values() order so that a combo index equals the enum ordinal;
      // saveSettings depends on this when it maps the selection back with values()[index].
      while (typeIndex < typeCount) {
        DelayTimeModel.LayerMode type = types[typeIndex];
        try {
          typeCombo.addItem(type.Description);
          typeIndex++;
          if (defaultStrings != null) {
            return;
          }
          if (defaultStrings == null) {
            continue;
          }
        } catch (Exception ex) {
          throw ex;
        }
        break;
      }
      // If this selection fires itemStateChanged before any card exists, CardLayout.show finds no
      // card of that name and does nothing, which is why an explicit show runs once all cards are
      // added.
      typeCombo.setSelectedIndex(0);
      // Each card is named by its LayerMode description, the same string the combo holds, so
      // showing the selected item brings up the matching panel.
      cardPanel.add(fixedElevationPanel, DelayTimeModel.LayerMode.FixedElevation.Description);
      cardPanel.add(fixedDepthPanel, DelayTimeModel.LayerMode.FixedDepth.Description);
      cardPanel.add(lowerGrid, DelayTimeModel.LayerMode.LayerSurface.Description);
      cardPanel.add(upperGrid, DelayTimeModel.LayerMode.Surface.Description);
      addComponent(cardPanel, 10);
      cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    String[] defaultStrings = Environment.getControlFlags();
    try {
      try {
        if (e.getSource() == overrideCheck) {
          try {
            if (overrideEnabled) {
              // Stores what the user typed before the fields are reset, using the same bounds that
              // saveSettings passes. This runs only while overrideEnabled is set, so the reset
              // texts are never read back as values.
              model.overrideTime = Tools_Widget.extractDouble(overrideTimeField, 100.0, 1.0, 999999.0);
              model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);
            }
          } catch (Exception ex) {
            throw ex;
          }

          applyState: {
            // Unchecked: both fields get fixed texts and overrideEnabled goes false, and the
            // break, taken when getControlFlags returned null, skips the refill below. Checked:
            // the fields show the model's stored values, so an override time of 100.0 captured
            // earlier reappears as "100.0".
            if (!overrideCheck.isSelected()) {
              overrideTimeField.setText(labelTexts[14]);
              overrideOffsetField.setText(labelTexts[2]);
              overrideEnabled = false;
              if (defaultStrings == null) {
                break applyState;
              }
            }
            overrideTimeField.setText(Double.toString(model.overrideTime));
            overrideOffsetField.setText(Double.toString(model.overrideOffset));
            overrideEnabled = true;
          }

          overrideTimeField.setEnabled(overrideCheck.isSelected());
          overrideOffsetField.setEnabled(overrideCheck.isSelected());
        }
      } catch (Exception ex) {
        throw ex;
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onPageShown() {
    String[] defaultStrings = Environment.getControlFlags();
    try {
      // A new adapter is built on every visit so the table reflects the current contents of
      // model.topEntries.
      layerTable.setModel(new TableModelAdapter(model.topEntries));
      // Clearing first keeps repeated visits from listing the same names twice.
      layerCombo.removeAllItems();
      LayerList layers = model.getLayers();
      int count = layers.size();
      int index = 0;
      // The loop stops at count - 1, so the last layer is never listed. With four layers, the
      // names of layers 0, 1 and 2 appear, and a list of zero or one layer leaves the combo empty.
      while (index < count - 1) {
        LayerEntry layer = layers.get(index);
        String name = layer.getName();
        try {
          layerCombo.addItem(name);
          index++;
          if (defaultStrings == null && defaultStrings == null) {
            continue;
          }
          return;
        } catch (Exception ex) {
          throw ex;
        }
      }
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e) {
    try {
      cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public GenericObjectListener getListener() {
    return null;
  }

  @Override
  public boolean isPageValid() {
    return true;
  }

  @Override
  public void saveSettings() {
    try {
      // With nothing selected the index is -1, so values()[index] throws. The exception goes to
      // ExceptionMonitor and every field after this line stays unsaved.
      int index = typeCombo.getSelectedIndex();
      model.layerMode = DelayTimeModel.LayerMode.values()[index];
      model.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
      model.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);
      // Stores one more than the combo position: picking the first listed name (index 0) gives
      // layerIndex 1, and an empty selection (-1) gives 0.
      model.layerIndex = 1 + layerCombo.getSelectedIndex();
      model.overrideEnabled = overrideCheck.isSelected();
      // The override values are saved whether or not the box is checked; model.overrideEnabled,
      // set just above, records the box's state.
      model.overrideTime = Tools_Widget.extractDouble(overrideTimeField, 100.0, 1.0, 999999.0);
      model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);
      model.upperVelocity = Tools_Widget.extractDouble(upperVelocityField, 100.0, 1.0, 999999.0);
      model.upperThickness = Tools_Widget.extractDouble(upperThicknessField, 0.0, 0.0, 999999.0);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void refresh() {
    try {
      // Rebuilds the table adapter only, leaving layerCombo as onPageShown last filled it.
      layerTable.setModel(new TableModelAdapter(model.topEntries));
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
