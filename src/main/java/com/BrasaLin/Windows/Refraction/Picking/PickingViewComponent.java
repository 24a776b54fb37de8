/*
 * Builds one picking view: a map panel on the left and, in a scroll pane on the right, a vertical
 * stack of setting widgets ending with the export widget, which is wired to read those same
 * widgets. When the plane box reports to this component, applyPickPlane pushes the chosen plane to
 * the map, grouping, sort and pick widgets and refreshes the export status. Map callbacks flow
 * outward: selections are rebroadcast through Messenger with this view as sender, area clicks grow
 * or clear the session's single area, and a new ensemble is passed to the map and the
 * header-dependent widgets.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * A picking view: the gathers of the project on a map with their picks (PickingPanel2) beside
 * the picking settings of the selected gather (plane, grouping, sorting, picks, display, axis
 * ranges) and the export of its pictures (PickExportWidget), which works with those settings.
 * The selections made in the view are broadcast to the other windows; areas drawn on the map
 * become the session's area.
 * The picking menu sets {@link #selectedView} before it opens a view; each view keeps the one
 * it was opened with.
 */
public class PickingViewComponent extends JPanel implements PickingPanel2.PickingListener, ApplicationFrameListener, GenericObjectListener.Listener {

    /** the kind of view the next view is opened as **/
    public static String selectedView = "";

    /**
     * Copied from selectedView once in the constructor, so a later change of the static field does
     * not rename an open view; it serves as frame title, description and name.
     */
    protected String viewName;
    protected PickingPanel2 pickingPanel;
    protected PickExportWidget traceWidget;
    protected PickPlaneComboBox planeCombo;
    protected PickGroupingWidget groupingWidget;
    protected PickSortWidget sortWidget;
    protected TracePickingWidget pickWidget;
    protected PickDisplayOptionsWidget displayWidget;
    protected EnsembleOptionsPanel optionsPanel;
    protected AmplitudeChart xRangeChart;
    protected AmplitudeChart yRangeChart;
    /**
     * Set only by onEnsembleChanged; while it is null, onTraceSelected ignores every click.
     */
    protected Ensemble ensemble = null;

