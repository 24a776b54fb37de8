package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel.ReferenceKind;

/**
 * The settings of the layered-model wizard (DelayTimePanel3): a new refracting layer for a layered model,
 * where its top lies (layer page), the datum and velocity its delay times are measured with (surface page),
 * the level they refer to (type page) and the parameters it has (options page). apply() adds the layer.
 * Not the delay-time wizard's model (com.BrasaLin.Refraction.DelayTime.DelayTimeModel), whose pages set a
 * project's delay-time run.
 */
public class DelayTimeModel
{
	/** where the top of the new layer lies **/
	public enum LayerMode
	{
		/** at one elevation (fixedElevation) **/
		FixedElevation,
		/** a depth (fixedDepth) below the surface **/
		FixedDepth,
		/** on the top of a layer of the model (layerIndex), optionally with its own velocity and intercept **/
		LayerSurface,
		/** a thickness (upperThickness) below the surface, with a velocity above it (upperVelocity) **/
		Surface;

		/** shown in the page's list and naming its card **/
		public final String Description = name();
	}

	/** the datum the new layer's delay times are measured from **/
	public enum SurfaceMode
	{
		/** the surface, the times shifted by shift (ms) **/
		FixedElevation,
		/** a depth (depth) below one elevation (elevation) **/
		FixedDepth;

		/** shown in the page's list and naming its card **/
		public final String Description = name();
	}

	/** name of the new layer **/
	public String			name			= "";
	/** level the new layer's delay times refer to, and the model they are tied to (TieToAnother) **/
	public ReferenceKind	mode			= ReferenceKind.Normal;
	public String			tieTarget		= "";

	public LayerMode		layerMode		= LayerMode.FixedElevation;
	public double			fixedElevation	= 0.0;
	public double			fixedDepth		= 200.0;
	/** layer (from 1) whose top the new layer follows (LayerSurface) **/
	public int				layerIndex		= 1;
	/** true when the new layer takes overrideTime as its velocity and half overrideOffset (intercept, ms) as extra delay **/
	public boolean			overrideEnabled	= false;
	public double			overrideTime	= 100.0;
	public double			overrideOffset	= 0.0;
	public double			upperVelocity	= 100.0;
	public double			upperThickness	= 0.0;

	public SurfaceMode		elevationMode	= SurfaceMode.FixedElevation;
	/** velocity of the new layer, and of the rock between datum and layer **/
	public double			velocity		= 200.0;
	public double			elevation		= 200.0;
	public double			depth			= 0.0;
	public double			shift			= 0.0;

	/** true when the new layer has an elevation, and a velocity, of its own (options page) **/
	public boolean			hasElevation	= true;
	public boolean			hasVelocity		= true;

	/** the model's layers (elevations, velocities), their delay times, and the new layer's values at the model's positions **/
	public Table_Abstract	topEntries;
	public Table_Abstract	bottomEntries;
	public Table_Abstract	delayValues;

	protected LayerList		layers;
	protected double[]		stations		= new double[0];

	public DelayTimeModel(LayerList layers)
	{
		this.layers = layers;
		prepare();
		build();
	}

	/** the model the new layer is added to **/
	public LayerList getLayers()
	{
		return layers;
	}

