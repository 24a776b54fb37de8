package com.BrasaLin.Windows.Refraction.FWI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.FWI.FwiModel;
import com.BrasaLin.Refraction.Tomography.ProfileLine;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler2;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyController;
import com.BrasaLin.Windows.Shared.SelectionSource;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class FwiControlPanel extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ItemListener, Messenger.Listener, SelectionSource.SelectionListener, ApplicationFrameListener
{
	protected ModelSelectPanel shotPanel = new ModelSelectPanel(true);
	protected ModelSelectPanel receiverPanel = new ModelSelectPanel(false);
	protected ChartPanel viewer;
	protected MouseEventHandler2 selectionHandler = new MouseEventHandler2();
	protected JButton inversionButton;
	
	protected ComboStringListWrapper projectList = new ComboStringListWrapper();
	protected boolean populating = true;
	protected JLabel stepXLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel stepYLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel sizeXLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel sizeYLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel sizeZLabel = new JLabel("",JLabel.RIGHT);
	protected JLabel memoryLabel = new JLabel("",JLabel.RIGHT);
	
	protected JTextField titleField = new JTextField(strings[15]);
	protected JTextField nyField = new JTextField(strings[67]);
	protected JTextField nzField = new JTextField(strings[39]);
	protected JTextField dtField = new JTextField(strings[30]);
	protected JButton addButton;
	protected JTextField threadField = new JTextField("");
	protected JButton threadButton;
	
	protected ComboStringListWrapper columnChoice;
	protected JTextField startTimeField = new JTextField(strings[91]);
	protected JTextField sampleRateField = new JTextField(strings[19]);
	protected JCheckBox useAllCheck = new JCheckBox(strings[31]);
	
	protected DefaultListModel<String> logModel = new DefaultListModel<String>();
	protected JList<String> logList = new JList<String>();
	protected JButton clearLogButton;
	
	protected JTextField filterField = new JTextField(strings[40]);
	protected JButton applyFilterButton;
	protected JCheckBox filterCheck = new JCheckBox(strings[80]);
	
	protected JButton applyResultsButton;
	protected ButtonGroup fixedGroup = new ButtonGroup();
	protected JRadioButton fixedRadio = new JRadioButton(strings[11]);
	protected JRadioButton rangeRadio = new JRadioButton(strings[16]);
	protected JLabel statusLabel = new JLabel(" ");
	
	protected JTextField outputNameField = new JTextField(strings[42]);
	protected JTextField rangeMaxField = new JTextField(strings[62]);
	protected JTextField fixedValueField = new JTextField(strings[78]);
	protected JTextField minOffsetField = new JTextField(strings[94]);
	protected JTextField maxOffsetField = new JTextField(strings[63]);
	protected JCheckBox saveHistoryCheck = new JCheckBox(strings[72]);
	protected JCheckBox useWeightCheck = new JCheckBox(strings[60]);
	protected JTextField weightField = new JTextField("");
	protected JCheckBox noiseCheck = new JCheckBox(strings[68]);
	protected JTextField noiseField = new JTextField(strings[44]);
	
	protected TomographyController tomography;
	protected String outputName;

	private static int modeValue;
	private static final String[] strings;

	// Decodes the packed UI strings into the lookup table.
	static
	{
		String[] decoded = new String[96];
		int count = 0;
		setMode(0);
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0013';
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer:
		while(true)
		{
			int key = 32;
			position++;
			String chunk = packed.substring(position,position + chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int index=0 ; index<chars.length ; index++)
				{
					int salt;
					switch(index % 7)
					{
					case 0:
						salt = 4;
						break;
					case 1:
						salt = 79;
						break;
					case 2:
						salt = 19;
						break;
					case 3:
						salt = 78;
						break;
					case 4:
						salt = 66;
						break;
					case 5:
						salt = 119;
						break;
					default:
						salt = 8;
						break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ salt));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
				case 0:
					decoded[count++] = value;
					if((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						break;
					}
					strings = decoded;
					break outer;
				default:
					decoded[count++] = value;
					if((position += chunkLength) < packedLength)
					{
						chunkLength = packed.charAt(position);
						continue outer;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0004';
					position = -1;
					break;
				}
				key = 99;
				position++;
				chunk = packed.substring(position,position + chunkLength);
				stage = 0;
			}
		}
	}

	@Override
	public String getFrameTitle() { return strings[17]; }
	@Override
	public String getFrameDescription() { return strings[6]; }
	@Override
	public String getFrameName() { return strings[13]; }
	@Override
	public boolean isFrameEnabled() { return true; }

	public FwiControlPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		try
		{
			setLeftComponent(createLeftPanel());
			setRightComponent(createRightPanel());
			
			Messenger.singleton().addListener(this);
			populateProjects();
			loadSelectedProject();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected ComboStringListWrapper createColumnChooser()
	{
		ComboStringListWrapper returnWrapper = null;
		try
		{
			returnWrapper = new ComboStringListWrapper(strings[48]);
			ITraceTable traceTable = RefractionSession.getInstance().getData().traceTable();
			ArrayList<String> list = traceTable.columns(strings[56]);
			returnWrapper.setStringArray(list);
			returnWrapper.listener().addListener(this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWrapper = null;
		}

		return returnWrapper;
	}
	
	protected JComponent createRightPanel()
	{
		JComponent returnComponent = null;
		try
		{
			JTabbedPane pane = new JTabbedPane();
			
			pane.addTab(strings[5],receiverPanel);
			viewer = new ChartPanel(2);
			pane.addTab(strings[90],viewer);
			
			returnComponent = pane;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return returnComponent;
	}
	
	protected JComponent createLeftPanel()
	{
		JComponent returnComponent = null;
		try
		{
			JTabbedPane pane = new JTabbedPane();
			
			pane.addTab(strings[47],createProjectPanel());
			pane.addTab(strings[1],createProcessingPanel());
			pane.addTab(strings[84],createOptionsPanel());
			pane.addTab(strings[38],createFilterPanel());
			pane.addTab(strings[61],createLogPanel());
			
			returnComponent = pane;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return returnComponent;
	}
	
	protected JComponent createLogPanel()
	{
		LinearLayoutWidget returnWidget = null;
		try
		{
			returnWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
			
			clearLogButton = returnWidget.createButton(strings[50],this,0);
			returnWidget.addComponent(new JScrollPane(logList),10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWidget = null;
		}

		return returnWidget;
	}
	
	protected void clearLog()
	{
		try
		{
			logModel.clear();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected JComponent createOptionsPanel()
	{
		LinearLayoutWidget returnWidget = null;
		try
		{
			returnWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
			
			fixedGroup.add(fixedRadio);
			fixedGroup.add(rangeRadio);
			fixedRadio.setSelected(true);
			
			fixedRadio.addActionListener(this);
			rangeRadio.addActionListener(this);

			GridLayoutWidget gridLayoutWidget = returnWidget.createGridLayoutWidget(3,strings[18],0);
			int id = 0;
			gridLayoutWidget.addSimple(id++,fixedRadio,fixedValueField);
			gridLayoutWidget.addSimple(id++,rangeRadio,rangeMaxField);
			fixedValueField.setEnabled(fixedRadio.isSelected());
			rangeMaxField.setEnabled(rangeRadio.isSelected());
			
			String title = strings[93];
			gridLayoutWidget = returnWidget.createGridLayoutWidget(0,title,0);
			id = 0;
			gridLayoutWidget.addSimple(id++,new JLabel(strings[2]),minOffsetField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[57]),maxOffsetField);
			
			title = strings[4];
			LinearLayoutWidget vertWidget = returnWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,strings[85],0);
			vertWidget.addComponent(new JLabel(title,JLabel.CENTER),0);
			vertWidget.addComponent(useWeightCheck,0);
			useWeightCheck.setSelected(true);
			vertWidget.addHorzPair(new JLabel(strings[69]),0,weightField,10);
			
			title = strings[55];
			vertWidget = returnWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,strings[52],0);
			vertWidget.addComponent(new JLabel(title,JLabel.CENTER),0);
			vertWidget.addComponent(noiseCheck,0);
			noiseCheck.setSelected(false);
			vertWidget.addHorzPair(new JLabel(strings[51]),0,noiseField,10);

			returnWidget.addHorzPair(new JLabel(strings[86]),0,outputNameField,10);
			returnWidget.addComponent(saveHistoryCheck,0);
			applyResultsButton = returnWidget.createButton(strings[70],this,0);
			returnWidget.addComponent(statusLabel,0);
			returnWidget.addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWidget = null;
		}

		return returnWidget;
	}
	
	protected JComponent createProcessingPanel()
	{
		LinearLayoutWidget returnWidget = null;
		try
		{
			returnWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);

			String title = strings[8];
			addButton = new JButton(title);
			addButton.addActionListener(this);
			title = strings[35];
			threadButton = new JButton(title);
			threadButton.addActionListener(this);
			
			columnChoice = createColumnChooser();

			title = strings[22];
			GridLayoutWidget gridLayoutWidget = returnWidget.createGridLayoutWidget(3,title,0);
			
			int id = 0;
			gridLayoutWidget.addSimple(id++,new JLabel(" "),useAllCheck);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[71]),startTimeField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[14]),sampleRateField);

			
			title = strings[9];
			gridLayoutWidget = returnWidget.createGridLayoutWidget(3,title,0);
			id = 0;
			gridLayoutWidget.addSimple(id++,new JLabel(strings[74]),titleField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[10]),nyField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[34]),nzField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[25]),dtField);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[65]),columnChoice);
			gridLayoutWidget.addSimple(id++,new JLabel(" "),addButton);

			gridLayoutWidget.addSimple(id++,new JLabel(strings[23]),threadField);
			gridLayoutWidget.addSimple(id++,new JLabel(" "),threadButton);
			int cores = Runtime.getRuntime().availableProcessors();
			if(cores <= 2)
			{
				threadButton.setEnabled(false);
				threadField.setEnabled(false);

				title = strings[43];
				JLabel label = new JLabel(title);
				label.setForeground(Color.red );
				gridLayoutWidget.addComponent(label,id++,0,1.0,1.0,1,2);
			}
			
			returnWidget.addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWidget = null;
		}

		return returnWidget;
	}
	
	protected JComponent createFilterPanel()
	{
		LinearLayoutWidget returnWidget = null;
		try
		{
			returnWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3,null);
			
			String title = strings[49];
			LinearLayoutWidget vertWidget = returnWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,title,0);
			title = strings[7];
			JLabel label = new JLabel(title, JLabel.CENTER);
			label.setForeground(Color.red);
			vertWidget.addComponent(label,0);
			vertWidget.addHorzPair(new JLabel(strings[45]),0,filterField,10);
			vertWidget.addComponent(filterCheck,0);
			filterCheck.setSelected(true);
			applyFilterButton = vertWidget.createButton(strings[28],this,0);
			Tools_FontChanger.changeSizeOfFont(returnWidget,-2,null,true);
			returnWidget.addStretch(10);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWidget = null;
		}

		return returnWidget;
	}
	
	protected JComponent createProjectPanel()
	{
		LinearLayoutWidget returnWidget = null;
		try
		{
			returnWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
			
			String title = strings[12];
			LinearLayoutWidget horzWidget = returnWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,title,0);
			horzWidget.addComponent(projectList,10);
			projectList.listener().addListener(this);
			inversionButton = horzWidget.createButton(strings[24],this,0);
			
			title = strings[89];
			GridLayoutWidget gridLayoutWidget = returnWidget.createGridLayoutWidget(0,title,0);
			int id = 0;
			gridLayoutWidget.addSimple(id++,new JLabel(strings[37]),stepXLabel);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[21]),stepYLabel);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[41]),sizeXLabel);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[82]),sizeYLabel);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[29]),sizeZLabel);
			gridLayoutWidget.addSimple(id++,new JLabel(strings[26]),memoryLabel);

			title = strings[95];
			JLabel label = new JLabel(title,JLabel.CENTER);
			label.setForeground(Color.blue);
			label.setBorder(BorderFactory.createRaisedBevelBorder());
			returnWidget.addComponent(label,0);
			returnWidget.addComponent(shotPanel,11);

			{
				shotPanel.view.getPainter().clearHandlers();
				shotPanel.view.getPainter().addHandler(selectionHandler);
				selectionHandler.addListener(this);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			returnWidget = null;
		}

		return returnWidget;
	}
	
	protected void populateProjects()
	{
		try
		{
			populating = true;
			RefractionSession session = RefractionSession.getInstance();
			
			String folder = session.fwiFolder();
			ArrayList<String> sub = Tools_FileSystem.subdirectories(folder,false);
			ArrayList<String> list = new ArrayList<String>();
			for(String stub : sub)
			{
				if(!stub.equalsIgnoreCase(strings[54]))
				{
					list.add(stub);							
				}
			}
			projectList.setStringArray(list);
			populating = false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void updateInfoLabels()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			FwiModel model = session.fwiModel();
			shotPanel.fillSliceValues();
			receiverPanel.fillSliceValues();
			clearLog();
			
			if(model == null)
			{
				stepXLabel.setText("");
				stepYLabel.setText("");
				sizeXLabel.setText("");
				sizeYLabel.setText("");
				sizeZLabel.setText("");
				memoryLabel.setText("");
			}
			else
			{
				stepXLabel.setText(Double.toString(model.horizontalSpacing()));
				stepYLabel.setText(Double.toString(model.verticalSpacing()));
				sizeXLabel.setText(Integer.toString(model.cellsX()));
				sizeYLabel.setText(Integer.toString(model.cellsY()));
				sizeZLabel.setText(Integer.toString(model.cellsZ()));
				double cells = (double)model.cellsX() * (double) model.cellsY() * (double) model.cellsZ();
				double bytes = 8.0 * cells;
				bytes *= 0.000001;
				int megabytes = 1 + (int)(bytes);
				memoryLabel.setText(Integer.toString(megabytes));
				shotPanel.redraw();
				receiverPanel.redraw();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		
	}
	
	protected void loadSelectedProject()
	{
		try
		{
			String name = projectList.getSelectedString();
			if(name == null)
			{
				return;
			}
			if(name.length() < 1)
			{
				return;
			}
			
			FwiModel model = new FwiModel(name);
			RefractionSession session = RefractionSession.getInstance();
			session.setFwiModel(model);
			updateInfoLabels();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void runInversion()
	{
		try
		{
			if(tomography == null)
			{
				tomography = new TomographyController(TomographyController.SolverType.FWI3D,TomographyController.InputSource.Linear);
			}
			tomography.showDialog();
			if(tomography.accepted)
			{
				populateProjects();
				RefractionSession session = RefractionSession.getInstance();
				FwiModel model = session.fwiModel();
				if(model != null)
				{
					populating = true;
					projectList.setPreferredSelected(model.name());
					populating = false;
				}
				updateInfoLabels();
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void applySmoothing()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			FwiModel model = session.fwiModel();
			
			if(model == null)
			{
				JOptionPane.showMessageDialog(null,strings[0],strings[66],JOptionPane.ERROR_MESSAGE);
				return;
			}

			int useCount = model.cellsZ();
			if(useCount < 1)
			{
				JOptionPane.showMessageDialog(null,strings[27],strings[46],JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			double smooth = Tools_Widget.extractDouble(filterField,100.0,1.0,1000.0);
			boolean enabled = filterCheck.isSelected();
			model.smooth((float)smooth,enabled);
			clearLog();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void applyResults()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			FwiModel model = session.fwiModel();

			if(model == null)
			{
				return;
			}
			
			appendComputedColumn(model.shotCorrections, session.shotTable(), strings[20], false);
			appendComputedColumn(model.receiverCorrections, session.receiverTable(), strings[58], true);
			
			if(saveHistoryCheck.isSelected())
			{
				ChoiceLists.select(outputName);
			}
			clearLog();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void appendComputedColumn(HashMap_Integers<FwiModel.FwiReceiver> receivers, Table_Abstract table, String selectedNoiseColumn, boolean receiversFlag)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			FwiModel model = session.fwiModel();

			if(model == null)
			{
				return;
			}
			outputName = outputNameField.getText();
			outputName = Tools_Strings.removeCrap(outputName,true);
			if(outputName.length() < 2)
			{
				return;
			}
			outputName = strings[83] + outputName;
			
			boolean useNoise = noiseCheck.isSelected();
			double weightMultiplier = Tools_Widget.extractDouble(noiseField,1.0,-10.0,10.0);
			double receiverWeight = Tools_Widget.extractDouble(weightField,1.0,-10.0,10.0);
			boolean useWeight = useWeightCheck.isSelected();
			boolean fixedDepth = fixedRadio.isSelected();
			double fixedDepthValue = Tools_Widget.extractDouble(fixedValueField,0.0,-30000.0,30000.0);
			double maxRangeOffset = 100.0;
			if(!fixedDepth)
			{
				maxRangeOffset	= Tools_Widget.extractDouble(rangeMaxField,100.0,1.0,30000.0);
			}
			double minOffset = Tools_Widget.extractDouble(minOffsetField,0.0,-30000.0,30000.0);
			double maxOffset = Tools_Widget.extractDouble(maxOffsetField,1000.0,100.0,30000.0);
			
			int travelIndex = table.column_append(outputName,DataType.Double);
			int noiseIndex = table.column_indexOfColumn(selectedNoiseColumn);
			
			int matchNoiseIndex = table.column_indexOfColumn(strings[3]);
			int xIndex = table.column_indexOfColumn(strings[53]);
			int yIndex = table.column_indexOfColumn(strings[81]);
			int zIndex = table.column_indexOfColumn(strings[59]);
			int upIndex = -9999;
			if(table.column_exists(strings[76]))
			{
				upIndex = table.column_indexOfColumn(strings[64]);
			}
			
			for(int row=0 ; row<table.row_count() ; row++)
			{
				double x = table.getDouble(row,xIndex);
				double y = table.getDouble(row,yIndex);
				double z = table.getDouble(row,zIndex);
				double up = 0.0;
				if(upIndex >= 0)
				{
					up = table.getDouble(row,upIndex);
				}
				int residualID = table.getInt(row,noiseIndex);
				double depth = fixedDepthValue;
				if(!fixedDepth)
				{
					depth = z - maxRangeOffset;
				}
				
				model.traceRay(x,y,z-up,depth,minOffset,maxOffset);
				double time = model.travelTime;
				
				if(useNoise)
				{
					double residual = weightMultiplier * table.getDouble(row,matchNoiseIndex);
					time += residual;
				}
				
				if(useWeight && receivers.containsKey(residualID))
				{
					FwiModel.FwiReceiver receiver = receivers.get(residualID);
					time += (receiverWeight * receiver.correction);
				}

				table.putDouble(row,travelIndex,time);
			}
			session.notifyTablesChanged();
			if(receiversFlag)
			{
				try {
					model.history().addWithTime(strings[32]);
					model.history().add(strings[73]+outputName);
					
					if(useWeight)
					{
						model.history().add(strings[79]+Double.toString(receiverWeight));
					}
				
					if(saveHistoryCheck.isSelected())
					{
						model.history().add(strings[77]);
					}
					
					if(fixedDepth)
					{
						model.history().add(strings[33]+Double.toString(fixedDepthValue));
					}
					else
					{
						model.history().add(strings[36]+Double.toString(maxRangeOffset));
					}
					
					model.history().add(strings[75]+Double.toString(minOffset));
					model.history().add(strings[87]+Double.toString(maxOffset));

					model.history().save();
				}
				catch(Exception e) {
					e.printStackTrace();
					return;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			RefractionSession.getInstance();
			
			if(e.getSource() == clearLogButton)
			{
				clearLog();
			}
			else if(e.getSource() == applyFilterButton)
			{
				applySmoothing();
			}
			else if(e.getSource() == applyResultsButton)
			{
				applyResults();
			}
			else if(e.getSource() == rangeRadio)
			{
				fixedValueField.setEnabled(fixedRadio.isSelected());
				rangeMaxField.setEnabled(rangeRadio.isSelected());
			}
			else if(e.getSource() == fixedRadio)
			{
				fixedValueField.setEnabled(fixedRadio.isSelected());
				rangeMaxField.setEnabled(rangeRadio.isSelected());
			}
			else if(e.getSource() == inversionButton)
			{
				runInversion();
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		
	}
	
	@Override
	public void onSelectionChanged(SelectionSource source, String message) {
		
	}
	
	protected class ModelSelectPanel extends LinearLayoutWidget implements ActionListener, ItemListener
	{
		public MapPanel view;
		public JComboBox<String> typeCombo = new JComboBox<String>();
		public JComboBox<String> valueCombo = new JComboBox<String>();
		public JTextField valueField = new JTextField("");
		public JCheckBox overlayCheck = new JCheckBox(panelStrings[9]);
		public JCheckBox labelCheck = new JCheckBox(panelStrings[3]);
		public JButton applyButton;
		public boolean updating = false;

		private static final String[] panelStrings;

		// Decodes the packed panel strings into the lookup table.
		static
		{
			String[] decoded = new String[11];
			int count = 0;
			String packed = "";
			int packedLength = "".length();
			char chunkLength = '\u001b';
			int position = -1;
			if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); panelStrings = decoded; } else
			outer:
			while(true)
			{
				int key = 42;
				position++;
				String chunk = packed.substring(position,position + chunkLength);
				int stage = -1;
				while(true)
				{
					char[] chars = chunk.toCharArray();
					for(int index=0 ; index<chars.length ; index++)
					{
						int salt;
						switch(index % 7)
						{
						case 0:
							salt = 76;
							break;
						case 1:
							salt = 99;
							break;
						case 2:
							salt = 57;
							break;
						case 3:
							salt = 60;
							break;
						case 4:
							salt = 101;
							break;
						case 5:
							salt = 99;
							break;
						default:
							salt = 55;
							break;
						}
						chars[index] = (char)(chars[index] ^ (key ^ salt));
					}
					String value = new String(chars).intern();
					switch(stage)
					{
					case 0:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							break;
						}
						panelStrings = decoded;
						break outer;
					default:
						decoded[count++] = value;
						if((position += chunkLength) < packedLength)
						{
							chunkLength = packed.charAt(position);
							continue outer;
						}
						packed = "";
						packedLength = "".length();
						chunkLength = '\n';
						position = -1;
						break;
					}
					key = 17;
					position++;
					chunk = packed.substring(position,position + chunkLength);
					stage = 0;
				}
			}
		}
		
		public ModelSelectPanel(boolean shots)
		{
			super(Direction.Vertical,0,null);
			try
			{
				LinearLayoutWidget horzWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,null,0);
				horzWidget.addComponent(typeCombo,0);
				horzWidget.addComponent(new JLabel(panelStrings[4]),0);
				horzWidget.addComponent(valueCombo,2);
				horzWidget.addComponent(new JLabel(panelStrings[7]),0);
				horzWidget.addComponent(valueField,2);
				
				typeCombo.addItem(panelStrings[2]);
				typeCombo.addItem(panelStrings[0]);
				typeCombo.addItem(panelStrings[8]);
				typeCombo.addItem(panelStrings[5]);
				typeCombo.setSelectedIndex(0);

				typeCombo.addItemListener(this);
				valueCombo.addItemListener(this);
				valueField.addActionListener(this);
				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled((typeCombo.getSelectedIndex() == 1) || (typeCombo.getSelectedIndex() == 2));

				LinearLayoutWidget checkWidget = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0,null,0);
				checkWidget.addComponent(labelCheck,0);
				labelCheck.addActionListener(this);
				
				checkWidget.addComponent(overlayCheck,0);
				overlayCheck.addActionListener(this);
				
				applyButton = checkWidget.createButton(panelStrings[10],this,0);
				checkWidget.addStretch(10);
				
				Tools_FontChanger.changeSizeOfFont(horzWidget,-2,null,true);
				Tools_FontChanger.changeSizeOfFont(checkWidget,-2,null,true);
				
				view = new MapPanel(true);
				view.getPainter().setAxesVisible(true);
				view.setDisplayOptions(true,true);
				addComponent(view,10);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		public void fillSliceValues()
		{
			try
			{
				RefractionSession session = RefractionSession.getInstance();
				FwiModel model = session.fwiModel();
				valueCombo.removeAllItems();
				if(model == null)
				{
					return;
				}
				
				for(int cell=0 ; cell<model.cellsZ() ; cell++)
				{
					double value = model.startDepth() + (cell * model.verticalSpacing());
					valueCombo.addItem(Double.toString(value));
				}
				valueCombo.setSelectedIndex(0);
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		
		public void redraw()
		{
			try
			{
				RefractionSession session = RefractionSession.getInstance();
				FwiModel model = session.fwiModel();
				PlotPainter painter = view.getPainter();
				painter.clearPaintables();
				
				if(model == null)
				{
					painter.refresh();
					return;
				}
				
				FieldData slice = null;
				
				if(typeCombo.getSelectedIndex() == 0)
				{
					slice = model.surfaceGrid();
				}
				if(typeCombo.getSelectedIndex() == 1)
				{
					int cell = valueCombo.getSelectedIndex();
					slice = model.sliceAtIndex(cell);
				}
				if(typeCombo.getSelectedIndex() == 2)
				{
					int cell = valueCombo.getSelectedIndex();
					slice = model.differenceSliceAtIndex(cell);
				}
				if(typeCombo.getSelectedIndex() == 3)
				{
					float meters = (float)Tools_Widget.extractDouble(valueField,0.0,0.0,100000.0);
					slice = model.sliceAtDepth(meters);
				}
				
				if(slice != null)
				{
					slice.visible = true;
					painter.addPaintable(slice,0);
				}
				if(overlayCheck.isSelected())
				{
					try
					{
						painter.addPaintable(ChoiceLists.overlay(panelStrings[1]),0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				if(labelCheck.isSelected())
				{
					try
					{
						painter.addPaintable(ChoiceLists.overlay(panelStrings[6]),0);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
				painter.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
				painter.refresh();
			}
			catch(Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		@Override
		public void itemStateChanged(ItemEvent e)
		{
			try
			{
				if(updating)
				{
					return;
				}
				valueField.setEnabled(typeCombo.getSelectedIndex() == 3);
				valueCombo.setEnabled((typeCombo.getSelectedIndex() == 1) || (typeCombo.getSelectedIndex() == 2));
				
				if(e.getSource() == typeCombo)
				{
					redraw();
				}
				if(e.getSource() == valueCombo)
				{
					redraw();
				}
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				redraw();
			}
			catch(Exception ex)
			{
				ExceptionMonitor.add(ex);
			}
		}
	}

	@Override
	public void handleGenericObjectListener(Object object, Object data)
	{
		try
		{
			if(object == selectionHandler)
			{
				refreshDisplay();
			}
			
			if(object == projectList)
			{
				if(populating)
				{
					return;
				}
				else
				{
					loadSelectedProject();
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object object, Object data)
	{
		
	}

	protected void refreshDisplay()
	{
		try
		{
			viewer.clear();
			RefractionSession session = RefractionSession.getInstance();
			TomographyModel model = session.getTomographyModel();
			if(model == null)
			{
				return;
			}
			
			double firstX = selectionHandler.startX;
			double firstY = selectionHandler.startY;
			double secondX = selectionHandler.endX;
			double secondY = selectionHandler.endY;
						
			model.locate(firstX,firstY,true,true);
			double firstDepth = model.locatedDepth;
			model.locate(secondX,secondY,true,true);
			double secondDepth = model.locatedDepth;
			
			ProfileLine plot = model.createProfile();
			model.fillProfile(plot,firstX,firstY,secondX,secondY);
			plot.setStartDepth((float)firstDepth);
			plot.setEndDepth((float)secondDepth,1000.0f);

			viewer.getPainter(0).addPaintable(plot,1000);
			viewer.getPainter(1).addPaintable(plot,1002);

			viewer.setTitle(0,strings[92]);
			viewer.setTitle(1,strings[88]);
			
			viewer.setAxisDirection(RenderMode.AxisDirection.Normal);
			viewer.refresh();
			
			shotPanel.view.getPainter().repaint();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static void setMode(int mode) {
		modeValue = mode;
	}

	public static int getMode() {
		return modeValue;
	}

	public static int modeGuard() {
		if (getMode() == 0) return 109;
		return 0;
	}
}