    public PickingViewComponent() {
        super(new BorderLayout());
        try {
            viewName = selectedView;
            pickingPanel = new PickingPanel2(this);
            planeCombo = new PickPlaneComboBox(this, RefractionSession.getInstance().is3D());
            groupingWidget = new PickGroupingWidget();
            sortWidget = new PickSortWidget();
            pickWidget = new TracePickingWidget(null);
            displayWidget = new PickDisplayOptionsWidget(null);
            optionsPanel = new EnsembleOptionsPanel(null);
            xRangeChart = new AmplitudeChart(null, null);
            yRangeChart = new AmplitudeChart(null, null);

            // the export widget draws with the settings of this view
            traceWidget = new PickExportWidget();
            traceWidget.pickPlaneSource = planeCombo;
            traceWidget.shotPickSource = groupingWidget;
            traceWidget.spacingSettings = sortWidget;
            traceWidget.headerWriter = pickWidget;
            traceWidget.displayOptions = displayWidget;
            traceWidget.traceView = optionsPanel;
            traceWidget.xAxisRange = xRangeChart;
            traceWidget.yAxisRange = yRangeChart;
            traceWidget.worker = RefractionSession.getInstance().getSequenceWorker();
            // The grouping widget acts as the EnsembleProcessor, so each ensemble the export
            // widget draws is grouped as this view's grouping widget is set.
            traceWidget.ensembleProcessor = groupingWidget::setEnsemble;
            // Called after all the assignments above, once every source the export widget reads
            // has been set.
            traceWidget.registerListeners();

            LinearLayoutWidget settings = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            settings.addComponent(planeCombo, 0);
            settings.addComponent(groupingWidget, 0);
            settings.addComponent(sortWidget, 0);
            settings.addComponent(pickWidget, 0);
            settings.addComponent(displayWidget, 0);
            settings.addComponent(optionsPanel, 0);
            settings.addComponent(xRangeChart, 0);
            settings.addComponent(yRangeChart, 0);
            // Only the export widget gets a nonzero second argument (10); every other setting
            // widget gets 0.
            settings.addComponent(traceWidget, 10);

            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pickingPanel, new JScrollPane(settings));
            // 0.5 gives the map and the settings equal shares of any extra width.
            split.setResizeWeight(0.5);
            add(split, BorderLayout.CENTER);
            // Runs last so the plane initially shown in the box reaches widgets that all exist by
            // now.
            applyPickPlane();
        } catch (Exception e) {
            // A failure here is only reported, so every field assigned after the failing step
            // stays null.
            ExceptionMonitor.add(e);
        }
    }

    /** shows the pick plane chosen in the view's plane box on the map and in the settings **/
    protected void applyPickPlane() {
        try {
            com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum plane = planeCombo.getSelectedPlane();
            pickingPanel.setPickPlane(plane);
            groupingWidget.setPickPlane(plane);
            sortWidget.setPickPlane(plane);
            pickWidget.setPickPlane(plane);
            // Refreshed after the plane reaches the widgets that the export widget reads.
            traceWidget.updateStatus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object argument) {
        try {
            // Only the plane box is acted on; events from any other sender are ignored.
            if (sender == planeCombo) {
                applyPickPlane();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** the kind of view this one was opened as **/
    public String getViewName() {
        return viewName;
    }

    @Override
    public String getFrameTitle() {
        return viewName;
    }

    @Override
    public String getFrameDescription() {
        return viewName;
    }

    @Override
    public String getFrameName() {
        return viewName;
    }

    @Override
    public boolean isFrameEnabled() {
        return true;
    }

    @Override
    public void onShotSelected(int shotIndex) {
        Messenger.broadcastShotSelected(this, shotIndex);
    }

    @Override
    public void onReceiverSelected(int receiverIndex) {
        Messenger.broadcastReceiverSelected(this, receiverIndex);
    }

    @Override
    public void onBinSelected(int binIndex) {
        // A 2D bin is sent as one index, while a 3D grid cell below is sent as an x and y pair.
        Messenger.broadcastBin2DSelected(this, binIndex);
    }

    @Override
    public void onGridCellSelected(int x, int y) {
        Messenger.broadcastBin3DSelected(this, x, y);
    }

    @Override
    public void onTraceSelected(int row, int column) {
        try {
            // Only the row is bounds-checked against the current ensemble; note that
            // setCursorPosition takes the column first.
            if (ensemble != null && row >= 0 && row < ensemble.traceCount()) {
                pickingPanel.setCursorPosition(column, row);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void onEnsembleChanged(Ensemble newEnsemble) {
        try {
            // Stored even when null, which turns off trace selection; the widgets below keep their
            // previous dictionaries in that case.
            ensemble = newEnsemble;
            pickingPanel.updateEnsemble(newEnsemble);
            if (newEnsemble != null) {
                groupingWidget.setEnsemble(newEnsemble);
                sortWidget.setHeaderDictionary(newEnsemble.dictionary());
                pickWidget.setHeaderDictionary(newEnsemble.dictionary());
            }
            // Refreshed whether or not the new ensemble is null.
            traceWidget.updateStatus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** adds a vertex to the session's area **/
    protected void addAreaPoint(double x, double y) {
        try {
            AreaShape area = RefractionSession.getInstance().getArea();
            // Each click lengthens both arrays by one and fills the new last slot, so an area with
            // 3 vertices gets a 4th at the clicked point; xs and ys stay the same length.
            area.xs = Arrays.copyOf(area.xs, area.xs.length + 1);
            area.ys = Arrays.copyOf(area.ys, area.ys.length + 1);
            area.xs[area.xs.length - 1] = x;
            area.ys[area.ys.length - 1] = y;
            // The area object itself is sent as the argument, so listeners read the updated
            // vertices from it.
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, area);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** empties the session's area **/
    protected void clearArea() {
        try {
            AreaShape area = RefractionSession.getInstance().getArea();
            // Emptied in place, so anyone holding the session's area object sees the cleared
            // state.
            area.clear();
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, area);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shot and receiver area clicks both edit the one session area; neither keeps its own.
     */
    @Override
    public void onShotAreaSelected(double x, double y) {
        addAreaPoint(x, y);
    }

    @Override
    public void onShotAreaCleared(double x, double y) {
        clearArea();
    }

    @Override
    public void onReceiverAreaSelected(double x, double y) {
        addAreaPoint(x, y);
    }

    @Override
    public void onReceiverAreaCleared(double x, double y) {
        clearArea();
    }
}
