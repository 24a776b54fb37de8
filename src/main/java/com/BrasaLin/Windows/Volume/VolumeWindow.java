package com.BrasaLin.Windows.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Volume.Import.SegyImportDialog;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The volume stack (VolumeStackWidget: stack panel with first breaks, and the stack trace table of
 * the current volume) as a component window. ToolsMenu opens it through the component manager,
 * which creates it by its public no-arg constructor. A volume project is opened first (a folder of
 * the volume projects folder, selected or named anew), then SEG-Y volumes are imported into it
 * (SegyImportDialog) and one of its volumes is shown.
 */
public class VolumeWindow extends JPanel implements ActionListener {

	protected VolumeStackWidget stackWidget;

	protected JList<String> projectList = new JList<String>();
	protected JTextField nameField = new JTextField("");
	protected JList<String> volumeList = new JList<String>();
	protected JButton openButton;
	protected JButton importButton;
	protected JButton showButton;

	public VolumeWindow() {
		super(new BorderLayout());
		try {
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget lists = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 10);
			lists.addComponent(new JScrollPane(projectList), 10);
			lists.addComponent(new JScrollPane(volumeList), 10);
			LinearLayoutWidget buttons = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			buttons.addComponent(nameField, 10);
			openButton = buttons.createButton("", this, 0);
			importButton = buttons.createButton("", this, 0);
			showButton = buttons.createButton("", this, 0);
			add(panel, BorderLayout.NORTH);
			reload();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** lists the volume projects, and the volumes of the open project **/
	protected void reload() {
		try {
			projectList.setListData(Tools_FileSystem.subdirectories(SharedApplicationData.volumeProjectPath(), false).toArray(new String[0]));
			String workDirectory = VolumeProject.getInstance().getWorkDirectory();
			ArrayList<String> volumes = workDirectory == null ? new ArrayList<String>() : Tools_FileSystem.subdirectories(workDirectory, false);
			volumeList.setListData(volumes.toArray(new String[0]));
			importButton.setEnabled(workDirectory != null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** opens the named volume project, making its folder when it is new **/
	protected void openProject(String name) throws Exception {
		VolumeProject project = VolumeProject.getInstance();
		String path = Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.volumeProjectPath(), name);
		if (project.getVolumePath() == null) {
			project.openProject(name);
		} else {
			project.open(name, path);
		}
	}

	/** shows a volume of the open project in the stack widget **/
	protected void showVolume(String name) {
		try {
			VolumeProject.getInstance().description = name;
			if (stackWidget != null) {
				remove(stackWidget);
			}
			stackWidget = new VolumeStackWidget();
			add(stackWidget, BorderLayout.CENTER);
			revalidate();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == openButton) {
				String name = nameField.getText().trim();
				if (name.isEmpty()) {
					name = projectList.getSelectedValue();
				}
				if (name != null) {
					openProject(name);
				}
			} else if (e.getSource() == importButton) {
				new SegyImportDialog().showDialog();
			} else if (e.getSource() == showButton && volumeList.getSelectedValue() != null) {
				showVolume(volumeList.getSelectedValue());
			}
			reload();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
}
