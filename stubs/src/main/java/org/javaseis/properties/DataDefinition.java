// Stands in for the JavaSeis library (org.javaseis), which can't be had here: only the members the project calls.
package org.javaseis.properties;

/** How the traces of a JavaSeis dataset are stored: data type, trace format and byte order, as its FileProperties name them. */
public class DataDefinition {

	protected final String dataType, traceFormat, byteOrder;

	public DataDefinition(String dataType, String traceFormat, String byteOrder) {
		this.dataType = dataType;
		this.traceFormat = traceFormat;
		this.byteOrder = byteOrder;
	}

	public String getDataTypeString() { return dataType; }
	public String getTraceFormatString() { return traceFormat; }
	public String getByteOrderString() { return byteOrder; }
}
