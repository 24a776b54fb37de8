/*
 * A Swing workspace for refraction picking, built as a horizontal split. Its left side holds the
 * mode and parameter controls above a clickable basemap, and its right side holds the trace plot
 * with its axis charts, the model charts, and a ray plot. A click on the basemap loads an ensemble
 * of traces from the session: from the nearest shot, from a forward-model bin, or from spatial
 * bins. redrawTraces then draws that ensemble with the refraction model on top. Edits made in the
 * trace plot feed picks back into the model. Long jobs, such as the forward-model scan and the
 * trace export, report through setPercentDone into whichever progress bar activeProgress points
 * at.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Data.TraceTable.TraceGenerator;
import com.BrasaLin.Data.TraceTable.TraceModelJob;
import com.BrasaLin.Math.CoordinateTable;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModelData;
import com.BrasaLin.Windows.Java2D.AmplitudeChart;
import com.BrasaLin.Windows.Java2D.ChartPanel;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.PlotPainter;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.Paintables.BinnedTracePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.Paintables.ReferencePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.TracePaintable;
import com.BrasaLin.Windows.Java2D.UserEventHandler.KeyEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.MouseEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.SpeedTracker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as the single listener for its buttons, radios, charts, combos, mouse and key handlers and
 * the pick editor, so every event ends in actionPerformed or handleGenericObjectListener, which
 * tell events apart by comparing the source with the fields.
 */
public class RefractionPanel2 extends JSplitPane implements GenericObjectListener.Listener, IParameterWidgetListener, ActionListener, ITraceTableScannerMonitor
{
	/**
	 * Map the user clicks to pick a location; redrawBasemap rebuilds its layers and reattaches the
	 * click and key handlers.
	 */
	protected MapPanel basemapPlot = new MapPanel(false);

	/**
	 * Plot of the current ensemble with the refraction model overlaid, where the pick editor
	 * works.
	 */
	protected MapPanel tracePlot = new MapPanel(false);
	/**
	 * Axis-limit charts for the trace plot: redrawTraces takes its primary limits from leftLocator
	 * and its secondary limits from rightLocator.
	 */
	protected AmplitudeChart leftLocator, rightLocator;
	protected JButton runButton;
	protected JTabbedPane tabPane = new JTabbedPane(); // chart panels for refraction model
	protected InteractiveModelData model = new InteractiveModelData(); // interactive model drawn as overlay on ray plot
	
	// top left panel
	protected LinearLayoutWidget runPanel;
	protected GridLayoutWidget parameterGrid;
	/**
	 * These field initializers index strings, which the static block at the end of the class has
	 * filled before any instance exists.
	 */
	protected JTextField velocityField = new JTextField(strings[7]); 
	protected JTextField depthField = new JTextField(strings[29]);
	protected JButton modelButton, clearButton;
	protected JProgressBar modelProgress = new JProgressBar();
	protected JRadioButton ensembleRadio = new JRadioButton(strings[20]), gridRadio = new JRadioButton(strings[38]), pointRadio = new JRadioButton(strings[10]);
	protected ButtonGroup radioGroup = new ButtonGroup();
	protected JCheckBox smoothCheck = new JCheckBox(strings[18]);
	protected JTextField frequencyField = new JTextField(strings[8]);
	protected JButton traceButton;
	protected ComboStringListWrapper columnCombo;
	protected JProgressBar traceProgress = new JProgressBar();
	/**
	 * Points at the progress bar of the job now running, or is null between jobs, so
	 * setPercentDone knows which bar to move.
	 */
	protected JProgressBar activeProgress;
	protected JComboBox<String> binCombo = new JComboBox<String>();

