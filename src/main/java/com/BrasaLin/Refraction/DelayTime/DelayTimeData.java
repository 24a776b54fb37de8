package com.BrasaLin.Refraction.DelayTime;

import com.BrasaLin.Action.QC.QcTask;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The delay-time picks of a project and the delay times solved from them. Each pick is the
 * first-break time (ms) of one trace, given by its shot and receiver station and offset. The
 * refractor table (DelayTimeCalculator) puts each pick on the refractor whose offset range
 * holds its offset; the pick is then the sum of the delay times of its shot and receiver at
 * that refractor plus offset / velocity. solve() splits the picks' total delays into station
 * delays by alternating averages over shots and receivers.
 *
 * The picks come from the project's trace table (readPicks) or, for a project without one, from
 * the pick file.
 *
 * Files: the picks (shot, receiver, offset, time per line) and the solution (kind S or R,
 * station, refractor, delay time per line), in the folder of the record.
 */
public class DelayTimeData
{
	/** header group of the values that compute() and addPickPlot() put on ensembles **/
	public static final String	HEADER_GROUP	= "DELAY_TIME";
	public static final String	REFRACTOR		= "DT_REFRACTOR";
	public static final String	SHOT_DELAY		= "DT_SHOT_DELAY";
	public static final String	RECEIVER_DELAY	= "DT_RECEIVER_DELAY";
	public static final String	TOTAL_DELAY		= "DT_TOTAL_DELAY";
	public static final String	MODEL_TIME		= "DT_MODEL_TIME";
	public static final String	PICK_TIME		= "DT_PICK_TIME";
	public static final String	LINEAR_TIME		= "DT_LINEAR_TIME";

	public static final String	PICKS_FILE		= "delaytime.picks";
	public static final String	SOLUTION_FILE	= "delaytime.solution";

	/** passes of the alternating station averages **/
	public static final int		SOLVE_PASSES	= 20;

	/** one first-break pick **/
	public static class Pick
	{
		public int		shot;
		public int		receiver;
		public double	offset;
		public double	time;
		/** refractor of the pick, -1 when its offset is in no refractor's range **/
		public int		refractor	= -1;

		public Pick(int shot, int receiver, double offset, double time)
		{
			this.shot = shot;
			this.receiver = receiver;
			this.offset = offset;
			this.time = time;
		}
	}

	/** the picks of the project **/
	public static class Picks
	{
		protected final ArrayList<Pick>	list	= new ArrayList<Pick>();

		public int count()
		{
			return list.size();
		}

		public Pick get(int index)
		{
			return list.get(index);
		}

		/** the pick of the trace from the shot to the receiver, or null **/
		public Pick find(int shot, int receiver)
		{
			for (Pick pick : list)
				if (pick.shot == shot && pick.receiver == receiver)
					return pick;
			return null;
		}
	}

	protected final Picks						picks			= new Picks();
	/** delay time per refractor of each shot and receiver station **/
	protected final HashMap<Integer, double[]>	shotDelays		= new HashMap<Integer, double[]>();
	protected final HashMap<Integer, double[]>	receiverDelays	= new HashMap<Integer, double[]>();
	/** velocity of each refractor of the solution **/
	protected double[]							velocities		= new double[0];

	public Picks picks()
	{
		return picks;
	}

	/** number of shot and receiver stations that have delay times **/
	public int count()
	{
		return shotDelays.size() + receiverDelays.size();
	}

