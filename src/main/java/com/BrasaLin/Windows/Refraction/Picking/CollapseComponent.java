package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The collapsed picking layout: the bin table of the picking panel alone, without its
 * navigation and without progress messages, beside the map that shows the traces of the
 * selected bin. The quiet panel only tells of a new selection; the traces are loaded here.
 */
public class CollapseComponent extends JPanel implements GenericObjectListener.Listener {

    protected PickingPanel pickingPanel;
    protected PickingPanel2 mapPanel;

    public CollapseComponent() {
        super(new BorderLayout());
        try {
            pickingPanel = new PickingPanel(false, true);
            mapPanel = new PickingPanel2(null);
            pickingPanel.getBroadcaster().addListener(this);
            add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pickingPanel, mapPanel), BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** a bin was selected: load its traces and show them on the map **/
    @Override
    public void handleGenericObjectListener(Object sender, Object argument) {
        try {
            if (sender == pickingPanel) {
                pickingPanel.selectTraces(pickingPanel.getEnsemble(), false);
                mapPanel.updateEnsemble(pickingPanel.getEnsemble());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