	protected ComboStringListWrapper sortCombo;
	protected PointLayer backgroundLayer = null, overlayLayer = null; // basemap
	/**
	 * Left-button handler on the basemap; its events lead to handleMapClick.
	 */
	protected MouseEventHandler selectionHandler;
	/**
	 * Key handler on the basemap that removes model points at the cursor's world location.
	 */
	protected KeyEventHandler mouseHandler;
	protected String sortColumn = ""; // column used to label traces
	/**
	 * Traces currently shown in the trace plot, refilled on each map pick and cleared after a new
	 * forward-model run.
	 */
	protected Ensemble ensemble = new Ensemble();
	protected TracePaintable tracePainter = new TracePaintable();
	protected ReferencePaintable referencePainter = new ReferencePaintable();
	/**
	 * Pick editor added as a handler to the trace plot; a moving event previews on the ray plot,
	 * and any other event commits its recorded picks to refractionModel.
	 */
	protected SpeedTracker modelEditor = new SpeedTracker();
	/**
	 * Painted on both plots, in different layers: the Branch layer on the trace plot and the Map
	 * layer on the basemap.
	 */
	protected RefractionModel refractionModel = new RefractionModel();
	protected double pickX, pickY; // world location where user clicked

	/**
	 * Axis-limit charts for the ray plot: shotLocator sets its secondary limits and recLocator
	 * sets its primary limits.
	 */
	protected AmplitudeChart recLocator, shotLocator;

