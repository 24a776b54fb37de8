package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.TreeMap;

/**
 * One layer of a layered delay-time model (LayerList): its name, kind and parameters (ModelItem),
 * and its own table of values along the line, kept in a text file beside the model.
 */
public class LayerEntry
{
	/**
	 * The table of a layer: one row per position along the line (x), one column per parameter
	 * (ParameterKind order). Kept as a whitespace-separated text file.
	 */
	public static class AsciiTable
	{
		protected String						path;
		/** rows by position; a value is NaN where the row has none **/
		protected TreeMap<Double, double[]>	rows	= new TreeMap<Double, double[]>();

		public AsciiTable(String path)
		{
			this.path = path;
		}

		/** removes every row (the file stays until save) **/
		public void clear()
		{
			rows.clear();
		}

		/** reads the rows of the table's file: x, then one value per parameter; a missing file gives no rows **/
		public void load()
		{
			try
			{
				if (path == null || !new File(path).isFile())
					return;
				try (BufferedReader reader = new BufferedReader(new FileReader(path)))
				{
					String line;
					while ((line = reader.readLine()) != null)
					{
						String[] parts = line.trim().split("[\\s,;]+");
						if (parts.length < 2)
							continue;
						try
						{
							double x = Double.parseDouble(parts[0]);
							for (int k = 0; k < ParameterKind.values().length && k + 1 < parts.length; k++)
								put(x, ParameterKind.values()[k], Double.parseDouble(parts[k + 1]));
						}
						catch (NumberFormatException notNumbers)
						{
							// a header or comment line
						}
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/** reads the rows of another text file into the table, replacing its rows **/
		public void importFile(String fileName)
		{
			try
			{
				String ownPath = path;
				path = fileName;
				clear();
				load();
				path = ownPath;
				save();
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/** writes the rows to the table's file **/
		public void save()
		{
			try
			{
				if (path == null)
					return;
				new File(path).getParentFile().mkdirs();
				try (PrintWriter writer = new PrintWriter(path))
				{
					for (Double x : rows.keySet())
					{
						StringBuilder line = new StringBuilder().append(x);
						for (double value : rows.get(x))
							line.append(' ').append(value);
						writer.println(line);
					}
				}
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/** sets the value of a parameter at a position, adding the row when there is none **/
		public void put(double x, ParameterKind kind, double value)
		{
			double[] row = rows.get(x);
			if (row == null)
			{
				row = new double[ParameterKind.values().length];
				java.util.Arrays.fill(row, Double.NaN);
				rows.put(x, row);
			}
			row[kind.ordinal()] = value;
		}

		/** positions of the rows, ascending **/
		public ArrayList<Double> getPositions()
		{
			return new ArrayList<Double>(rows.keySet());
		}

		/** the value of a parameter at a position, interpolated linearly between the rows that have one; NaN when none has **/
		public double valueAt(ParameterKind kind, double x)
		{
			try
			{
				int k = kind.ordinal();
				Double below = null, above = null;
				for (Double rowX = rows.floorKey(x); rowX != null; rowX = rows.lowerKey(rowX))
				{
					if (!Double.isNaN(rows.get(rowX)[k]))
					{
						below = rowX;
						break;
					}
				}
				for (Double rowX = rows.ceilingKey(x); rowX != null; rowX = rows.higherKey(rowX))
				{
					if (!Double.isNaN(rows.get(rowX)[k]))
					{
						above = rowX;
						break;
					}
				}
				if (below == null && above == null)
					return Double.NaN;
				if (below == null)
					return rows.get(above)[k];
				if (above == null || above.equals(below))
					return rows.get(below)[k];
				double fraction = (x - below) / (above - below);
				return rows.get(below)[k] + fraction * (rows.get(above)[k] - rows.get(below)[k]);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				return Double.NaN;
			}
		}
	}

	protected LayerList									owner;
	protected String									name		= "";
	protected String									key			= "";
	protected ModelType2								type		= ModelType2.Refracting;
	/** for a refracting layer: true when it has an elevation, and a velocity, of its own **/
	protected boolean									elevationEnabled	= true;
	protected boolean									velocityEnabled		= true;
	protected EnumMap<ParameterKind, ModelItem>	items		= new EnumMap<ParameterKind, ModelItem>(ParameterKind.class);
	protected AsciiTable								asciiTable;
	protected LayerList									linkedModel;

	/**
	 * @param owner The model the layer belongs to.
	 * @param name Name of the layer.
	 * @param key Key of the layer, unique within its model; names the layer's table file.
	 * @param type Kind of layer.
	 */
	public LayerEntry(LayerList owner, String name, String key, ModelType2 type)
	{
		this.owner = owner;
		this.name = name;
		this.key = key;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public String getKey()
	{
		return key;
	}

	public ModelType2 getType()
	{
		return type;
	}

	/** position of the layer in its model, from 0 at the top **/
	public int getIndex()
	{
		return owner == null ? -1 : owner.indexOf(this);
	}

	public boolean hasElevation()
	{
		return type == ModelType2.Refracting ? elevationEnabled : getParameterKinds().contains(ParameterKind.Elevation);
	}

	public boolean hasVelocity()
	{
		return type == ModelType2.Refracting ? velocityEnabled : getParameterKinds().contains(ParameterKind.Velocity);
	}

	/** the parameters a layer of this kind has **/
	public ArrayList<ParameterKind> getParameterKinds()
	{
		ArrayList<ParameterKind> kinds = new ArrayList<ParameterKind>();
		if (type == ModelType2.Base)
		{
			kinds.add(ParameterKind.Velocity);
		}
		else if (type == ModelType2.Refracting)
		{
			if (elevationEnabled)
				kinds.add(ParameterKind.Elevation);
			if (velocityEnabled)
				kinds.add(ParameterKind.Velocity);
			kinds.add(ParameterKind.DelayTime);
		}
		else
		{
			kinds.add(ParameterKind.Elevation);
			kinds.add(ParameterKind.Velocity);
		}
		return kinds;
	}

	/** the layer's parameter of the given kind, made (a Function of 0) when the layer has none yet **/
	public ModelItem getModelItem(ParameterKind kind)
	{
		ModelItem item = items.get(kind);
		if (item == null)
		{
			item = new ModelItem(this, kind);
			items.put(kind, item);
		}
		return item;
	}

	/** the source type of the layer's first parameter **/
	public ModelType getModelType()
	{
		return getModelItem(getParameterKinds().get(0)).type;
	}

	/** the layer's own table, read from its file the first time **/
	public AsciiTable getAsciiTable()
	{
		if (asciiTable == null)
		{
			asciiTable = new AsciiTable(owner == null ? null : owner.getTablePath(key));
			asciiTable.load();
		}
		return asciiTable;
	}

	/** the layered model of that name, read once; null for this layer's own model or a model that does not exist **/
	protected LayerList getLinkedModel(String modelName)
	{
		try
		{
			if (modelName == null || owner == null || modelName.equals(owner.getName()) || !LayerList.exists(modelName))
				return null;
			if (linkedModel == null || !modelName.equals(linkedModel.getName()))
				linkedModel = new LayerList(modelName);
			return linkedModel;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public String toString()
	{
		return name;
	}
}
