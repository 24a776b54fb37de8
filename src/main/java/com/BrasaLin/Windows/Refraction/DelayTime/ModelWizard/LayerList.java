package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A layered delay-time model: its layers (LayerEntry) from the top down, each with its parameters.
 * Models are kept by name in a folder of the open project: one properties file per model and one
 * table file per layer.
 */
@SuppressWarnings("serial")
public class LayerList extends ArrayList<LayerEntry>
{
	/** folder of the layered models within the project folder **/
	public static final String	FOLDER		= "LayerModels";
	/** extension of a model's file **/
	public static final String	EXTENSION	= ".layers";

	protected String						name			= "";
	/** name shown for the model, and its description **/
	protected String						guiName			= "";
	protected String						description		= "";
	/** state flags of the model, kept with it (flag 0: the model is the one being worked on) **/
	protected BitSet						flags			= new BitSet();
	protected ArrayList<ModelListener>	listeners		= new ArrayList<ModelListener>();

	/** an empty model without a name, that is not kept **/
	public LayerList()
	{
	}

	/** the model of that name, read from the project; a new one is made and kept when there is none **/
	public LayerList(String name)
	{
		try
		{
			this.name = name;
			this.guiName = name;
			if (exists(name))
				load();
			else
				save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** folder of the open project's layered models, with a trailing separator; null without a project **/
	public static String getFolder()
	{
		try
		{
			String project = RefractionSession.getInstance().projectPath();
			if (project == null)
				return null;
			return new File(project, FOLDER).getPath() + File.separator;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** names of the layered models of the open project, sorted **/
	public static ArrayList<String> listNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			String folder = getFolder();
			File[] files = folder == null ? null : new File(folder).listFiles();
			if (files == null)
				return names;
			for (File file : files)
			{
				if (file.isFile() && file.getName().endsWith(EXTENSION))
					names.add(file.getName().substring(0, file.getName().length() - EXTENSION.length()));
			}
			Collections.sort(names);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/** true when the open project has a layered model of that name **/
	public static boolean exists(String name)
	{
		try
		{
			String folder = getFolder();
			return name != null && name.length() > 0 && folder != null && new File(folder + name + EXTENSION).isFile();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** file of a layer's table **/
	protected String getTablePath(String key)
	{
		String folder = getFolder();
		if (folder == null || name.length() < 1)
			return null;
		return folder + name + "." + key + ".table";
	}

	public String getName()
	{
		return name;
	}

	/** name shown for the model **/
	public String getGuiName()
	{
		return guiName;
	}

	/** sets the name shown for the model and its description, and keeps them **/
	public void setNames(String guiName, String description)
	{
		try
		{
			this.guiName = guiName;
			this.description = description;
			save();
			fireChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setFlag(int index, boolean value)
	{
		flags.set(index, value);
	}

	public void addListener(ModelListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/** tells the listeners that the layers changed **/
	public void fireChanged()
	{
		for (ModelListener listener : new ArrayList<ModelListener>(listeners))
			listener.expandAllRows(this, name);
	}

	/** keeps the model and lets it go: it is no longer the one worked on, and tells no one of changes **/
	public void close()
	{
		try
		{
			flags.clear(0);
			save();
			listeners.clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int getLayerCount()
	{
		return size();
	}

	public LayerEntry getLayer(int index)
	{
		return get(index);
	}

	/** adds a layer with a key that no other layer of the model has **/
	public LayerEntry addLayer(String layerName, ModelType2 type)
	{
		int number = size();
		while (findLayer("L" + number) != null)
			number++;
		LayerEntry entry = new LayerEntry(this, layerName, "L" + number, type);
		add(entry);
		return entry;
	}

	/** the layer with that key, null when there is none **/
	public LayerEntry findLayer(String key)
	{
		for (LayerEntry entry : this)
		{
			if (entry.getKey().equals(key))
				return entry;
		}
		return null;
	}

	/** the names the model has besides its layer parameters: its shown name and its description **/
	public ArrayList<String> getExtraItems()
	{
		ArrayList<String> items = new ArrayList<String>();
		for (String text : new String[] { guiName, description })
		{
			if (text != null && text.length() > 0 && !items.contains(text))
				items.add(text);
		}
		return items;
	}

	/** the source of a layer parameter (see ModelItem.describeSource); empty when the model has no such parameter **/
	public String resolve(String key, String itemName)
	{
		try
		{
			LayerEntry entry = findLayer(key);
			if (entry == null)
				return "";
			return entry.getModelItem(ParameterKind.valueOf(itemName)).describeSource();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return "";
		}
	}

	/** the positions of the model: those of all the layers' tables, ascending **/
	public double[] getStations()
	{
		TreeSet<Double> positions = new TreeSet<Double>();
		for (LayerEntry entry : this)
			positions.addAll(entry.getAsciiTable().getPositions());
		double[] stations = new double[positions.size()];
		int i = 0;
		for (Double x : positions)
			stations[i++] = x;
		return stations;
	}

	/** elevation of the top of a layer; a layer without its own elevation starts where the one above does **/
	public double getElevation(int layerIndex, double x)
	{
		for (int i = layerIndex; i >= 0; i--)
		{
			if (get(i).hasElevation())
				return get(i).getModelItem(ParameterKind.Elevation).valueAt(x);
		}
		return Double.NaN;
	}

	/** velocity of a layer; NaN when it has none **/
	public double getVelocity(int layerIndex, double x)
	{
		LayerEntry entry = get(layerIndex);
		return entry.hasVelocity() ? entry.getModelItem(ParameterKind.Velocity).valueAt(x) : Double.NaN;
	}

	/** delay time of a layer (ms); 0 when it has none **/
	public double getDelayTime(int layerIndex, double x)
	{
		LayerEntry entry = get(layerIndex);
		return entry.getParameterKinds().contains(ParameterKind.DelayTime) ? entry.getModelItem(ParameterKind.DelayTime).valueAt(x) : 0.0;
	}

	/**
	 * Adds a value to a layer parameter at the model's positions that the settings' polygon usage selects
	 * (the polygon is taken in the position/elevation plane). The parameter's values go into the layer's
	 * table, which it then reads from.
	 */
	public void applyCorrection(DelayTimeSettings settings, LayerEntry entry, ModelItem item, double value)
	{
		try
		{
			AreaShape polygon = settings == null ? null : settings.dataSet;
			PolygonUsage usage = (settings == null || polygon == null || !polygon.hasShape()) ? PolygonUsage.NotUsed : settings.sourceUsage;
			double[] stations = getStations();
			LayerEntry.AsciiTable table = entry.getAsciiTable();
			int layerIndex = entry.getIndex();
			for (double x : stations)
			{
				double current = item.valueAt(x);
				boolean inside = usage != PolygonUsage.NotUsed && polygon.contains(x, getElevation(layerIndex, x));
				boolean selected = usage == PolygonUsage.NotUsed || (usage == PolygonUsage.Inside) == inside;
				table.put(x, item.getParameterKind(), selected ? current + value : current);
			}
			if (stations.length > 0 && (item.type == ModelType.Function || item.type == ModelType.DelayTimeModel))
				item.type = ModelType.AsciiTable;
			table.save();
			save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the model of that name again from the project in place of this one's layers.
	 *
	 * @param modelName Name of the model.
	 * @param notify True to tell the listeners.
	 */
	public void refreshModel(String modelName, boolean notify)
	{
		try
		{
			name = modelName;
			if (exists(modelName))
				load();
			if (notify)
				fireChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** numeric table of the layers' elevations and velocities at the model's positions (first column: x) **/
	public Table_Abstract getLayerTable()
	{
		return makeTable(ParameterKind.Elevation, ParameterKind.Velocity);
	}

	/** numeric table of the layers' delay times at the model's positions (first column: x) **/
	public Table_Abstract getPickTable()
	{
		return makeTable(ParameterKind.DelayTime);
	}

	protected Table_Abstract makeTable(ParameterKind... kinds)
	{
		Table_Memory table = new Table_Memory();
		try
		{
			double[] stations = getStations();
			table.column_append("x", DataType.Double);
			ArrayList<ModelItem> columns = new ArrayList<ModelItem>();
			for (LayerEntry entry : this)
			{
				for (ParameterKind kind : kinds)
				{
					if (entry.getParameterKinds().contains(kind))
					{
						columns.add(entry.getModelItem(kind));
						table.column_append(entry.getName() + " " + kind, DataType.Double);
					}
				}
			}
			table.row_countset(stations.length);
			for (int row = 0; row < stations.length; row++)
			{
				table.putDouble(row, 0, stations[row]);
				for (int c = 0; c < columns.size(); c++)
					table.putDouble(row, c + 1, columns.get(c).valueAt(stations[row]));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return table;
	}

	/** reads the model's file **/
	protected void load() throws Exception
	{
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(getFolder() + name + EXTENSION))
		{
			p.load(in);
		}
		clear();
		guiName = p.getProperty("guiName", name);
		description = p.getProperty("description", "");
		flags = BitSet.valueOf(new long[] { Long.parseLong(p.getProperty("flags", "0")) });
		int count = Integer.parseInt(p.getProperty("layers", "0"));
		for (int i = 0; i < count; i++)
		{
			String prefix = "layer." + i + ".";
			LayerEntry entry = new LayerEntry(this, p.getProperty(prefix + "name", ""), p.getProperty(prefix + "key", "L" + i),
					ModelType2.valueOf(p.getProperty(prefix + "type", ModelType2.Refracting.name())));
			entry.elevationEnabled = Boolean.parseBoolean(p.getProperty(prefix + "elevation", "true"));
			entry.velocityEnabled = Boolean.parseBoolean(p.getProperty(prefix + "velocity", "true"));
			for (ParameterKind kind : ParameterKind.values())
			{
				String itemPrefix = prefix + kind.name() + ".";
				if (p.getProperty(itemPrefix + "type") == null)
					continue;
				ModelItem item = entry.getModelItem(kind);
				item.type = ModelType.valueOf(p.getProperty(itemPrefix + "type"));
				item.source = p.getProperty(itemPrefix + "source", "");
				item.constant = Double.parseDouble(p.getProperty(itemPrefix + "constant", "0"));
			}
			add(entry);
		}
	}

	/** writes the model's file; a model without a name or project is not kept **/
	public void save()
	{
		try
		{
			String folder = getFolder();
			if (folder == null || name == null || name.length() < 1)
				return;
			new File(folder).mkdirs();
			Properties p = new Properties();
			p.setProperty("guiName", guiName == null ? "" : guiName);
			p.setProperty("description", description == null ? "" : description);
			long[] bits = flags.toLongArray();
			p.setProperty("flags", Long.toString(bits.length > 0 ? bits[0] : 0L));
			p.setProperty("layers", Integer.toString(size()));
			for (int i = 0; i < size(); i++)
			{
				LayerEntry entry = get(i);
				String prefix = "layer." + i + ".";
				p.setProperty(prefix + "name", entry.name);
				p.setProperty(prefix + "key", entry.key);
				p.setProperty(prefix + "type", entry.type.name());
				p.setProperty(prefix + "elevation", Boolean.toString(entry.elevationEnabled));
				p.setProperty(prefix + "velocity", Boolean.toString(entry.velocityEnabled));
				for (ModelItem item : entry.items.values())
				{
					String itemPrefix = prefix + item.getName() + ".";
					p.setProperty(itemPrefix + "type", item.type.name());
					p.setProperty(itemPrefix + "source", item.source == null ? "" : item.source);
					p.setProperty(itemPrefix + "constant", Double.toString(item.constant));
				}
			}
			try (FileOutputStream out = new FileOutputStream(folder + name + EXTENSION))
			{
				p.store(out, null);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String toString()
	{
		return guiName == null || guiName.length() < 1 ? name : guiName;
	}
}
