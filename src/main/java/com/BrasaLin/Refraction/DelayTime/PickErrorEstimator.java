package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * Estimates the error of the first-break picks of an ensemble's traces against the
 * delay-time solution of the open project: the misfit of each trace's pick to the time
 * the model gives (shot delay + receiver delay + offset / refractor velocity). The result
 * is put on each trace (EnsembleTrace.delayTimePickErrorData), where DelayTimeWidget
 * reads it to null out the picks whose error is too large.
 */
public class PickErrorEstimator
{
	protected static PickErrorEstimator instance = null;

	/** the program's estimator **/
	public static synchronized PickErrorEstimator getInstance()
	{
		try
		{
			if (instance == null)
				instance = new PickErrorEstimator();
			return instance;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected PickErrorEstimator()
	{
	}

	/**
	 * Put the pick error estimate on every trace of the ensemble. A trace without a pick, or
	 * whose stations have no delay time, gets an estimate of no picks.
	 *
	 * @param ensemble traces with SOURCE_POINT, RECEIVER_POINT and OFFSET header values
	 */
	public void estimate(Ensemble ensemble)
	{
		try
		{
			if (ensemble == null)
				return;
			DelayTimeRecord record = RefractionSession.getInstance().getDelayTimeRecord();
			DelayTimeData data = (record == null) ? null : record.getData();
			int shotIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT);
			int receiverIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_POINT);
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				EnsembleTrace.DelayTimePickError error = trace.delayTimePickErrorData();
				error.nPicks = 0;
				error.std = 0.0;
				if (data == null || shotIndex < 0 || receiverIndex < 0 || offsetIndex < 0)
					continue;
				int shot = trace.header().getInt(shotIndex);
				int receiver = trace.header().getInt(receiverIndex);
				double misfit = misfit(data, shot, receiver, Math.abs(trace.header().getDouble(offsetIndex)));
				if (Double.isNaN(misfit))
					continue;
				error.nPicks = 1;
				error.std = Math.sqrt(misfit * misfit);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** pick time minus model time of the trace from the shot to the receiver, NaN when either is missing **/
	protected double misfit(DelayTimeData data, int shot, int receiver, double offset)
	{
		try
		{
			DelayTimeData.Pick pick = data.picks().find(shot, receiver);
			if (pick == null)
				return Double.NaN;
			int r = data.refractorOf(shot, receiver, offset);
			if (r < 0 || r >= data.velocities.length)
				return Double.NaN;
			double model = DelayTimeData.delay(data.shotDelays, shot, r) + DelayTimeData.delay(data.receiverDelays, receiver, r)
				+ 1000.0 * offset / data.velocities[r];
			return pick.time - model;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return Double.NaN;
		}
	}
}
