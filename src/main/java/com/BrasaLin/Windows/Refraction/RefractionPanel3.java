/*
 * A refraction analysis panel. Clicks on a basemap load a raw trace ensemble from the session as a
 * CMP gather, a bin window or a shot. The ensemble then runs through a processing sequence and an
 * optional offset-based time correction, and the result is drawn in a trace header view. Picks
 * recorded in that view through the speed tracker are passed to the refraction model, which is
 * updated and redrawn on the trace view and the map. Widgets are created by chained create* calls
 * in the constructor, and later steps rely on fields set by earlier ones.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionModel.ModelLayer;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceHeaderView;
import com.BrasaLin.Windows.Java2D.Paintables.CmpPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SpeedTracker;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Splits horizontally into a layered control column on the left and a tabbed trace and chart area
 * on the right. It receives button events, widget change events and generic object events, and
 * routes them by comparing the source with its own fields.
 */
public class RefractionPanel3 extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener
{
    /**
     * Raw traces loaded by the last map click. It is never handed to the sequence worker directly.
     */
    protected Ensemble ensemble = new Ensemble();
    /**
     * Receives a copy of ensemble before each sequence run, so that processing starts again from
     * the loaded traces.
     */
    protected Ensemble workingEnsemble = new Ensemble();
    /**
     * Result of the sequence worker. It is the only ensemble the correction shifts and the trace
     * view displays, and it can be null.
     */
    protected Ensemble outputEnsemble = new Ensemble();

    protected JTabbedPane tabbedPane = new JTabbedPane();
    /**
     * Item 0 is a fixed entry and items 1 to 10 are windows of size 2N+1. The selected index
     * itself is passed on as the window size, so index 1 means N=1 and a 3 (or 3x3) window.
     */
    protected JComboBox<String> binCombo = new JComboBox<String>();

    protected TraceHeaderView traceHeaderView;
    protected EnsembleOptionsPanel ensembleOptions;

    protected SequenceView sequenceView;
    protected EnsembleWorker_Sequence sequenceWorker;

    protected AmplitudeChart chartOne;
    protected AmplitudeChart chartTwo;

    /**
     * Records picks made in the trace header view and broadcasts to this panel, which copies its
     * time arrays into the refraction model.
     */
    protected SpeedTracker speedTracker = new SpeedTracker();
    protected RefractionModel refractionModel = new RefractionModel();

    /**
     * World location of the last map click, replaced by the model's snapped selection in bin and
     * shot modes.
     */
    protected double cursorX;
    protected double cursorY;

    protected MapPanel mapPanel = new MapPanel(false);

    protected JButton runButton;

    /**
     * Optional point layers loaded by loadPlotPainters. Either may stay null when loading fails,
     * and refreshMap skips it then.
     */
    protected PointLayer tracePainter = null;
    protected PointLayer referencePainter = null;

    protected MouseEventHandler mouseHandler;
    protected KeyEventHandler keyHandler;

    /**
     * Chooses between the full trace info panel (true) and the plain trace list (false) for the
     * centre area.
     */
    protected boolean interactive;
    protected LinearLayoutWidget layout;
    protected TableWidget firstTable;
    protected TableWidget secondTable;
    protected MapPanel basemapPanel = new MapPanel(false);

    /**
     * Mutually exclusive modes for map clicks: radioA loads a CMP gather, radioB a bin window and
     * radioC a shot.
     */
    protected JRadioButton radioA = new JRadioButton(STRINGS[48]);
    protected JRadioButton radioB = new JRadioButton(STRINGS[37]);
    protected JRadioButton radioC = new JRadioButton(STRINGS[36]);
    protected ButtonGroup radioGroup = new ButtonGroup();

    /**
     * Shown in the trace info grid only. Nothing in this class reads them.
     */
    protected JTextField firstField = new JTextField(STRINGS[22]);
    protected JTextField secondField = new JTextField(STRINGS[6]);
    protected JTextField thirdField = new JTextField(STRINGS[28]);

    protected JButton settingsButton;


