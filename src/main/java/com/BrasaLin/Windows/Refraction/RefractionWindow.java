/*
 * Builds the refraction main window as three tabs: a projects tab with the project list and a row
 * of buttons that open project folders, project dialogs and the import dialogs and wizards, then
 * the trace table and the geometry panel. Every button shares this frame as its one
 * ActionListener, and actionPerformed picks a branch by comparing the event source with the button
 * fields, so each field must hold the exact button that was added. Imports are built as actions
 * from dialog results and handed to the shared RefractionSession's execute. After each button
 * press the project list is rebuilt from the projects folder.
 */
package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Action.Import.SegyImport2;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Action.Import.TraceTableImport;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Echos.ComparisonWizard;
import com.BrasaLin.Windows.Echos.EchoImportWizard;
import com.BrasaLin.Windows.Echos.SetupWizard;
import com.BrasaLin.Windows.Echos.TableSource;
import com.BrasaLin.Windows.Refraction.Database.SubdirectoryChooserDialog;
import com.BrasaLin.Windows.Refraction.Import.FileSelectionDialog;
import com.BrasaLin.Windows.Refraction.Import.ImportWindow;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog;
import com.BrasaLin.Windows.Refraction.Import.StaticsImportDialog;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoSettingsWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportModel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportSelectionPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ServerLoginPanel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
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
 * to open, the project dialogs, and the import dialogs and wizards), the trace table of the open
 * project and its geometry tables, one tab each. It shows itself when it is made.
 */
public class RefractionWindow extends JFrame implements ActionListener {

    /**
     * Tabs appear in the order they are added: projects, trace table, geometry.
     */
    protected JTabbedPane tabs = new JTabbedPane();
    protected TraceTablePanel traceTablePanel;
    protected GeometryPanel geometryPanel;

    /**
     * Second source of the project to open, read only when the list has no selection.
     */
    protected ProjectTableWidget projectTable;
    /**
     * Holds the folder names of the projects folder; reloadProjects replaces its whole content.
     */
    protected JList<String> projectList = new JList<String>();
    /**
     * The button fields are set in projectsPanel and matched by identity in actionPerformed; a
     * field still null never equals an event source, so its branch cannot run.
     */
    protected JButton openButton;
    protected JButton chooserButton;
    protected JButton pickerButton;
    protected JButton setupButton;
    protected JButton segyImportButton;
    protected JButton binnedImportButton;
    protected JButton traceFilesButton;
    protected JButton projectImportButton;
    protected JButton traceTableButton;
    protected JButton staticsButton;
    protected JButton pluginImportButton;
    protected JButton echosImportButton;
    protected JButton echosSetupButton;
    protected JButton echosLoadButton;
    protected JButton echosCompareButton;

    public RefractionWindow() {
        try {
            // The trace table panel is made before the tabs because its frame title also becomes
            // the window's title.
            traceTablePanel = new TraceTablePanel();
            geometryPanel = new GeometryPanel();
            // projectsPanel builds the list, the table and every button field before any of them
            // can fire an event.
            addTab(tabs, projectsPanel());
            addTab(tabs, traceTablePanel);
            addTab(tabs, geometryPanel);
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(tabs, BorderLayout.CENTER);
            setTitle(traceTablePanel.getFrameTitle());
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            setSize(1000, 700);
            setLocationRelativeTo(null);
            // The window is shown only after its tabs, size and position are set.
            setVisible(true);
        } catch (Exception e) {
            // A failure is recorded and the constructor still returns, so the frame may lack the
            // steps after the failing one.
            ExceptionMonitor.add(e);
        }
    }