	/** forget the picks and the solution **/
	public void clear()
	{
		try
		{
			picks.list.clear();
			shotDelays.clear();
			receiverDelays.clear();
			velocities = new double[0];
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Put each pick on its refractor and solve the station delay times.
	 *
	 * @param calculator refractor table: offset ranges and velocities
	 */
	public void solve(DelayTimeCalculator calculator)
	{
		try
		{
			int refractors = calculator.getCount();
			velocities = new double[refractors];
			for (int r = 0; r < refractors; r++)
				velocities[r] = calculator.getRow(r).velocity;
			shotDelays.clear();
			receiverDelays.clear();

			// total delay of each pick on its refractor
			ArrayList<Pick> used = new ArrayList<Pick>();
			ArrayList<Double> totals = new ArrayList<Double>();
			for (Pick pick : picks.list)
			{
				pick.refractor = calculator.getBin(0.0, 0.0, pick.offset);
				if (pick.refractor < 0 || !(velocities[pick.refractor] > 0))
					continue;
				used.add(pick);
				totals.add(pick.time - 1000.0 * pick.offset / velocities[pick.refractor]);
				if (!shotDelays.containsKey(pick.shot))
					shotDelays.put(pick.shot, unset(refractors));
				if (!receiverDelays.containsKey(pick.receiver))
					receiverDelays.put(pick.receiver, unset(refractors));
			}

			// start with half the total delay at each end, then alternate the station averages
			for (int pass = 0; pass <= SOLVE_PASSES; pass++)
			{
				boolean shots = (pass % 2) == 0;
				HashMap<Integer, double[]> target = shots ? shotDelays : receiverDelays;
				HashMap<Integer, double[]> sums = new HashMap<Integer, double[]>();
				HashMap<Integer, int[]> counts = new HashMap<Integer, int[]>();
				for (int i = 0; i < used.size(); i++)
				{
					Pick pick = used.get(i);
					int station = shots ? pick.shot : pick.receiver;
					double other = (pass == 0) ? totals.get(i) / 2.0 : (shots ? receiverDelays.get(pick.receiver) : shotDelays.get(pick.shot))[pick.refractor];
					sums.computeIfAbsent(station, k -> new double[refractors])[pick.refractor] += totals.get(i) - other;
					counts.computeIfAbsent(station, k -> new int[refractors])[pick.refractor]++;
				}
				for (Integer station : sums.keySet())
				{
					double[] sum = sums.get(station);
					int[] count = counts.get(station);
					double[] delays = target.get(station);
					for (int r = 0; r < refractors; r++)
						if (count[r] > 0)
							delays[r] = sum[r] / count[r];
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** delay times of a station with none yet at any refractor **/
	private static double[] unset(int refractors)
	{
		double[] values = new double[refractors];
		Arrays.fill(values, Double.NaN);
		return values;
	}

	/** delay time of a station at a refractor, NaN when it has none **/
	protected static double delay(HashMap<Integer, double[]> delays, int station, int refractor)
	{
		double[] values = delays.get(station);
		if (values == null || refractor < 0 || refractor >= values.length)
			return Double.NaN;
		return values[refractor];
	}

	/** refractor of a trace of the given offset: the last one whose velocity line arrives first **/
	protected int refractorOf(int shot, int receiver, double offset)
	{
		Pick pick = picks.find(shot, receiver);
		if (pick != null && pick.refractor >= 0)
			return pick.refractor;
		int best = -1;
		double first = Double.MAX_VALUE;
		for (int r = 0; r < velocities.length; r++)
		{
			double time = delay(shotDelays, shot, r) + delay(receiverDelays, receiver, r) + 1000.0 * offset / velocities[r];
			if (!Double.isNaN(time) && time < first)
			{
				first = time;
				best = r;
			}
		}
		return best;
	}

	/**
	 * Put the delay times of the solution on the traces of the ensemble, in header values of
	 * the group HEADER_GROUP. Traces whose stations have no delay time get no value.
	 *
	 * @param ensemble     traces with SOURCE_POINT, RECEIVER_POINT and OFFSET header values
	 * @param refractor    put the refractor number (1 = the first)
	 * @param shotDelay    put the shot delay time
	 * @param receiverDelay put the receiver delay time
	 * @param totalDelay   put the sum of both
	 * @param modelTime    put the modelled first-break time
	 */
	public void compute(Ensemble ensemble, boolean refractor, boolean shotDelay, boolean receiverDelay, boolean totalDelay, boolean modelTime)
	{
		try
		{
			int shotIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT);
			int receiverIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_POINT);
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			if (shotIndex < 0 || receiverIndex < 0 || offsetIndex < 0)
				return;
			int refractorEntry = refractor ? ensemble.dictionary().addEntry(HEADER_GROUP, REFRACTOR, DataType.Int) : -1;
			int shotEntry = shotDelay ? ensemble.dictionary().addEntry(HEADER_GROUP, SHOT_DELAY, DataType.Float) : -1;
			int receiverEntry = receiverDelay ? ensemble.dictionary().addEntry(HEADER_GROUP, RECEIVER_DELAY, DataType.Float) : -1;
			int totalEntry = totalDelay ? ensemble.dictionary().addEntry(HEADER_GROUP, TOTAL_DELAY, DataType.Float) : -1;
			int modelEntry = modelTime ? ensemble.dictionary().addEntry(HEADER_GROUP, MODEL_TIME, DataType.Float) : -1;

			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int shot = trace.header().getInt(shotIndex);
				int receiver = trace.header().getInt(receiverIndex);
				double offset = Math.abs(trace.header().getDouble(offsetIndex));
				int r = refractorOf(shot, receiver, offset);
				if (r < 0)
					continue;
				double s = delay(shotDelays, shot, r);
				double g = delay(receiverDelays, receiver, r);
				if (refractorEntry >= 0)
					trace.header().putInt(refractorEntry, r + 1);
				if (shotEntry >= 0 && !Double.isNaN(s))
					trace.header().putFloat(shotEntry, (float) s);
				if (receiverEntry >= 0 && !Double.isNaN(g))
					trace.header().putFloat(receiverEntry, (float) g);
				if (totalEntry >= 0 && !Double.isNaN(s + g))
					trace.header().putFloat(totalEntry, (float) (s + g));
				if (modelEntry >= 0 && !Double.isNaN(s + g))
					trace.header().putFloat(modelEntry, (float) (s + g + 1000.0 * offset / velocities[r]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Put times on the traces of the ensemble and have them drawn as picks.
	 *
	 * @param ensemble traces with SOURCE_POINT, RECEIVER_POINT and OFFSET header values
	 * @param pick     draw the delay-time picks
	 * @param plot     draw the modelled first-break times
	 * @param line     draw the refractor line, offset / velocity, without delays
	 * @param symbol   filled symbols instead of crosses
	 * @param scale    large symbols instead of small ones
	 */
	public void addPickPlot(Ensemble ensemble, boolean pick, boolean plot, boolean line, boolean symbol, boolean scale)
	{
		try
		{
			int shotIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_POINT);
			int receiverIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_POINT);
			int offsetIndex = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			if (shotIndex < 0 || receiverIndex < 0 || offsetIndex < 0)
				return;
			if (plot)
				compute(ensemble, false, false, false, false, true);
			int pickEntry = pick ? ensemble.dictionary().addEntry(HEADER_GROUP, PICK_TIME, DataType.Float) : -1;
			int lineEntry = line ? ensemble.dictionary().addEntry(HEADER_GROUP, LINEAR_TIME, DataType.Float) : -1;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int shot = trace.header().getInt(shotIndex);
				int receiver = trace.header().getInt(receiverIndex);
				double offset = Math.abs(trace.header().getDouble(offsetIndex));
				Pick found = picks.find(shot, receiver);
				if (pickEntry >= 0 && found != null)
					trace.header().putFloat(pickEntry, (float) found.time);
				int r = refractorOf(shot, receiver, offset);
				if (lineEntry >= 0 && r >= 0)
					trace.header().putFloat(lineEntry, (float) (1000.0 * offset / velocities[r]));
			}
			Java2D_PointSymbol shape = symbol ? Java2D_PointSymbol.FilledSquare : Java2D_PointSymbol.Plus;
			int size = scale ? 9 : 5;
			if (pick)
				ensemble.pickPlotData().add(PICK_TIME, Color.red, size, shape);
			if (plot)
				ensemble.pickPlotData().add(MODEL_TIME, Color.green, size, shape);
			if (line)
				ensemble.pickPlotData().add(LINEAR_TIME, Color.orange, size, shape);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The traces of a project's trace table as picks: shot, receiver, offset and pick time of each
	 * row, from the columns where the session (RefractionSession.TRACE_SHOT_COLUMN,
	 * TRACE_RECEIVER_COLUMN), the offset computation (Tools_Ensemble.OFFSET) and the pick check
	 * (QcTask.PICK_COLUMN) keep them.
	 *
	 * @param table      the project's trace table
	 * @param pickedOnly leave out the traces without a pick (RefractionSession.NO_VALUE)
	 * @return the traces in table order, null when the table lacks one of the columns
	 */
	public static Picks readTraces(ITraceTable table, boolean pickedOnly)
	{
		try
		{
			String[] names = { RefractionSession.TRACE_SHOT_COLUMN, RefractionSession.TRACE_RECEIVER_COLUMN, Tools_Ensemble.OFFSET, QcTask.PICK_COLUMN };
			int[] columns = new int[names.length];
			for (int c = 0; c < names.length; c++)
			{
				if (table == null || !table.column_exists(names[c]))
					return null;
				columns[c] = table.column_indexOfColumn(names[c]);
			}
			Picks traces = new Picks();
			for (long row = 0; row < table.row_count(); row++)
			{
				float time = table.getFloat(row, columns[3]);
				if (pickedOnly && time == RefractionSession.NO_VALUE)
					continue;
				traces.list.add(new Pick(table.getInt(row, columns[0]), table.getInt(row, columns[1]), Math.abs(table.getFloat(row, columns[2])), time));
			}
			return traces;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Take the picks from the project's trace table (see readTraces) in place of those of the
	 * pick file; the solution is kept.
	 *
	 * @return false when the table lacks the columns: the picks are left as they were
	 */
	public boolean readPicks(ITraceTable table)
	{
		Picks read = readTraces(table, true);
		if (read == null)
			return false;
		picks.list.clear();
		picks.list.addAll(read.list);
		for (Pick pick : picks.list)
			pick.refractor = refractorOf(pick.shot, pick.receiver, pick.offset);
		return true;
	}

	/**
	 * The solution as one trace per station (shot or receiver; its id and key are the station),
	 * with the delay time of each refractor r (1 = the first) as the shot in the entry
	 * SHOT_DELAY + r and as the receiver in RECEIVER_DELAY + r of the group HEADER_GROUP, and
	 * RefractionSession.NO_VALUE where the station has none. This is the ensemble the delay-time
	 * component windows (DelayCorrection, DelayTimePicking) apply.
	 */
	public Ensemble stationEnsemble()
	{
		Ensemble ensemble = new Ensemble();
		try
		{
			int[] shotEntries = new int[velocities.length];
			int[] receiverEntries = new int[velocities.length];
			for (int r = 0; r < velocities.length; r++)
			{
				shotEntries[r] = ensemble.dictionary().addEntry(HEADER_GROUP, SHOT_DELAY + (r + 1), DataType.Float);
				receiverEntries[r] = ensemble.dictionary().addEntry(HEADER_GROUP, RECEIVER_DELAY + (r + 1), DataType.Float);
			}
			java.util.TreeSet<Integer> stations = new java.util.TreeSet<Integer>(shotDelays.keySet());
			stations.addAll(receiverDelays.keySet());
			for (Integer station : stations)
			{
				EnsembleTrace trace = ensemble.addTrace();
				trace.id = station;
				trace.key = station;
				for (int r = 0; r < velocities.length; r++)
				{
					double s = delay(shotDelays, station, r);
					double g = delay(receiverDelays, station, r);
					trace.header().putFloat(shotEntries[r], Double.isNaN(s) ? RefractionSession.NO_VALUE : (float) s);
					trace.header().putFloat(receiverEntries[r], Double.isNaN(g) ? RefractionSession.NO_VALUE : (float) g);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return ensemble;
	}

	/** read the picks and the solution of the folder; what a file does not hold stays empty **/
	public void read(String folder)
	{
		try
		{
			clear();
			File pickFile = new File(folder, PICKS_FILE);
			if (pickFile.isFile())
			{
				try (BufferedReader in = new BufferedReader(new FileReader(pickFile)))
				{
					String text;
					while ((text = in.readLine()) != null)
					{
						String[] parts = text.trim().split("[\\s,;]+");
						if (parts.length >= 4)
							picks.list.add(new Pick(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
					}
				}
			}
			File solutionFile = new File(folder, SOLUTION_FILE);
			if (solutionFile.isFile())
			{
				try (BufferedReader in = new BufferedReader(new FileReader(solutionFile)))
				{
					String text = in.readLine();
					if (text != null && text.trim().length() > 0)
					{
						String[] parts = text.trim().split("[\\s,;]+");
						velocities = new double[parts.length];
						for (int r = 0; r < parts.length; r++)
							velocities[r] = Double.parseDouble(parts[r]);
					}
					while ((text = in.readLine()) != null)
					{
						String[] parts = text.trim().split("[\\s,;]+");
						if (parts.length < 4)
							continue;
						HashMap<Integer, double[]> target = parts[0].equals("S") ? shotDelays : receiverDelays;
						int refractor = Integer.parseInt(parts[2]);
						if (refractor >= 0 && refractor < velocities.length)
							target.computeIfAbsent(Integer.parseInt(parts[1]), k -> new double[velocities.length])[refractor] = Double.parseDouble(parts[3]);
					}
				}
			}
			for (Pick pick : picks.list)
				pick.refractor = refractorOf(pick.shot, pick.receiver, pick.offset);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** write the picks and the solution into the folder **/
	public boolean write(String folder)
	{
		try
		{
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, PICKS_FILE))))
			{
				for (Pick pick : picks.list)
					out.println(pick.shot + "\t" + pick.receiver + "\t" + pick.offset + "\t" + pick.time);
				if (out.checkError())
					return false;
			}
			try (PrintWriter out = new PrintWriter(new FileWriter(new File(folder, SOLUTION_FILE))))
			{
				StringBuilder header = new StringBuilder();
				for (double velocity : velocities)
					header.append(header.length() > 0 ? "\t" : "").append(velocity);
				out.println(header);
				for (Integer station : shotDelays.keySet())
					for (int r = 0; r < velocities.length; r++)
						out.println("S\t" + station + "\t" + r + "\t" + shotDelays.get(station)[r]);
				for (Integer station : receiverDelays.keySet())
					for (int r = 0; r < velocities.length; r++)
						out.println("R\t" + station + "\t" + r + "\t" + receiverDelays.get(station)[r]);
				if (out.checkError())
					return false;
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
}
