package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DelayTimeWizardPanel extends LinearLayoutWidget implements WizardPage, ListSelectionListener, ActionListener {
    protected DelayTimeSettings settings;
    protected JList<String> pageList = new JList<String>();
    protected JPanel cardPanel = new JPanel();
    protected CardLayout cardLayout = new CardLayout();
    protected LinearLayoutWidget primaryPanel;
    protected JTextField thresholdField = new JTextField(strings[12]);
    protected JComboBox<String> thresholdUsageBox = new JComboBox<String>();
    protected LinearLayoutWidget secondaryPanel;
    protected JTextField minXField = new JTextField(strings[5]);
    protected JTextField minYField = new JTextField(strings[5]);
    protected JComboBox<String> minUsageBox = new JComboBox<String>();
    protected LinearLayoutWidget limitsPanel;
    protected JTextField lowFrequencyField = new JTextField(strings[5]);
    protected JTextField highFrequencyField = new JTextField(strings[20]);
    protected LinearLayoutWidget timingPanel;
    protected JTextField delayField = new JTextField(strings[5]);
    protected JComboBox<String> delayUsageBox = new JComboBox<String>();
    protected ComboStringListWrapper delayTypeList = new ComboStringListWrapper();
    protected JButton addButton;
    protected ComboStringListWrapper modelList = new ComboStringListWrapper();
    protected LinearLayoutWidget listPanel;
    protected JButton refreshButton;
    protected LinearLayoutWidget outputPanel;
    protected JComboBox<String> selectionBox = new JComboBox<String>();
    LayerList dataSource;
    protected boolean updating = false;

    public DelayTimeWizardPanel(DelayTimeSettings delaySettings, LayerList source) {
        super(Direction.Horizontal, 3, null);
        try {
            dataSource = source;
            Table_Abstract layerModel = dataSource.getLayerTable();
            Table_Abstract pickTableModel = dataSource.getPickTable();
            settings = delaySettings;

            primaryPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            secondaryPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            timingPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            outputPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            listPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
            limitsPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

            listPanel.addComponent(new JLabel(strings[13]), 0);
            listPanel.addComponent(modelList, 0);
            refreshButton = listPanel.createButton(strings[21], this, 0);
            listPanel.addStretch(100);
            modelList.setStringArray(ChoiceLists.listFromTables(layerModel, pickTableModel));

            selectionBox.addItem(strings[7]);
            selectionBox.addItem(strings[9]);
            selectionBox.setSelectedIndex(0);
            outputPanel.addComponent(new JLabel(strings[18]), 0);
            outputPanel.addComponent(selectionBox, 0);
            outputPanel.addStretch(100);

            timingPanel.addComponent(new JLabel(strings[1]), 0);
            timingPanel.addComponent(delayField, 0);
            timingPanel.createGapLabel(10);
            timingPanel.addComponent(delayUsageBox, 0);
            timingPanel.createGapLabel(10);
            timingPanel.addComponent(new JLabel(strings[16]), 0);
            timingPanel.addComponent(delayTypeList, 0);
            addButton = timingPanel.createButton(strings[6], this, 0);
            timingPanel.addStretch(100);
            ArrayList<String> items = ChoiceLists.getChoices();
            items.add(0, strings[8]);
            delayTypeList.setStringArray(items);
            populateUsageBox(delayUsageBox);

            limitsPanel.addComponent(new JLabel(strings[19]), 0);
            limitsPanel.addComponent(lowFrequencyField, 0);
            limitsPanel.addComponent(new JLabel(strings[2]), 0);
            limitsPanel.addComponent(highFrequencyField, 0);
            limitsPanel.addStretch(100);

            secondaryPanel.addComponent(new JLabel(strings[4]), 0);
            secondaryPanel.addComponent(minXField, 0);
            secondaryPanel.addComponent(new JLabel(strings[17]), 0);
            secondaryPanel.addComponent(minYField, 0);
            secondaryPanel.createGapLabel(10);
            secondaryPanel.addComponent(minUsageBox, 0);
            secondaryPanel.addStretch(100);
            populateUsageBox(minUsageBox);

            primaryPanel.addComponent(new JLabel(strings[11]), 0);
            primaryPanel.addComponent(thresholdField, 0);
            primaryPanel.createGapLabel(10);
            primaryPanel.addComponent(thresholdUsageBox, 0);
            primaryPanel.addStretch(100);
            populateUsageBox(thresholdUsageBox);

            cardPanel.setLayout(cardLayout);
            DefaultListModel<String> pageModel = new DefaultListModel<String>();
            pageModel.addElement(settings.limitsPageName);
            pageModel.addElement(settings.levelsPageName);
            pageModel.addElement(settings.sourcePageName);
            pageModel.addElement(settings.modePageName);
            pageModel.addElement(settings.listPageName);
            pageModel.addElement(settings.rangePageName);
            cardPanel.add(primaryPanel, settings.limitsPageName);
            cardPanel.add(secondaryPanel, settings.levelsPageName);
            cardPanel.add(timingPanel, settings.sourcePageName);
            cardPanel.add(outputPanel, settings.modePageName);
            cardPanel.add(listPanel, settings.listPageName);
            cardPanel.add(limitsPanel, settings.rangePageName);
            pageList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            pageList.getSelectionModel().addListSelectionListener(this);
            pageList.setModel(pageModel);

            LinearLayoutWidget listWidget = createLinearLayoutWidget(Direction.Vertical, 3, null, 0);
            listWidget.addComponent(new JLabel(strings[14]), 0);
            listWidget.addComponent(new JScrollPane(pageList), 10);

            createGapLabel(30);
            addComponent(cardPanel, 10);

            pageList.setSelectedIndex(0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent a) {
        try {
            Table_Abstract layerModel = dataSource.getLayerTable();
            Table_Abstract pickTableModel = dataSource.getPickTable();

            if (a.getSource() == addButton) {
                ArrayList<String> items = ChoiceLists.listFromTables(layerModel, pickTableModel);
                items.add(0, strings[3]);
                delayTypeList.setStringArray(items);
                return;
            }

            if (a.getSource() != refreshButton) {
                return;
            }

            modelList.setStringArray(ChoiceLists.listFromTables(layerModel, pickTableModel));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onPageShown() {
        try {
            settings.dataSet = RefractionSession.getInstance().getArea();

            thresholdUsageBox.setVisible(settings.dataSet.hasShape());
            delayUsageBox.setVisible(settings.dataSet.hasShape());
            minUsageBox.setVisible(settings.dataSet.hasShape());
            if (!settings.dataSet.hasShape()) {
                thresholdUsageBox.setSelectedIndex(0);
                delayUsageBox.setSelectedIndex(0);
                minUsageBox.setSelectedIndex(0);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    protected void populateUsageBox(JComboBox<String> box) {
        try {
            box.addItem(strings[10]);
            box.addItem(strings[0]);
            box.addItem(strings[15]);
            box.setSelectedIndex(0);
            box.setVisible(settings.dataSet.hasShape());

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected class PolygonUsageBox extends JComboBox<String> {
        private static final String[] labels;

        // Decodes the packed item labels.
        static {
            String[] decoded = new String[3];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char segmentLength = '\u0012';
            int position = -1;
            if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
            outer:
            while (true) {
                position++;
                char[] chars = packed.substring(position, position + segmentLength).toCharArray();
                int charCount = chars.length;
                int seed = 87;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        decoded[count++] = value;
                        if ((position += segmentLength) < packedLength) {
                            segmentLength = packed.charAt(position);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 91;
                            break;
                        case 1:
                            key = 87;
                            break;
                        case 2:
                            key = 100;
                            break;
                        case 3:
                            key = 86;
                            break;
                        case 4:
                            key = 46;
                            break;
                        case 5:
                            key = 76;
                            break;
                        default:
                            key = 37;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }

        public PolygonUsageBox() {
            addItem(labels[0]);
            addItem(labels[2]);
            addItem(labels[1]);
        }

        public PolygonUsage getUsage() {
            return PolygonUsage.values()[getSelectedIndex()];
        }
    }

    @Override
    public void valueChanged(ListSelectionEvent a) {
        try {
            if (updating) return;

            settings.currentPage = pageList.getSelectedValue();
            cardLayout.show(cardPanel, settings.currentPage);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected PolygonUsage getUsage(JComboBox<String> box) {
        try {
            if (box.getSelectedIndex() == 1) return PolygonUsage.Inside;
            else if (box.getSelectedIndex() == 2) return PolygonUsage.Outside;
            else return PolygonUsage.NotUsed;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return PolygonUsage.NotUsed;
    }

    @Override
    public boolean isPageValid() {
        return true;
    }

    @Override
    public void saveSettings() {
        try {
            settings.selectedChoice = modelList.getSelectedString();
            settings.firstModeSelected = selectionBox.getSelectedIndex() == 0;
            settings.sourceValue = Tools_Widget.extractDouble(delayField, 1000.0, 1.0, 100000.0);
            settings.sourceUsage = getUsage(delayUsageBox);
            settings.useSourceList = delayTypeList.getSelectedIndex() >= 1;
            settings.sourceListName = delayTypeList.getSelectedString();
            settings.leftValue = Tools_Widget.extractDouble(minXField, 0.0, -1e20, 1e20);
            settings.rightValue = Tools_Widget.extractDouble(minYField, 0.0, -1e20, 1e20);
            settings.leftUsage = getUsage(minUsageBox);
            settings.limitValue = Tools_Widget.extractDouble(thresholdField, 0.0, -1e20, 1e20);
            settings.limitUsage = getUsage(thresholdUsageBox);
            settings.lowCut = Tools_Widget.extractDouble(lowFrequencyField, 1000.0, 100.0, 20000.0);
            settings.highCut = Tools_Widget.extractDouble(highFrequencyField, 1000.0, 100.0, 20000.0);
        } catch (Exception a) {
            ExceptionMonitor.add(a);
        }
    }

    @Override
    public void refresh() {
        try {
            updating = true;
            int oldIndex = pageList.getSelectedIndex();
            DefaultListModel<String> pageModel = new DefaultListModel<String>();
            pageModel.addElement(settings.limitsPageName);
            pageModel.addElement(settings.levelsPageName);
            pageModel.addElement(settings.sourcePageName);
            pageModel.addElement(settings.modePageName);
            pageModel.addElement(settings.listPageName);
            pageModel.addElement(settings.rangePageName);
            oldIndex = Math.min(oldIndex, 5);
            pageList.setModel(pageModel);
            pageList.setSelectedIndex(oldIndex);

            settings.currentPage = pageList.getSelectedValue();
            cardLayout.show(cardPanel, settings.currentPage);
            updating = false;
        } catch (Exception a) {
            ExceptionMonitor.add(a);
        }
        updating = false;
    }

    private final static String[] strings;

    // Decodes the packed string table.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = '\u0019';
        int position = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int seed = 69;
            position++;
            String segment = packed.substring(position, position + segmentLength);
            int mode = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += segmentLength) < packedLength) {
                                    segmentLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += segmentLength) < packedLength) {
                                    segmentLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                segmentLength = '\u0004';
                                position = -1;
                                break;
                        }
                        seed = 43;
                        position++;
                        segment = packed.substring(position, position + segmentLength);
                        mode = 0;
                        break;
                    }
                    int key;
                    switch (index % 7) {
                        case 0:
                            key = 75;
                            break;
                        case 1:
                            key = 55;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 54;
                            break;
                        case 4:
                            key = 65;
                            break;
                        case 5:
                            key = 75;
                            break;
                        default:
                            key = 54;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ key));
                    index++;
                }
            }
        }
    }
}
