package com.BrasaLin.Refraction.HybridGLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.GLI.GliModel;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The hybrid GLI / delay-time project of the session: a folder (named after the project, in the
 * statics projects folder) holding its base (replacement) velocity, the refractor table the GLI
 * model gives for delay-time picking (offset range and velocity of each branch), and maps of the
 * GLI layers over the bin grid: velocities v1..vn, thicknesses h1..h(n-1) and the one-way
 * weathering delay dt (ms) against the base velocity. The maps give the source and receiver
 * statics of a trace. Listeners hear (this, LAYERS_CHANGED) when the project's maps change.
 */
public class HybridGLIHandler extends GenericObjectListener
{
	/** what the listeners hear when the maps change **/
	public static final String LAYERS_CHANGED = "layers";
	/** the map of the one-way weathering delay (ms) **/
	public static final String DELAY_LAYER = "dt";
	protected static final String VELOCITY_PREFIX = "v";
	protected static final String THICKNESS_PREFIX = "h";
	protected static final String PARAMETER_FILE = "hybrid.parameters";
	protected static final String REFRACTOR_FILE = "refractors.txt";
	protected static final String LAYER_EXTENSION = ".field";
	protected static final String KEY_BASE_VELOCITY = "baseVelocity";

	protected String projectName = null;
	protected String projectPath = null;
	protected double baseVelocity = -9999;
	protected DelayTimeCalculator calculator = new DelayTimeCalculator();
	protected LinkedHashMap<String, FieldData> layers = new LinkedHashMap<String, FieldData>();

	/** the name of the open project, empty when none is open **/
	public String getProjectName()
	{
		return (projectName == null) ? "" : projectName;
	}

	/** the base (replacement) velocity of the project; -9999 when it has none **/
	public double getBaseVelocity()
	{
		return baseVelocity;
	}

	/** the refractor table of the project **/
	public DelayTimeCalculator getCalculator()
	{
		return calculator;
	}

