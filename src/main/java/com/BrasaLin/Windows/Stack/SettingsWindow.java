package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Windows.ConvertedWave.NameEntryDialog;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Shared.SettingsDialog;
import com.BrasaLin.Action.Geometry.ProjectExportAction;
import com.BrasaLin.Data.TraceTable.TraceLogWriter;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.JavaSeis.JavaSeisInfoPanel;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;
import com.BrasaLin.Windows.Refraction.Database.RefractionCorrectionDialog;
import com.BrasaLin.Windows.Refraction.Database.RefractionDatabaseDialog;
import com.BrasaLin.Windows.Refraction.Database.SmoothDataDialog;
import com.BrasaLin.Windows.Refraction.Database.TableValueDialog;
import com.BrasaLin.Windows.Refraction.Uphole.UpholeWindow;
import com.BrasaLin.Windows.Segy.SegyCompressDialog;
import com.BrasaLin.Windows.Segy.SegyFilePanel;
import com.BrasaLin.Windows.Segy.SegyFilterDialog;
import com.BrasaLin.Windows.Segy.SegyTextHeaderWidget;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * Component of the stack tools that opens the session settings (SettingsDialog, modal) the
 * first time it is shown, and again from its button. Its other buttons make a line stack along
 * the project's bin grid (RefractionModelDialog), ask for a converted-wave name (NameEntryDialog),
 * and run the processing sequence below them (headed by a source worker) over all the ensembles
 * its source makes (EnsembleIterator). Its second row of buttons opens the project database
 * dialogs, the trace log and project summary exports, the SEG-Y tools (shown as tabs of this
 * window) and the uphole and JavaSeis panels (through the component manager).
 */
public class SettingsWindow extends JPanel implements ActionListener, HierarchyListener
{
	protected JButton openButton = new JButton();
	protected boolean opened = false;
	protected JButton lineButton = new JButton();
	protected JButton nameButton = new JButton();
	protected JButton runButton = new JButton();
	protected SequenceView processingView = new SequenceView("", EnsembleWorker_Sequence.SequenceType.Processing);
	protected JButton correctionButton = new JButton();
	protected JButton smoothButton = new JButton();
	protected JButton tableValueButton = new JButton();
	protected JButton pathButton = new JButton();
	protected JButton databaseButton = new JButton();
	protected JButton traceLogButton = new JButton();
	protected JButton projectExportButton = new JButton();
	protected JButton compressButton = new JButton();
	protected JButton filterButton = new JButton();
	protected JButton segyViewButton = new JButton();
	protected JButton upholeButton = new JButton();
	protected JButton javaSeisButton = new JButton();
	protected JTabbedPane segyTabs = new JTabbedPane();
	protected JTabbedPane views = new JTabbedPane();

	public SettingsWindow()
	{
		super(new BorderLayout());
		try
		{
			LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			layout.addComponent(openButton, 0);
			layout.addComponent(lineButton, 0);
			layout.addComponent(nameButton, 0);
			layout.addComponent(runButton, 0);
			layout.addStretch(10);
			LinearLayoutWidget tools = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			for (JButton button : new JButton[] { correctionButton, smoothButton, tableValueButton, pathButton, databaseButton, traceLogButton,
				projectExportButton, compressButton, filterButton, segyViewButton, upholeButton, javaSeisButton })
			{
				tools.addComponent(button, 0);
				button.addActionListener(this);
			}
			tools.addStretch(10);
			LinearLayoutWidget rows = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			rows.addComponent(layout, 0);
			rows.addComponent(tools, 0);
			add(rows, BorderLayout.NORTH);
			views.addTab("", processingView);
			views.addTab("", segyTabs);
			add(views, BorderLayout.CENTER);
			openButton.addActionListener(this);
			lineButton.addActionListener(this);
			nameButton.addActionListener(this);
			runButton.addActionListener(this);
			addHierarchyListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** opens the settings dialog, which shows itself and returns when it is closed **/
	public void openSettings()
	{
		try
		{
			opened = true;
			new SettingsDialog();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the line stack dialog (modal) for the line through the middle crossline of the bin grid **/
	public void openLineStack()
	{
		try
		{
			Grid3D_Conversion grid = RefractionSession.getInstance().gridConversion();
			double crossline = 0.5 * (grid.crosslineMin() + grid.crosslineMax());
			new RefractionModelDialog(grid.getWorldX(grid.inlineMin(), crossline), grid.getWorldY(grid.inlineMin(), crossline),
					grid.getWorldX(grid.inlineMax(), crossline), grid.getWorldY(grid.inlineMax(), crossline), false, 0.0, 0);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** shows a SEG-Y file picked by the user in two tabs: its traces and headers, and its text header **/
	public void viewSegy(String path)
	{
		try
		{
			if (path == null)
			{
				return;
			}
			// the viewers load the file when the Segy tells its listeners that its name is set
			Segy segy = new Segy();
			segyTabs.removeAll();
			segyTabs.addTab("", new SegyFilePanel(segy));
			segyTabs.addTab("", new SegyTextHeaderWidget(segy));
			segy.setFileName(path);
			views.setSelectedComponent(segyTabs);
			revalidate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** runs the processing sequence over every ensemble of its source **/
	public void runSequence()
	{
		try
		{
			EnsembleIterator ensembles = new EnsembleIterator(RefractionSession.getInstance(), true, processingView.getWorker(), "");
			ensembles.reset();
			while (ensembles.hasNext())
				ensembles.next();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes the trace log of each imported file, from the trace table of the open project **/
	public void writeTraceLogs()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (session.isProjectOpen())
			{
				new TraceLogWriter().scan(session.getData().traceTable(), null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == openButton)
			{
				openSettings();
			}
			else if (event.getSource() == lineButton)
			{
				openLineStack();
			}
			else if (event.getSource() == nameButton)
			{
				new NameEntryDialog();
			}
			else if (event.getSource() == runButton)
			{
				runSequence();
			}
			else if (event.getSource() == correctionButton)
			{
				new RefractionCorrectionDialog();
			}
			else if (event.getSource() == smoothButton)
			{
				new SmoothDataDialog();
			}
			else if (event.getSource() == tableValueButton)
			{
				new TableValueDialog();
			}
			else if (event.getSource() == pathButton)
			{
				new ProjectPathDialog();
			}
			else if (event.getSource() == databaseButton)
			{
				new RefractionDatabaseDialog().showDialog();
			}
			else if (event.getSource() == traceLogButton)
			{
				writeTraceLogs();
			}
			else if (event.getSource() == projectExportButton)
			{
				String folder = Tools_Chooser.getDirectory(null);
				if (folder != null)
				{
					ProjectExportAction export = new ProjectExportAction();
					export.outputPrefix = folder;
					RefractionSession.getInstance().execute(export);
				}
			}
			else if (event.getSource() == compressButton)
			{
				new SegyCompressDialog();
			}
			else if (event.getSource() == filterButton)
			{
				new SegyFilterDialog();
			}
			else if (event.getSource() == segyViewButton)
			{
				viewSegy(Tools_Chooser.getFileName());
			}
			else if (event.getSource() == upholeButton)
			{
				SharedApplicationData.singleton().getComponentManager().showComponent(UpholeWindow.class.getName(), null, null, true);
			}
			else if (event.getSource() == javaSeisButton)
			{
				SharedApplicationData.singleton().getComponentManager().showComponent(JavaSeisInfoPanel.class.getName(), null, null, true);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void hierarchyChanged(HierarchyEvent event)
	{
		try
		{
			if ((event.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing() && !opened)
			{
				opened = true;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						openSettings();
					}
				});
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
