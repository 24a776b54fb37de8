package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The refraction main window: the trace table of the project and its geometry tables, one
 * tab each. It shows itself when it is made.
 */
public class RefractionWindow extends JFrame {

    protected JTabbedPane tabs = new JTabbedPane();
    protected TraceTablePanel traceTablePanel;
    protected GeometryPanel geometryPanel;

    public RefractionWindow() {
        try {
            traceTablePanel = new TraceTablePanel();
            geometryPanel = new GeometryPanel();
            addTab(tabs, traceTablePanel);
            addTab(tabs, geometryPanel);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(tabs, BorderLayout.CENTER);
            setTitle(traceTablePanel.getFrameTitle());
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(1000, 700);
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** adds a panel as a tab, named and described as the panel tells **/
    protected static void addTab(JTabbedPane tabs, Component panel) {
        try {
            if (panel instanceof ApplicationFrameListener) {
                ApplicationFrameListener l = (ApplicationFrameListener) panel;
                tabs.addTab(l.getFrameTitle(), null, panel, l.getFrameDescription());
            } else {
                tabs.addTab("", panel);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
