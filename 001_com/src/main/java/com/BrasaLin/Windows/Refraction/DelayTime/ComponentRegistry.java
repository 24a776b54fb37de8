package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Base of the component windows that write one value per shot and per receiver, taken from
 * the trace headers of an ensemble, into the project's shot and receiver tables
 * (DelayCorrection, DelayTimePicking, TomographyWindow, ElevationUpdater).
 * Each kind registers under its own number, so that the ensemble it works on can be handed
 * to the open window of that kind (setEnsemble(int, Ensemble)). The window shows the
 * ensemble, a layer (columnKind), the percentage of each correction that is applied
 * (percentField) and one button each for the shots and the receivers.
 * The class also holds the session slots that the delay-time windows share (getSessions).
 */
public abstract class ComponentRegistry extends JPanel implements ActionListener
{
	protected static RefractionSession[] sessions = new RefractionSession[1];

	/** numbers the component kinds register under **/
	public static final int DELAY_CORRECTION = 1000;
	public static final int TOMOGRAPHY = 2000;
	public static final int DELAY_TIME_PICKING = 3000;
	public static final int ELEVATION = 4000;

	/** the open component of each kind, by its number **/
	protected static final Map<Integer, ComponentRegistry> components = new HashMap<Integer, ComponentRegistry>();

	protected int				componentId;
	protected Ensemble			ensemble = new Ensemble();
	protected int				columnKind = 1;
	protected JTextField		percentField = new JTextField("50", 5);
	protected JSpinner			layerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
	protected JButton			shotButton = new JButton("");
	protected JButton			receiverButton = new JButton("");
	protected EnsembleWindow	ensembleView = new EnsembleWindow(ensemble);

	public static RefractionSession[] getSessions()
	{
		return sessions;
	}

	public static void setSessionSlots(RefractionSession[] slots)
	{
		sessions = slots;
	}

	/**
	 * Hands an ensemble to the open component of the given kind, which shows it and applies
	 * its trace headers when asked.
	 *
	 * @param componentId Number the component kind registered under.
	 * @param ensemble Traces, one per shot or receiver, with the values in their headers.
	 */
	public static void setEnsemble(int componentId, Ensemble ensemble)
	{
		try
		{
			ComponentRegistry component;
			synchronized (components)
			{
				component = components.get(componentId);
			}
			if (component != null)
				component.setEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds the window and registers it under its kind's number.
	 *
	 * @param componentId Number of the component kind.
	 */
	protected ComponentRegistry(int componentId)
	{
		super(new BorderLayout());

		try
		{
			this.componentId = componentId;
			JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT));
			controls.add(layerSpinner);
			controls.add(percentField);
			controls.add(shotButton);
			controls.add(receiverButton);
			shotButton.addActionListener(this);
			receiverButton.addActionListener(this);
			add(controls, BorderLayout.NORTH);
			add(ensembleView, BorderLayout.CENTER);
			synchronized (components)
			{
				components.put(componentId, this);
			}
			// the results computed before the window opened
			Ensemble results = results(componentId);
			if (results != null)
				setEnsemble(results);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The results of the open project that a component kind applies, as the code holding them
	 * makes them: the delay-time solution for DELAY_CORRECTION and DELAY_TIME_PICKING.
	 *
	 * @return one trace per station, or null when there are no results yet
	 */
	protected static Ensemble results(int componentId)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			if (componentId == DELAY_CORRECTION || componentId == DELAY_TIME_PICKING)
			{
				DelayTimeRecord record = session.getDelayTimeRecord();
				if (record != null && record.getData().count() > 0)
					return record.getData().stationEnsemble();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Shows the ensemble and keeps it for the next apply.
	 *
	 * @param ensemble Traces to apply; null clears the window.
	 */
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble == null ? new Ensemble() : ensemble;
			ensembleView.setEnsemble(this.ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** @return the open project's database, where each applied value is written too **/
	protected DatabaseConnection getDatabaseConnection()
	{
		return RefractionSession.getInstance().getDatabaseConnection();
	}

	/** Writes the ensemble's values into the shot table. **/
	public abstract void applySourceCorrection();

	/** Writes the ensemble's values into the receiver table. **/
	public abstract void applyReceiverCorrection();

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			columnKind = ((Number) layerSpinner.getValue()).intValue();
			if (event.getSource() == shotButton)
				applySourceCorrection();
			else if (event.getSource() == receiverButton)
				applyReceiverCorrection();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void removeNotify()
	{
		try
		{
			synchronized (components)
			{
				if (components.get(componentId) == this)
					components.remove(componentId);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		super.removeNotify();
	}
}
