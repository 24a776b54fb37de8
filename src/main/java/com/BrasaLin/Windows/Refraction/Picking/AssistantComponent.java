package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The picking assistant: the picking widget with its picking modes and the trace it works on.
 */
public class AssistantComponent extends JPanel {

    protected PickingWidget pickingWidget;

    public AssistantComponent() {
        super(new BorderLayout());
        try {
            pickingWidget = new PickingWidget();
            add(pickingWidget, BorderLayout.CENTER);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
