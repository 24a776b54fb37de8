// Stands in for the JavaSeis library (org.javaseis), which can't be had here: only the members the project calls.
package org.javaseis.properties;

/** One trace header property of a JavaSeis dataset: label, description, format, element count and byte offset in the header. */
public class PropertyDescription {

	protected final String label, description, format;
	protected final int count, offset;

	public PropertyDescription(String label, String description, String format, int count, int offset) {
		this.label = label;
		this.description = description;
		this.format = format;
		this.count = count;
		this.offset = offset;
	}

	public String getLabel() { return label; }
	public String getDescription() { return description; }
	public String getFormatString() { return format; }
	public int getCount() { return count; }
	public int getOffset() { return offset; }
}