	/**
	 * Shows the model being edited, rebuilt by drawInteractiveModel.
	 */
	protected MapPanel rayPlot = new MapPanel(false);

/**
 * The order matters: the model is loaded before the tabbed panel hands refractionModel to its
 * charts, and both sides are built before redrawBasemap, which needs selectionHandler and
 * mouseHandler from createBottomPanel. Any exception is reported and the remaining steps are
 * skipped.
 */
public RefractionPanel2()
{
	super(JSplitPane.HORIZONTAL_SPLIT);

	try
	{
		RefractionSession session = RefractionSession.getInstance();
		refractionModel.loadModel(session.projectPath());
		sortColumn = strings[6];

		setRightComponent(createRightPanel());
		setLeftComponent(createSplitPanel());

		loadBackgroundImages();
		redrawBasemap();
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

/**
 * Each create method reports its exception and returns null, which then becomes the component
 * placed in the split.
 */
protected JComponent createRightPanel()
{
	try
	{
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split.setLeftComponent(createTabbedPanel());
		split.setRightComponent(createLocatorPanel());
		split.setOneTouchExpandable(true);
		return split;
	}
	catch (Exception ioy)
	{
		ExceptionMonitor.add(ioy);
		return null;
	}
}

/**
 * Both locator charts register this panel, so dragging their limits reaches
 * handleGenericObjectListener, which pushes the new limits into the ray plot's render mode and
 * refreshes it.
 */
protected JComponent createLocatorPanel()
{
	try
	{
		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		LinearLayoutWidget row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		shotLocator = new AmplitudeChart(strings[42], strings[4]);
		shotLocator.getListener().addListener(this);
		row.addComponent(shotLocator, 2);
		recLocator = new AmplitudeChart(strings[0], strings[39]);
		recLocator.getListener().addListener(this);
		row.addComponent(recLocator, 2);
		rayPlot.setToolbarVisible(false);
		panel.addComponent(rayPlot, 10);
		return panel;
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

/**
 * Builds the first tab, which holds the trace plot under a row of its two limit charts, the
 * display options and the export controls. Two model charts sharing refractionModel sit in the
 * next tabs.
 */
protected JComponent createTabbedPanel()
{
	try
	{
		LinearLayoutWidget tab = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

		LinearLayoutWidget row = tab.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		leftLocator = new AmplitudeChart(strings[52], strings[44]);
		leftLocator.getListener().addListener(this);
		rightLocator = new AmplitudeChart(strings[45], strings[5]);
		rightLocator.getListener().addListener(this);

		row.addComponent(leftLocator, 0);
		row.addComponent(rightLocator, 0);

		LinearLayoutWidget column = row.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[30], 0);
		column.addComponent(smoothCheck, 0);
		column.addHorzPair(new JLabel(strings[11]), 0, frequencyField, 10);
		column.addStretch(10);

		// Smoothing and frequency changes are handled in actionPerformed, which copies them into
		// refractionModel and refreshes the trace plot.
		smoothCheck.addActionListener(this);
		frequencyField.addActionListener(this);

		column = row.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[36], 0);
		traceButton = column.createButton(strings[17], this, 0);
		columnCombo = getColumnCombo();
		column.addHorzPair(new JLabel(strings[32]), 0, columnCombo, 10);
		column.addComponent(traceProgress, 0);
		// The 0–1000 range matches setPercentDone, which multiplies a percent by ten.
		traceProgress.setMaximum(1000);
		traceProgress.setMinimum(0);
		column.addStretch(10);

		row.addStretch(10);

		// Applied once the row is filled, so it reaches the controls added above.
		Tools_FontChanger.changeSizeOfFont(row, -2, null, true);

		tracePlot.setZoomable(true, true);
		tracePlot.setToolbarVisible(false);
		// The editor is only registered and enabled here; redrawTraces installs it on the trace
		// plot when there are traces to edit.
		modelEditor.addListener(this);
		modelEditor.enabled = true;

		tab.addComponent(tracePlot, 10);
		tabPane.addTab(strings[33], tab);
		tabPane.addTab(strings[27], new ChartPanel(refractionModel, ChartPanel.ChartMode.Velocity));
		tabPane.addTab(strings[28], new ChartPanel(refractionModel, ChartPanel.ChartMode.Time));
		return tabPane;
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

/**
 * Stacks the parameter controls over the basemap panel, with a fixed 300×300 minimum and preferred
 * size.
 */
protected JComponent createSplitPanel()
{
	try
	{
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		split.setMinimumSize(new Dimension(300, 300));
		split.setPreferredSize(new Dimension(300, 300));

		split.setTopComponent(createParameterPanel());
		split.setBottomComponent(createBottomPanel());
		return split;
	}
	catch (Exception ioz)
	{
		ExceptionMonitor.add(ioz);
		return null;
	}
}

protected JComponent createBottomPanel()
{
	try
	{
		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		
		panel.createLabel(strings[40], JLabel.LEFT, 0);
		panel.createLabel(strings[24], JLabel.LEFT, 0);

		basemapPlot.setZoomable(false, false);
		basemapPlot.setToolbarVisible(false);
		panel.addComponent(basemapPlot, 10);

		LinearLayoutWidget row = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
		runButton = row.createButton(strings[46], this, 0);
		row.addStretch(10);

		// The handlers are created here but attached to the basemap only in redrawBasemap, after
		// each rebuild of its layers.
		selectionHandler = new MouseEventHandler(MouseEvent.BUTTON1);
		selectionHandler.addListener(this);
		mouseHandler = new KeyEventHandler();
		mouseHandler.addListener(this);

		return panel;
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

protected JComponent createEmptyPanel()
{
	try
	{
		return new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

/**
 * The forward model is loaded before hasBins is asked. The ensemble radio can be chosen only in 3D
 * with existing bins, and otherwise point mode starts selected. In 2D the run panel and its
 * buttons are never created, so modelButton and clearButton stay null and never match an event
 * source.
 */
protected JComponent createParameterPanel()
{
	String[] s = strings;
	try
	{
		LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
		LinearLayoutWidget group = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, s[37], 0);
		group.addComponent(ensembleRadio, 0);
		group.addComponent(gridRadio, 0);
		group.addComponent(pointRadio, 0);

		getForwardModel().load();
		boolean hasBins = RefractionSession.getInstance().is3D() && getForwardModel().hasBins();
		ensembleRadio.setEnabled(hasBins);
		ensembleRadio.setSelected(hasBins);
		pointRadio.setSelected(!hasBins);

		// the model run controls exist only in 3D mode
		if (RefractionSession.getInstance().is3D())
		{
			runPanel = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, s[19], 0);
			GridLayoutWidget grid = runPanel.createGridLayoutWidget(3, 0);
			grid.addSimple(0, new JLabel(s[25]), velocityField);
			grid.addSimple(1, new JLabel(s[26]), depthField);

			modelButton = runPanel.createButton(s[3], this, 0);
			clearButton = runPanel.createButton(s[48], this, 0);
			runPanel.addComponent(modelProgress, 0);
			modelProgress.setMaximum(1000);
			modelProgress.setMinimum(0);
		}

		ensembleRadio.addActionListener(this);
		gridRadio.addActionListener(this);
		pointRadio.addActionListener(this);
		// Grouping makes the three radios mutually exclusive; the listeners were added above.
		radioGroup.add(ensembleRadio);
		radioGroup.add(gridRadio);
		radioGroup.add(pointRadio);

		if (RefractionSession.getInstance().is3D())
			parameterGrid = panel.createGridLayoutWidget(0, s[50], 0);
		else
			parameterGrid = panel.createGridLayoutWidget(0, 0);

		// The first entry comes from strings[51]. Entries 1 to 10 are labelled with odd counts
		// 2*i+1, so 3, 5, … 21, shown as a square in 3D or a single count in 2D.
		binCombo.addItem(strings[51]);
		if (RefractionSession.getInstance().is3D())
		{
			for (int i = 1; i < 11; i++)
			{
				int bins = 2 * i + 1;
				String name = String.format(strings[31], bins, bins);
				binCombo.addItem(name);
			}
		}
		else
		{
			for (int i = 1; i < 11; i++)
			{
				int bins = 2 * i + 1;
				String name = String.format(strings[49], bins);
				binCombo.addItem(name);
			}
		}
		// Index 2 selects the entry whose label was formatted with 5.
		binCombo.setSelectedIndex(2);

		sortCombo = getColumnCombo();
		parameterGrid.addSimple(0, new JLabel(strings[14]), binCombo);
		parameterGrid.addSimple(1, new JLabel(strings[21]), sortCombo);

		// The parameter grid is enabled exactly when ensemble mode is off; resetModel,
		// runForwardModel and actionPerformed repeat this same rule.
		boolean yes = !ensembleRadio.isSelected();
		Tools_Widget.setEnabled(parameterGrid, yes, true);

		panel.addStretch(10);

		Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
		return panel;
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

/**
 * Called twice, once for the export column and once for the sort column, giving independent combos
 * listing trace-table columns. Each registers this panel, but handleGenericObjectListener acts
 * only on sortCombo's changes. Returns null on failure.
 */
protected ComboStringListWrapper getColumnCombo()
{
	try
	{
		ComboStringListWrapper combo = new ComboStringListWrapper(strings[47]);
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable table = session.getData().traceTable();
		ArrayList<String> columns = table.columns(strings[12]);
		combo.setStringArray(columns);
		combo.listener().addListener(this);
		return combo;
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

/**
 * Returns the binned model held by the session. On failure it returns null, which callers other
 * than redrawBasemap then dereference inside their own try blocks.
 */
protected BinnedTracePaintable getForwardModel()
{
	try
	{
		return RefractionSession.getInstance().getBinnedModel();
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
		return null;
	}
}

public void loadModel(String fileName)
{
	try
	{
		refractionModel.loadModel(fileName);
	}
	catch (Exception ioz)
	{
		ExceptionMonitor.add(ioz);
	}
}

public void saveModel(String fileName)
{
	try
	{
		refractionModel.saveModel(fileName);
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

// reloads the model from the session's model file
public void reloadModel()
{
	try
	{
		RefractionSession session = RefractionSession.getInstance();
		refractionModel.loadModel(session.projectPath());
		session.getModelStore().loadModel(session.projectPath());
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

protected DatabaseConnection getDatabase()
{
	try
	{
		return RefractionSession.getInstance().getDatabaseConnection();
	}
	catch (Exception e)
	{
		ExceptionMonitor.add(e);
		return null;
	}
}

/**
 * Clears and saves the bins, then turns ensemble mode off and selects point mode, so the group
 * keeps a selection and the parameter grid is enabled.
 */
protected void resetModel() 
{
	try
	{
		getForwardModel().resetAndSave();
		ensembleRadio.setEnabled(false);
		ensembleRadio.setSelected(false);
		boolean yes = !ensembleRadio.isSelected();
		Tools_Widget.setEnabled(parameterGrid, yes, true);
		pointRadio.setSelected(true);
		redrawBasemap();
	}
	catch (Exception ioz)
	{
		ExceptionMonitor.add(ioz);
	}
}

/**
 * Callback from the trace scanner and generator. Moves the bar only while a job has set
 * activeProgress; for example, 42.5 percent sets 425 of the 0–1000 range. The job runs inside the
 * event handler, so the bar is painted at once rather than waiting for the blocked event queue.
 */
public void setPercentDone(double percent)
{
	try
	{
		if (activeProgress != null)
		{
			System.out.println(strings[23] + percent);
			double d = percent * 10;
			activeProgress.setValue((int) d);
			activeProgress.paintImmediately(0, 0, 777, 33);
		}
	}
	catch (Exception ioy)
	{
		ExceptionMonitor.add(ioy);
	}
}

public void setMessage(String message)
{}

// generates traces from the model into the trace table
protected void exportTraces()
{
	try
	{
		// Stops with an error dialog when the model has no points to generate from.
		int max = refractionModel.countPoints(true);
		if (max < 1)
		{
			JOptionPane.showMessageDialog(null, strings[22], "", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String columnName = columnCombo.getSelectedString();
		String message = strings[16] + columnName + strings[15];
		int result = JOptionPane.showConfirmDialog(null, message, "", JOptionPane.YES_NO_OPTION);
		if (result != JOptionPane.YES_OPTION)
			return;

		// Set only after the user confirms, so a cancelled export leaves setPercentDone inactive.
		activeProgress = traceProgress;

		// get frequency and export
		float frequency = (float) Tools_Widget.extractDouble(frequencyField, 40, 5, 2000);
		TraceGenerator generator = new TraceGenerator(columnName, frequency, refractionModel);
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable table = session.getData().traceTable();
		generator.generate(table, this);
		activeProgress = null;
		traceProgress.setValue(0);

		JOptionPane.showMessageDialog(null, strings[9], "", JOptionPane.INFORMATION_MESSAGE);
	}
	catch (Exception ioz)
	{
		ExceptionMonitor.add(ioz);
	}
}

/**
 * Rebuilds the forward model: it clears the bins, builds the grid from the velocity and depth
 * fields, scans the whole trace table into cells and bins, then compacts and saves them.
 * Afterwards ensemble mode is enabled and selected only if bins resulted. The ensemble is cleared,
 * so the trace plot stays empty until the next pick.
 */
protected void runForwardModel()
{
	try
	{
		resetModel();
		getForwardModel().resetAndSave(); // wipe out existing model before a new run
		ensembleRadio.setEnabled(false);
		ensembleRadio.setSelected(false);

		// scan trace table to create cells and bins
		BinnedTracePaintable binned = getForwardModel();
		double velocity = Tools_Widget.extractDouble(velocityField, 5000, 1, 20000);
		double depth = Tools_Widget.extractDouble(depthField, 300, 1, 10000);
		binned.initGrid(velocity, depth);
		activeProgress = modelProgress;
		TraceModelJob job = new TraceModelJob(binned);
		RefractionSession session = RefractionSession.getInstance();
		ITraceTable table = session.getData().traceTable();
		job.scan(table, this);
		binned.compactBins();
		binned.save();
		activeProgress = null;
		ensembleRadio.setEnabled(binned.hasBins());
		ensembleRadio.setSelected(binned.hasBins());
		boolean yes = !ensembleRadio.isSelected();
		Tools_Widget.setEnabled(parameterGrid, yes, true);
		redrawBasemap();
		modelProgress.setValue(0);
		ensemble.clearTraces(false);
		redrawTraces();
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

// GUI event handlers
public void actionPerformed(ActionEvent e)
{
	// Dispatches on the event source. The display-setting, export, model and clear branches return
	// at once; the radio and run branches fall through to checks that cannot match the same
	// source.
	try
	{
		// model display settings
		if (e.getSource() == smoothCheck || e.getSource() == frequencyField)
		{
			refractionModel.frequency = Tools_Widget.extractDouble(frequencyField, 40, 5, 2000);
			refractionModel.smooth = smoothCheck.isSelected();
			// A refresh is enough because refractionModel is already one of the trace plot's
			// paintables.
			tracePlot.getPainter().refresh();
			return;
		}

		// export synthetic traces
		if (e.getSource() == traceButton)
		{
			exportTraces();
			return;
		}
		// run the forward model
		if (e.getSource() == modelButton)
		{
			runForwardModel();
			return;
		}
		// clear the forward model
		if (e.getSource() == clearButton)
		{
			resetModel();
			return;
		}

		// ensemble averaging options
		if (e.getSource() == ensembleRadio)
		{
			boolean yes = !ensembleRadio.isSelected();
			Tools_Widget.setEnabled(parameterGrid, yes, true);
			redrawBasemap();
			if (ensembleRadio.isSelected())
			{
				// Entering ensemble mode resyncs the model and empties the trace plot, since the
				// old ensemble came from another picking mode.
				refractionModel.resync();
				ensemble.clearTraces(false);
				redrawTraces();
			}
		}

		if (e.getSource() == pointRadio || e.getSource() == gridRadio)
		{
			// Point and grid modes always enable the parameter grid.
			Tools_Widget.setEnabled(parameterGrid, true, true);
			redrawBasemap();
		}

		if (e.getSource() == runButton)
		{
			refractionModel.resync();
			redrawTraces();
			redrawBasemap();
		}
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

public void handleParameterWidgetChanged(Object source)
{}

// draws the model being edited as an overlay on the ray plot
protected void drawInteractiveModel()
{
	// Builds an open line from every point the editor has placed plus the live cursor as the last
	// vertex, so the preview follows the mouse. It then replaces the ray plot's paintables with
	// that line and a grid, on an inverted axis.
	String[] s = strings;
	try
	{
		model.clear();
		model.closed = false;
		for (int i = 0; i < modelEditor.pointCount; i++)
			model.addPoint(modelEditor.xs[i], modelEditor.ys[i]);
		model.addPoint(modelEditor.cursorX, modelEditor.cursorY);
		model.finish();

		PlotPainter plot = rayPlot.getPainter();
		rayPlot.setTitle(s[1]);
		rayPlot.setStatus(s[43]);

		// draw basic grid
		GridPaintable grid = new GridPaintable();
		grid.horizontal = true;
		grid.vertical = true;

		plot.clearPaintables();
		plot.addPaintable(model, 2000);
		plot.addPaintable(grid, 2000);
		plot.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
		plot.refresh();
	}
	catch (Exception ioz)
	{
		ExceptionMonitor.add(ioz);
	}
}

public void handleGenericObjectListener(Object source, Object data)
{
	try
	{
		// model is being edited
		if (source == modelEditor && modelEditor.moved)
		{
			drawInteractiveModel();
			return;
		}

		// update model after editing
		if (source == modelEditor)
		{
			if (!modelEditor.moved)
			{
				// Hands the editor's recorded pick count and time arrays to the model, recomputes
				// it, then redraws so the traces and branches agree.
				refractionModel.setPicks(modelEditor.recordedCount, modelEditor.timesXs, modelEditor.timesYs);
				refractionModel.update();
				redrawTraces();
			}
		}

		if (source == shotLocator)
		{
			rayPlot.getPainter().getRenderMode().setSecondaryLimits(shotLocator.getLow(), shotLocator.getHigh(), shotLocator.getScale());
			rayPlot.getPainter().refresh();
			return;
		}
		if (source == recLocator)
		{
			rayPlot.getPainter().getRenderMode().setPrimaryLimits(recLocator.getLow(), recLocator.getHigh(), recLocator.getScale());
			rayPlot.getPainter().refresh();
			return;
		}
		// Has no return, but the later branches compare other sources and cannot match.
		if (source == sortCombo)
		{
			sortColumn = sortCombo.getSelectedString();
			redrawTraces();
		}

		if (source == mouseHandler)
		{
			// Only this key code acts; a point is removed at the cursor's world location. If that
			// leaves no selection, the trace plot is emptied as well.
			if (mouseHandler.keyCode == 82)
			{
				refractionModel.removeAt(mouseHandler.worldX, mouseHandler.worldY);
				redrawBasemap();
				basemapPlot.getPainter().repaint();
				if (refractionModel.selection == null) // no point selected: clear the traces
				{
					ensemble.clearTraces(false);
					redrawTraces();
				}
			}
			return;
		}

		// pick by clicking on map
		if (source == selectionHandler)
		{
			handleMapClick();
			return;
		}

		// These charts only change limits, which redrawTraces reads back when it rebuilds the
		// plot.
		if (source == leftLocator || source == rightLocator)
		{
			redrawTraces();
			return;
		}
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

// loads the ensemble for the clicked map location
public void handleMapClick()
{
	try
	{
		ensemble.clearTraces(false);
		pickX = selectionHandler.worldX;
		pickY = selectionHandler.worldY;

		if (pointRadio.isSelected())
		{
			refractionModel.pickLocation(selectionHandler.screenX, selectionHandler.screenY, pickX, pickY);
			refractionModel.update();
			// The raw click is replaced by the selected model point's coordinates, so the shot
			// search starts from the snapped location.
			pickX = refractionModel.selection.x;
			pickY = refractionModel.selection.y;
			ensemble.clearTraces(true);

			RefractionSession session = RefractionSession.getInstance();
			session.shotTable().selectNearestSpatialPoint(pickX, pickY);
			int shotIndex = session.shotTable().nearestRow;

			session.ensemble_Shot(ensemble, shotIndex, false);
		}
		// BIN GRID
		else if (RefractionSession.getInstance().is3D() && ensembleRadio.isSelected())
		{
			getForwardModel().writeNearestTraces(ensemble, selectionHandler.screenX, selectionHandler.screenY);
			refractionModel.pickLocation(getForwardModel().selectedScreenX, getForwardModel().selectedScreenY, getForwardModel().selectedX, getForwardModel().selectedY);
			refractionModel.update();
		}
		// spatial bins
		else
		{
			refractionModel.pickLocation(selectionHandler.screenX, selectionHandler.screenY, pickX, pickY);
			refractionModel.update();

			if (RefractionSession.getInstance().is3D())
			{
				Grid3D_Conversion converter = RefractionSession.getInstance().gridConversion();
				converter.setWorldLocation(selectionHandler.worldX, selectionHandler.worldY);
				// The combo's selected index itself is passed, for example 2 for the default
				// entry, not the count shown in its label.
				int bins = binCombo.getSelectedIndex();
				RefractionSession.getInstance().ensemble_Bin3D(ensemble, converter.inlineCoord, converter.crosslineCoord, bins, false);
			}
			else
			{
				CoordinateTable table = RefractionSession.getInstance().getCoordinateTable();
				int nearest = table.nearestIndex(selectionHandler.worldX, selectionHandler.worldY);
				int bins = binCombo.getSelectedIndex();
				RefractionSession.getInstance().ensemble_Bin2D(ensemble, nearest, bins, false);
			}
		}

		redrawTraces();
		PlotPainter plot = basemapPlot.getPainter();
		plot.resetView();
		plot.repaint();
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

/**
 * If the first load throws, the second is not attempted; redrawBasemap skips whichever layer is
 * still null.
 */
protected void loadBackgroundImages()
{
	try
	{
		backgroundLayer = ChoiceLists.loadPointLayer(strings[34]);
		overlayLayer = ChoiceLists.loadPointLayer(strings[2]);
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

/**
 * With an empty ensemble the plot is cleared and no handler is reinstalled, so the pick editor is
 * inactive until traces exist. Otherwise it layers the traces, the reference lines and the model
 * branches, takes limits from the two trace locators, and reinstalls the editor.
 */
protected void redrawTraces()
{
	try
	{
		PlotPainter plot = tracePlot.getPainter();
		plot.clearPaintables();
		plot.clearHandlers();
		if (ensemble.traceCount() < 1)
		{
			plot.refresh();
			return;
		}
		tracePainter.setEnsemble(ensemble);
		tracePainter.setAxisLabels(strings[13], strings[35]);
		tracePainter.setLabel(strings[41], sortColumn);

		tracePainter.symbolSize = 5;
		tracePainter.color = Color.BLACK;
		tracePainter.symbol = Java2D_PointSymbol.Plus;
		tracePainter.filled = false;
		tracePainter.offset = 0;
		plot.addPaintable(tracePainter, -9999);

		referencePainter.majorLines = true;
		referencePainter.majorFrom = -200;
		referencePainter.majorTo = 0;
		referencePainter.minorLines = true;
		referencePainter.minorFrom = -100;
		referencePainter.minorTo = 0;
		plot.addPaintable(referencePainter, -9999);

		// Reapplies the display settings in case the fields changed without firing an action.
		refractionModel.frequency = Tools_Widget.extractDouble(frequencyField, 40, 5, 2000);
		refractionModel.smooth = smoothCheck.isSelected();
		plot.addPaintable(refractionModel, RefractionModel.ModelLayer.Branch.ordinal());

		plot.getRenderMode().setPrimaryLimits(leftLocator.getLow(), leftLocator.getHigh(), leftLocator.getScale());
		plot.getRenderMode().setSecondaryLimits(rightLocator.getLow(), rightLocator.getHigh(), rightLocator.getScale());
		plot.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Inverted);
		plot.refresh();

		// Handlers are attached only after the second refresh, so they see the finished plot's
		// dimensions.
		plot.clearHandlers();
		plot.refresh(); // setup dimensions after image completed
		plot.addHandler(modelEditor);
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

/**
 * Rebuilds the basemap: background and overlay layers when loaded, the forward-model bins only in
 * ensemble mode with bins present, then the model in its Map layer. The click and key handlers are
 * reattached last.
 */
protected void redrawBasemap()
{
	try
	{
		PlotPainter plot = basemapPlot.getPainter();
		plot.clearPaintables();
		plot.clearHandlers();
		if (backgroundLayer != null)
		{
			plot.addPaintable(backgroundLayer, -9999);
		}
		if (overlayLayer != null)
			plot.addPaintable(overlayLayer, -9999);

		if (ensembleRadio != null && getForwardModel() != null && ensembleRadio.isSelected() && getForwardModel().hasBins())
		{
			plot.addPaintable(getForwardModel(), -9999);
		}
		plot.addPaintable(refractionModel, RefractionModel.ModelLayer.Map.ordinal());
		plot.getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
		plot.refresh();

		plot.clearHandlers();
		plot.refresh(); // setup dimensions after image completed
		plot.addHandler(selectionHandler);
		plot.addHandler(mouseHandler);
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

// recomputes the selected point's path when it is missing
protected void recomputeIfNeeded()
{
	try
	{
		// Checked first, so selection is dereferenced only when the model reports picks.
		if (!refractionModel.hasPicks)
			return;
		if (refractionModel.selection.solution == null)
		{
			// Feeds the model's own stored picks back in, which makes update rebuild the missing
			// solution.
			refractionModel.setPicks(refractionModel.pickXs.length, refractionModel.pickXs, refractionModel.pickYs);
			refractionModel.update();
		}
	}
	catch (Exception iox)
	{
		ExceptionMonitor.add(iox);
	}
}

/**
 * Shared by every instance as the table of label, message and column-name text indexed throughout
 * the class.
 */
private static final String[] strings;

/**
 * Fills the 53-entry table when the class is first loaded, before any field initializer or
 * constructor reads it. Text is consumed in chunks, each chunk's length taken from the character
 * just before it, and every character is combined with a key and a mask that cycles every seven
 * positions.
 */
static
{
	String[] decrypted = new String[53];
	int index = 0;
	String encoded = "";
	int length = encoded.length();
	char chunkLength = (char) 13;
	int position = 0;
	int key = 76;
	int pass = -1;
	if (length == 0) { java.util.Arrays.fill(decrypted, ""); strings = decrypted; } else {
	String chunk = encoded.substring(position, position + chunkLength);
	while (true)
	{
		char[] chars = chunk.toCharArray();
		for (int charIndex = 0; charIndex < chars.length; charIndex++)
		{
			int mask;
			switch (charIndex % 7)
			{
			case 0:
				mask = 121;
				break;
			case 1:
				mask = 35;
				break;
			case 2:
				mask = 48;
				break;
			case 3:
				mask = 36;
				break;
			case 4:
				mask = 81;
				break;
			case 5:
				mask = 107;
				break;
			default:
				mask = 16;
			}
			chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
		}
		String decoded = new String(chars).intern();
		decrypted[index++] = decoded;
		if (pass == 0)
		{
			if ((position += chunkLength) >= length)
			{
				strings = decrypted;
				break;
			}
			chunkLength = encoded.charAt(position);
		}
		else
		{
			if ((position += chunkLength) < length)
			{
				chunkLength = encoded.charAt(position);
				key = 76;
				position++;
				chunk = encoded.substring(position, position + chunkLength);
				pass = -1;
				continue;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = (char) 5;
			position = -1;
		}
		key = 73;
		position++;
		chunk = encoded.substring(position, position + chunkLength);
		pass = 0;
	}
	}
}
}
