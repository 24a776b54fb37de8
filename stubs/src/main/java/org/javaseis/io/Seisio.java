// Stands in for the JavaSeis library (org.javaseis), which can't be had here: only the members the project calls.
package org.javaseis.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.AxisDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.PropertyDescription;
import org.javaseis.properties.TraceProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A JavaSeis dataset: a folder holding FileProperties.xml. open() reads from that file the grid
 * (the FileProperties parset: axis labels, units, domains, lengths, logical and physical origins
 * and deltas), the data definition (DataType, TraceFormat, ByteOrder) and the trace properties
 * (the entries of the TraceProperties parset). The trace data are not read.
 */
public class Seisio {

	public static final String FILE_PROPERTIES = "FileProperties.xml";

	protected final String path;
	protected GridDefinition grid = null;
	protected DataDefinition data = null;
	protected TraceProperties traceProperties = null;

	public Seisio(String path) {
		this.path = path;
	}

	/** true when path is a folder holding FileProperties.xml **/
	public static boolean isJavaSeis(String path) {
		return path != null && new File(path).isDirectory() && new File(path, FILE_PROPERTIES).isFile();
	}

	/**
	 * Reads the dataset's FileProperties.xml; mode is ignored, the dataset is only read
	 * @throws IOException when the path holds no JavaSeis dataset or its properties can't be read
	 */
	public void open(String mode) throws IOException {
		if (!isJavaSeis(path)) {
			throw new IOException("not a JavaSeis dataset: " + path);
		}
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path, FILE_PROPERTIES));
			Element fileProperties = child(document.getDocumentElement(), "FileProperties");
			if (fileProperties == null) {
				throw new IOException("no FileProperties in " + new File(path, FILE_PROPERTIES));
			}
			HashMap<String, String> pars = pars(fileProperties);
			String[] labels = words(pars.get("AxisLabels"));
			String[] units = words(pars.get("AxisUnits"));
			String[] domains = words(pars.get("AxisDomains"));
			String[] lengths = words(pars.get("AxisLengths"));
			String[] logicalOrigins = words(pars.get("LogicalOrigins"));
			String[] logicalDeltas = words(pars.get("LogicalDeltas"));
			String[] physicalOrigins = words(pars.get("PhysicalOrigins"));
			String[] physicalDeltas = words(pars.get("PhysicalDeltas"));
			int dimensions = lengths.length;
			if (pars.containsKey("DataDimensions")) {
				dimensions = Math.min(dimensions, Integer.parseInt(pars.get("DataDimensions").trim()));
			}
			AxisDefinition[] axes = new AxisDefinition[dimensions];
			for (int i = 0; i < dimensions; i++) {
				axes[i] = new AxisDefinition(word(labels, i, ""), word(units, i, ""), word(domains, i, ""),
						Long.parseLong(lengths[i]), Long.parseLong(word(logicalOrigins, i, "0")), Long.parseLong(word(logicalDeltas, i, "1")),
						Double.parseDouble(word(physicalOrigins, i, "0")), Double.parseDouble(word(physicalDeltas, i, "1")));
			}
			grid = new GridDefinition(axes);
			data = new DataDefinition(value(pars, "DataType"), value(pars, "TraceFormat"), value(pars, "ByteOrder"));

			ArrayList<PropertyDescription> properties = new ArrayList<PropertyDescription>();
			Element traceParset = child(document.getDocumentElement(), "TraceProperties");
			if (traceParset != null) {
				NodeList entries = traceParset.getChildNodes();
				for (int i = 0; i < entries.getLength(); i++) {
					if (!(entries.item(i) instanceof Element) || !"parset".equals(entries.item(i).getNodeName())) {
						continue;
					}
					HashMap<String, String> entry = pars((Element) entries.item(i));
					properties.add(new PropertyDescription(value(entry, "label"), value(entry, "description"), value(entry, "format"),
							Integer.parseInt(word(words(entry.get("elementCount")), 0, "1")), Integer.parseInt(word(words(entry.get("byteOffset")), 0, "0"))));
				}
			}
			traceProperties = new TraceProperties(properties.toArray(new PropertyDescription[0]));
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("can't read " + new File(path, FILE_PROPERTIES) + ": " + e.getMessage(), e);
		}
	}

	/** the parset named name among the children of parent (one level down, or inside the root parset) **/
	protected static Element child(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName("parset");
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			if (name.equals(element.getAttribute("name"))) {
				return element;
			}
		}
		return null;
	}

	/** the pars directly in a parset, by name **/
	protected static HashMap<String, String> pars(Element parset) {
		HashMap<String, String> values = new HashMap<String, String>();
		NodeList nodes = parset.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node instanceof Element && "par".equals(node.getNodeName())) {
				values.put(((Element) node).getAttribute("name"), node.getTextContent());
			}
		}
		return values;
	}

	protected static String value(HashMap<String, String> pars, String name) {
		String value = pars.get(name);
		return value == null ? "" : value.trim();
	}

	protected static String[] words(String text) {
		return text == null || text.trim().isEmpty() ? new String[0] : text.trim().split("\\s+");
	}

	protected static String word(String[] words, int index, String missing) {
		return index < words.length ? words[index] : missing;
	}

	public GridDefinition getGridDefinition() { return grid; }
	public DataDefinition getDataDefinition() { return data; }
	public TraceProperties getTraceProperties() { return traceProperties; }

	/** forgets what open() read **/
	public void close() {
		grid = null;
		data = null;
		traceProperties = null;
	}
}
