package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

@SuppressWarnings("all")
public class DelayTimeSurfacePanel extends LinearLayoutWidget
        implements ItemListener, ActionListener, WizardPage {

  protected JTextField velocityField;
  protected JTextField elevationField;
  protected JTextField depthField;
  protected JTextField shiftField;
  protected JTable topTable;
  protected JTable bottomTable;
  protected JPanel cardPanel = new JPanel();
  protected CardLayout cardLayout = new CardLayout();
  protected JComboBox<String> typeCombo;
  protected LinearLayoutWidget depthPanel;
  protected LinearLayoutWidget elevationPanel;
  protected DelayTimeModel model;

  private static final String[] labelTexts;

  // Builds the string table from the encoded literals.
  static {
    String[] decoded = new String[12];
    int count = 0;
    String encoded = "";
    int encodedLength = ""
            .length();
    char chunkLength = '\u0004';
    int position = -1;
    if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
    outer: while (true) {
      int key = 89;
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
                encodedLength = ""
                        .length();
                chunkLength = ')';
                position = -1;
                break;
            }
            key = 113;
            position++;
            chunk = encoded.substring(position, position + chunkLength);
            stage = 0;
            break;
          }
          char c = chars[charIndex];
          int mask;
          switch (charIndex % 7) {
            case 0:
              mask = 110;
              break;
            case 1:
              mask = 71;
              break;
            case 2:
              mask = 101;
              break;
            case 3:
              mask = 16;
              break;
            case 4:
              mask = 11;
              break;
            case 5:
              mask = 22;
              break;
            default:
              mask = 17;
              break;
          }
          chars[charIndex] = (char) (c ^ (currentKey ^ mask));
          charIndex++;
        }
      }
    }
    labelTexts = decoded;
  }

  public DelayTimeSurfacePanel(DelayTimeModel model) {
    super(LinearLayoutWidget.Direction.Vertical, 0, null);
    String[] defaultStrings = Environment.getControlFlags();
    elevationField = new JTextField(labelTexts[11]);
    depthField = new JTextField("");
    shiftField = new JTextField(labelTexts[3]);
    topTable = new JTable();
    bottomTable = new JTable();
    try {
      this.model = model;
      addComponent(new JLabel(labelTexts[2]), 0);
      topTable.setShowGrid(true);
      topTable.setGridColor(Color.LIGHT_GRAY);
      topTable.setModel(new TableModelAdapter(model.topEntries));
      addComponent(new JScrollPane(topTable), 11);
      addComponent(new JLabel(labelTexts[5]), 0);
      bottomTable.setShowGrid(true);
      bottomTable.setGridColor(Color.LIGHT_GRAY);
      bottomTable.setModel(new TableModelAdapter(model.bottomEntries));
      addComponent(new JScrollPane(bottomTable), 11);

      cardPanel.setLayout(cardLayout);
      depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      elevationField = depthPanel.createSubTextField(labelTexts[9], labelTexts[6], null);
      depthField = depthPanel.createSubTextField(labelTexts[10], "", null);
      depthPanel.addStretch(10);

      shiftField = elevationPanel.createSubTextField(labelTexts[8], "", null);
      elevationPanel.addStretch(10);

      createGapLabel(14);

      typeCombo = createSubComboBox(labelTexts[7], this);
      DelayTimeModel.SurfaceMode[] modes = DelayTimeModel.SurfaceMode.values();
      int modeCount = modes.length;
      int modeIndex = 0;
      while (true) {
        if (modeIndex < modeCount) {
          DelayTimeModel.SurfaceMode mode = modes[modeIndex];
          try {
            typeCombo.addItem(mode.Description);
            modeIndex++;
            if (defaultStrings != null) {
              break;
            }
            if (defaultStrings == null) {
              continue;
            }
          } catch (Exception ex) {
            throw ex;
          }
        }
        typeCombo.setSelectedIndex(0);
        cardPanel.add(elevationPanel, DelayTimeModel.SurfaceMode.FixedElevation.Description);
        cardPanel.add(depthPanel, DelayTimeModel.SurfaceMode.FixedDepth.Description);

        addComponent(cardPanel, 10);

        velocityField = createSubTextField(labelTexts[1], labelTexts[0], null);

        createGapLabel(14);
        break;
      }

      RefractionSession.init();
      cardLayout.show(cardPanel, (String) typeCombo.getSelectedItem());
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void onPageShown() {
    try {
      topTable.setModel(new TableModelAdapter(model.topEntries));
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  protected void validateInputs() {
    try {
      saveSettings();
      ChoiceLists.applyLimits(model.delayValues, -888.0, 888.0);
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
      int index = typeCombo.getSelectedIndex();
      model.elevationMode = DelayTimeModel.SurfaceMode.values()[index];
      model.velocity = Tools_Widget.extractDouble(velocityField, 200.0, 10.0, 999999.0);
      model.elevation = Tools_Widget.extractDouble(elevationField, 200.0, -999999.0, 999999.0);
      model.depth = Tools_Widget.extractDouble(depthField, 0.0, 0.0, 999999.0);
      model.shift = Tools_Widget.extractDouble(shiftField, 0.0, -999999.0, 999999.0);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }

  @Override
  public void refresh() {
    try {
      topTable.setModel(new TableModelAdapter(model.topEntries));
      bottomTable.setModel(new TableModelAdapter(model.bottomEntries));
      ArrayList<String> choices = ChoiceLists.getChoices(labelTexts[4]);
      Collections.sort(choices);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    }
  }
}
