package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Stack.StackCatalog;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Stack.CancelCheck;
import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.Paintables.CmpPaintable;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.SettingsBinder;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Ensemble.Worker.Amplitude.AgcWorker;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 *
 * The StackAnalysisPanel class painting and managing user events on a stacking bin grid
 * 
 * *
 */
public class StackAnalysisPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, StackCatalog.Listener, ApplicationFrameListener {

    protected LayerPanel contentPanel = new LayerPanel();
    protected SequenceView sequenceChooser;
    protected JButton computeButton;
    protected EnsembleOptionsPanel ensembleWidget;
    protected EnsembleWorker_Sequence sequenceWorker;
    protected JCheckBox wiggleCheck;
    protected JCheckBox fillCheck;

    protected ParameterTree parameters = new ParameterTree();

    protected String parameterFile;
    protected SettingsBinder settings = new SettingsBinder();
    protected GridLayoutWidget gridLayout;

    protected JTextField minVelocityField = new JTextField(STRINGS[28]);
    protected JTextField maxVelocityField = new JTextField(STRINGS[14]);
    protected JTextField tracesField = new JTextField(STRINGS[49]);
    protected JTextField offsetMinField = new JTextField(""); // no default here
    protected JTextField offsetMaxField = new JTextField(STRINGS[4]);
    protected JTextField binSizeField = new JTextField(""); // no default here
    protected JTextField minTimeField = new JTextField(STRINGS[20]);
    protected JTextField maxTimeField = new JTextField(STRINGS[17]);
    protected JTextField windowField = new JTextField(STRINGS[42]);
    protected JCheckBox scaleCheck = new JCheckBox(STRINGS[31]);
    protected StackView stackView;
    protected MapPanel plotPanel = new MapPanel(false);
    protected JButton clearButton;
    protected JButton refreshButton;
    protected JComboBox<String> modeCombo = new JComboBox<String>();
    protected JCheckBox showGathersCheck = new JCheckBox(STRINGS[19]);
    protected JButton openButton;
    protected FileSelector fileSelector;
    protected AmplitudeChart leftPlot;
    protected AmplitudeChart rightPlot;

    protected Ensemble currentEnsemble = new Ensemble();
    protected Ensemble workEnsemble = new Ensemble();
    protected Ensemble resultEnsemble;
    protected String currentFile;
    protected StackCatalog stackManager;
    protected MouseEventHandler pickHandler = new MouseEventHandler(1);
    protected KeyEventHandler mouseHandler = new KeyEventHandler();
    protected boolean gathersShown = false;

    private static final String[] STRINGS;

