package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * The expanded picking layout: the bin table of the picking panel with its navigation
 * (previous / next bin), reporting its progress, beside the map that shows the traces of the
 * selected bin, as the picking view shows its selection.
 */
public class ExpandComponent extends JPanel implements GenericObjectListener.Listener {

    protected PickingPanel pickingPanel;
    protected PickingPanel2 mapPanel;

    public ExpandComponent() {
        super(new BorderLayout());
        try {
            pickingPanel = new PickingPanel(true, false);
            mapPanel = new PickingPanel2(null);
            pickingPanel.getBroadcaster().addListener(this);
            add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pickingPanel, mapPanel), BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** the picking panel loaded the traces of the selected bin: show them on the map **/
    @Override
    public void handleGenericObjectListener(Object sender, Object argument) {
        try {
            if (sender == pickingPanel) {
                mapPanel.updateEnsemble(pickingPanel.getEnsemble());
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
