package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *******************************************************************************
 * @class SequenceView
 * @brief shows an ensemble worker sequence and lets the user build and tune it
 *
 * The view lists the workers of its sequence, offers a WorkerSequenceButton to
 * add workers and a button to remove the selected one, and shows the editor
 * widget of the selected worker with a check box that turns the worker on or off.
 * Applying takes the values from the editor widget into the worker's parameters
 * and asks the sequence's owners (its listeners) to run the sequence again.
 * <br><br>
 * Given a file name, the view reads the sequence from that file (when it exists)
 * and writes it back after each change: the class names and on/off states of the
 * workers in the file itself, the parameters of each worker in a file beside it
 * (the file name followed by the worker's position).
 *******************************************************************************
 */
public class SequenceView
	extends LinearLayoutWidget
	implements GenericObjectListener.Listener, WorkerSequenceButton.WorkerSelectionListener, ListSelectionListener, ActionListener
{
	///////////////////
	//  Properties   //
	///////////////////

	// keys of the sequence file
	protected static final String KEY_CLASSES  = "workers";
	protected static final String KEY_ENABLED  = "enabled";

	protected EnsembleWorker_Sequence sequence                  = null;
	protected String fileName                                   = null;
	protected DefaultListModel<EnsembleWorker_Base> listModel   = new DefaultListModel<EnsembleWorker_Base>();
	protected JList<EnsembleWorker_Base> workerList             = new JList<EnsembleWorker_Base>(listModel);
	protected WorkerSequenceButton addButton                    = null;
	protected JButton removeButton                              = null;
	protected JButton applyButton                               = null;
	protected JCheckBox enabledBox                              = new JCheckBox();
	protected JPanel editorPanel                                = new JPanel(new BorderLayout());
	protected EnsembleWorker_Base shownWorker                   = null;

	// true while the view itself changes the list, the check box or the sequence
	protected boolean updating                                  = false;

	////////////////
	//  Methods   //
	////////////////

	// Constructor: a view of a new, empty sequence
	public SequenceView(String name, EnsembleWorker_Sequence.SequenceType sequenceType)
	{
		this(name, new EnsembleWorker_Sequence(sequenceType));
	}

	// Constructor: a view of an existing sequence
	public SequenceView(EnsembleWorker_Sequence sequence)
	{
		this(null, sequence);
	}

	protected SequenceView(String name, EnsembleWorker_Sequence sequence)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, name);
		try
		{
			this.sequence = sequence;

			workerList.setCellRenderer(new WorkerCellRenderer());
			workerList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			workerList.addListSelectionListener(this);
			addComponent(new JScrollPane(workerList), 3);

			LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
			addButton = new WorkerSequenceButton(sequence, false, this);
			buttons.addComponent(addButton, 0);
			removeButton = buttons.createButton("", this, 0);
			buttons.addStretch(10);
			enabledBox.addActionListener(this);
			buttons.addComponent(enabledBox, 0);
			applyButton = buttons.createButton("", this, 0);
			addComponent(buttons, 0);

			addComponent(editorPanel, 10);

			sequence.addListener(this);
			refreshList();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	/**
	 * Returns the sequence the view shows
	 */
	public EnsembleWorker_Sequence getWorker()
	{
		return sequence;
	}

	/**
	 * Sets the file the sequence is kept in: reads the sequence from it when it exists,
	 * else writes the sequence to it
	 * @param fileName Path of the sequence file, or null to keep the sequence in no file
	 */
	public void setFileName(String fileName)
	{
		try
		{
			this.fileName = fileName;
			if(fileName == null)
				return;
			if(new File(fileName).isFile())
				load();
			else
				save();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// replaces the workers of the sequence with those of the sequence file
	protected void load()
	{
		try
		{
			ParameterTree tree = new ParameterTree();
			tree.read(fileName);
			ArrayList<String> classNames = tree.stringList_exists(KEY_CLASSES) ? tree.stringList_get(KEY_CLASSES) : new ArrayList<String>();
			ArrayList<String> enabled = tree.stringList_exists(KEY_ENABLED) ? tree.stringList_get(KEY_ENABLED) : new ArrayList<String>();

			updating = true;
			try
			{
				while(sequence.size() > 0)
					sequence.remove(sequence.size() - 1);

				for(int i = 0; i < classNames.size(); i++)
				{
					EnsembleWorker_Base worker = (EnsembleWorker_Base) Class.forName(classNames.get(i)).getDeclaredConstructor().newInstance();
					File parameterFile = new File(parameterFileName(i));
					if(parameterFile.isFile())
					{
						worker.getParameters().read(parameterFile.getPath());
						worker.reloadEditorWidgetFromParams();
					}
					if(i < enabled.size())
						worker.setEnabled(Boolean.parseBoolean(enabled.get(i)));
					sequence.add(worker);
				}
			}
			finally
			{
				updating = false;
			}
			refreshList();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// writes the sequence to the sequence file, if the view has one
	protected void save()
	{
		try
		{
			if(fileName == null)
				return;

			ArrayList<String> classNames = new ArrayList<String>();
			ArrayList<String> enabled = new ArrayList<String>();
			for(int i = 0; i < sequence.size(); i++)
			{
				EnsembleWorker_Base worker = sequence.worker(i);
				classNames.add(worker.getClass().getName());
				enabled.add(Boolean.toString(worker.isEnabled()));
				worker.getParameters().save(parameterFileName(i));
			}

			ParameterTree tree = new ParameterTree();
			tree.stringList_put(KEY_CLASSES, classNames);
			tree.stringList_put(KEY_ENABLED, enabled);
			tree.save(fileName);
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// file holding the parameters of the worker at a position of the sequence
	protected String parameterFileName(int index)
	{
		return fileName + "." + index;
	}

	// fills the list with the workers of the sequence and shows the selected one
	protected void refreshList()
	{
		try
		{
			updating = true;
			try
			{
				listModel.clear();
				for(int i = 0; i < sequence.size(); i++)
					listModel.addElement(sequence.worker(i));

				int selected = sequence.getSelectedIndex();
				if(selected >= 0 && selected < listModel.size())
					workerList.setSelectedIndex(selected);
				else
					workerList.clearSelection();
			}
			finally
			{
				updating = false;
			}
			showSelectedWorker();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// shows the editor widget of the selected worker
	protected void showSelectedWorker()
	{
		try
		{
			int selected = workerList.getSelectedIndex();
			EnsembleWorker_Base worker = (selected >= 0) ? listModel.get(selected) : null;

			updating = true;
			try
			{
				enabledBox.setEnabled(worker != null);
				enabledBox.setSelected(worker != null && worker.isEnabled());
				removeButton.setEnabled(worker != null);
				applyButton.setEnabled(worker != null && worker.hasEditorWidget());
			}
			finally
			{
				updating = false;
			}

			if(worker == shownWorker)
				return;
			shownWorker = worker;

			editorPanel.removeAll();
			if(worker != null && worker.hasEditorWidget())
			{
				JComponent widget = worker.editorWidget();
				if(widget != null)
				{
					worker.reloadEditorWidgetFromParams();
					editorPanel.add(new JScrollPane(widget), BorderLayout.CENTER);
				}
			}
			editorPanel.revalidate();
			editorPanel.repaint();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// takes the values of the selected worker's editor widget and has the sequence run again
	protected void apply()
	{
		try
		{
			if(shownWorker == null)
				return;
			shownWorker.getParametersFromWidget();
			save();
			shownWorker.requestRefresh();
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// WorkerSelectionListener: a worker chosen from the add button goes to the end of the sequence
	@Override
	public void onWorkerChosen(EnsembleWorker_Base worker)
	{
		try
		{
			if(worker == null)
				return;
			updating = true;
			try
			{
				sequence.add(worker);
			}
			finally
			{
				updating = false;
			}
			save();
			sequence.setSelectedIndex(sequence.size() - 1);
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}

	// ActionListener: remove, apply, on/off
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if(updating)
				return;

			if(e.getSource() == removeButton)
			{
				int selected = workerList.getSelectedIndex();
				if(selected < 0)
					return;
				sequence.remove(selected);
				save();
				sequence.setSelectedIndex(Math.min(selected, sequence.size() - 1));
			}
			else if(e.getSource() == applyButton)
			{
				apply();
			}
			else if(e.getSource() == enabledBox)
			{
				if(shownWorker == null)
					return;
				shownWorker.setEnabled(enabledBox.isSelected());
				save();
				workerList.repaint();
				shownWorker.requestRefresh();
			}
		}
		catch(Exception ex)									{ ExceptionMonitor.add(ex); }
	}

	// ListSelectionListener: the user picked a worker in the list
	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if(updating || e.getValueIsAdjusting())
				return;
			int selected = workerList.getSelectedIndex();
			if(selected != sequence.getSelectedIndex())
				sequence.setSelectedIndex(selected);
			else
				showSelectedWorker();
		}
		catch(Exception ex)									{ ExceptionMonitor.add(ex); }
	}

	// GenericObjectListener: the sequence or one of its workers changed
	@Override
	public void handleGenericObjectListener(Object sender, Object object)
	{
		try
		{
			if(updating)
				return;
			if(SwingUtilities.isEventDispatchThread())
				refreshList();
			else
				SwingUtilities.invokeLater(this::refreshList);
		}
		catch(Exception e)									{ ExceptionMonitor.add(e); }
	}
}