    // decodes the encoded string table
    static {
        String[] strings = new String[63];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\f';
        int position = -1;
        if (encodedLength == 0) { java.util.Arrays.fill(strings, ""); STRINGS = strings; } else
        outer: while (true) {
            int key = 21;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int currentKey = key;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String decoded = new String(chars).intern();
                        switch (currentPhase) {
                            case 0:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                STRINGS = strings;
                                break outer;
                            default:
                                strings[count++] = decoded;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = ""
                                        .length();
                                chunkLength = '\u000f';
                                position = -1;
                                break;
                        }
                        key = 15;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 90;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 49;
                            break;
                        case 4:
                            mask = 116;
                            break;
                        case 5:
                            mask = 36;
                            break;
                        default:
                            mask = 48;
                            break;
                    }
                    chars[index] = (char) (current ^ (currentKey ^ mask));
                    index++;
                }
            }
        }
    }

    /**
     * Returns the worker that can be used to perform sequence work on ensembles
     */
    public EnsembleWorker_Sequence getSequenceWorker() {
        return this.sequenceWorker;
    }

    @Override
    public String getFrameTitle() {
        return STRINGS[8];
    }

    @Override
    public String getFrameDescription() {
        return STRINGS[48];
    }

    @Override
    public String getFrameName() {
        return STRINGS[54];
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    /**
     * Creates a new instance of the StackAnalysisPanel ...
     */
    public StackAnalysisPanel() {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            RefractionSession session = RefractionSession.getInstance();
            stackManager = RefractionSession.getInstance().getStackCatalog();
            stackManager.addListener(this);
            setLeftComponent(createMainPanel());
            setRightComponent(createStackView());

            // restore previous settings
            parameterFile = session.projectPath() + STRINGS[7];
            parameters.read(parameterFile);
            settings.bind(STRINGS[43], minVelocityField, STRINGS[1]);
            settings.bind(STRINGS[59], maxVelocityField, STRINGS[13]);
            settings.bind(STRINGS[39], tracesField, STRINGS[40]);
            settings.bind(STRINGS[25], offsetMinField, "");
            settings.bind(STRINGS[50], offsetMaxField, STRINGS[46]);
            settings.bind(STRINGS[15], binSizeField, "");
            settings.bind(STRINGS[0], minTimeField, STRINGS[33]);
            settings.bind(STRINGS[56], maxTimeField, STRINGS[35]);
            settings.bind(STRINGS[27], windowField, STRINGS[51]);
            settings.load(parameters.ParameterTree_get(STRINGS[53]));
            ensembleWidget.loadSettings(parameters);

            Messenger.singleton().addListener(this);
            refreshDisplay();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Saves the current parameter settings to the parameter file
     */
    public void saveSettings() {
        try {
            settings.store();
            ensembleWidget.resetDefaults();
            parameters.save(parameterFile);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onChange(String filePath, StackCatalog.Event event) {
    }

    protected JComponent createStackView() {
        try {
            stackView = new StackView(this);
            stackView.setFileName(fileSelector.getFileName());
            System.out.println(STRINGS[29] + fileSelector.getFileName());
            stackView.setOptionsPanel(ensembleWidget);
            return stackView;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    /**
     * Returns component with textfields for parameter input
     */
    protected JComponent createParameterPanel() {
        try {
            GridLayoutWidget parmLayout = new GridLayoutWidget(0, STRINGS[23]);
            int row = 0;
            parmLayout.addSimple(row++, new JLabel(STRINGS[3]), minVelocityField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[44]), maxVelocityField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[16]), tracesField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[2]), offsetMinField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[38]), offsetMaxField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[55]), binSizeField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[21]), windowField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[10]), minTimeField);
            parmLayout.addSimple(row++, new JLabel(STRINGS[36]), maxTimeField);
            
            scaleCheck.addActionListener(this);
            minVelocityField.addActionListener(this);
            maxVelocityField.addActionListener(this);
            tracesField.addActionListener(this);
            offsetMinField.addActionListener(this);
            offsetMaxField.addActionListener(this);
            binSizeField.addActionListener(this);
            minTimeField.addActionListener(this);
            maxTimeField.addActionListener(this);
            windowField.addActionListener(this);
            return parmLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createControlPanel() {
        String blank = null;
        try {
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, blank);
            fileSelector = new FileSelector(this);
            mainLayout.addComponent(fileSelector, 0);
            currentFile = fileSelector.getFileName();
            mainLayout.addComponent(createParameterPanel(), 0);
            openButton = mainLayout.createButton(STRINGS[24], this, 0);
            mainLayout.addComponent(showGathersCheck, 0);
            showGathersCheck.addActionListener(this);
            LinearLayoutWidget modeRow = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[58], 0);
            modeCombo.addItem(STRINGS[12]);
            String fmt;
            if (RefractionSession.getInstance().is3D()) {
                fmt = STRINGS[47];
                for (int nr = 1; nr <= 3; ++nr) {
                    int n = 2 * nr + 1;
                    String s = String.format(fmt, n, n);
                    modeCombo.addItem(s);
                }
            } else {
                fmt = STRINGS[18];
                for (int nr = 1; nr <= 3; ++nr) {
                    int n = 2 * nr + 1;
                    String s = String.format(fmt, n);
                    modeCombo.addItem(s);
                }
            }
            
            modeCombo.setSelectedIndex(0);
            modeRow.addComponent(modeCombo, 10);
            mainLayout.addComponent(new JLabel(STRINGS[52]), 0);
            plotPanel.getPainter().setAxesVisible(false);
            plotPanel.setToolbarVisible(false);
            mainLayout.addComponent(plotPanel, 10);
            pickHandler.addListener(this);
            mouseHandler.addListener(this);
            LinearLayoutWidget buttonLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, blank, 0);
            clearButton = buttonLayout.createButton(STRINGS[32], this, 0);
            refreshButton = buttonLayout.createButton(STRINGS[30], this, 0);
            buttonLayout.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(mainLayout, -2, null, true);
            return mainLayout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createOptionsPanel() {
        try {
            String blank = null;
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, blank);
            wiggleCheck = new JCheckBox(STRINGS[62]);
            fillCheck = new JCheckBox(STRINGS[5]);
            wiggleCheck.setSelected(true);
            fillCheck.setSelected(false);
            wiggleCheck.addActionListener(this);
            fillCheck.addActionListener(this);
            layout.addComponent(wiggleCheck, 0);
            layout.addComponent(fillCheck, 0);
            layout.createGapLabel(20);
            ensembleWidget = new EnsembleOptionsPanel(STRINGS[11]);
            layout.addComponent(ensembleWidget, 0);
            layout.addStretch(10);
            return layout;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createMainPanel() {
        try {
            String projectFile = RefractionSession.getInstance().projectPath() + STRINGS[57];
            LinearLayoutWidget sequencePanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            computeButton = sequencePanel.createButton(STRINGS[60], this, 0);
            sequenceChooser = new SequenceView(STRINGS[9], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceChooser.setFileName(projectFile);
            sequencePanel.addComponent(sequenceChooser, 10);
            sequenceWorker = sequenceChooser.getWorker();
            sequenceWorker.addListener(this);
            if (sequenceWorker.size() < 1) {
                sequenceWorker.add(new AgcWorker());
                sequenceWorker.add(new RmsWorker());
            }
            contentPanel.addLayer(ButtonType.Basemap, createControlPanel(), STRINGS[34]);
            contentPanel.addLayer(ButtonType.Sequence, sequencePanel, STRINGS[45]);
            contentPanel.addLayer(ButtonType.Wiggle, createOptionsPanel(), STRINGS[61]);
            contentPanel.setPreferredSize(new Dimension(300, 500));
            Tools_FontChanger.changeSizeOfFont(computeButton, 2);
            return contentPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void applyParameters() {
        try {
            final double minTime = 0;
            final double maxTime = 25000;
            StackParameters parms = stackView.getParameters();
            parms.scaled = scaleCheck.isSelected();
            double smin = Tools_Widget.extractDouble(minTimeField, minTime, minTime, maxTime);
            double smax = Tools_Widget.extractDouble(maxTimeField, maxTime, smin + 100, maxTime + 5000);
            parms.setTimeRange(smin, smax);
            stackView.setTimeRange(smin, smax);

            final double minVelocity = 10;
            final double maxVelocity = 25000;
            final double minStackVelocity = 1000;
            final double maxStackVelocity = 7000;
            final int minNumStacks = 20;
            final int maxNumStacks = 200;
            final int numStacks = 50;
            final double sminv = Tools_Widget.extractDouble(minVelocityField, minStackVelocity, minVelocity, maxVelocity);
            final double smaxv = Tools_Widget.extractDouble(maxVelocityField, maxStackVelocity, sminv + 100, maxVelocity + 5000);
            int nstacks = Tools_Widget.extractInteger(tracesField, numStacks, minNumStacks, maxNumStacks);
            parms.setVelocityRange(sminv, smaxv);
            parms.setVelocityCount(nstacks);

            double minOffset = 0;
            double maxOffset = 3000;
            double minSize = 100;
            double maxSize = 100000;
            double minBin = 1;
            double maxBin = 32;
            double offsetMin = Tools_Widget.extractDouble(offsetMinField, 100, minOffset, maxOffset);
            double offsetMax = Tools_Widget.extractDouble(offsetMaxField, 2000, offsetMin + minSize, maxSize);
            double binSize = Tools_Widget.extractDouble(binSizeField, 8, minBin, maxBin);
            parms.setOffsetRange(offsetMin, offsetMax);
            parms.setBinSize(binSize);

            final double minWindow = 5;
            final double maxWindow = 200;
            double window = Tools_Widget.extractDouble(windowField, 25, minWindow, maxWindow);
            parms.setWindow(window);
            saveSettings();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshDisplay() {
        try {
            RefractionSession session = RefractionSession.getInstance();
            PlotPainter pp = plotPanel.getPainter();
            pp.clearPaintables();
            pp.resetView();
            pp.addPaintable(ChoiceLists.lookup(STRINGS[22]), -9999);
            pp.addPaintable(ChoiceLists.lookup(STRINGS[41]), -9999);
            CancelCheck stackFile = stackManager.getStackFile(currentFile);
            gathersShown = false;
            if (showGathersCheck.isSelected()) {
                SparseCmpGatherManager gathers = RefractionSession.getInstance().getCmpGatherManager();
                if (gathers.size() > 0) {
                    CmpPaintable cmpPaintable = new CmpPaintable(gathers);
                    pp.addPaintable(cmpPaintable, -9999);
                    gathersShown = true;
                }
            }
            pp.addPaintable(stackFile, -9999);
            RenderMode rm = pp.getRenderMode();
            rm.setAxisDirection(RenderMode.AxisDirection.Basemap);
            pp.resetView();
            pp.addHandler(pickHandler);
            pp.addHandler(mouseHandler);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleMessenger(Messenger.Message message, Object source, Object finished) {
        try {
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Convenience function to get the database connection to use with this project
     */
    protected DatabaseConnection getDataSource() {
        try {
            return RefractionSession.getInstance().getDatabaseConnection();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
    }

    protected void loadChosenFile() {
        try {
            String filePath = Tools_Chooser.getFileName();
            if (filePath.length() < 3) {
                return;
            }
            CancelCheck file = stackManager.getStackFile(currentFile);
            file.setFilePath(filePath);
            stackManager.reloadFile(currentFile);
            refreshDisplay();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == openButton) {
                loadChosenFile();
                return;
            }
            if (e.getSource() == showGathersCheck) {
                refreshDisplay();
                return;
            }
            if (e.getSource() == computeButton) {
                computeButton.setForeground(Color.BLACK);
                computeStack(false);
            }
            if (e.getSource() == wiggleCheck) {
                stackView.setWiggle(wiggleCheck.isSelected());
                return;
            }
            if (e.getSource() == fillCheck) {
                stackView.setFill(fillCheck.isSelected());
                return;
            }
            if ((e.getSource() == minVelocityField) || (e.getSource() == maxVelocityField) || (e.getSource() == tracesField) || (e.getSource() == offsetMinField) || (e.getSource() == offsetMaxField) || (e.getSource() == minTimeField) || (e.getSource() == maxTimeField) || (e.getSource() == binSizeField) || (e.getSource() == windowField)) {
                applyParameters();
                stackView.recompute();
                stackView.refreshAxes();
                stackView.redraw();
                return;
            }
            if (e.getSource() == scaleCheck) {
            }
            if (e.getSource() == refreshButton) {
                refreshDisplay();
                return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Loads the input gather nearest to the picked location, or bins the traces at the
     * picked stack location, and recomputes the stack.
     */
    public void updateFromPick() {
        try {
            CancelCheck stackFile = stackManager.getStackFile(currentFile);
            if (gathersShown) {
                RefractionSession session = RefractionSession.getInstance();
                SparseCmpGatherManager gathers = session.getCmpGatherManager();
                gathers.selectNearestCMP(pickHandler.worldX, pickHandler.worldY, currentEnsemble);
                session.getData().traceTable().fillEnsembleHeaders(currentEnsemble);
                final boolean computeBinCoodinates = true;
                final boolean set_cmp_xy_sents = true;
                session.prepareEnsemble(currentEnsemble, computeBinCoodinates, set_cmp_xy_sents);
                session.completeEnsemble(currentEnsemble);
                int px = (int) plotPanel.getPainter().getRenderMode().toPixelX(gathers.selectedX);
                int py = (int) plotPanel.getPainter().getRenderMode().toPixelY(gathers.selectedY);
                stackFile.selectAt(px, py);
                computeStack(true);
            } else if (stackFile.selectAt(pickHandler.screenX, pickHandler.screenY)) {
                binEnsembleAtLocation();
            }
            PlotPainter pp = plotPanel.getPainter();
            pp.refresh();
            pp.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Computes the stack for the input traces gather by processing the input ensemble with the
     * EnsembleWorker_Sequence.
     */
    protected void computeStack(boolean startfresh) {
        try {
            if (currentEnsemble == null) {
                resultEnsemble = null;
            } else {
                currentEnsemble.copyToOtherEnsemble(workEnsemble);
                resultEnsemble = sequenceWorker.work(workEnsemble);
            }
            applyParameters();
            stackView.setEnsemble(resultEnsemble);
            long tm = System.currentTimeMillis();
            stackView.recompute();
            tm = System.currentTimeMillis() - tm;
            System.out.println(STRINGS[6] + tm + STRINGS[37] + resultEnsemble.traceCount());
            stackView.refreshAxes();
            stackView.redraw();
            computeButton.setForeground(Color.BLACK);
            computeButton.repaint();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Bins the input traces at the selected stack location into the current ensemble
     * and recomputes the stack.
     */
    public void binEnsembleAtLocation() {
        try {
            beforeLoad();
            CancelCheck stackFile = stackManager.getStackFile(currentFile);
            final int modeIndex;
            if (RefractionSession.getInstance().is3D()) {
                Grid3D_Conversion  grid = RefractionSession.getInstance().gridConversion();
                modeIndex = modeCombo.getSelectedIndex();
                grid.setWorldLocation(stackFile.location.x, stackFile.location.y);
                currentEnsemble.clearTraces(false);
                RefractionSession.getInstance().ensemble_Bin3D(currentEnsemble, grid.inlineIndex, grid.crosslineIndex, modeIndex, true);
            } else {
                CoordinateTable grid = RefractionSession.getInstance().getCoordinateTable();
                modeIndex = modeCombo.getSelectedIndex();
                int binIndex = grid.nearestIndex(stackFile.location.x, stackFile.location.y);
                currentEnsemble.clearTraces(false);
                RefractionSession.getInstance().ensemble_Bin2D(currentEnsemble, binIndex, modeIndex, true);
            }
            computeStack(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * this function is called before loading a new CMP location.
     * The default implementation does nothing.
     * This function may be overridden do something else before the setLocation is called.
     */
    public void beforeLoad() {
    }

    @Override
    public void handleGenericObjectListener(Object generatingObject, Object messageData) {
        try {
            if (generatingObject == stackView) {
            }
            if (generatingObject == fileSelector) {
                System.out.println(STRINGS[26]);
                currentFile = fileSelector.getFileName();
                stackView.setFileName(currentFile);
                stackView.setEnsemble((Ensemble) null);
                refreshDisplay();
                return;
            }
            if (generatingObject == mouseHandler) {
                if (mouseHandler.keyCode != KeyEvent.VK_R) {
                    return;
                }
                CancelCheck stackFile = stackManager.getStackFile(currentFile);
                stackFile.removeAt(mouseHandler.screenX, mouseHandler.screenY);
                if (stackFile.location == null) {
                    beforeLoad();
                }
                stackManager.fileChanged(currentFile);
                plotPanel.getPainter().repaint();
                return;
            }
            if (generatingObject == sequenceWorker) {
                computeButton.setForeground(Color.red);
                return;
            }
            if (generatingObject == pickHandler) {
                updateFromPick();
                return;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


}
