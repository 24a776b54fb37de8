package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

/**
 * The weathering statics of the session's GLI model at the shots and receivers. Each station's
 * static (s) is the sum, over the layers above the deepest refractor, of h (1/v - 1/v_refractor)
 * with the layers interpolated at the station. The layers are entries 1 to entryCount(); prepare(n)
 * adds entry n to every station once. A trace's shift is its shot's static plus its receiver's.
 * The model is out of date (not initialized) once the GLI model changed.
 */
public class ShiftModel
{
	protected boolean initialized = false;
	/** the GLI model revision the statics were made from **/
	protected int modelRevision = -1;
	protected int entryCount = 0;
	protected boolean[] prepared = new boolean[0];
	/** the layers at each station, and its static (s) so far **/
	protected double[][][] shotLayers, receiverLayers;
	protected double[] shotStatics = new double[0], receiverStatics = new double[0];
	protected HashMap_Integer shotRows, receiverRows;

	/** true when the statics follow the current GLI model **/
	public boolean isInitialized()
	{
		try
		{
			return initialized && modelRevision == RefractionSession.getInstance().getGliModel().getRevision();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** interpolates the GLI layers at every station and sets the statics to 0 **/
	public synchronized void initialize()
	{
		try
		{
			RefractionSession session = RefractionSession.getInstance();
			GliModel model = session.getGliModel();
			modelRevision = model.getRevision();
			entryCount = Math.max(0, model.layerCount() - 1);
			prepared = new boolean[entryCount + 1];
			shotRows = session.shotIndexMap();
			receiverRows = session.receiverIndexMap();
			shotLayers = stationLayers(model, session.shotTable());
			receiverLayers = stationLayers(model, session.receiverTable());
			shotStatics = new double[shotLayers.length];
			receiverStatics = new double[receiverLayers.length];
			initialized = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			initialized = false;
		}
	}

	/** the layers of the GLI model at each station of a table (x and y: its first two floating-point columns) **/
	protected double[][][] stationLayers(GliModel model, Table_Abstract table) throws Exception
	{
		if (table == null) return new double[0][][];
		int[] xy = new int[2];
		int found = 0;
		for (int c = 0; c < table.column_count() && found < 2; c++)
			if (table.column_type(c) == DataType.Double) xy[found++] = c;
		double[][][] result = new double[table.row_count()][][];
		if (found < 2) return result;
		for (int row = 0; row < table.row_count(); row++)
			result[row] = model.interpolate(table.getDouble(row, xy[0]), table.getDouble(row, xy[1]));
		return result;
	}

	/** the number of layers above the deepest refractor **/
	public int entryCount()
	{
		return entryCount;
	}

	/** adds the delay of layer index (1 the top one) to the statics of all stations, once **/
	public synchronized void prepare(int index)
	{
		try
		{
			if (index < 1 || index > entryCount || prepared[index]) return;
			addLayer(shotLayers, shotStatics, index - 1);
			addLayer(receiverLayers, receiverStatics, index - 1);
			prepared[index] = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void addLayer(double[][][] layers, double[] statics, int layer)
	{
		for (int row = 0; row < layers.length; row++)
		{
			double[][] station = layers[row];
			if (station == null) continue;
			statics[row] += GliModel.layerDelay(station, layer, station[0][station[0].length - 1]);
		}
	}

	/** the static (s) of a trace: that of its shot plus that of its receiver (by their IDs); 0 for a station not known **/
	public double shiftAt(int shotId, int receiverId)
	{
		double shift = 0.0d;
		int row = (shotRows == null) ? -1 : shotRows.get(shotId);
		if (row >= 0 && row < shotStatics.length) shift += shotStatics[row];
		row = (receiverRows == null) ? -1 : receiverRows.get(receiverId);
		if (row >= 0 && row < receiverStatics.length) shift += receiverStatics[row];
		return shift;
	}
}
