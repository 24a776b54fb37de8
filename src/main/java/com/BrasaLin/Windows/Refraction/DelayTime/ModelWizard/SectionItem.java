package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

/**
 * One time section of a layered model: along the line, the time (ms) through the layers from a top
 * layer down to a target layer, either straight down (vertical) or as the delay time of a wave
 * refracted at the target layer, optionally with the delay times of the two end layers added.
 */
public class SectionItem
{
	/** index of the top layer of the path **/
	public int			sourceLayers;
	/** true to add the top layer's delay time **/
	public boolean		sourceDelays;
	/** index of the layer the path ends on **/
	public int			targetLayers;
	/** true to add the target layer's delay time **/
	public boolean		targetDelays;
	/** the section's times along the line **/
	protected ModelPlotPanel.Curve	curve;

	/**
	 * @param index Index of the section; the section ends on the layer below that many layers and has its colour.
	 */
	public SectionItem(int index)
	{
		sourceLayers = 0;
		targetLayers = index + 1;
		curve = new ModelPlotPanel.Curve(new double[0], new double[0], DelayTimeModel.colorFor(index));
	}

	public ModelPlotPanel.Curve getCurve()
	{
		return curve;
	}

	/**
	 * Computes the section's times at the model's positions.
	 *
	 * @param model The model.
	 * @param sourceLayers Index of the top layer of the path.
	 * @param sourceDelays True to add the top layer's delay time.
	 * @param targetLayers Index of the layer the path ends on (the deepest layer when the model has fewer).
	 * @param targetDelays True to add the target layer's delay time.
	 * @param vertical True for the vertical time, false for the refraction delay time.
	 * @param maxAmplitude Largest time shown (ms); times are kept within plus and minus this.
	 */
	public void apply(LayerList model, int sourceLayers, boolean sourceDelays, int targetLayers, boolean targetDelays,
			boolean vertical, double maxAmplitude)
	{
		try
		{
			if (model == null || model.size() < 1)
			{
				curve.xs = new double[0];
				curve.ys = new double[0];
				return;
			}
			int top = Math.max(0, Math.min(sourceLayers, model.size() - 1));
			int bottom = Math.max(top, Math.min(targetLayers, model.size() - 1));
			double[] stations = model.getStations();
			double[] times = new double[stations.length];
			for (int i = 0; i < stations.length; i++)
			{
				double x = stations[i];
				double referenceVelocity = model.getVelocity(bottom, x);
				double time = 0.0;
				for (int layer = top; layer < bottom; layer++)
				{
					double thickness = model.getElevation(layer, x) - model.getElevation(layer + 1, x);
					double velocity = model.getVelocity(layer, x);
					if (Double.isNaN(thickness) || Double.isNaN(velocity) || velocity <= 0.0)
						continue;
					if (vertical)
						time += thickness / velocity;
					else if (referenceVelocity > velocity)
						time += thickness * Math.sqrt(referenceVelocity * referenceVelocity - velocity * velocity) / (velocity * referenceVelocity);
				}
				time *= 1000.0;
				if (sourceDelays)
					time += model.getDelayTime(top, x);
				if (targetDelays && bottom != top)
					time += model.getDelayTime(bottom, x);
				times[i] = Math.max(-maxAmplitude, Math.min(maxAmplitude, time));
			}
			curve.xs = stations;
			curve.ys = times;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