    /**
     * Supplies the constant correction velocity. Its changes arrive through
     * handleParameterWidgetChanged.
     */
    protected SliderWidget offsetSlider;
    /**
     * Index 0 applies no correction, 1 a constant velocity shift and 2 a model time shift.
     */
    protected RadioGroupWidget correctionRadios;


    /**
     * Every step is wrapped in a single try. A failure part way leaves later widgets null and is
     * only reported to ExceptionMonitor.
     */
    public RefractionPanel3(boolean interactive) {
        super(JSplitPane.HORIZONTAL_SPLIT);

        try {
            this.interactive = interactive;

            RefractionSession session = RefractionSession.getInstance();

            refractionModel.loadModel(session.projectPath());
            // Makes the model the time source of the speed tracker before the trace view attaches
            // it.
            speedTracker.timeSource = refractionModel;

            // Must run before createCenterPanel. It creates ensembleOptions, which the trace
            // header view is given, and, through createLeftPanel, the mouse and key handlers that
            // refreshMap installs.
            this.setLeftComponent(createSequencePanel());
            this.setRightComponent(createCenterPanel());

            // Point layers must be loaded before refreshMap so that they are added to the map on
            // first display.
            loadPlotPainters();
            refreshMap();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    /**
     * Failures are recorded rather than thrown, so callers cannot tell whether the model was set.
     */
    public void setVelocityModel(String path)
    {
        try {
            refractionModel.setVelocityModel(path);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    /**
     * Like setVelocityModel, this forwards to the model and only logs failures.
     */
    public void setDepthModel(String path)
    {
        try {
            refractionModel.setDepthModel(path);
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }

    //====================================================================================================

    public void refreshModel()
    {
        try {
            RefractionSession session = RefractionSession.getInstance();

            // The model is saved before the session store reloads from the same project path, so
            // the store reads the current state.
            refractionModel.saveModel(session.projectPath());
            session.getModelStore().loadModel(session.projectPath());
        }
        catch(Exception ex){ ExceptionMonitor.add(ex); }
    }


    //====================================================================================================

    protected JComponent createLeftPanel()
    {
        try {
            // Gives the controls for map click mode, bin window size, the basemap and the run
            // button, and also creates the map mouse and key handlers.
            SparseCmpGatherManager gathers = RefractionSession.getInstance().getCmpGatherManager();
            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            LinearLayoutWidget radioColumn = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, STRINGS[15], 0);
            radioColumn.addComponent(radioA, 0);
            radioColumn.addComponent(radioB, 0);
            radioColumn.addComponent(radioC, 0);
            // CMP mode is offered only for a 3D session with valid gathers. Otherwise shot mode
            // becomes the initial selection.
            radioA.setEnabled(gathers.valid() && RefractionSession.getInstance().is3D());
            if(radioA.isEnabled()) radioA.setSelected(true);
            else radioC.setSelected(true);
            radioA.addActionListener(this);
            radioB.addActionListener(this);
            radioC.addActionListener(this);
            radioGroup.add(radioA);
            radioGroup.add(radioB);
            radioGroup.add(radioC);

            LinearLayoutWidget comboRow = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, STRINGS[7], 0);
            // The format string depends on the session type: two size arguments for 3D, one for
            // 2D.
            binCombo.addItem(STRINGS[25]);
            if(RefractionSession.getInstance().is3D())
                for(int N=1; N<=10; ++N) { int DIM = 2*N+1; binCombo.addItem(String.format(STRINGS[27], DIM,DIM)); }
            else
                for(int N=1; N<=10; ++N) { int DIM = 2*N+1; binCombo.addItem(String.format(STRINGS[14], DIM)); }
            // Defaults to the smallest window, N=1.
            binCombo.setSelectedIndex(1);
            comboRow.addComponent(binCombo, 10);

            column.createLabel(STRINGS[38], 2, 0);
            column.createLabel(STRINGS[20], 2, 0);

            // The map is embedded without axes or a toolbar.
            mapPanel.getPainter().setAxesVisible(false);
            mapPanel.setToolbarVisible(false);
            column.addComponent(mapPanel, 10);

            LinearLayoutWidget buttonRow = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            runButton = buttonRow.createButton(STRINGS[24], this, 0);
            buttonRow.addStretch(10);

            // Both handlers report back to this panel through handleGenericObjectListener.
            // refreshMap attaches them to the map painter.
            mouseHandler = new MouseEventHandler(1);
            mouseHandler.addListener(this);

            keyHandler = new KeyEventHandler();
            keyHandler.addListener(this);

            return column;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        // Reached only when construction throws. The caller then places null as the component.
        return null;
    }

    protected JComponent createSequencePanel()
    {
        try {
            // The worker of the sequence view processes the working ensemble in computeEnsemble.
            // Its broadcasts can trigger an automatic recompute.
            sequenceView = new SequenceView(STRINGS[18], EnsembleWorker_Sequence.SequenceType.Interactive);
            sequenceWorker = sequenceView.getWorker();
            sequenceWorker.addListener(this);

            // Must exist before createTraceListPanel, which passes it to the trace header view.
            ensembleOptions = new EnsembleOptionsPanel(null);
            ensembleOptions.setEnabledStates(false, true);
            ensembleOptions.setAutoScale(true);
            ensembleOptions.selectCustomSize();

            LayerPanel layers = new LayerPanel();
            // createLeftPanel is called here, so the basemap controls are built as part of the
            // sequence panel.
            layers.addLayer(ButtonType.Basemap,  createLeftPanel(),  STRINGS[46]);
            layers.addLayer(ButtonType.Sequence, sequenceView,       STRINGS[32]);
            layers.addLayer(ButtonType.Wiggle,   ensembleOptions,    STRINGS[47]);

            return layers;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createCenterPanel()
    {
        try {
            JSplitPane panel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            // Either left component calls createTraceListPanel, so the offset controls and the
            // trace header view exist in both modes.
            if(interactive) panel.setLeftComponent(createTraceInfoPanel());
            else            panel.setLeftComponent(createTraceListPanel());
            panel.setRightComponent(createChartsPanel());
            panel.setOneTouchExpandable(true);
            // A weight of 1.0 gives extra width to the left side, and the charts keep their size.
            panel.setResizeWeight(1.0);

            tabbedPane.addTab(STRINGS[23], panel);
            tabbedPane.addTab(STRINGS[11], new ChartPanel(refractionModel, ChartPanel.ChartMode.Velocity));
            tabbedPane.addTab(STRINGS[33], new ChartPanel(refractionModel, ChartPanel.ChartMode.Time));

            return tabbedPane;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createTraceInfoPanel()
    {
        try {
            JSplitPane outer = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
            outer.setLeftComponent(createTraceListPanel());

            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            LinearLayoutWidget row = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);

            // Rows are filled top to bottom by a post-incremented row counter.
            GridLayoutWidget grid = row.createGridLayoutWidget(0, 5);
            int row1 = 0;
            grid.addSimple(row1++, new JLabel(STRINGS[26]), thirdField);
            grid.addSimple(row1++, new JLabel(STRINGS[16]), firstField);
            grid.addSimple(row1++, new JLabel(STRINGS[10]), secondField);

            LinearLayoutWidget leftColumn = row.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null, 5);
            settingsButton = leftColumn.createButton(STRINGS[4], this, 0);
            leftColumn.addStretch(10);

            // The secondary basemap and the two tables share one tab strip below the field grid.
            JTabbedPane tPane = new JTabbedPane();
            firstTable = new TableWidget();
            secondTable = new TableWidget();
            tPane.addTab(STRINGS[12], basemapPanel);
            tPane.addTab(STRINGS[5], firstTable);
            tPane.addTab(STRINGS[31], secondTable);
            column.addComponent(tPane, 10);

            outer.setRightComponent(column);
            return outer;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createTraceListPanel()
    {
        try {
            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            column.addComponent(createOffsetPanel(), 0);

            // The view uses header-based trace spacing and the shared options panel. It is
            // initialized before the speed tracker is installed as its event handler.
            traceHeaderView = new TraceHeaderView(1);
            traceHeaderView.setSpacingMode(SpacingMode.TraceHeader);
            traceHeaderView.setSpacingHeader(STRINGS[44], STRINGS[34]);
            traceHeaderView.setOptionsPanel(ensembleOptions);
            column.addComponent(traceHeaderView, 10);

            traceHeaderView.initialize();
            traceHeaderView.setEventHandler(0, speedTracker);
            // Makes the tracker broadcast its picks, which arrive in handleGenericObjectListener
            // and update the model.
            speedTracker.broadcastPending = true;
            speedTracker.addListener(this);

            return column;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createOffsetPanel()
    {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

            // Offers four choices, though applyCorrection reads only indexes 0, 1 and 2.
            correctionRadios = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, STRINGS[30], STRINGS[29], STRINGS[3], STRINGS[21]);
            correctionRadios.getListener().addListener(this);
            panel.addComponent(correctionRadios, 2);

            // The panel itself is the slider listener.
            offsetSlider = new SliderWidget(this, null, STRINGS[43], 0, 3000.0, 1000.0, 22000.0);
            panel.addComponent(offsetSlider, 3);

            // Without the trace info panel, a stretch fills the rest of the row.
            if(!interactive) panel.addStretch(4);

            // Called after both widgets exist, so the model starts with the settings the controls
            // show.
            readOffsetSettings();
            return panel;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }

    protected JComponent createChartsPanel()
    {
        try {
            LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            chartOne = new AmplitudeChart(STRINGS[1], STRINGS[0]);
            chartOne.getListener().addListener(this);

            chartTwo = new AmplitudeChart(STRINGS[9], STRINGS[2]);
            chartTwo.getListener().addListener(this);

            column.addComponent(chartOne, 0);
            column.addComponent(chartTwo, 0);
            column.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(column, -1, null, true);
            return column;
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
        return null;
    }


    //====================================================================================================

    protected void readOffsetSettings()
    {
        try {
            // Copies the radio index and slider value into the model flags, so the model follows
            // the same choice that applyCorrection applies to the traces.
            refractionModel.useConstantVelocity = (correctionRadios.getSelectedIndex() == 1);
            refractionModel.useModelTime        = (correctionRadios.getSelectedIndex() == 2);
            // The velocity is copied whatever the selected mode.
            refractionModel.correctionVelocity  = offsetSlider.getDoubleValue();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    @Override
    public void handleParameterWidgetChanged(Object source) {
        try {
            // Only the slider is handled. The traces are repainted but the view is not reset.
            if(source == offsetSlider) {
                readOffsetSettings();
                computeEnsemble(false);
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //====================================================================================================

    protected void loadPlotPainters()
    {
        try {
            // Both layers come from the choice lists, and a failure on the first skips the second.
            tracePainter = ChoiceLists.loadPointLayer(STRINGS[17]);
            referencePainter = ChoiceLists.loadPointLayer(STRINGS[13]);
        }
        catch (Exception ex) {ExceptionMonitor.add(ex); }
    }

    protected void refreshMap()
    {
        try {
            PlotPainter painter = mapPanel.getPainter();
            // Rebuilds the map from scratch on every call, so layers do not pile up on repeated
            // refreshes.
            painter.clearPaintables();
            painter.resetView();

            // The point layers and the CMP layer share the same layer value, and the model is
            // drawn at its Map layer ordinal.
            if(tracePainter!=null) painter.addPaintable(tracePainter, -9999);
            if(referencePainter!=null) painter.addPaintable(referencePainter, -9999);
            painter.addPaintable(refractionModel, ModelLayer.Map.ordinal());

            // CMP positions are drawn only in CMP mode and only when the session has gathers.
            if(radioA!=null && radioA.isSelected())
            {
                SparseCmpGatherManager gathers = RefractionSession.getInstance().getCmpGatherManager();
                if(gathers.size() > 0)
                {
                    CmpPaintable cmpPaintable = new CmpPaintable(gathers);
                    painter.addPaintable(cmpPaintable, -9999);
                }
            }

            // resetView runs again after refresh, so the view fits the layers just added.
            painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
            painter.refresh();
            painter.resetView();
            // Clearing before adding keeps exactly one mouse and one key handler on the painter.
            painter.clearHandlers();
            painter.addHandler(mouseHandler);
            painter.addHandler(keyHandler);
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    //====================================================================================================

    public void actionPerformed(ActionEvent event)
    {
        try {
            // The run button resets the model, clears the traces and recomputes with a full
            // redraw. The radio buttons rebuild the map, since the CMP layer depends on radioA.
            if     (event.getSource() == settingsButton)                    notifyChanged();
            else if(event.getSource() == runButton)                         { refractionModel.reset(); ensemble.clearTraces(true); computeEnsemble(true); refreshMap();}
            else if(event.getSource() == radioA)                            refreshMap();
            else if(event.getSource() == radioC || event.getSource() == radioB)   refreshMap();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    //====================================================================================================

    public void refreshTraceView()
    {
        try {

            // The model is added as the Branch layer after the view reset, so its branches are
            // drawn over the new ensemble.
            traceHeaderView.setEnsemble(0, outputEnsemble);
            traceHeaderView.setScaling(0, true, 0.0,0.0, true, 0.0,0.0);
            traceHeaderView.resetView();
            traceHeaderView.addPaintable(0, refractionModel, ModelLayer.Branch.ordinal());
            traceHeaderView.refresh();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }


    //====================================================================================================

    protected void computeEnsemble(boolean redraw)
    {
        try {
            // A null ensemble gives a null output, and applyCorrection then skips its shift.
            if(ensemble == null) outputEnsemble = null;
            else{
                // Sequence processing runs on the copy, so ensemble is not passed to the worker.
                ensemble.copyToOtherEnsemble(workingEnsemble);
                outputEnsemble = sequenceWorker.work(workingEnsemble);
            }

            // Applied after every sequence run, so the shift always acts on freshly produced
            // output.
            applyCorrection();

            // A full redraw resets the view. Otherwise only the traces are repainted and the zoom
            // is kept.
            if(redraw) refreshTraceView();
            else traceHeaderView.repaintTraces();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void applyCorrection()
    {
        try {
            // Index 0 means no correction, and the traces are left as the sequence produced them.
            if(correctionRadios.getSelectedIndex() == 0) return;
            if(outputEnsemble == null) return;

            // Header indexes are looked up once per call from the output dictionary, then used for
            // every trace.
            int hIDX_OFFSET = outputEnsemble.dictionary().getEntryIndex(STRINGS[19],STRINGS[45]);
            int hIDX_SX = outputEnsemble.dictionary().getEntryIndex(STRINGS[41],STRINGS[39]);
            int hIDX_SY = outputEnsemble.dictionary().getEntryIndex(STRINGS[41],STRINGS[40]);
            int hIDX_RX = outputEnsemble.dictionary().getEntryIndex(STRINGS[8],STRINGS[35]);
            int hIDX_RY = outputEnsemble.dictionary().getEntryIndex(STRINGS[8],STRINGS[42]);

            float shift = 0;
            if(correctionRadios.getSelectedIndex() == 1)
            {
                double constantSpeed = offsetSlider.getDoubleValue();
                for(int traceIDX=0; traceIDX < outputEnsemble.traceCount(); ++traceIDX)
                {
                    FloatArrayWrapper data = outputEnsemble.trace(traceIDX).data();
                    double offset = outputEnsemble.trace(traceIDX).header().getDouble(hIDX_OFFSET);
                    // Time shift in the trace's time units, 1000 times offset over speed. For
                    // example, offset 1500 at speed 3000 gives 500, and the first sample
                    // coordinate moves by -500.
                    shift = (float)(1000.0 * offset / constantSpeed);
                    data.addShiftToFirstSampleCoord(0 - shift);
                }
            }
            else if(correctionRadios.getSelectedIndex() == 2)
            {
                for(int traceIDX=0; traceIDX < outputEnsemble.traceCount(); ++traceIDX)
                {
                    EnsembleTrace trace = outputEnsemble.trace(traceIDX);
                    FloatArrayWrapper data = trace.data();
                    double offset = trace.header().getDouble(hIDX_OFFSET);
                    double sx = trace.header().getDouble(hIDX_SX);
                    double sy = trace.header().getDouble(hIDX_SY);
                    double rx = trace.header().getDouble(hIDX_RX);
                    double ry = trace.header().getDouble(hIDX_RY);
                    // The CMP is the source to receiver midpoint. For example, sx=100 and rx=300
                    // give cmpX=200.
                    double cmpX = 0.5 * (sx + rx);
                    double cmpY = 0.5 * (sy + ry);

                    // Uses the model time at the midpoint for the trace's offset, applied as a
                    // negative shift like the constant case.
                    shift = (float) refractionModel.getTime(cmpX, cmpY, (float) offset, true);
                    data.addShiftToFirstSampleCoord(0 - shift);
                }
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //====================================================================================================

    public void notifyChanged() { }

    @Override
    public void handleGenericObjectListener(Object source, Object arg)
    {
        try {
            // A correction change re-reads the settings and fully redraws, then returns so no
            // other branch runs.
            if(source == correctionRadios) {
                readOffsetSettings();
                computeEnsemble(true);
                return;
            }
            // New picks replace the model picks and the model is re-solved. The traces are then
            // repainted, since the model branches move.
            if(source == speedTracker) {
                refractionModel.setPicks(speedTracker.recordedCount, speedTracker.timesXs, speedTracker.timesYs);
                refractionModel.update();
                computeEnsemble(false);
                // Falls through to the chain below, which matches none of the other sources.
                notifyChanged();
            }
            // The chart ranges and scales are forwarded to the top and bottom charts of the trace
            // view.
            if(source == chartTwo) traceHeaderView.setBottomChartValues(chartTwo.getLow(), chartTwo.getHigh(), chartTwo.getScale());
            else if(source == chartOne) traceHeaderView.setTopChartValues(chartOne.getLow(), chartOne.getHigh(), chartOne.getScale());
            else if(source == sequenceWorker) {
                // Sequence changes recompute only when the worker's settings ask for automatic
                // updates.
                if(sequenceWorker.settings.autoUpdate) computeEnsemble(false);
            }
            else if(source == keyHandler && keyHandler.keyCode == 'R') {
                // Removes the model item at the key's world location. When that leaves no
                // selection, the traces are cleared and the view redrawn empty.
                refractionModel.removeAt(keyHandler.worldX, keyHandler.worldY);
                refreshMap();
                mapPanel.getPainter().repaint();
                // While a selection remains, the traces are kept.
                if(refractionModel.selection == null) {
                	ensemble.clearTraces(false);
                    computeEnsemble(true);
                }
            }
            else if(source == mouseHandler) handleMapClick();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    //====================================================================================================

    public void handleMapClick()
    {
        try {
            // Starts from the raw click. The bin and shot modes replace it with the model's
            // snapped selection.
            cursorX = mouseHandler.worldX;
            cursorY = mouseHandler.worldY;

            // Bin mode picks a model location first, then loads a window of bins around it.
            if(radioB.isSelected())
            {
                refractionModel.pickLocation(mouseHandler.screenX, mouseHandler.screenY, cursorX, cursorY);
                refractionModel.update();
                // This reads the selection set by pickLocation, which assumes pickLocation has
                // produced one.
                cursorX = refractionModel.selection.x;
                cursorY = refractionModel.selection.y;

                if (RefractionSession.getInstance().is3D())
                {
                    Grid3D_Conversion grid3D = RefractionSession.getInstance().gridConversion();
                    grid3D.setWorldLocation(cursorX, cursorY);

                    // The combo index is the window size N described at binCombo.
                    int windowSize = binCombo.getSelectedIndex();
                    ensemble.clearTraces(false);
                    // In 3D the world point is converted to inline and crossline coordinates
                    // before binning.
                    RefractionSession.getInstance().ensemble_Bin3D(ensemble, grid3D.inlineCoord,grid3D.crosslineCoord, windowSize, true);
                }
                else
                {
                    CoordinateTable coordTable = RefractionSession.getInstance().getCoordinateTable();
                    // In 2D the nearest entry of the coordinate table serves as the centre bin.
                    int baseBIN = coordTable.nearestIndex(cursorX, cursorY);
                    int windowSize = binCombo.getSelectedIndex();
                    ensemble.clearTraces(false);
                    RefractionSession.getInstance().ensemble_Bin2D(ensemble, baseBIN, windowSize, true);
                }
            }

            // CMP mode uses the raw click and puts the model location at the gather's selected
            // position.
            if(radioA.isSelected())
            {
                SparseCmpGatherManager gatherTable = RefractionSession.getInstance().getCmpGatherManager();
                // Fills ensemble with the nearest CMP gather before the session prepares and
                // completes it.
                gatherTable.selectNearestCMP(mouseHandler.worldX, mouseHandler.worldY, ensemble);

                RefractionSession.getInstance().prepareEnsemble(ensemble, true, true);
                RefractionSession.getInstance().completeEnsemble(ensemble);
                // The last argument, 100.0, is passed to the model with the selected gather
                // coordinates.
                refractionModel.setLocation(gatherTable.selectedX, gatherTable.selectedY, 100.0);
            }

            // Shot mode snaps to the model selection and loads the shot whose position is nearest
            // to it.
            if(radioC.isSelected())
            {
                refractionModel.pickLocation(mouseHandler.screenX, mouseHandler.screenY, cursorX, cursorY);
                refractionModel.update();
                cursorX = refractionModel.selection.x;
                cursorY = refractionModel.selection.y;

                // Traces are cleared with the true flag, as the run button does, while bin mode
                // uses false.
                ensemble.clearTraces(true);
                RefractionSession.getInstance().shotTable().selectNearestSpatialPoint(cursorX, cursorY);
                int shotTableIDX = RefractionSession.getInstance().shotTable().nearestRow;
                RefractionSession.getInstance().ensemble_Shot(ensemble, shotTableIDX, true);
                RefractionSession.getInstance().completeEnsemble(ensemble);
            }

            // Every click recomputes and fully redraws, whichever modes ran.
            computeEnsemble(true);

            // The map is refreshed so the new selection is shown.
            PlotPainter painter = mapPanel.getPainter();
            painter.refresh();
            painter.repaint();
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

    protected void ensureModelComputed()
    {
        try {
            // Does nothing when the model has no picks.
            if(!refractionModel.hasPicks) return;
            // Only a missing solution triggers a solve, and it reuses the stored pick arrays and
            // their count.
            if(refractionModel.selection.solution == null)
            {
                refractionModel.setPicks(refractionModel.pickXs.length, refractionModel.pickXs, refractionModel.pickYs);
                refractionModel.update();
            }
        }
        catch(Exception ex) { ExceptionMonitor.add(ex); }
    }

	// Encrypted String Table
	private static final String[] STRINGS;
	static {
		// Sized for the 49 indexes used through STRINGS in this class.
		String[] table = new String[49];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		// When the packed input has zero length, every entry is set to an empty string and the
		// loop is skipped.
		if (packedLength == 0) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
		outer:
		while (true) {
			// The first chunk of each pass uses this key, and a second chunk read in the inner
			// loop uses 66.
			int key = 96;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int part = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int idx = 0; idx < chars.length; idx++) {
					int mask;
					// The mask cycles over seven values by character position and is XORed with
					// the key, then applied to each character.
					switch (idx % 7) {
					case 0:
						mask = 99;
						break;
					case 1:
						mask = 11;
						break;
					case 2:
						mask = 32;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 60;
						break;
					case 5:
						mask = 90;
						break;
					default:
						mask = 2;
						break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				}
				// Decoded entries are interned, and count advances once per chunk.
				String decoded = new String(chars).intern();
				// The first chunk of each pass takes the default branch and the second takes case
				// 0. A length character read after each chunk gives the size of the next chunk.
				switch (part) {
				case 0:
					table[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						break;
					}
					STRINGS = table;
					break outer;
				default:
					table[count++] = decoded;
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
						continue outer;
					}
					// When the first input is used up, the state is reset to a second packed input
					// with a new chunk length.
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0016';
					pos = -1;
					break;
				}
				// Switches to the second key for the next chunk of the same pass.
				key = 66;
				pos++;
				chunk = packed.substring(pos, pos + chunkLength);
				part = 0;
			}
		}
	}
}
