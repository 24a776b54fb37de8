// Stands in for the JavaSeis library (org.javaseis), which can't be had here: only the members the project calls.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

/**
 * The grid of a JavaSeis dataset: its axes from the fastest (samples of a trace) to the slowest
 * (traces of a frame, frames of a volume, volumes of a hypercube, ...).
 */
public class GridDefinition {

	protected final AxisDefinition[] axes;

	public GridDefinition(AxisDefinition[] axes) {
		this.axes = axes == null ? new AxisDefinition[0] : axes.clone();
	}

	public int getNumDimensions() { return axes.length; }

	public AxisDefinition getAxis(int index) { return axes[index]; }

	/** the length of an axis; 1 for an axis beyond the grid's dimensions **/
	protected long lengthOr1(int index) { return index < axes.length ? axes[index].getLength() : 1; }

	public long getNumSamplesPerTrace() { return lengthOr1(0); }
	public long getNumTracesPerFrame() { return lengthOr1(1); }
	public long getNumFramesPerVolume() { return lengthOr1(2); }
	public long getNumVolumesPerHypercube() { return lengthOr1(3); }

	public long getAxisLength(int index) { return axes[index].getLength(); }
	public long getAxisLogicalOrigin(int index) { return axes[index].getLogicalOrigin(); }
	public long getAxisLogicalDelta(int index) { return axes[index].getLogicalDelta(); }
	public double getAxisPhysicalOrigin(int index) { return axes[index].getPhysicalOrigin(); }
	public double getAxisPhysicalDelta(int index) { return axes[index].getPhysicalDelta(); }
	public String getAxisLabelString(int index) { return axes[index].getLabel(); }
	public String getAxisUnitsString(int index) { return axes[index].getUnits(); }
	public String getAxisDomainString(int index) { return axes[index].getDomain(); }
}
