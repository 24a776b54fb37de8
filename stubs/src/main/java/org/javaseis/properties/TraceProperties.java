// Stands in for the JavaSeis library (org.javaseis), which can't be had here: only the members the project calls.
package org.javaseis.properties;

/** The trace header properties of a JavaSeis dataset, in the order its FileProperties list them. */
public class TraceProperties {

	protected final PropertyDescription[] properties;

	public TraceProperties(PropertyDescription[] properties) {
		this.properties = properties == null ? new PropertyDescription[0] : properties.clone();
	}

	public PropertyDescription[] getTraceProperties() {
		return properties.clone();
	}
}
