package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the tables of a geometry folder from two ASCII files, as GeometryDialog drives it:
 * <ul>
 * <li>the {@link Checkpoint#FIRST} file holds the stations: station number, x, y and,
 * optionally, elevation;</li>
 * <li>the {@link Checkpoint#SECOND} file holds the relations: record number, source station,
 * first and last receiver station of the spread.</li>
 * </ul>
 * Values are separated by blanks, tabs, commas or semicolons; a line whose first value is not
 * a number (a header, a comment) is skipped. {@link Section#prepare()} reads the stations,
 * {@link Section#complete()} reads the relations and checks that every station they name is
 * known, {@link #compute()} expands each relation into one trace per receiver station of its
 * spread, with both positions and the offset, and {@link #save()} writes the settings and the
 * three tables into the folder.
 */
public class GeometryJob
	extends GeometryIndex
{
	/** table of the stations read from the first file **/
	public static final String	STATION_TABLE		= "stations";
	/** table of the relations read from the second file **/
	public static final String	RELATION_TABLE		= "relations";
	/** table of the traces built by {@link #compute()} **/
	public static final String	TRACE_TABLE			= "traces";

	public static final String	STATION				= "station";
	public static final String	X					= "x";
	public static final String	Y					= "y";
	public static final String	Z					= "z";
	public static final String	RECORD				= "record";
	public static final String	SOURCE				= "source";
	public static final String	FIRST_RECEIVER		= "firstReceiver";
	public static final String	LAST_RECEIVER		= "lastReceiver";
	public static final String	RECEIVER			= "receiver";
	public static final String	SOURCE_X			= "sourceX";
	public static final String	SOURCE_Y			= "sourceY";
	public static final String	SOURCE_Z			= "sourceZ";
	public static final String	RECEIVER_X			= "receiverX";
	public static final String	RECEIVER_Y			= "receiverY";
	public static final String	RECEIVER_Z			= "receiverZ";
	public static final String	OFFSET				= "offset";

	/** settings keys of the two input files **/
	protected static final String[]	FILE_KEYS		= { "firstFile", "secondFile" };

	protected Section[]					sections			= { new Section(FIRST), new Section(SECOND) };
	/** row of each station in the station table, by station number **/
	protected HashMap<Integer, Integer>	stationRows			= new HashMap<Integer, Integer>();
	protected Table_Abstract			traceTable			= null;

	/**
	 * @param name
	 * the name of the geometry: the sub-directory of the geometry projects that holds it.
	 */
	public GeometryJob(String name) throws Exception
	{
		super(name);
		try
		{
			primaryKey = STATION_TABLE;
			geometryKey = RELATION_TABLE;
			auxKey = TRACE_TABLE;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Names the file of an input.
	 * 
	 * @param which
	 * {@link Checkpoint#FIRST} (stations) or {@link Checkpoint#SECOND} (relations).
	 */
	public void setFileName(int which, String fileName)
	{
		try
		{
			sections[which].fileName = fileName;
			geometryFile.string_put(FILE_KEYS[which], fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the input {@link Checkpoint#FIRST} or {@link Checkpoint#SECOND}.
	 */
	public Section getSection(int which)
	{
		return sections[which];
	}

	/**
	 * Builds the trace table: one row per receiver station of each relation's spread, with the
	 * positions of the source and the receiver and the distance between them. Stations the
	 * station file lacks are counted in {@link #missCount} and left out.
	 */
	public void compute()
	{
		try
		{
			Table_Abstract stations = sections[FIRST].table;
			Table_Abstract relations = sections[SECOND].table;
			if ((stations == null) || (relations == null))
			{
				errorMessage = FILE_KEYS[(stations == null) ? FIRST : SECOND];
				return;
			}

			Table_Memory traces = new Table_Memory();
			traces.setName(TRACE_TABLE);
			int recordColumn = traces.column_append(RECORD, DataType.Int);
			int sourceColumn = traces.column_append(SOURCE, DataType.Int);
			int receiverColumn = traces.column_append(RECEIVER, DataType.Int);
			int[] sourceColumns = { traces.column_append(SOURCE_X, DataType.Double), traces.column_append(SOURCE_Y, DataType.Double), traces.column_append(SOURCE_Z, DataType.Double) };
			int[] receiverColumns = { traces.column_append(RECEIVER_X, DataType.Double), traces.column_append(RECEIVER_Y, DataType.Double), traces.column_append(RECEIVER_Z, DataType.Double) };
			int offsetColumn = traces.column_append(OFFSET, DataType.Double);

			missCount = 0;
			for (int row = 0; row < relations.row_count(); row++)
			{
				int record = relations.getInt(row, 0);
				int source = relations.getInt(row, 1);
				int first = relations.getInt(row, 2);
				int last = relations.getInt(row, 3);
				double[] sourcePosition = position(stations, source);
				if (sourcePosition == null)
				{
					missCount++;
					continue;
				}

				int step = (last >= first) ? 1 : -1;
				for (int receiver = first; receiver != (last + step); receiver += step)
				{
					double[] receiverPosition = position(stations, receiver);
					if (receiverPosition == null)
					{
						missCount++;
						continue;
					}

					int trace = traces.row_increment();
					traces.putInt(trace, recordColumn, record);
					traces.putInt(trace, sourceColumn, source);
					traces.putInt(trace, receiverColumn, receiver);
					for (int i = 0; i < 3; i++)
					{
						traces.putDouble(trace, sourceColumns[i], sourcePosition[i]);
						traces.putDouble(trace, receiverColumns[i], receiverPosition[i]);
					}
					double dx = receiverPosition[0] - sourcePosition[0];
					double dy = receiverPosition[1] - sourcePosition[1];
					traces.putDouble(trace, offsetColumn, Math.sqrt((dx * dx) + (dy * dy)));
				}
			}

			traceTable = traces;
			tables.put(TRACE_TABLE, traces);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return the trace table {@link #compute()} built, null before.
	 */
	public Table_Abstract getTraceTable()
	{
		return traceTable;
	}

	/**
	 * Writes the settings and the station, relation and trace tables into the folder, where
	 * the folder's tables are read from.
	 */
	@Override
	public void save()
	{
		try
		{
			super.save();
			for (String name : new String[] { STATION_TABLE, RELATION_TABLE, TRACE_TABLE })
			{
				Table_Abstract table = tables.get(name);
				if (table != null)
					table.saveBinary(Table_Abstract.savedFileName(directoryPath, name));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * @return x, y, z of a station, null when the station table lacks it.
	 */
	protected double[] position(Table_Abstract stations, int station) throws Exception
	{
		Integer row = stationRows.get(station);
		if (row == null)
			return null;
		return new double[] { stations.getDouble(row, 1), stations.getDouble(row, 2), stations.getDouble(row, 3) };
	}

	/**
	 * Splits a line into its values; null when the line holds fewer than a number of values or
	 * its values are not all numbers.
	 */
	protected static double[] parseValues(String line, int minimum)
	{
		String[] parts = line.trim().split("[\\s,;]+");
		if ((parts.length < minimum) || parts[0].isEmpty())
			return null;
		double[] values = new double[parts.length];
		try
		{
			for (int i = 0; i < parts.length; i++)
				values[i] = Double.parseDouble(parts[i]);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return values;
	}

	/**
	 * One input file of the job.
	 */
	public class Section
	{
		public final int		which;
		public String			fileName	= "";
		public Table_Abstract	table		= null;
		/** lines of the file that hold no usable values **/
		public int				skipped		= 0;

		public Section(int which)
		{
			this.which = which;
		}

		/**
		 * Reads the file as the stations (station, x, y, optional z) that the relations refer
		 * to, and indexes them by station number; a station given twice keeps its last place.
		 */
		public void prepare()
		{
			try
			{
				Table_Memory stations = new Table_Memory();
				stations.setName(STATION_TABLE);
				stations.column_append(STATION, DataType.Int);
				stations.column_append(X, DataType.Double);
				stations.column_append(Y, DataType.Double);
				stations.column_append(Z, DataType.Double);

				stationRows.clear();
				for (double[] values : readValues(3))
				{
					int station = (int) values[0];
					Integer row = stationRows.get(station);
					if (row == null)
					{
						row = stations.row_increment();
						stationRows.put(station, row);
					}
					stations.putInt(row, 0, station);
					stations.putDouble(row, 1, values[1]);
					stations.putDouble(row, 2, values[2]);
					stations.putDouble(row, 3, (values.length > 3) ? values[3] : 0.0);
				}
				keep(stations);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Reads the file as the relations (record, source station, first and last receiver
		 * station) and completes the geometry with them; relations that name a station the
		 * prepared stations lack are counted in {@link GeometryIndex#missCount}.
		 */
		public void complete()
		{
			try
			{
				Table_Memory relations = new Table_Memory();
				relations.setName(RELATION_TABLE);
				relations.column_append(RECORD, DataType.Int);
				relations.column_append(SOURCE, DataType.Int);
				relations.column_append(FIRST_RECEIVER, DataType.Int);
				relations.column_append(LAST_RECEIVER, DataType.Int);

				missCount = 0;
				for (double[] values : readValues(4))
				{
					int row = relations.row_increment();
					for (int i = 0; i < 4; i++)
						relations.putInt(row, i, (int) values[i]);
					for (int i = 1; i < 4; i++)
					{
						if (!stationRows.containsKey((int) values[i]))
							missCount++;
					}
				}
				keep(relations);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		protected void keep(Table_Abstract read) throws Exception
		{
			table = read;
			tables.put(read.name(), read);
		}

		protected ArrayList<double[]> readValues(int minimum) throws Exception
		{
			ArrayList<double[]> rows = new ArrayList<double[]>();
			skipped = 0;
			if (!Tools_FileSystem.exists_file(fileName))
			{
				errorMessage = fileName;
				return rows;
			}
			try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					double[] values = parseValues(line, minimum);
					if (values == null)
						skipped++;
					else
						rows.add(values);
				}
			}
			return rows;
		}
	}
}
