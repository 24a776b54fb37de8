package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * The window of the project's settings: its parameter tables (ParametersPanel), and below them
 * the button of the project's refraction setup (RefractionSetupDialog). It shows itself when it
 * is made.
 */
public class RefractionSettingsWindow extends JDialog {

    protected ParametersPanel parametersPanel;
    protected JButton setupButton = new JButton("");

    /**
     * @param modal whether the window blocks the rest of the program while it is open
     */
    public RefractionSettingsWindow(boolean modal) {
        try {
            setModal(modal);
            parametersPanel = new ParametersPanel();
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(parametersPanel, BorderLayout.CENTER);
            getContentPane().add(setupButton, BorderLayout.SOUTH);
            setupButton.addActionListener(e -> new RefractionSetupDialog());
            setTitle(parametersPanel.getFrameTitle());
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(800, 600);
            setLocationRelativeTo(null);
            setVisible(true);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
