package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * The refraction main window: the projects of the projects folder (the project list, the folders
 * to open and the project dialogs), the trace table of the open project and its geometry tables,
 * one tab each. It shows itself when it is made.
 */
public class RefractionWindow extends JFrame implements ActionListener {

    protected JTabbedPane tabs = new JTabbedPane();
    protected TraceTablePanel traceTablePanel;
    protected GeometryPanel geometryPanel;

    protected ProjectTableWidget projectTable;
    protected JList<String> projectList = new JList<String>();
    protected JButton openButton;
    protected JButton chooserButton;
    protected JButton pickerButton;
    protected JButton setupButton;

    public RefractionWindow() {
        try {
            traceTablePanel = new TraceTablePanel();
            geometryPanel = new GeometryPanel();
            addTab(tabs, projectsPanel());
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

    /** the projects tab: the project list, the project folders, and the buttons that open them **/
    protected Component projectsPanel() {
        LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            projectTable = new ProjectTableWidget();
            panel.addComponent(projectTable, 10);
            panel.addComponent(new JScrollPane(projectList), 10);
            LinearLayoutWidget buttons = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            openButton = buttons.createButton(UIManager.getString("FileChooser.openButtonText"), this, 0);
            chooserButton = buttons.createButton("", this, 0);
            pickerButton = buttons.createButton("", this, 0);
            setupButton = buttons.createButton("", this, 0);
            buttons.addStretch(10);
            reloadProjects();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return panel;
    }

    /** lists the folders of the projects folder **/
    protected void reloadProjects() {
        try {
            ArrayList<String> names = Tools_FileSystem.subdirectories(RefractionSession.getInstance().getProjectsFolder(), false);
            projectList.setListData(names.toArray(new String[0]));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (e.getSource() == openButton) {
                String name = projectList.getSelectedValue();
                if (name == null && projectTable.hasSelection()) {
                    name = projectTable.getSelectedName();
                }
                if (name != null) {
                    session.switchSubdirectory(name);
                }
            } else if (e.getSource() == chooserButton) {
                new SubdirectoryChooserDialog();
            } else if (e.getSource() == pickerButton) {
                ColumnPickerDialog picker = new ColumnPickerDialog(true, false);
                if (picker.confirmed) {
                    session.switchSubdirectory(picker.selectedName);
                }
            } else if (e.getSource() == setupButton) {
                new ProjectSetupDialog();
            }
            reloadProjects();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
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
