package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.DataTablePanel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler2;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeLayerPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeOptionsPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeSurfacePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeTypePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerEntry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.LayerList;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItem;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelItemNode;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelListener;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelPlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelTreeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ParameterKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PickCorrectionDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.PlotGridPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.RefractionRegistry;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.SectionItem;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreePath;

public class DelayTimePanel3 extends JSplitPane
        implements ApplicationFrameListener, ActionListener, Messenger.Listener, GenericObjectListener.Listener, ItemListener, ChangeListener, MouseListener, ModelListener {

    com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel modelWizard;
    WizardDialog wizard;

    protected MapPanel firstMapPanel;
    protected MapPanel secondMapPanel;

    @Override
    public String getFrameName() {
        return STRINGS[42];
    }

    @Override
    public String getFrameTitle() {
        return STRINGS[2];
    }

    @Override
    public String getFrameDescription() {
        return STRINGS[45];
    }

    @Override
    public boolean isFrameEnabled() {
        return false;
    }

    public DelayTimePanel3() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            JComponent top = createRightPanel();
            JComponent bottom = createMainTabs();

            setRightComponent(top);
            setLeftComponent(bottom);

            Messenger.singleton().addListener(this);

            reloadModelNames();

            loadSelectedModel();

            int count = countCombo.getSelectedIndex() + 1;

            sectionList.setSectionCount(count);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void showAsciiViewer() throws Exception {
        try {
            IComponentManager m = com.SoldeBex.Shared.SharedApplicationData.singleton().getComponentManager();
            m.showComponent(DataTablePanel.class.getName(), STRINGS[13], STRINGS[49], false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadSelectedModel() {
        try {
            String name = modelNameList.getSelectedString();
            if (name == null)
                return;

            if (name.length() < 1) {
                return;
            }

            LayerList newModel = new LayerList(name);

            setCurrentModel(newModel);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateAllModels() {
        try {
            int count = sectionList.sectionItems.size();
            double maxAmplitude = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
            for (int i = 0; i < count; ++i) {
                SectionItem item = sectionList.sectionItems.get(i);
                item.apply(currentModel, item.sourceLayers, item.sourceDelays, item.targetLayers, item.targetDelays,
                        verticalRadio.isSelected(), maxAmplitude);
                sectionList.sectionPlots.get(i).getPainter().refresh();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void advanceToNextModel() {
        try {
            while (playIndex < 0) {
                ++playIndex;
            }
            if (playIndex > countCombo.getSelectedIndex()) {
                playIndex = 0;
            }
            SectionItem item = sectionList.sectionItems.get(playIndex);

            double maxAmplitude = Tools_Widget.extractDouble(scaleField, 100, 1, 10000);
            item.apply(currentModel, item.sourceLayers, item.sourceDelays,
                    item.targetLayers, item.targetDelays, verticalRadio.isSelected(),
                    maxAmplitude);

            sectionList.sectionPlots.get(playIndex).getPainter().refresh();

            updateSelectedDelays();

            ++playIndex;

            bottomPanel.plotHolder.getPainter().repaint();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object data) {
        try {

            if (source == modelNameList) {
                if (updating)
                    return;
                loadSelectedModel();
            }

            if (source == userEventHandler) {
                if (userEventHandler.cancelled)
                    return;

                if (userEventHandler.dragging)
                    return;

                advanceToNextModel();

            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    void loadCurrentProject() {
        try {
            new RefractionRegistry(null, STRINGS[31]);
            String f = (String) SharedApplicationData.singleton().userObject;

            boolean exists = LayerList.exists(f);
            if (!exists)
                return;

            LayerList newModel = new LayerList(f);
            setCurrentModel(newModel);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void setCurrentModel(LayerList newModel) {
        try {
            if (newModel == currentModel)
                return;

            if (currentModel != null) {
                currentModel.close();
            }

            wizard = null;
            modelWizard = null;

            currentModel = newModel;

            currentTreeModel = new ModelTreeModel(currentModel);

            currentModel.setFlag(0, true);

            currentModel.addListener(this);

            modelTree.setModel(currentTreeModel);

            bottomPanel.setModel(newModel);
            topPanel.setModel(newModel);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void importModelFromDialog() {
        try {
            ModelChooserDialog dlg = new ModelChooserDialog();

            dlg.showDialog();

            if (dlg.isConfirmed()) {
                String modelName = dlg.getSelectedName();

                LayerList newModel = new LayerList(modelName);
                reloadModelNames();
                updating = true;
                modelNameList.setPreferredSelected(newModel.getName());
                updating = false;

                setCurrentModel(newModel);

            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
    }

    protected void updateSelectedDelays() {
        try {
            ArrayList<SectionItem> items = new ArrayList<SectionItem>();

            for (int i = 0; i <= countCombo.getSelectedIndex(); ++i) {
                SectionItem item = sectionList.sectionItems.get(i);
                items.add(item);
            }

            bottomPanel.setSections(items);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if (e.getSource() == countCombo) {
                playIndex = 0;
                sectionList.setSectionCount(countCombo.getSelectedIndex() + 1);

                updateSelectedDelays();

            }
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected DatabaseConnection getDatabase() {
        try {
            RefractionSession session = RefractionSession.getInstance();

            return session.getDatabaseConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    public void handleMessenger(Messenger.Message message, Object source, Object data) {
        try {

            if (message == Messenger.Message.ProjectPolygonModified) {

                bottomPanel.refresh();
                topPanel.refresh();
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            if (runButton == e.getSource()) {
                importModelFromDialog();
                return;
            }

            if (e.getSource() == importButton) {
                showAsciiViewer();
            }

            if (e.getSource() == viewButton) {
                runWizard();
            }

            if (e.getSource() == deleteButton) {
                RefractionSession sess = RefractionSession.getInstance();
                sess.getArea().clear();
                sess.reload();
                Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, null);
            }

            if (e.getSource() == cycleCheck) {
                boolean checked = cycleCheck.isSelected();
                sectionList.setCycleEnabled(checked);
            }

            if (e.getSource() == editButton) {
                ModelWizardDialog dlg = new ModelWizardDialog(currentModel);
                dlg.showDialog();
                if (dlg.isConfirmed()) {
                    String guiName = dlg.getSelectedValue();
                    String description = dlg.getSummaryText();

                    currentModel.setNames(guiName, description);
                }
            }

        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    protected JScrollPane treeScrollPane;

    JButton importButton;
    JButton viewButton;
    JButton editButton;
    JButton deleteButton;
    protected JButton applyButton;

    protected JComboBox<String> countCombo = new JComboBox<String>();

    protected ButtonGroup typeGroup = new ButtonGroup();

    protected JRadioButton elevationRadio = new JRadioButton(STRINGS[26]);
    protected JRadioButton velocityRadio = new JRadioButton(STRINGS[32]);
    protected JRadioButton timeRadio = new JRadioButton(STRINGS[30]);

    protected JLabel statusLabel = new JLabel(" ");

    protected JTextField nameField = new JTextField(STRINGS[50]);
    protected JTextField velocityField = new JTextField(STRINGS[58]);
    protected JTextField timeField = new JTextField(STRINGS[57]);
    protected JTextField elevationField = new JTextField(STRINGS[17]);
    protected JTextField xField = new JTextField(STRINGS[61]);
    protected JTextField yField = new JTextField(STRINGS[46]);
    protected JCheckBox nameCheck = new JCheckBox(STRINGS[11]);

    protected JCheckBox zeroMeanCheck = new JCheckBox(STRINGS[23]);
    protected JTextField zeroMeanValueField = new JTextField("");

    protected JCheckBox tieCheck = new JCheckBox(STRINGS[44]);
    protected JTextField tieValueField = new JTextField(STRINGS[34]);

    protected JRadioButton horizontalRadio = new JRadioButton(STRINGS[6]);
    protected JRadioButton verticalRadio = new JRadioButton(STRINGS[7]);
    protected ButtonGroup orientationGroup = new ButtonGroup();
    protected JTextField scaleField = new JTextField(STRINGS[36]);
    protected JButton runButton;
    protected ComboStringListWrapper modelNameList = new ComboStringListWrapper();

    LayerList currentModel;

    ModelTreeModel currentTreeModel;

    protected boolean updating = true;

    protected JTree modelTree;

    protected MouseEventHandler2 userEventHandler = new MouseEventHandler2();

    protected ModelPlotPanel bottomPanel = new ModelPlotPanel(true, false);

    protected ModelPlotPanel topPanel = new ModelPlotPanel(false, true);

    protected PlotGridPanel sectionList = new PlotGridPanel(3);

    protected int playIndex;

    protected int maxModels = 4;

    protected JCheckBox cycleCheck = new JCheckBox(STRINGS[41]);

    protected JComponent createOptionsPanel() {
        try {
            LinearLayoutWidget vertBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            typeGroup.add(elevationRadio);
            typeGroup.add(velocityRadio);
            typeGroup.add(timeRadio);

            elevationRadio.setSelected(true);

            elevationRadio.addActionListener(this);
            velocityRadio.addActionListener(this);
            timeRadio.addActionListener(this);

            GridLayoutWidget gridBox = vertBox.createGridLayoutWidget(3, STRINGS[37], 0);

            int gridRowIndex = 0;

            gridBox.addSimple(gridRowIndex++, elevationRadio, elevationField);
            gridBox.addSimple(gridRowIndex++, velocityRadio, velocityField);
            gridBox.addSimple(gridRowIndex++, timeRadio, timeField);

            elevationField.setEnabled(elevationRadio.isSelected());
            velocityField.setEnabled(velocityRadio.isSelected());
            timeField.setEnabled(timeRadio.isSelected());

            gridBox = vertBox.createGridLayoutWidget(0, STRINGS[59], 0);

            gridRowIndex = 0;

            gridBox.addSimple(gridRowIndex++, new JLabel(STRINGS[47]), xField);
            gridBox.addSimple(gridRowIndex++, new JLabel(STRINGS[35]), yField);

            String txt = STRINGS[43];

            LinearLayoutWidget horzBox = vertBox.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[53], 0);

            horzBox.addComponent(new JLabel(txt, SwingConstants.CENTER), 0);
            horzBox.addComponent(zeroMeanCheck, 0);

            zeroMeanCheck.setSelected(true);

            horzBox.addHorzPair(new JLabel(STRINGS[55]), 0, zeroMeanValueField, 10);

            txt = STRINGS[0];

            horzBox = vertBox.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, STRINGS[39], 0);

            horzBox.addComponent(new JLabel(txt, SwingConstants.CENTER), 0);
            horzBox.addComponent(tieCheck, 0);

            tieCheck.setSelected(false);

            horzBox.addHorzPair(new JLabel(STRINGS[22]), 0, tieValueField, 10);

            vertBox.addHorzPair(new JLabel(STRINGS[54]), 0, nameField, 10);

            vertBox.addComponent(nameCheck, 0);

            applyButton = vertBox.createButton(STRINGS[19], this, 0);

            vertBox.addComponent(statusLabel, 0);

            vertBox.addStretch(10);

            return vertBox;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createSettingsPanel() {
        try {
            JPanel h = new JPanel();

            h.setLayout(new BorderLayout());

            LinearLayoutWidget vertBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            for (int i = 1; i <= maxModels; ++i) {
                String val = Integer.toString(i) + STRINGS[52];
                countCombo.addItem(val);
            }

            countCombo.setSelectedIndex(2);

            countCombo.addItemListener(this);

            vertBox.addComponent(countCombo, 0);

            vertBox.addComponent(cycleCheck, 0);

            cycleCheck.setSelected(true);

            cycleCheck.addActionListener(this);

            GridLayoutWidget gridBox = vertBox.createGridLayoutWidget(3, STRINGS[15], 0);
            int gridRowIndex = 0;

            gridBox.addSimple(gridRowIndex++, horizontalRadio, verticalRadio);
            gridBox.addSimple(gridRowIndex++, new JLabel(STRINGS[60]), scaleField);

            orientationGroup.add(horizontalRadio);
            orientationGroup.add(verticalRadio);

            verticalRadio.setSelected(true);

            Tools_FontChanger.changeSizeOfFont(vertBox, -2, null, true);

            h.add(vertBox, STRINGS[48]);

            return h;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createMainTabs() {
        try {
            JTabbedPane tabPane = new JTabbedPane();

            tabPane.addTab(STRINGS[20], createTreePanel());
            tabPane.addTab(STRINGS[40], createSettingsPanel());

            return tabPane;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createRightPanel() {
        try {
            JTabbedPane tabPane = new JTabbedPane();

            tabPane.addTab(STRINGS[16], topPanel);

            topPanel.plotHolder.getPainter().resetView();

            int plotRowCount = 0;

            sectionList = new PlotGridPanel(4);
            tabPane.addTab(STRINGS[3], sectionList);

            return tabPane;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected JComponent createTreePanel() {
        try {
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

            LinearLayoutWidget vertBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget modelBox = vertBox.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[24], 0);
            modelBox.addComponent(modelNameList, 10);
            modelNameList.listener().addListener(this);
            runButton = modelBox.createButton(STRINGS[10], this, 0);

            LinearLayoutWidget buttonBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            importButton = buttonBox.createButton(STRINGS[12], this, 1);
            viewButton = buttonBox.createButton(STRINGS[62], this, 1);
            editButton = buttonBox.createButton(STRINGS[14], this, 1);
            deleteButton = buttonBox.createButton(STRINGS[8], this, 0);
            vertBox.addComponent(buttonBox, 0);

            JLabel firstNote = new JLabel(STRINGS[21], SwingConstants.LEFT);
            firstNote.setForeground(Color.blue);
            firstNote.setBorder(BorderFactory.createRaisedBevelBorder());
            vertBox.addComponent(firstNote, 0);

            JLabel secondNote = new JLabel(STRINGS[28], SwingConstants.LEFT);
            secondNote.setForeground(Color.blue);
            secondNote.setBorder(BorderFactory.createRaisedBevelBorder());
            vertBox.addComponent(secondNote, 0);

            // the tree starts with an empty model until one is loaded
            LayerList emptyModel = new LayerList();
            ModelTreeModel emptyTreeModel = new ModelTreeModel(emptyModel);

            modelTree = new JTree();
            modelTree.setModel(emptyTreeModel);
            modelTree.addMouseListener(this);

            treeScrollPane = new JScrollPane(modelTree);
            vertBox.addComponent(treeScrollPane, 10);

            splitPane.setTopComponent(vertBox);
            splitPane.setBottomComponent(bottomPanel);
            splitPane.setOneTouchExpandable(true);
            splitPane.setDividerLocation(0.5);

            bottomPanel.plotHolder.getPainter().resetView();
            bottomPanel.plotHolder.getPainter().addHandler(userEventHandler);
            userEventHandler.addListener(this);

            return splitPane;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

        return null;
    }

    protected void reloadModelNames() {
        try {
            updating = true;

            ArrayList<String> modelNames = LayerList.listNames();
            modelNameList.setStringArray(modelNames);
            updating = false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void runWizard() {
        try {

            if (wizard == null) {
                modelWizard = new com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel(
                        currentModel);

                ArrayList<WizardDialog.Page> pages = new ArrayList<WizardDialog.Page>();

                DelayTimeTypePanel typePanel = new DelayTimeTypePanel(modelWizard);
                DelayTimeLayerPanel layerPanel = new DelayTimeLayerPanel(modelWizard);
                DelayTimeSurfacePanel statPanel = new DelayTimeSurfacePanel(modelWizard);
                DelayTimeOptionsPanel optionsPanel = new DelayTimeOptionsPanel(modelWizard);

                pages.add(new WizardDialog.Page(typePanel, STRINGS[56], STRINGS[27]));
                pages.add(new WizardDialog.Page(layerPanel, STRINGS[9], STRINGS[5]));
                pages.add(new WizardDialog.Page(statPanel, STRINGS[51], STRINGS[29]));
                pages.add(new WizardDialog.Page(optionsPanel, STRINGS[33], STRINGS[25]));

                wizard = new WizardDialog(pages, STRINGS[18], 600, 550);
            } else {
                modelWizard.prepare();
                modelWizard.build();
            }

            wizard.showDialog();

            if (!wizard.completed)
                return;

            modelWizard.apply();

            topPanel.setModel(currentModel);
            bottomPanel.setModel(currentModel);

            currentModel.setNames(modelWizard.name, modelWizard.name);

            RefractionSession.getInstance().getProjectData().getHistory()
                    .addWithTime(STRINGS[1] + modelWizard.name);
            RefractionSession.getInstance().getProjectData().getHistory().add(modelWizard.describeDelays());
            RefractionSession.getInstance().getProjectData().getHistory().add(modelWizard.describeOptions());
            RefractionSession.getInstance().getProjectData().getHistory().add(modelWizard.describeLayers());

            if (modelWizard.mode == DelayTimeModel.ReferenceKind.ZeroMean) {
                RefractionSession.getInstance().getProjectData().getHistory().add(STRINGS[4]);
            }

            if (modelWizard.mode == DelayTimeModel.ReferenceKind.TieToAnother) {
                RefractionSession.getInstance().getProjectData().getHistory()
                        .add(STRINGS[38] + modelWizard.tieTarget);
            }

            RefractionSession.getInstance().getProjectData().getHistory().save();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        try {
            Point currentLocation = e.getLocationOnScreen();

            currentLocation = e.getPoint();

            ModelItem item = null;

            TreePath path = modelTree.getClosestPathForLocation(currentLocation.x, currentLocation.y);

            Object o = path.getLastPathComponent();

            if (o == null)
                return;
            if (o instanceof ModelItem) {
                item = (ModelItem) o;
            }

            if (o instanceof ModelItemNode) {
                ModelItemNode node = (ModelItemNode) o;

                item = node.getItem();
            }

            if (item == null)
                return;

            ParameterKind parameterKind = item.getParameterKind();

            if (parameterKind != ParameterKind.Elevation && parameterKind != ParameterKind.Velocity) {
                return;
            }

            PickCorrectionDialog dlg = new PickCorrectionDialog(item, currentModel);
            dlg.showDialog();

            if (dlg.isConfirmed()) {
                double value = dlg.getValue();

                LayerEntry entry = item.getEntry();

                DelayTimeSettings settings = dlg.getSettings();

                currentModel.applyCorrection(settings, entry, item, value);

                topPanel.plotHolder.repaint();
                bottomPanel.plotHolder.repaint();

                updateAllModels();

                currentModel.refreshModel(currentModel.getName(), true);

            }

        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void expandAllRows(Object source, String locationText) {
        try {
            modelTree.setModel(currentTreeModel);
            int rowCount = modelTree.getRowCount();

            for (int i = 0; i < rowCount; ++i) {
                modelTree.expandRow(i);
            }
        } catch (Exception x) {
            ExceptionMonitor.add(x);
        }
    }

    private static final String[] STRINGS;

    static {
        String[] strings = new String[63];
        int count = unpackStrings(strings, 0, "", 'V', 120);
        unpackStrings(strings, count, "", '\u0004', 114);
        STRINGS = strings;
    }

    /**
     * Decodes the length-prefixed parts of a packed block into the target array.
     *
     * @return the next free index in the target array
     */
    private static int unpackStrings(String[] target, int count, String packed, int firstLength, int key) {
        int partLength = firstLength;
        int position = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 50;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            target[count++] = new String(chars).intern();
            position += partLength;
            if (position >= packed.length()) {
                return count;
            }
            partLength = packed.charAt(position);
        }
    }

}
