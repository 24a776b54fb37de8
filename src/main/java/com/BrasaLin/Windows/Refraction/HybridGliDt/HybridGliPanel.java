package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode.AxisDirection;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Refraction hybrid GLI window
 */
public class HybridGliPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener {

	//app data
	protected ComboStringListWrapper folderList;
	protected JButton newProjectButton;
	protected JButton runButton;
	protected JButton refreshProjectsButton;
	protected MapPanel mapPanel;
	protected ComboStringListWrapper basemapList;
	protected JButton refreshLayersButton;
	protected JCheckBox firstOverlayCheckBox;
	protected JCheckBox secondOverlayCheckBox;
	protected JButton applyButton;
	protected HybridGliInfoPanel infoPanel;
	protected InputDialog newProjectDialog;

	private static final String[] strings;

	// decodes the string table in chunks, first with key 91, then with key 54
	static {
		String[] decoded = new String[25];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\u0005';
		int position = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		segments: while (true) {
			int key = 91;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int segment = -1;
			while (true) {
				int currentSegment = segment;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String value = new String(chars).intern();
						switch (currentSegment) {
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break segments;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < encodedLength) {
									chunkLength = encoded.charAt(position);
									continue segments;
								}
								encoded = "";
								encodedLength = "".length();
								chunkLength = '\u0007';
								position = -1;
								break;
						}
						key = 54;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						segment = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 16;
							break;
						case 1:
							mask = 78;
							break;
						case 2:
							mask = 108;
							break;
						case 3:
							mask = 63;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 58;
							break;
						default:
							mask = 85;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}

	/**
	* Constructor.
	*/
	public HybridGliPanel() {
		super(JSplitPane.HORIZONTAL_SPLIT);
		firstOverlayCheckBox = new JCheckBox(strings[11]);
		secondOverlayCheckBox = new JCheckBox(strings[8]);
		infoPanel = new HybridGliInfoPanel();

		try {
			this.setLeftComponent(this.createTabs());
			this.setRightComponent(this.createMapPanel());

			this.refreshProjectList();
			RefractionSession session = RefractionSession.getInstance();
			HybridGLIHandler GLI = session.getHybridGli();
			this.folderList.setPreferredSelected(GLI.getProjectName());

			this.refreshLayerList();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Creates the tabbed panel holding the project panel and the info panel.
	 * @return tabbed panel
	 */
	protected JComponent createTabs() {
		try {
			JTabbedPane tabPanel = new JTabbedPane();
			tabPanel.addTab(strings[0], this.createProjectPanel());
			tabPanel.addTab(strings[23], this.infoPanel);
			return tabPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Creates panel for creation and execution of an instance of the tool.
	 * @return panel with buttons
	 */
	protected JComponent createProjectPanel() {
		try {
			LinearLayoutWidget vert = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

			//folder
			LinearLayoutWidget group = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[5], 0);
			this.folderList = new ComboStringListWrapper();
			group.addComponent(this.folderList, 0);
			this.folderList.listener().addListener(this);

			/** 
			* Action Buttons
			*/
			this.runButton = group.createButton(strings[4], this, 0);
			this.refreshProjectsButton = group.createButton(strings[3], this, 0);
			this.newProjectButton = group.createButton(strings[12], this, 0);

			//layer
			group = vert.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[13], 0);
			this.basemapList = new ComboStringListWrapper();
			group.addHorzPair(new JLabel(strings[1]), 0, this.basemapList, 10);
			this.basemapList.listener().addListener(this);

			this.refreshLayersButton = group.createButton(strings[19], this, 0);
			group.addHorzPair(this.firstOverlayCheckBox, 10, this.secondOverlayCheckBox, 10);
			this.firstOverlayCheckBox.addActionListener(this);
			this.secondOverlayCheckBox.addActionListener(this);
			this.applyButton = group.createButton(strings[18], this, 0);

			this.firstOverlayCheckBox.setSelected(true);
			this.secondOverlayCheckBox.setSelected(true);

			//end
			vert.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(vert, -2, null, true);
			return vert;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Creates the map panel that displays the layers.
	 * Causes mapPanel to be assigned.
	 * @return map panel
	 */
	protected JComponent createMapPanel() {
		try {
			this.mapPanel = new MapPanel(true);
			return this.mapPanel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Triggered when a list selection changes or the GLI handler reports a change.
	 * @param sender the {@inheritDoc}
	 * @param payload the {@inheritDoc}
	 */
	public void handleGenericObjectListener(Object sender, Object payload) {
		try {
			//payload
			String key = null;
			if (payload != null) {
				if (payload instanceof String) {
					key = (String)payload;
				}
			}

			RefractionSession session = RefractionSession.getInstance();
			HybridGLIHandler GLI = session.getHybridGli();

			if (sender == this.folderList) {

				GLI.openProject(this.folderList.getSelectedString(), -9999);
				this.refreshLayerList();

			} else if (sender == this.basemapList) {

				this.loadLayer();

			} else if (sender == GLI) {
				if (key != null) {
					if (key.equalsIgnoreCase(strings[22])) {
						this.refreshLayerList();
					}
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Triggered when user presses a button or check box in the panel.
	 * @param ae the {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		try {
			//managers
			SharedApplicationData.singleton().getComponentManager();

			//layer
			if (ae.getSource() == this.firstOverlayCheckBox
				|| ae.getSource() == this.secondOverlayCheckBox
				|| ae.getSource() == this.applyButton) {
				this.loadLayer();

			} else if (ae.getSource() == this.refreshLayersButton) {
				this.refreshLayerList();

			} else if (ae.getSource() == this.refreshProjectsButton) {
				this.refreshProjectList();
				this.refreshLayerList();

			} else if (ae.getSource() == this.runButton) {
				this.startAction();

			} else if (ae.getSource() == this.newProjectButton) {
				this.createProject();

			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds the overlay layers selected by the check boxes on top of the map.
	 * Best called just after a basemap has been loaded.
	 */
	protected void applyOverlays() {
		try {
			if (this.firstOverlayCheckBox.isSelected()) {
				FieldData layer = ChoiceLists.loadOverlay(strings[7], 3, Color.LIGHT_GRAY);
				this.mapPanel.getPainter().addPaintable(layer, -9999);
			}

			if (this.secondOverlayCheckBox.isSelected()) {
				FieldData layer = ChoiceLists.loadOverlay(strings[10], 3, Color.LIGHT_GRAY);
				this.mapPanel.getPainter().addPaintable(layer, -9999);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads the selected basemap.
	 */
	protected void loadBasemap() {
		try {
			//reset
			this.mapPanel.getPainter().clearPaintables();

			FieldData layer = ChoiceLists.createLayer(50, 50, strings[21], true);
			if (layer != null) {
				this.mapPanel.getPainter().addPaintable(layer, 0);
			}

			//other layers
			this.applyOverlays();

			//background and populate
			this.mapPanel.setTitle(this.basemapList.getSelectedString());
			this.mapPanel.getPainter().getRenderMode().setAxisDirection(AxisDirection.Basemap);
			this.mapPanel.getPainter().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Loads the selected layer based on the current basemap selection.
	 */
	protected void loadLayer() {
		try {
			//reset
			this.mapPanel.getPainter().clearPaintables();

			//GLI results
			RefractionSession session = RefractionSession.getInstance();
			HybridGLIHandler GLI = session.getHybridGli();
			FieldData layer = GLI.getLayer(this.basemapList.getSelectedString());
			if (layer != null) {
				this.mapPanel.getPainter().addPaintable(layer, 0);
			}

			//other layers
			this.applyOverlays();

			//background and populate
			this.mapPanel.setTitle(this.basemapList.getSelectedString());
			this.mapPanel.getPainter().getRenderMode().setAxisDirection(AxisDirection.Basemap);
			this.mapPanel.getPainter().refresh();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Refreshes the list of layers of the current project.
	 */
	protected void refreshLayerList() {
		try {
			//first load the list of layers from the project
			RefractionSession session = RefractionSession.getInstance();
			HybridGLIHandler GLI = session.getHybridGli();
			this.basemapList.setStringArray(GLI.getLayerNames());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Refreshes the list of available projects.
	 */
	protected void refreshProjectList() {
		try {
			String folder = RefractionSession.getInstance().getProjectsFolder();
			ArrayList<String> list = Tools_FileSystem.subdirectories(folder, false);
			this.folderList.setStringArray(list);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Starts the hybrid GLI action.
	 */
	protected void startAction() {
		try {
			//create action
			HybridGliAction action = new HybridGliAction();
			action.parameters.bool_put(strings[6], false);
			action.parameters.bool_put(strings[9], false);

			//start action
			RefractionSession session = RefractionSession.getInstance();
			session.execute(action);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Triggered when the user selects to create a project.
	 */
	protected void createProject() {
		try {
			//dialog
			if (this.newProjectDialog == null) {
				this.newProjectDialog = new InputDialog(null, strings[15], strings[20], strings[24]);
			}

			//get name
			this.newProjectDialog.show();
			String name = this.newProjectDialog.getText2(0);
			double base = this.newProjectDialog.getDouble(1, 3000, 500, 20000);
			if (name == null) {
				return;
			} else if (name.length() < 1) {
				return;
			} else {
				name = Tools_Strings.removeSpace(name);

				if (name.length() < 2) {
					return;
				}
			}

			//exists
			RefractionSession session = RefractionSession.getInstance();
			String homefolder = session.getProjectsFolder() + "" + name;
			boolean exists = Tools_FileSystem.exists_path(homefolder);
			if (exists) {
				JOptionPane.showMessageDialog(null, strings[17], strings[16], JOptionPane.ERROR_MESSAGE);
				return;
			}

			//create project
			RefractionSession.getInstance().getHybridGli().openProject(name, base);

			//create action
			HybridGliAction action = new HybridGliAction();
			action.parameters.bool_put(strings[2], false);
			action.parameters.bool_put(strings[14], false);

			//start action
			RefractionSession.getInstance().execute(action);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
}
