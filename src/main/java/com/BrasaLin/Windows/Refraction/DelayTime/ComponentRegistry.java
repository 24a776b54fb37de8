package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleWindow;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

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
 * to the open window of that kind (setEnsemble(int, Ensemble)); a window that opens takes the
 * results already computed (results(int)). The window shows the
 * ensemble, a layer (columnKind), the percentage of each correction that is applied
 * (percentField) and one button each for the shots and the receivers.
 * The class also holds the session slots that the delay-time windows share (getSessions).
 */
public abstract class ComponentRegistry extends JPanel implements ActionListener, Messenger.Listener
{
	protected static RefractionSession[] sessions = new RefractionSession[1];

	/** numbers the component kinds register under **/
	public static final int DELAY_CORRECTION = 1000;
	public static final int TOMOGRAPHY = 2000;
	public static final int DELAY_TIME_PICKING = 3000;
	public static final int ELEVATION = 4000;

	/** header entries of the tomography and elevation results: the value of each station as a shot and as a receiver **/
	public static final String RESULT_GROUP = "RESULT";
	public static final String SHOT_VALUE = "SHOT_VALUE";
	public static final String RECEIVER_VALUE = "RECEIVER_VALUE";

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
			// the results computed before the window opened, and those computed while it is open
			Ensemble results = results(componentId);
			if (results != null)
				setEnsemble(results);
			Messenger.singleton().addListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The results of the open project that a component kind applies, as the code holding them
	 * makes them: the delay-time solution for DELAY_CORRECTION and DELAY_TIME_PICKING; for
	 * TOMOGRAPHY the statics of the tomography model's stations (the residuals applied and the
	 * mean of those not applied yet), for ELEVATION the elevations of the elevation model's
	 * stations, in the entries SHOT_VALUE and RECEIVER_VALUE of RESULT_GROUP.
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
			if (componentId == TOMOGRAPHY && session.isProjectOpen())
			{
				TomographyModel model = session.getTomographyModel();
				if (model == null)
					return null;
				TreeMap<Integer, double[]> values = new TreeMap<Integer, double[]>();
				for (TomographyModel.Entry entry : model.shotEntries.getValues())
					stationValues(values, entry.id)[0] = entry.applied + entry.mean;
				for (TomographyModel.Entry entry : model.receiverEntries.getValues())
					stationValues(values, entry.id)[1] = entry.applied + entry.mean;
				return stationEnsemble(values);
			}
			if (componentId == ELEVATION && session.isProjectOpen())
			{
				EikonalSolver solver = session.eikonalSolver();
				if (solver == null)
					return null;
				TreeMap<Integer, double[]> values = new TreeMap<Integer, double[]>();
				for (EikonalSolver.Station station : solver.shotStations.getValues())
					stationValues(values, station.id)[0] = station.z;
				for (EikonalSolver.Station station : solver.receiverStations.getValues())
					stationValues(values, station.id)[1] = station.z;
				return stationEnsemble(values);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/** the shot and receiver value of a station, RefractionSession.NO_VALUE until set **/
	protected static double[] stationValues(TreeMap<Integer, double[]> values, int station)
	{
		double[] pair = values.get(station);
		if (pair == null)
			values.put(station, pair = new double[] { RefractionSession.NO_VALUE, RefractionSession.NO_VALUE });
		return pair;
	}

	/** one trace per station (its id and key), its shot and receiver value in SHOT_VALUE and RECEIVER_VALUE; null without stations **/
	protected static Ensemble stationEnsemble(TreeMap<Integer, double[]> values)
	{
		if (values.isEmpty())
			return null;
		Ensemble stations = new Ensemble();
		int shot = stations.dictionary().addEntry(RESULT_GROUP, SHOT_VALUE, DataType.Double);
		int receiver = stations.dictionary().addEntry(RESULT_GROUP, RECEIVER_VALUE, DataType.Double);
		for (Map.Entry<Integer, double[]> station : values.entrySet())
		{
			EnsembleTrace trace = stations.addTrace();
			trace.id = station.getKey();
			trace.key = station.getKey();
			trace.header().putDouble(shot, station.getValue()[0]);
			trace.header().putDouble(receiver, station.getValue()[1]);
		}
		return stations;
	}

	/** the tomography (EikonalModelChanged) or elevation model (TomoVNSModelChanged) was computed: the open window of its kind takes the results **/
	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		try
		{
			if ((message == Messenger.Message.EikonalModelChanged && componentId == TOMOGRAPHY)
				|| (message == Messenger.Message.TomoVNSModelChanged && componentId == ELEVATION))
			{
				Ensemble results = results(componentId);
				if (results != null)
					setEnsemble(results);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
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
	public void addNotify()
	{
		super.addNotify();
		try
		{
			Messenger.singleton().addListener(this);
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
			Messenger.singleton().removeListener(this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		super.removeNotify();
	}
}
