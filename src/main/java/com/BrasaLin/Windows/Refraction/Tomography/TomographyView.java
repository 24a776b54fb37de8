package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceHeaderView;
import com.BrasaLin.Windows.Java2D.Paintables.CmpPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.ElevationSettings;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsController;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class TomographyView extends JSplitPane implements ActionListener, GenericObjectListener.Listener, IParameterWidgetListener, ApplicationFrameListener
{
	//Shared variables
	protected Ensemble sourceEnsemble = new Ensemble();
	protected Ensemble workEnsemble = new Ensemble();
	protected Ensemble resultEnsemble = new Ensemble();
	protected JComboBox<String> offsetChoices = new JComboBox<String>();
	
	//Trace panel controls
	protected TraceHeaderView ensembleView;
	protected EnsembleOptionsPanel traceViewer;
	protected SequenceView sequenceSource;
	protected EnsembleWorker_Sequence sequenceWorker;
	protected AmplitudeChart inputSelector, secondSelector, firstSelector;
	protected JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);
	protected TracePickHandler mouseHandler = new TracePickHandler();
	protected double selectedX, selectedY, selectedValue;
	protected JCheckBox selectionCheckBox;
	
	//Panel 1 controls
	protected MapPanel paintPanel = new MapPanel(false);
	protected JButton runButton;
	protected PointLayer basemapLayer = null, sequenceLayer = null;
	protected MouseEventHandler pickListener;
	protected KeyEventHandler keyHandler;
	protected JTextField offsetField = new JTextField(lookupStrings[35]);
	protected JButton eikonalButton, vnsButton;
	protected LinearLayoutWidget sliderLayout;
	protected TableWidget basemapPanel, sequencePanel;
	
	//Panel2 controls
	protected MapPanel modelPanel = new MapPanel(false);
	protected SliderWidget velocitySlider;
	
	//Backing model
	protected InteractiveModelData previewModel = new InteractiveModelData();
	protected TomographyController eikonalSolver;
	protected VnsController vnsSolver;
	protected InteractiveModelData selectedPick = null;
	protected float[] xValues = new float[100], yValues = new float[100];
	
	//Construct the top level user interface, panels and controls
	public TomographyView()
	{
		super(HORIZONTAL_SPLIT);
		
		try
		{
			previewModel.editable = false;
			
			RefractionSession.getInstance();
			
			//Create and install both left and right split panes panels
			setLeftComponent(createTabbedPanel());
			
			//Create the user interface components for both trace and model panel
			setRightComponent(createSplitPane());
			
			//Load the basemap layers
			loadBasemaps();
			
			refreshView();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void reloadModel()
	{
		try
		{
			RefractionSession m = RefractionSession.getInstance();
			m.getModelStore().loadModel(m.projectPath());
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//Panel 1 trace viewer controls
	protected JComponent createControlPanel()
	{
		try
		{
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			
			//------------------------------- Checkbox ----------------------------------
			String[] ControlMarker = TomographyView.lookupStrings;
			selectionCheckBox = new JCheckBox(ControlMarker[3]);
			if (RefractionSession.getInstance().is3D())
			{
				LinearLayoutWidget pInnerVertical = p.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, ControlMarker[19], 0);
				pInnerVertical.addComponent(selectionCheckBox, 0);
				pInnerVertical.createLabel(ControlMarker[0], 0, 0);
				SparseCmpGatherManager gSelect = RefractionSession.getInstance().getCmpGatherManager();
				selectionCheckBox.setSelected(gSelect.valid());
				selectionCheckBox.setEnabled(gSelect.valid());
				selectionCheckBox.addActionListener(this);
			}
			else
			{
				selectionCheckBox.setSelected(false);
				selectionCheckBox.setEnabled(false);
			}
			//Create the solver buttons
			eikonalButton = new JButton(ControlMarker[21]);
			eikonalButton.addActionListener(this);
					
			vnsButton = new JButton(ControlMarker[18]);
			vnsButton.addActionListener(this);
			
			//------------------------------- Grid panel --------------------------------
			offsetField.addActionListener(this);
			GridLayoutWidget buttons = p.createGridLayoutWidget(0, ControlMarker[33], 0);
			buttons.addSimple(0, new JLabel(ControlMarker[51]), offsetField);
			buttons.addSimple(1, new JLabel(" "), eikonalButton);
			buttons.addSimple(2, new JLabel(" "), vnsButton);
				
			LinearLayoutWidget pHorizontal = p.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, ControlMarker[50], 0);
			offsetChoices.addItem(ControlMarker[23]);
			if (RefractionSession.getInstance().is3D())
			{
				for (int i = 1; i < 11; ++i)
				{
					int size = 2 * i + 1;
					offsetChoices.addItem(String.format(ControlMarker[11], size, size));
				}
			}
			else
			{
				for (int i = 1; i < 11; ++i)
				{
					int size = 2 * i + 1;
					offsetChoices.addItem(String.format(ControlMarker[27], size));
				}
			}
			offsetChoices.setSelectedIndex(1);
			pHorizontal.addComponent(offsetChoices, 10);
			//------------------------------- Map panel --------------------------------
			p.createLabel(ControlMarker[29], 2, 0);
			p.createLabel(ControlMarker[5], 2, 0);
			paintPanel.setPannable(false, false);
			paintPanel.setToolbarVisible(true);
			p.addComponent(paintPanel, 10);
				
			LinearLayoutWidget h = p.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			runButton = h.createButton(ControlMarker[20], this, 0);
			h.addStretch(10);
				
			pickListener = new MouseEventHandler(1);
			pickListener.addListener(this);
			keyHandler = new KeyEventHandler();
			keyHandler.addListener(this);
			
			return p;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createTabbedPanel()
	{
		try
		{
			String[] s = TomographyView.lookupStrings;
			sequenceSource = new SequenceView(s[34], EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker = sequenceSource.getWorker();
			sequenceWorker.addListener(this);
			
			//------------------------------- Trace viewer commands-----------------------
			//Create the trace viewer options
			LinearLayoutWidget p = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			traceViewer = new EnsembleOptionsPanel(null);
			traceViewer.setEnabledStates(false, true);
			traceViewer.setAutoScale(true);
			traceViewer.selectCustomSize();
			p.addComponent(traceViewer, 0);
			p.addStretch(10);
			Tools_FontChanger.changeSizeOfFont(p, -2, null, true);
			
			//Now create the Layer panels
			LayerPanel tabPanel = new LayerPanel();
			tabPanel.addLayer(ButtonType.Basemap, createControlPanel(), s[30]);
			tabPanel.addLayer(ButtonType.Sequence, sequenceSource, s[8]);
			tabPanel.addLayer(ButtonType.Wiggle, p, s[45]);
			
			return tabPanel;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createTracePanel()
	{
		try
		{
			LinearLayoutWidget pVertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
			LinearLayoutWidget pHorizontal = pVertical.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			String[] s = TomographyView.lookupStrings;
			inputSelector = new AmplitudeChart(s[9], s[42]);
			inputSelector.getListener().addListener(this);
			pHorizontal.addComponent(inputSelector, 2);
			velocitySlider = new SliderWidget(this, s[46], s[13], 0, 3000.0, 1000.0, 22000.0);
			pHorizontal.addComponent(velocitySlider, 3);
		
			//Create the trace display
			ensembleView = new TraceHeaderView(1);
			ensembleView.setMargins(0, 0);
			ensembleView.traceGap = 0;
			ensembleView.setSpacingMode(SpacingMode.TraceHeader);
			ensembleView.setSpacingHeader(s[4], s[37]);
			ensembleView.setOptionsPanel(traceViewer);
			
			pVertical.addComponent(statusLabel, 0);
			pVertical.addComponent(ensembleView, 10);
			ensembleView.initialize();
			ensembleView.setEventHandler(0, mouseHandler);
			mouseHandler.addListener(this);
			return pVertical;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	protected JComponent createOffsetPanel()
	{
		try
		{
			LinearLayoutWidget v = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0,null);
			LinearLayoutWidget h = v.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			String[] s = TomographyView.lookupStrings;
			firstSelector = new AmplitudeChart(s[39], s[49]);
			firstSelector.getListener().addListener(this);
			h.addComponent(firstSelector, 2);
			secondSelector = new AmplitudeChart(s[31], s[49]);
			secondSelector.getListener().addListener(this);
			h.addComponent(secondSelector, 2);
			modelPanel.setToolbarVisible(false);
			v.addComponent(modelPanel, 10);
			
			return v;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	//Panel 2 composite
	protected JComponent createSplitPane()
	{
		try
		{
			//Create the split panel holding the trace and model panels
			JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			
			//Create a left, top pane
			split.setLeftComponent(createTracePanel());
		
			//Create a right, bottom pane
			split.setRightComponent(createOffsetPanel());
			return split;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}
	
	//Panel 2 interactions
	public void handleParameterWidgetChanged(Object sender)
	{
		try
		{
			if (sender == velocitySlider)
			{
				mouseHandler.velocityEnabled = velocitySlider.isCheckSelected();
				mouseHandler.velocity = velocitySlider.getDoubleValue();
				
				InteractiveModel m = RefractionSession.getInstance().interactiveModel();
				if (m.currentModel() != null)
				{
					m.currentModel().velocityEnabled = velocitySlider.isCheckSelected();
					m.currentModel().velocity = velocitySlider.getDoubleValue();
				}
				
				//Changes images
				updateDisplay(false);
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}
	
	protected void loadBasemaps()
	{
		try
		{
			String[] s = TomographyView.lookupStrings;
			basemapLayer = ChoiceLists.createPointLayer(s[2], s[16]);
			sequenceLayer = ChoiceLists.createPointLayer(s[6], s[12]);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void refreshView()
	{
		try
		{
			PlotPainter paint = paintPanel.getPainter();
			
			//Add the layers
			paint.clearPaintables();
			paint.resetView();
			if (basemapLayer != null)
				paint.addPaintable(basemapLayer, -9999);
			
			if (sequenceLayer != null)
				paint.addPaintable(sequenceLayer, -9999);

			if (selectionCheckBox != null && selectionCheckBox.isSelected())
			{
				SparseCmpGatherManager gSelect = RefractionSession.getInstance().getCmpGatherManager();

				if (gSelect.size() > 0)
				{
					CmpPaintable cmp = new CmpPaintable(gSelect);
					paint.addPaintable(cmp, -9999);
				}
			}
		
			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			paint.addPaintable(m, -9999);
			paint.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			paint.refresh();
			paint.resetView();
			paint.resetView();
			paint.addHandler(pickListener);
			paint.addHandler(keyHandler);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}
	
	public void runEikonal()
	{
		try
		{
			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			int n = m.pickCount();
			if (n<1)
			{
				JOptionPane.showMessageDialog(null, TomographyView.lookupStrings[48], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			//Initialize the eikonal solver and run the updates
			m.prepare();
			if (eikonalSolver == null)
				eikonalSolver = new TomographyController(TomographyController.SolverType.Eikonal3D, TomographyController.InputSource.InteractivePicks);

			eikonalSolver.run();
			if (!eikonalSolver.completed)
				return;

			//Force the eikonal model view to the front
			IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
			if (!showOpenComponent(TomographyText.class))
				mgr.showComponent(TomographyText.class.getName(), TomographyView.lookupStrings[25], TomographyView.lookupStrings[44], true);
			Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, eikonalSolver.getModel());
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void runVNS()
	{
		try
		{
			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			int n = m.pickCount();
			if (n<1)
			{
				JOptionPane.showMessageDialog(null, TomographyView.lookupStrings[36], "", JOptionPane.ERROR_MESSAGE);
				return;
			}

			//Initialize the VNS solver and run the updates
			m.prepare();
			if (vnsSolver == null)
				vnsSolver = new VnsController(VnsController.InputSource.InteractivePicks);

			vnsSolver.run();
			if (!vnsSolver.completed)
				return;

			//Force the VNS model view to the front
			IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
			if (!showOpenComponent(ElevationSettings.class))
				mgr.showComponent(ElevationSettings.class.getName(), TomographyView.lookupStrings[22], TomographyView.lookupStrings[17], true);
			Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, vnsSolver.getModel());
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
		
	/** selects the tab of a component of the class already open in the main window; false when there is none **/
	protected boolean showOpenComponent(Class<?> type)
	{
		try
		{
			java.awt.Component open = findComponent(SharedApplicationData.singleton().appFrame(), type);
			if (open == null || !(open.getParent() instanceof javax.swing.JTabbedPane))
				return false;
			((javax.swing.JTabbedPane) open.getParent()).setSelectedComponent(open);
			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return false;
		}
	}

	protected static java.awt.Component findComponent(java.awt.Container container, Class<?> type)
	{
		if (container == null)
			return null;
		for (java.awt.Component child : container.getComponents())
		{
			if (type.isInstance(child))
				return child;
			if (child instanceof java.awt.Container)
			{
				java.awt.Component found = findComponent((java.awt.Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			//Apply the velocity
			if (event.getSource() == offsetField)
			{
				updateDisplay(true);
				return;
			}

			//Run the VNS solver
			else if (event.getSource() == vnsButton)
				runVNS();

			//Run the eikonal solver
			else if (event.getSource() == eikonalButton)
				runEikonal();

			else if (event.getSource() == runButton)
			{
				InteractiveModel m = RefractionSession.getInstance().interactiveModel();
				m.recalculate();
				
				// Clear the picked traces
				sourceEnsemble.clearTraces(true);
				updateDisplay(true);
				refreshView();
			}
			else if (event.getSource() == selectionCheckBox)
				refreshView();

		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	//Apply the model velocity
	public void applyVelocity()
	{
		try
		{
			// Read the value from the offset field
			double v = Tools_Widget.extractDouble(offsetField, 2000.0, 100.0, 22000.0);
			ensembleView.setTimeRange(true, 0.0, v);

			// Display the work buffer
			ensembleView.setEnsemble(0, resultEnsemble);
			ensembleView.setScaling(0, true, 0.0, 0.0, true, 0.0, 0.0);
			ensembleView.updateLayout();
			
			//Finally add the model to the data
			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			if (m.currentModel() != null)
			{
				m.currentModel().update();
				m.currentModel().rebuild();
				ensembleView.addPaintable(0, m.currentModel(), 1000);
			}

			//Display workbuffer
			ensembleView.refresh();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void updateDisplay(boolean applyModel)
	{
		try
		{
			//Work the input ensemble and display the work buffer
			if (sourceEnsemble == null)
				resultEnsemble = null;
			
			else
			{
				sourceEnsemble.copyToOtherEnsemble(workEnsemble);
				resultEnsemble = sequenceWorker.work(workEnsemble);
			}
			
			//Shift traces by the slider velocity
			applyTraceShifts();
			
			//If requested, apply the velocity, otherwise only repaint the traces
			if (applyModel)
				applyVelocity();
			else
				ensembleView.repaintTraces();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void applyTraceShifts()
	{
		try
		{
			//Nothing to shift without a result ensemble
			if (resultEnsemble == null)
				return;

			String[] s = TomographyView.lookupStrings;
			int offset;
			EnsembleHeaderDictionary dict = resultEnsemble.dictionary();

			if (!dict.containsEntry(s[43], s[47]))
				return;

			dict = resultEnsemble.dictionary();
			offset = dict.getEntryIndex(s[43], s[47]);

			resultEnsemble.dictionary().getEntryIndex(s[32], s[1]);
			resultEnsemble.dictionary().getEntryIndex(s[32], s[41]);
			resultEnsemble.dictionary().getEntryIndex(s[32], s[12]);

			resultEnsemble.dictionary().getEntryIndex(s[28], s[7]);
			resultEnsemble.dictionary().getEntryIndex(s[28], s[14]);
			resultEnsemble.dictionary().getEntryIndex(s[28], s[12]);

			//Shift each trace by offset / velocity
			if (velocitySlider.isCheckSelected())
			{
				double velocity = velocitySlider.getDoubleValue();
				for (int row = 0; row < resultEnsemble.traceCount(); ++row)
				{
					FloatArrayWrapper dst = resultEnsemble.trace(row).data();

					double v = resultEnsemble.trace(row).header().getDouble(offset);
					float shift = (float) (1000.0 * v / velocity);

					dst.addShiftToFirstSampleCoord(0.0f - shift);
				}
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void updatePaint(boolean showPreview, boolean isEikonalWrite)
	{
		try
		{
			InteractiveModel model = RefractionSession.getInstance().interactiveModel();
			PlotPainter paint = modelPanel.getPainter();
			modelPanel.setYAxisTitle(TomographyView.lookupStrings[26]);
			modelPanel.setXAxisTitle(TomographyView.lookupStrings[24]);
			GridPaintable g = new GridPaintable();
			g.horizontal = true;
			g.vertical = true;
			paint.clearPaintables();
			paint.addPaintable(g, 2000);
			if (isEikonalWrite || selectedPick != model.currentModel())
			{
				selectedPick = model.currentModel();
				InteractiveModelData pick;
				if ((pick = selectedPick) != null)
				{
					pick.update();
					if (pick.hasPoints())
					{
						pick.color = Color.RED;
						pick.rebuild();
					}
				}
			}
			if (selectedPick != null)
				paint.addPaintable(selectedPick, 2001);

			if (showPreview)
			{
				mouseHandler.fillModel(previewModel, true);
				previewModel.update();
				if (previewModel.hasPoints())
					paint.addPaintable(previewModel, 2000);
			}
			paint.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
			paint.refresh();
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public void handleGenericObjectListener(Object sender, Object args)
	{
		try
		{
			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			if (sender == mouseHandler)
			{
				statusLabel.setText(" ");
				if (mouseHandler.moved)
				{
					if (!mouseHandler.isValid())
					{
						statusLabel.setForeground(Color.red);
						statusLabel.setText(mouseHandler.getMessage());
					}
					else
					{
						statusLabel.setForeground(Color.blue);
						String helpMessage = String.format(TomographyView.lookupStrings[38], (int) mouseHandler.getPosition());
						statusLabel.setText(helpMessage);
					}
					
					updatePaint(true, false);
				}
				
				if (mouseHandler.committed)
				{
					if (m.currentModel() != null)
					{
						mouseHandler.fillModel(m.currentModel(), false);
						mouseHandler.clear();
						m.notifyChanged();
					}

					//Generate the graphics both for preview and the user grid
					updatePaint(false, true);
					applyVelocity();
				}
			}
			
			else if (sender == firstSelector)
			{
				modelPanel.getPainter().getRenderMode().setSecondaryLimits(firstSelector.getLow(), firstSelector.getHigh(), firstSelector.getScale());
				modelPanel.getPainter().refresh();
			}
			
			else if (sender == secondSelector)
			{
				modelPanel.getPainter().getRenderMode().setPrimaryLimits(secondSelector.getLow(), secondSelector.getHigh(), secondSelector.getScale());
				modelPanel.getPainter().refresh();
			}
			
			else if (sender == inputSelector)
				ensembleView.setAmplitudeRange(inputSelector.getScale(), inputSelector.getLow(), inputSelector.getHigh());
			
			//Respond to a trace reordering command
			else if (sender == sequenceWorker)
			{
				if (sequenceWorker.settings.autoUpdate)
					updateDisplay(false);
			}

			else if (sender == keyHandler)
			{
				if (keyHandler.keyCode == KeyEvent.VK_R)
				{
					m.removePick(keyHandler.worldX, keyHandler.worldY);
					sourceEnsemble.clearTraces(true);
					updateDisplay(true);
					refreshView();
					paintPanel.getPainter().repaint();
				}
			}

			//Map pick: load the traces at the picked location
			else if (sender == pickListener)
			{
				pickCmp();
			}
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}
	
	public void pickCmp()
	{
		try
		{
			selectedX = pickListener.worldX;
			selectedY = pickListener.worldY;

			if (selectionCheckBox.isSelected())
			{
				//Take the nearest CMP of the sparse gather set
				SparseCmpGatherManager notUsed = RefractionSession.getInstance().getCmpGatherManager();
				notUsed.selectNearestCMP(pickListener.worldX, pickListener.worldY, sourceEnsemble);
				
				// Set grid selections
				selectedX = notUsed.selectedX;
				selectedY = notUsed.selectedY;

				RefractionSession.getInstance().prepareEnsemble(sourceEnsemble, true, true);

				RefractionSession.getInstance().completeEnsemble(sourceEnsemble);
			}
			else if (RefractionSession.getInstance().is3D())
			{
				//Split up handling for bin3D
				Grid3D_Conversion notUsed = RefractionSession.getInstance().gridConversion();

				notUsed.setWorldLocation(pickListener.worldX, pickListener.worldY);
				int offset = offsetChoices.getSelectedIndex();
				sourceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin3D(sourceEnsemble, notUsed.inlineCoord, notUsed.crosslineCoord, offset, true);
			}

			//Split up handling for bin2D
			else
			{
				CoordinateTable table = RefractionSession.getInstance().getCoordinateTable();
				int grid = table.nearestIndex(pickListener.worldX, pickListener.worldY);
				int offset = offsetChoices.getSelectedIndex();

				selectedX = table.axisX(grid);
				selectedY = table.axisY(grid);
				
				sourceEnsemble.clearTraces(false);
				RefractionSession.getInstance().ensemble_Bin2D(sourceEnsemble, grid, offset, true);
			}

			InteractiveModel m = RefractionSession.getInstance().interactiveModel();
			double defaultDepth = 50.0;
			if (RefractionSession.getInstance().units_feet())
				defaultDepth = 50.0;

			selectedValue = interpolateValue(selectedX, selectedY);
			m.addPick(selectedX, selectedY, selectedValue, defaultDepth);

			if (m.currentModel() != null)
			{
				m.currentModel().velocityEnabled = velocitySlider.isCheckSelected();
				m.currentModel().velocity = velocitySlider.getDoubleValue();
			}

			updateDisplay(true);
			PlotPainter paint = paintPanel.getPainter();
			paint.refresh();
			paint.repaint();
		}
		catch (Exception ex) {ExceptionMonitor.add(ex); }
	}
	
	//Inverse distance weighted value from the receiver and shot tables
	protected double interpolateValue(double x, double y)
	{
		try
		{
			double distSum, sumx;
			Table_Abstract ptbl;
			int idx_UseThisPoint, idx_X, idx_Y, idx_Z;

			distSum = 1.0E-50;
			sumx = 0.0;

			//Loop over the receiver table, then the shot table
			for (int table_ID = 1; table_ID <= 2; ++table_ID)
			{
				ptbl = RefractionSession.getInstance().receiverTable();
				if (table_ID == 2)
					ptbl = RefractionSession.getInstance().shotTable();

				idx_X = ptbl.column_indexOfColumn(TomographyView.lookupStrings[7]);
				idx_Y = ptbl.column_indexOfColumn(TomographyView.lookupStrings[14]);
				idx_Z = ptbl.column_indexOfColumn(TomographyView.lookupStrings[12]);
				idx_UseThisPoint = ptbl.column_indexOfColumn(TomographyView.lookupStrings[10]);

				for (int row = 0; row < ptbl.row_count(); ++row)
				{
					int ci = row;
					if (!ptbl.getBool(ci, idx_UseThisPoint))
					{
						double dx = x - ptbl.getDouble(ci, idx_X);
						double dy = y - ptbl.getDouble(ci, idx_Y);
						double dist2 = dx * dx + dy * dy;
						double sumDepth = ptbl.getDouble(ci, idx_Z);

						//Map to a hyperbolic scale function:  F(d) = 1 / (1 + d^4)
						double scale = 1.0 / (1.0 + dist2 * dist2);

						sumx += scale * sumDepth;
						distSum += scale;
					}
				}
			}

			//Weighted average
			return sumx / distSum;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0.0;
		}
	}

	private static final String[] lookupStrings;

	//Decode the packed string table
	static
	{
		String[] table = new String[53];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '/';
		int position = -1;
		int key = 126;
		boolean lastBlock = false;
		if (dataLength == 0) java.util.Arrays.fill(table, ""); else
		while (true)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 53;
						break;
					case 1:
						mask = 21;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 114;
						break;
					default:
						mask = 4;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock)
				break;

			//Switch to the second block
			data = "";
			dataLength = data.length();
			chunkLength = '\u000e';
			position = -1;
			key = 16;
			lastBlock = true;
		}
		lookupStrings = table;
	}

	@Override
	public String getFrameTitle()
	{
		return TomographyView.lookupStrings[52];
	}

	@Override
	public String getFrameDescription()
	{
		return TomographyView.lookupStrings[40];
	}

	@Override
	public String getFrameName()
	{
		return TomographyView.lookupStrings[15];
	}

	@Override
	public boolean isFrameEnabled()
	{
		return true;
	}

}// end TomographyView.class