    /** the projects tab: the project list, the project folders, and the buttons that open them **/
    protected Component projectsPanel() {
        // Made outside the try so a panel is returned even if filling it fails partway.
        LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
        try {
            projectTable = new ProjectTableWidget();
            panel.addComponent(projectTable, 10);
            panel.addComponent(new JScrollPane(projectList), 10);
            // A horizontal row of buttons nested inside the vertical panel, below the table and
            // the list.
            LinearLayoutWidget buttons = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            // Open takes the current look-and-feel's own label for a file chooser's Open button.
            openButton = buttons.createButton(UIManager.getString("FileChooser.openButtonText"), this, 0);
            // Each of these buttons registers this frame as its listener, the same as Open.
            chooserButton = buttons.createButton("", this, 0);
            pickerButton = buttons.createButton("", this, 0);
            setupButton = buttons.createButton("", this, 0);
            segyImportButton = buttons.createButton("", this, 0);
            binnedImportButton = buttons.createButton("", this, 0);
            traceFilesButton = buttons.createButton("", this, 0);
            projectImportButton = buttons.createButton("", this, 0);
            traceTableButton = buttons.createButton("", this, 0);
            staticsButton = buttons.createButton("", this, 0);
            pluginImportButton = buttons.createButton("", this, 0);
            echosImportButton = buttons.createButton("", this, 0);
            echosSetupButton = buttons.createButton("", this, 0);
            echosLoadButton = buttons.createButton("", this, 0);
            echosCompareButton = buttons.createButton("", this, 0);
            buttons.addStretch(10);
            // Runs last, once the list is already placed in the panel.
            reloadProjects();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return panel;
    }

    /** lists the folders of the projects folder **/
    protected void reloadProjects() {
        try {
            // The false argument is passed through to Tools_FileSystem as it stands.
            ArrayList<String> names = Tools_FileSystem.subdirectories(RefractionSession.getInstance().getProjectsFolder(), false);
            // setListData installs a new list model, which clears the selection, so after every
            // button press nothing is selected in the list.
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
                // The list's selection wins; the table is asked only when the list has none, and
                // nothing is opened when neither has a selection.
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
                // The project switches only when the picker reports it was confirmed.
                ColumnPickerDialog picker = new ColumnPickerDialog(true, false);
                if (picker.confirmed) {
                    session.switchSubdirectory(picker.selectedName);
                }
            } else if (e.getSource() == setupButton) {
                new ProjectSetupDialog();
            } else if (e.getSource() == segyImportButton) {
                SegyImportDialog dialog = new SegyImportDialog();
                // The dialog is application-modal, so showDialog returns only once Import or
                // Cancel closed it, and confirmed is read afterwards.
                dialog.showDialog();
                if (dialog.confirmed) {
                    // importSelectedFiles checks the files and executes its own import; its true
                    // or false result is not used here.
                    dialog.importSelectedFiles();
                }
            } else if (e.getSource() == binnedImportButton) {
                SegyImportDialog dialog = new SegyImportDialog();
                dialog.showDialog();
                // The size check guards files.get(0) in binnedImport; the path from the dialog's
                // chooser is passed as the header dictionary.
                if (dialog.confirmed && dialog.getFileList().size() > 0) {
                    session.execute(binnedImport(dialog.getFileList(), dialog.getFilePath()));
                }
            } else if (e.getSource() == traceFilesButton) {
                FileSelectionDialog dialog = new FileSelectionDialog();
                // confirmed is read straight after construction, so the dialog must have finished
                // by then.
                if (dialog.confirmed) {
                    session.execute(traceImport(dialog));
                }
            } else if (e.getSource() == projectImportButton) {
                ProjectImportDialog dialog = new ProjectImportDialog();
                // A null projectParams means no project was chosen; the parameters object is
                // assigned, not copied, into the action.
                if (dialog.projectParams != null) {
                    TraceImportAction action = new TraceImportAction();
                    action.parameters = dialog.projectParams.parameters;
                    session.execute(action);
                }
            } else if (e.getSource() == traceTableButton) {
                ProjectImportDialog dialog = new ProjectImportDialog();
                if (dialog.projectParams != null) {
                    // The same dialog as the project import, but its parameters drive a
                    // TraceTableImport instead.
                    TraceTableImport action = new TraceTableImport();
                    action.parameters = dialog.projectParams.parameters;
                    session.execute(action);
                }
            } else if (e.getSource() == staticsButton) {
                new StaticsImportDialog();
            } else if (e.getSource() == pluginImportButton) {
                pluginImport();
            } else if (e.getSource() == echosImportButton) {
                echosImport();
            } else if (e.getSource() == echosSetupButton) {
                // Each Echos wizard gets the open project's name twice and a fresh TableSource of
                // its current tables.
                new SetupWizard(session.projectName(), session.projectName(), "", 0, echosTables()).runWizard();
            } else if (e.getSource() == echosLoadButton) {
                new EchoImportWizard(session.projectName(), session.projectName(), "", 0, echosTables()).runWizard();
            } else if (e.getSource() == echosCompareButton) {
                new ComparisonWizard(session.projectName(), session.projectName(), "", 0, echosTables()).execute();
            }
            // Runs after every branch, including a cancelled dialog or an unmatched source, but is
            // skipped when an exception is thrown above.
            reloadProjects();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /** the binned import of SEG-Y files with their header dictionary, into a folder of the open project named after the first file **/
    protected SegyImport2 binnedImport(ArrayList<String> files, String dictionary) {
        // Made outside the try so an action is still returned, with whatever parameters were set,
        // if a step fails.
        SegyImport2 action = new SegyImport2();
        try {
            action.parameters.stringList_put(SegyImport2.filesKey(), files);
            action.parameters.string_put(SegyImport2.dictionaryKey(), dictionary);
            // The target folder is the open project's path at the time of the call.
            action.parameters.string_put(SegyImport2.folderKey(), RefractionSession.getInstance().projectPath());
            // For "/data/line12.sgy", getName gives "line12.sgy", which removeFileSuffix then
            // turns into the import's name.
            action.parameters.string_put(SegyImport2.nameKey(), Tools_Strings.removeFileSuffix(new File(files.get(0)).getName()));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return action;
    }

    /** the import of the trace files listed in the file selection dialog, into a project of its folder named by its label, on the grid size of its range **/
    protected TraceImportAction traceImport(FileSelectionDialog dialog) {
        TraceImportAction action = new TraceImportAction();
        try {
            ArrayList<String> files = new ArrayList<String>();
            Table_Abstract table = dialog.getFileTable();
            // Column 0 of every row is taken as a file path; a table with no rows gives an empty
            // file list.
            for (int row = 0; row < table.row_count(); row++) {
                files.add(table.getString(row, 0));
            }
            action.parameters.stringList_put(TraceImportAction.filesKey(), files);
            action.parameters.string_put(TraceImportAction.folderKey(), dialog.getSelectedDirectory());
            action.parameters.string_put(TraceImportAction.nameKey(), dialog.getLabelField().getValue());
            // The grid size is stored as the extra widget's text value, unparsed.
            action.parameters.string_put(TraceImportAction.gridSizeKey(), dialog.getExtraWidget().getValue());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
        return action;
    }

    /** the plug-in import: the listed plug-in is loaded, then the import wizard runs, its plug-in page reading the files through it **/
    protected void pluginImport() {
        try {
            PluginManager plugins = PluginManager.singleton();
            // Only the first listed plug-in is made current and loaded; with no plug-ins listed
            // the import window still opens.
            if (plugins.getPluginList().size() > 0) {
                plugins.setCurrentPlugin((String) plugins.getPluginList().get(0));
                plugins.loadCurrentPlugin();
            }
            new ImportWindow();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** the Echos import: survey login, line selection, SEG-Y and line settings; when finished the SEG-Y import runs on them **/
    protected void echosImport() {
        try {
            ImportModel model = new ImportModel();
            // The pages run in the order they are added, and all four share the one model.
            ArrayList<WizardDialog.Page> pages = new ArrayList<WizardDialog.Page>();
            pages.add(new WizardDialog.Page(new ServerLoginPanel(model), "", ""));
            pages.add(new WizardDialog.Page(new ImportSelectionPanel(model), "", ""));
            pages.add(new WizardDialog.Page(new SegyImportPanel(model), "", ""));
            pages.add(new WizardDialog.Page(new EchoSettingsWidget(model), "", ""));
            WizardDialog wizard = new WizardDialog(pages, "", 900, 650);
            wizard.showDialog();
            // A cancelled wizard leaves the model unsaved and runs no action.
            if (wizard.completed) {
                SegyImportAction action = new SegyImportAction();
                // save copies what the pages put in the model into the action's parameters before
                // it is executed.
                model.save(action.parameters);
                RefractionSession.getInstance().execute(action);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** the shot and receiver tables of the open project, for the Echos wizards **/
    protected TableSource echosTables() {
        RefractionSession session = RefractionSession.getInstance();
        // A new TableSource is made on each call, holding the session's tables as they are at that
        // moment.
        return new TableSource(session.shotTable(), session.receiverTable());
    }

    /** adds a panel as a tab, named and described as the panel tells **/
    protected static void addTab(JTabbedPane tabs, Component panel) {
        try {
            // Panels that implement ApplicationFrameListener supply the tab's title and tooltip;
            // any other panel gets an untitled tab.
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