	/**
	 * Opens a project, making its folder when it has none.
	 * @param name the project's name (its folder in the statics projects folder)
	 * @param base its new base velocity, or -9999 to keep the one it has
	 */
	public synchronized void openProject(String name, double base)
	{
		try
		{
			if (name == null || name.isEmpty()) return;
			String folder = Tools_FileSystem.confirmSubDirectoryExists(RefractionSession.getInstance().getProjectsFolder(), name);
			if (folder == null) return;
			if (!folder.endsWith(File.separator)) folder += File.separator;
			projectName = name;
			projectPath = folder;
			ParameterTree parameters = new ParameterTree();
			if (Tools_FileSystem.exists_file(folder + PARAMETER_FILE)) parameters.read(folder + PARAMETER_FILE);
			if (base != -9999)
			{
				parameters.double_put(KEY_BASE_VELOCITY, base);
				parameters.save(folder + PARAMETER_FILE);
			}
			baseVelocity = parameters.double_get(KEY_BASE_VELOCITY, -9999);
			calculator.open(folder + REFRACTOR_FILE);
			loadLayers();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** reads the maps of the project folder **/
	protected void loadLayers()
	{
		try
		{
			layers.clear();
			if (projectPath != null) for (String file : Tools_FileSystem.files(projectPath, false))
			{
				if (!file.endsWith(LAYER_EXTENSION)) continue;
				layers.put(file.substring(0, file.length() - LAYER_EXTENSION.length()), new FieldData(projectPath + file));
			}
			broadcast(this, LAYERS_CHANGED);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the names of the project's maps **/
	public synchronized ArrayList<String> getLayerNames()
	{
		return new ArrayList<String>(layers.keySet());
	}

	/** a map of the project, null when it has none of that name **/
	public synchronized FieldData getLayer(String name)
	{
		return (name == null) ? null : layers.get(name);
	}

	/**
	 * Makes the project's refractor table and maps from the session's GLI model.
	 * @return false when no project is open or the GLI model has no fitted location
	 */
	public synchronized boolean compute(IProgressMonitor monitor)
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			GliModel model = session.getGliModel();
			ArrayList<GliModel.Location> fitted = model.fittedLocations();
			if (projectPath == null || fitted.isEmpty() || !session.isReady()) return false;

			// refractor table: each branch's offset range and velocity, averaged over the locations
			int count = model.layerCount();
			double[] minOffset = new double[count], maxOffset = new double[count], slowness = new double[count], weight = new double[count];
			for (GliModel.Location location : fitted)
			{
				ArrayList<double[]> branches = location.picks.getBranches();
				for (int j = 0; j < location.velocities.length && j < branches.size(); j++)
				{
					minOffset[j] += branches.get(j)[2];
					maxOffset[j] += branches.get(j)[3];
					slowness[j] += 1.0d / location.velocities[j];
					weight[j]++;
				}
			}
			DelayTimeCalculator table = new DelayTimeCalculator();
			for (int j = 0; j < count; j++)
				if (weight[j] > 0) table.addRow(minOffset[j] / weight[j], maxOffset[j] / weight[j], weight[j] / slowness[j]);
			table.saveAs(projectPath + REFRACTOR_FILE);
			calculator = table;

			// maps of the layers over the bin grid
			FieldData grid = session.createFieldData();
			if (grid == null) return false;
			FieldData[] velocityMaps = new FieldData[count], thicknessMaps = new FieldData[Math.max(0, count - 1)];
			for (int j = 0; j < velocityMaps.length; j++) velocityMaps[j] = new FieldData(grid);
			for (int j = 0; j < thicknessMaps.length; j++) thicknessMaps[j] = new FieldData(grid);
			FieldData delayMap = new FieldData(grid);
			float[][] cells = grid.getValues();
			for (int i = 0; i < cells.length; i++)
			{
				if (monitor != null) monitor.setPercentDone(100.0d * i / cells.length);
				for (int k = 0; k < cells[i].length; k++)
				{
					double x = grid.getX(i, k), y = grid.getY(i, k);
					double[][] local = model.interpolate(x, y);
					if (local == null) continue;
					int n = local[0].length;
					double replacement = (baseVelocity > 0) ? baseVelocity : local[0][n - 1];
					double delay = 0.0d;
					for (int j = 0; j < n; j++) velocityMaps[j].addSample(x, y, (float) local[0][j], 1.0f);
					for (int j = 0; j < n - 1; j++)
					{
						thicknessMaps[j].addSample(x, y, (float) local[1][j], 1.0f);
						delay += GliModel.layerDelay(local, j, replacement);
					}
					delayMap.addSample(x, y, (float) (1000.0d * delay), 1.0f);
				}
			}
			for (String file : Tools_FileSystem.files(projectPath, false))
				if (file.endsWith(LAYER_EXTENSION)) Tools_FileSystem.deleteFile(projectPath + file);
			for (int j = 0; j < velocityMaps.length; j++) LayerFile.write(velocityMaps[j], projectPath + VELOCITY_PREFIX + (j + 1) + LAYER_EXTENSION);
			for (int j = 0; j < thicknessMaps.length; j++) LayerFile.write(thicknessMaps[j], projectPath + THICKNESS_PREFIX + (j + 1) + LAYER_EXTENSION);
			LayerFile.write(delayMap, projectPath + DELAY_LAYER + LAYER_EXTENSION);
			loadLayers();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Applies the project's statics to an ensemble: each trace's source and receiver delays (ms,
	 * the dt map at their positions).
	 * @param sourceStatics whether the source delays are used
	 * @param receiverStatics whether the receiver delays are used
	 * @param storeHeaders whether the delays are put into the traces' headers (entry dt of the SOURCE and RECEIVER groups)
	 * @param shiftTraces whether the traces are shifted by their delays
	 */
	public void apply(Ensemble ensemble, boolean sourceStatics, boolean receiverStatics, boolean storeHeaders, boolean shiftTraces)
	{
		try
		{
			FieldData delays = getLayer(DELAY_LAYER);
			if (ensemble == null || delays == null) return;
			EnsembleHeaderDictionary d = ensemble.dictionary();
			int sx = d.getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_X);
			int sy = d.getEntryIndex(Tools_Ensemble.SOURCE, Tools_Ensemble.SOURCE_Y);
			int rx = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_X);
			int ry = d.getEntryIndex(Tools_Ensemble.RECEIVER, Tools_Ensemble.RECEIVER_Y);
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0) return;
			int sourceEntry = storeHeaders ? d.addEntry(Tools_Ensemble.SOURCE, DELAY_LAYER, DataType.Double) : -1;
			int receiverEntry = storeHeaders ? d.addEntry(Tools_Ensemble.RECEIVER, DELAY_LAYER, DataType.Double) : -1;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				double sourceDelay = delays.interpolate(trace.header().getDouble(sx), trace.header().getDouble(sy));
				double receiverDelay = delays.interpolate(trace.header().getDouble(rx), trace.header().getDouble(ry));
				if (Double.isNaN(sourceDelay)) sourceDelay = 0.0d;
				if (Double.isNaN(receiverDelay)) receiverDelay = 0.0d;
				if (storeHeaders)
				{
					trace.header().putDouble(sourceEntry, sourceDelay);
					trace.header().putDouble(receiverEntry, receiverDelay);
				}
				double shift = (sourceStatics ? sourceDelay : 0.0d) + (receiverStatics ? receiverDelay : 0.0d);
				if (shiftTraces && shift != 0.0d && trace.data() != null) trace.data().addShiftToFirstSampleCoord((float) -shift);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** writes maps in the file layout that FieldData(String) reads **/
	protected static class LayerFile extends FieldData
	{
		private LayerFile(Grid3D_Conversion grid)
		{
			super(grid);
		}

		protected static void write(FieldData field, String path) throws Exception
		{
			RandomAccessFile file = new RandomAccessFile(path, "rw");
			try
			{
				file.setLength(0);
				file.writeInt(FILE_MAGIC);
				file.writeInt(FILE_VERSION);
				field.save(file);
				file.writeInt(field.inlineMin());
				file.writeInt(field.inlineMax());
				file.writeInt(field.crosslineMin());
				file.writeInt(field.crosslineMax());
				for (float[] row : field.getValues())
					for (float value : row) file.writeFloat(value);
			}
			finally
			{
				file.close();
			}
		}
	}
}
