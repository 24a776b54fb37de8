package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.EnsembleIterator;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ConvertedWave.NameEntryDialog;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Shared.SettingsDialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Component of the stack tools that opens the session settings (SettingsDialog, modal) the
 * first time it is shown, and again from its button. Its other buttons make a line stack along
 * the project's bin grid (RefractionModelDialog), ask for a converted-wave name (NameEntryDialog),
 * and run the processing sequence below them (headed by a source worker) over all the ensembles
 * its source makes (EnsembleIterator).
 */
public class SettingsWindow extends JPanel implements ActionListener, HierarchyListener
{
	protected JButton openButton = new JButton();
	protected boolean opened = false;
	protected JButton lineButton = new JButton();
	protected JButton nameButton = new JButton();
	protected JButton runButton = new JButton();
	protected SequenceView processingView = new SequenceView("", EnsembleWorker_Sequence.SequenceType.Processing);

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
			add(layout, BorderLayout.NORTH);
			add(processingView, BorderLayout.CENTER);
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