	/** takes the positions of the model again, for another run of the wizard **/
	public void prepare()
	{
		try
		{
			stations = layers == null ? new double[0] : layers.getStations();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** fills the tables: the model's layers, their delay times, and the new layer with the current settings **/
	public void build()
	{
		try
		{
			topEntries = layers.getLayerTable();
			bottomEntries = layers.getPickTable();
			Table_Memory values = new Table_Memory();
			values.column_append("x", DataType.Double);
			values.column_append(ParameterKind.Elevation.name(), DataType.Double);
			values.column_append(ParameterKind.DelayTime.name(), DataType.Double);
			values.row_countset(stations.length);
			double[] delays = new double[stations.length];
			for (int i = 0; i < stations.length; i++)
				delays[i] = delayAt(stations[i]);
			applyReference(delays);
			for (int i = 0; i < stations.length; i++)
			{
				values.putDouble(i, 0, stations[i]);
				values.putDouble(i, 1, topAt(stations[i]));
				values.putDouble(i, 2, delays[i]);
			}
			delayValues = values;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** elevation of the surface: the top of the model's first layer **/
	protected double surfaceAt(double x)
	{
		return layers.size() > 0 ? layers.getElevation(0, x) : Double.NaN;
	}

	/** elevation of the new layer's top **/
	protected double topAt(double x)
	{
		switch (layerMode)
		{
			case FixedDepth:
				return surfaceAt(x) - fixedDepth;
			case LayerSurface:
				return layerIndex - 1 < layers.size() ? layers.getElevation(Math.max(0, layerIndex - 1), x) : Double.NaN;
			case Surface:
				return surfaceAt(x) - upperThickness;
			default:
				return fixedElevation;
		}
	}

	/** the new layer's velocity **/
	protected double layerVelocity()
	{
		return (layerMode == LayerMode.LayerSurface && overrideEnabled) ? overrideTime : velocity;
	}

	/** the new layer's delay time (ms) at a position, before the reference level is applied **/
	protected double delayAt(double x)
	{
		double top = topAt(x);
		double datum = elevationMode == SurfaceMode.FixedDepth ? elevation - depth : surfaceAt(x);
		double delay = 1000.0 * (datum - top) / velocity;
		if (elevationMode == SurfaceMode.FixedElevation)
			delay += shift;
		if (layerMode == LayerMode.Surface && upperVelocity > 0.0)
			delay = 1000.0 * upperThickness / upperVelocity + (elevationMode == SurfaceMode.FixedElevation ? shift : 0.0);
		if (layerMode == LayerMode.LayerSurface && overrideEnabled)
			delay += overrideOffset / 2.0;
		return delay;
	}

	/** shifts the delays to a zero mean, or to the mean delay of the deepest refracting layer of the tie model **/
	protected void applyReference(double[] delays)
	{
		if (mode == ReferenceKind.Normal)
			return;
		double target = 0.0;
		if (mode == ReferenceKind.TieToAnother)
		{
			if (!LayerList.exists(tieTarget))
				return;
			LayerList tie = new LayerList(tieTarget);
			double[] tieStations = tie.getStations();
			int deepest = -1;
			for (int i = 0; i < tie.size(); i++)
			{
				if (tie.get(i).getType() == ModelType2.Refracting)
					deepest = i;
			}
			if (deepest < 0 || tieStations.length == 0)
				return;
			target = mean(tie, deepest, tieStations);
		}
		double sum = 0.0;
		int count = 0;
		for (double delay : delays)
		{
			if (!Double.isNaN(delay))
			{
				sum += delay;
				count++;
			}
		}
		if (count == 0)
			return;
		double offset = target - sum / count;
		for (int i = 0; i < delays.length; i++)
			delays[i] += offset;
	}

	protected double mean(LayerList model, int layer, double[] positions)
	{
		double sum = 0.0;
		int count = 0;
		for (double x : positions)
		{
			double delay = model.getDelayTime(layer, x);
			if (!Double.isNaN(delay))
			{
				sum += delay;
				count++;
			}
		}
		return count == 0 ? 0.0 : sum / count;
	}

	/** adds the new layer to the model, above its base layer when it has one, with its values in the layer's table **/
	public void apply()
	{
		try
		{
			prepare();
			build();
			LayerEntry entry = layers.addLayer(name, ModelType2.Refracting);
			if (layers.size() > 1 && layers.get(layers.size() - 2).getType() == ModelType2.Base)
			{
				layers.remove(entry);
				layers.add(layers.size() - 1, entry);
			}
			entry.elevationEnabled = hasElevation;
			entry.velocityEnabled = hasVelocity;
			LayerEntry.AsciiTable table = entry.getAsciiTable();
			table.clear();
			for (int i = 0; i < stations.length; i++)
			{
				table.put(stations[i], ParameterKind.Elevation, delayValues.getDouble(i, 1));
				table.put(stations[i], ParameterKind.Velocity, layerVelocity());
				table.put(stations[i], ParameterKind.DelayTime, delayValues.getDouble(i, 2));
			}
			table.save();
			for (ParameterKind kind : ParameterKind.values())
			{
				ModelItem item = entry.getModelItem(kind);
				item.type = stations.length > 0 ? ModelType.AsciiTable : ModelType.Function;
				item.source = name;
				item.constant = kind == ParameterKind.Velocity ? layerVelocity() : (kind == ParameterKind.Elevation ? fixedElevation : 0.0);
			}
			layers.save();
			layers.fireChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** the delay settings, for the project's history **/
	public String describeDelays()
	{
		return elevationMode.Description + " " + velocity + " " + elevation + " " + depth + " " + shift;
	}

	/** the options, for the project's history **/
	public String describeOptions()
	{
		return mode.Description + " " + hasElevation + " " + hasVelocity;
	}

	/** the layer settings, for the project's history **/
	public String describeLayers()
	{
		switch (layerMode)
		{
			case FixedDepth:
				return layerMode.Description + " " + fixedDepth;
			case LayerSurface:
				return layerMode.Description + " " + layerIndex + (overrideEnabled ? " " + overrideTime + " " + overrideOffset : "");
			case Surface:
				return layerMode.Description + " " + upperVelocity + " " + upperThickness;
			default:
				return layerMode.Description + " " + fixedElevation;
		}
	}
}
