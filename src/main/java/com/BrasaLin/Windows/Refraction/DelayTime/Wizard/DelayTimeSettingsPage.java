package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class DelayTimeSettingsPage extends LinearLayoutWidget implements ItemListener, ActionListener, WizardPage {

  // Core references
  protected DelayTimeModel model;

  // Editing mode
  protected JComboBox<String> methodCombo;
  protected JPanel cardPanel;
  protected CardLayout cardLayout;
  protected GridLayoutWidget databasePanel;
  protected JComboBox<String> columnCombo;
  protected JButton refreshButton;
  protected GridLayoutWidget surfacePanel;
  protected JTextField surfaceDepthField;
  protected JTextField surfaceOffsetField;
  protected GridLayoutWidget refractorPanel;
  protected JComboBox<String> layerCombo;
  protected JCheckBox overrideCheckBox;
  protected JTextField primaryValueField;
  protected JTextField secondaryValueField;
  protected boolean overriding;
  protected LinearLayoutWidget depthPanel;
  protected JTextField depthField;
  protected LinearLayoutWidget elevationPanel;
  protected JTextField elevationField;

  // Records
  protected JTable dataTable;

  // Static labels
  private static final String[] labels;

  static {
    // Strings are stored XOR-encoded in two blocks of length-prefixed chunks
    int[] mask = {82, 52, 100, 113, 68, 119, 19};
    String[] decoded = new String[19];
    int count = 0;
    String block = "";
    int blockLength = "".length();
    char chunkLength = '\u0006';
    int key = 96;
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
      chunkLength = '\u0018';
      key = 44;
      pos = -1;
    }
    labels = decoded;
  }

  public DelayTimeSettingsPage(DelayTimeModel model) {
    super(LinearLayoutWidget.Direction.Vertical, 3, null);

    // Instantiate layout
    cardPanel = new JPanel();
    cardLayout = new CardLayout();
    columnCombo = new JComboBox<String>();
    refreshButton = new JButton(labels[0]);
    surfaceDepthField = new JTextField(labels[4]);
    surfaceOffsetField = new JTextField(labels[9]);
    layerCombo = new JComboBox<String>();
    overrideCheckBox = new JCheckBox(labels[17]);
    primaryValueField = new JTextField(labels[5]);
    secondaryValueField = new JTextField(labels[13]);
    overriding = false;

    depthField = new JTextField(labels[11]);
    elevationField = new JTextField(labels[1]);

    dataTable = new JTable();

    try {
      this.model = model;

      // Add records
      addComponent(new JLabel(labels[10]), 0);
      dataTable.setShowGrid(true);
      dataTable.setGridColor(Color.LIGHT_GRAY);
      dataTable.setModel(new TableModelAdapter(this.model.rows));
      addComponent(new JScrollPane(dataTable), 11);

      cardPanel.setLayout(cardLayout);
      {
        surfacePanel = new GridLayoutWidget(0, null);
        int y = 0;
        surfacePanel.addSimple(y++, new JLabel(labels[14]), surfaceDepthField);
        surfacePanel.addSimple(y++, new JLabel(labels[12]), surfaceOffsetField);
        surfacePanel.addComponent(new JLabel(""), y, 0, 5.0, 5.0);
      }

      refractorPanel = new GridLayoutWidget(0, null);
      depthPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

      elevationPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      {
        depthField = depthPanel.createSubTextField(labels[18], labels[15], null);
        depthPanel.addStretch(10);
        elevationField = elevationPanel.createSubTextField(labels[16], "", null);
        elevationPanel.addStretch(10);
      }

      {
        int y = 0;
        refractorPanel.addSimple(y++, new JLabel(" "), layerCombo);
        refractorPanel.addSimple(y++, new JLabel(" "), overrideCheckBox);
        refractorPanel.addSimple(y++, new JLabel(labels[8]), primaryValueField);
        refractorPanel.addSimple(y++, new JLabel(labels[7]), secondaryValueField);
        refractorPanel.addComponent(new JLabel(""), y, 0, 5.0, 5.0);
      }

      overrideCheckBox.setSelected(false);
      overrideCheckBox.addActionListener(this);

      primaryValueField.setEnabled(overrideCheckBox.isSelected());
      secondaryValueField.setEnabled(overrideCheckBox.isSelected());

      databasePanel = new GridLayoutWidget(0, null);
      {
        int y = 0;
        databasePanel.addSimple(y++, new JLabel(labels[2]), columnCombo);
        refreshButton.addActionListener(this);
        databasePanel.addComponent(refreshButton, y++, 1);
        databasePanel.addComponent(new JLabel(""), y, 0, 5.0, 5.0);
      }

      // Load database columns
      RefractionSession session = RefractionSession.getInstance();
      ArrayList<String> columnList = session.getColumnNames(session.projectName(), true);
      for (String columnName : columnList) {
        columnCombo.addItem(columnName);
      }
      // Add some space
      createGapLabel(10);

      methodCombo = createSubComboBox(labels[3], this);
      for (DelayTimeModel.DelayTimeMode m : DelayTimeModel.DelayTimeMode.values()) {
        methodCombo.addItem(m.Description);
      }
      methodCombo.setSelectedIndex(0);

      // Make sure all panels have been initialized prior to adding them to the
      // card panel
      cardPanel.add(elevationPanel, DelayTimeModel.DelayTimeMode.FixedElevation.Description);
      cardPanel.add(depthPanel, DelayTimeModel.DelayTimeMode.FixedDepth.Description);
      cardPanel.add(refractorPanel, DelayTimeModel.DelayTimeMode.RefractorSurface.Description);
      cardPanel.add(surfacePanel, DelayTimeModel.DelayTimeMode.Surface.Description);
      cardPanel.add(databasePanel, DelayTimeModel.DelayTimeMode.DatabaseColumn.Description);
      addComponent(cardPanel, 10);

      // Select the panel of the chosen mode
      cardLayout.show(cardPanel, (String) methodCombo.getSelectedItem());
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    try {
      if (ev.getSource() == refreshButton) {
        columnCombo.removeAllItems();
        RefractionSession session = RefractionSession.getInstance();
        ArrayList<String> columnList = session.getColumnNames(session.projectName(), true);
        for (String columnName : columnList) {
          columnCombo.addItem(columnName);
        }
      } else if (ev.getSource() == overrideCheckBox) {
        if (overriding) {
          model.primaryValue = Tools_Widget.extractDouble(primaryValueField, 100.0, 1.0, 999999.0);
          model.secondaryValue = Tools_Widget.extractDouble(secondaryValueField, 0.0, -9999.0, 999999.0);
        }
        if (overrideCheckBox.isSelected()) {
          primaryValueField.setText(Double.toString(model.primaryValue));
          secondaryValueField.setText(Double.toString(model.secondaryValue));
          overriding = true;
        } else {
          primaryValueField.setText(labels[13]);
          secondaryValueField.setText(labels[13]);
          overriding = false;
        }
        primaryValueField.setEnabled(overrideCheckBox.isSelected());
        secondaryValueField.setEnabled(overrideCheckBox.isSelected());
      }
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void onPageShown() {
    try {
      dataTable.setModel(new TableModelAdapter(model.rows));

      layerCombo.removeAllItems();
      // One entry per layer of the model
      for (int layer = 1; layer <= model.layerCount; layer++) {
        layerCombo.addItem(String.format(labels[6], layer));
      }
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void itemStateChanged(ItemEvent ev) {
    try {
      cardLayout.show(cardPanel, (String) methodCombo.getSelectedItem());
    } catch (Exception err) {
      ExceptionMonitor.add(err);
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
      int methodIndex = methodCombo.getSelectedIndex();
      model.column = columnCombo.getSelectedItem().toString();
      model.mode = DelayTimeModel.DelayTimeMode.values()[methodIndex];
      model.depth = Tools_Widget.extractDouble(depthField, 200.0, -999999.0, 999999.0);
      model.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
      model.layer = 1 + layerCombo.getSelectedIndex();
      model.overrideEnabled = overrideCheckBox.isSelected();
      model.primaryValue = Tools_Widget.extractDouble(primaryValueField, 100.0, 1.0, 999999.0);
      model.secondaryValue = Tools_Widget.extractDouble(secondaryValueField, 0.0, 0.0, 999999.0);
      model.surfaceDepth = Tools_Widget.extractDouble(surfaceDepthField, 100.0, 1.0, 999999.0);
      model.surfaceOffset = Tools_Widget.extractDouble(surfaceOffsetField, 0.0, 0.0, 999999.0);
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

  @Override
  public void refresh() {
    try {
      dataTable.setModel(new TableModelAdapter(model.rows));
    } catch (Exception err) {
      ExceptionMonitor.add(err);
    }
  }

}
