package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The expanded picking layout: the bin table of the picking panel with its navigation
 * (previous / next bin), reporting its progress.
 */
public class ExpandComponent extends JPanel {

    protected PickingPanel pickingPanel;

    public ExpandComponent() {
        super(new BorderLayout());
        try {
            pickingPanel = new PickingPanel(true, false);
            add(pickingPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
