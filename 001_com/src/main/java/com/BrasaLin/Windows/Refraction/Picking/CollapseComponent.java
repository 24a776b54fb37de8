package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The collapsed picking layout: the bin table of the picking panel alone, without its
 * navigation and without progress messages.
 */
public class CollapseComponent extends JPanel {

    protected PickingPanel pickingPanel;

    public CollapseComponent() {
        super(new BorderLayout());
        try {
            pickingPanel = new PickingPanel(false, true);
            add(pickingPanel, BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
