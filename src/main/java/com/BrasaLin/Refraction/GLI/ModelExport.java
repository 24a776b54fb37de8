package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes a GLI model to a text file named after the export: one line per fitted location,
 * blank-separated: x, y, elevation, radius, the layer count n, the n velocities (m/s, top layer
 * first) and the n - 1 thicknesses (m).
 */
public class ModelExport
{
	/** ending of the files written **/
	public static final String FILE_EXTENSION = ".gli";

	protected String name = "";

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Writes the model into a folder.
	 * @param model the model written
	 * @param folder folder of the file, with a trailing separator
	 * @return the path of the file written, null when it failed
	 */
	public String export(GliModel model, String folder)
	{
		try
		{
			if (model == null || folder == null || name == null || name.isEmpty()) return null;
			String path = folder + name + FILE_EXTENSION;
			PrintWriter writer = new PrintWriter(new FileWriter(path));
			try
			{
				for (GliModel.Location location : model.fittedLocations())
				{
					StringBuilder line = new StringBuilder();
					line.append(location.x).append(' ').append(location.y).append(' ').append(location.value).append(' ').append(location.radius);
					line.append(' ').append(location.velocities.length);
					for (double v : location.velocities) line.append(' ').append(v);
					for (double h : location.thicknesses) line.append(' ').append(h);
					writer.println(line);
				}
			}
			finally
			{
				writer.close();
			}
			if (writer.checkError()) return null;
			return path;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
