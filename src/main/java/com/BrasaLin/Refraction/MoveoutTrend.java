package com.BrasaLin.Refraction;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * The project's moveout trend: a curve of time against absolute offset (points "offset time", one
 * a line, in its file), linear between the points and held beyond the ends. Applying it moves each
 * trace earlier by the trend time at its offset, which flattens events that follow the trend.
 */
public class MoveoutTrend
{
	protected String filePath;
	protected double[] offsets = new double[0];
	protected double[] times = new double[0];

	public MoveoutTrend(String filePath)
	{
		this.filePath = filePath;
		load();
	}

	/** reads the trend points from the file (none when there is no file), sorted by offset **/
	public void load()
	{
		try
		{
			ArrayList<double[]> points = new ArrayList<double[]>();
			if (filePath != null && new File(filePath).isFile())
			{
				BufferedReader reader = new BufferedReader(new FileReader(filePath));
				try
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						String[] parts = line.trim().split("\\s+");
						if (parts.length >= 2)
						{
							points.add(new double[] { Math.abs(Double.parseDouble(parts[0])), Double.parseDouble(parts[1]) });
						}
					}
				}
				finally
				{
					reader.close();
				}
			}
			points.sort((a, b) -> Double.compare(a[0], b[0]));
			offsets = new double[points.size()];
			times = new double[points.size()];
			for (int i = 0; i < offsets.length; i++)
			{
				offsets[i] = points.get(i)[0];
				times[i] = points.get(i)[1];
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the trend time at an offset **/
	public double timeAt(double offset)
	{
		offset = Math.abs(offset);
		int n = offsets.length;
		if (n == 0)
		{
			return 0.0;
		}
		if (offset <= offsets[0])
		{
			return times[0];
		}
		for (int i = 1; i < n; i++)
		{
			if (offset <= offsets[i])
			{
				double span = offsets[i] - offsets[i - 1];
				double w = span > 0.0 ? (offset - offsets[i - 1]) / span : 1.0;
				return times[i - 1] + w * (times[i] - times[i - 1]);
			}
		}
		return times[n - 1];
	}

	/**
	 * Moves each trace earlier by the trend time at its offset
	 * @param zeroMean True: less the mean of those times, so that the ensemble keeps its mean time
	 * @return False when the ensemble has no offsets
	 */
	public boolean apply(Ensemble ensemble, boolean zeroMean)
	{
		try
		{
			int index = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TRACE, Tools_Ensemble.OFFSET);
			if (index < 0)
			{
				return false;
			}
			double[] shifts = new double[ensemble.traceCount()];
			double mean = 0.0;
			for (int t = 0; t < shifts.length; t++)
			{
				shifts[t] = timeAt(ensemble.trace(t).header().getDouble(index));
				mean += shifts[t];
			}
			mean = zeroMean && shifts.length > 0 ? mean / shifts.length : 0.0;
			for (int t = 0; t < shifts.length; t++)
			{
				ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (mean - shifts[t]));
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
