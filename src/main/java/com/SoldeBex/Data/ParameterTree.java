package com.SoldeBex.Data;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTextField;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Tree of named parameters: typed values, lists of texts and named sub-trees
 * <br><br>
 * Values are reached through typed methods, "type_get", "type_put" and "type_exists"
 * (double, int, long, bool, string, stringList). A value is kept as text, so it can be read
 * as any type its text can be read as; "type_exists" tells whether it can.
 * <br>
 * A get form with a default value returns the default, and puts it in the tree, when the key
 * has no value of that type. A get form without a default fails in that case.
 * <br>
 * Sub-trees are reached through {@link #ParameterTree_get(String)}.
 * <br><br>
 * The tree is saved to and read from an XML file ({@link #save(String)}, {@link #read(String)}).
 */
public class ParameterTree
{
	protected static final String TAG_TREE = "ParameterTree";
	protected static final String TAG_VALUE = "value";
	protected static final String TAG_LIST = "list";
	protected static final String TAG_ITEM = "item";
	protected static final String TAG_SUBTREE = "tree";
	protected static final String ATTRIBUTE_KEY = "key";
	protected static final String ATTRIBUTE_VALUE = "value";

	/**
	 * Values by key, as text
	 */
	protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Lists of texts by key
	 */
	protected LinkedHashMap<String, ArrayList<String>> lists = new LinkedHashMap<String, ArrayList<String>>();

	/**
	 * Sub-trees by key
	 */
	protected LinkedHashMap<String, ParameterTree> trees = new LinkedHashMap<String, ParameterTree>();

	/**
	 * @return True when the key holds text that the parser reads as a number
	 */
	protected boolean parses(String key, java.util.function.Function<String, ?> parser)
	{
		String text = values.get(key);

		if (text == null)
		{
			return false;
		}

		try
		{
			parser.apply(text);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	// ************************************************************************************
	// *****                      DOUBLE VALUES
	// ************************************************************************************
	public synchronized boolean double_exists(String key)
	{
		return parses(key, Double::parseDouble);
	}

	public synchronized double double_get(String key) throws Exception
	{
		try
		{
			return Double.parseDouble(existingValue(key));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized double double_get(String key, double defaultValue)
	{
		if (!double_exists(key))
		{
			double_put(key, defaultValue);
			return defaultValue;
		}

		return Double.parseDouble(values.get(key));
	}

	/**
	 * Returns a value limited to a range; the default is put when the key has no double value,
	 * and a value outside the range is replaced by the nearest end of the range
	 * @param key Key of the value
	 * @param defaultValue Value used when the key has none
	 * @param minimum Lowest value returned
	 * @param maximum Highest value returned
	 * @return The value, within the range
	 */
	public synchronized double double_get_range(String key, double defaultValue, double minimum, double maximum)
	{
		double value = double_get(key, defaultValue);
		double limited = Math.max(minimum, Math.min(maximum, value));

		if (limited != value)
		{
			double_put(key, limited);
		}

		return limited;
	}

	/**
	 * Shows a value in a text field: the field gets the value's text
	 * @param field Text field showing the value
	 * @param key Key of the value
	 * @param defaultValue Value used, and put, when the key has no double value
	 * @return The value shown
	 */
	public synchronized double double_get(JTextField field, String key, double defaultValue)
	{
		double value = double_get(key, defaultValue);

		field.setText(Double.toString(value));

		return value;
	}

	public synchronized void double_put(String key, double value)
	{
		values.put(key, Double.toString(value));
	}

	// ************************************************************************************
	// *****                      INT VALUES
	// ************************************************************************************
	public synchronized boolean int_exists(String key)
	{
		return parses(key, Integer::parseInt);
	}

	public synchronized int int_get(String key) throws Exception
	{
		try
		{
			return Integer.parseInt(existingValue(key));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized int int_get(String key, int defaultValue)
	{
		if (!int_exists(key))
		{
			int_put(key, defaultValue);
			return defaultValue;
		}

		return Integer.parseInt(values.get(key));
	}

	/**
	 * Shows a value in a text field: the field gets the value's text
	 * @param field Text field showing the value
	 * @param key Key of the value
	 * @param defaultValue Value used, and put, when the key has no int value
	 * @return The value shown
	 */
	public synchronized int int_get(JTextField field, String key, int defaultValue)
	{
		int value = int_get(key, defaultValue);

		field.setText(Integer.toString(value));

		return value;
	}

	public synchronized void int_put(String key, int value)
	{
		values.put(key, Integer.toString(value));
	}

	// ************************************************************************************
	// *****                      LONG VALUES
	// ************************************************************************************
	public synchronized boolean long_exists(String key)
	{
		return parses(key, Long::parseLong);
	}

	public synchronized long long_get(String key) throws Exception
	{
		try
		{
			return Long.parseLong(existingValue(key));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized long long_get(String key, long defaultValue)
	{
		if (!long_exists(key))
		{
			long_put(key, defaultValue);
			return defaultValue;
		}

		return Long.parseLong(values.get(key));
	}

	public synchronized void long_put(String key, long value)
	{
		values.put(key, Long.toString(value));
	}

	// ************************************************************************************
	// *****                      BOOLEAN VALUES
	// ************************************************************************************
	public synchronized boolean bool_exists(String key)
	{
		String text = values.get(key);

		return text != null && (text.equalsIgnoreCase(Boolean.TRUE.toString()) || text.equalsIgnoreCase(Boolean.FALSE.toString()));
	}

	public synchronized boolean bool_get(String key) throws Exception
	{
		try
		{
			if (!bool_exists(key))
			{
				throw new Exception("No boolean parameter " + key);
			}

			return Boolean.parseBoolean(values.get(key));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized boolean bool_get(String key, boolean defaultValue)
	{
		if (!bool_exists(key))
		{
			bool_put(key, defaultValue);
			return defaultValue;
		}

		return Boolean.parseBoolean(values.get(key));
	}

	public synchronized void bool_put(String key, boolean value)
	{
		values.put(key, Boolean.toString(value));
	}

	// ************************************************************************************
	// *****                      STRING VALUES
	// ************************************************************************************
	public synchronized boolean string_exists(String key)
	{
		return values.containsKey(key);
	}

	public synchronized String string_get(String key) throws Exception
	{
		try
		{
			return existingValue(key);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public synchronized String string_get(String key, String defaultValue)
	{
		if (!string_exists(key))
		{
			string_put(key, defaultValue);
		}

		return values.get(key);
	}

	/**
	 * Puts a text value; a null text is kept as an empty text
	 */
	public synchronized void string_put(String key, String value)
	{
		values.put(key, value == null ? "" : value);
	}

	/**
	 * Returns the keys of the values (not of the lists or sub-trees), in the order they were first put
	 * @return New list of the keys
	 */
	public synchronized ArrayList<String> string_keyList()
	{
		return new ArrayList<String>(values.keySet());
	}

	// ************************************************************************************
	// *****                      COLORS
	// ************************************************************************************
	/**
	 * Returns a color kept as the decimal text of its ARGB value
	 * @param key Key of the color
	 * @param defaultValue Color used, and put, when the key has no color
	 * @return The color
	 */
	public synchronized Color color_get(String key, Color defaultValue)
	{
		String text = values.get(key);

		if (text != null)
		{
			try
			{
				return new Color(Integer.parseInt(text.trim()), true);
			}
			catch (NumberFormatException e)
			{
				// not a color: replaced by the default below
			}
		}

		color_put(key, defaultValue);

		return defaultValue;
	}

	/**
	 * Puts a color, kept as the decimal text of its ARGB value
	 */
	public synchronized void color_put(String key, Color value)
	{
		values.put(key, Integer.toString(value.getRGB()));
	}

	// ************************************************************************************
	// *****                      LISTS OF STRINGS
	// ************************************************************************************
	public synchronized boolean stringList_exists(String key)
	{
		return lists.containsKey(key);
	}

	/**
	 * Returns a copy of a list of texts
	 * @param key Key of the list
	 * @return Copy of the list, empty if the key has no list
	 */
	public synchronized ArrayList<String> stringList_get(String key)
	{
		ArrayList<String> list = lists.get(key);

		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	/**
	 * Puts a copy of a list of texts
	 */
	public synchronized void stringList_put(String key, Collection<String> list)
	{
		lists.put(key, new ArrayList<String>(list));
	}

	// ************************************************************************************
	// *****                      SUB-TREES
	// ************************************************************************************
	/**
	 * Returns a sub-tree, adding an empty one when the key has none
	 * @param key Key of the sub-tree
	 * @return The sub-tree; changes to it are changes to this tree
	 */
	public synchronized ParameterTree ParameterTree_get(String key)
	{
		ParameterTree tree = trees.get(key);

		if (tree == null)
		{
			tree = new ParameterTree();
			trees.put(key, tree);
		}

		return tree;
	}

	// ************************************************************************************
	// *****                      PRINTING
	// ************************************************************************************
	/**
	 * Prints the tree to the standard output, one value or list per line, sub-trees indented
	 * below their key
	 * @param indent Number of spaces before each line of this tree
	 */
	public synchronized void print(int indent)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			appendText(builder, indent);
			System.out.print(builder);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	// ************************************************************************************
	// *****                      FILES
	// ************************************************************************************
	/**
	 * Replaces the content of the tree with the content of an XML file written by {@link #save(String)}
	 * @param path Path of the file
	 * @throws Exception If the file cannot be read
	 */
	public synchronized void read(String path) throws Exception
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(new File(path));

			clear();
			readElement(doc.getDocumentElement());
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the tree to an XML file
	 * @param path Path of the file
	 * @throws Exception If the file cannot be written
	 */
	public synchronized void save(String path) throws Exception
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement(TAG_TREE);
			doc.appendChild(root);
			writeElement(doc, root);

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(doc), new StreamResult(new File(path)));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	// ************************************************************************************
	// *****                      INTERNALS
	// ************************************************************************************
	protected String existingValue(String key) throws Exception
	{
		String text = values.get(key);

		if (text == null)
		{
			throw new Exception("No parameter " + key);
		}

		return text;
	}

	/**
	 * Appends the lines that {@link #print(int)} prints
	 */
	protected synchronized void appendText(StringBuilder builder, int indent)
	{
		String margin = " ".repeat(Math.max(0, indent));

		for (Map.Entry<String, String> value : values.entrySet())
		{
			builder.append(margin).append(value.getKey()).append(" = ").append(value.getValue()).append(System.lineSeparator());
		}

		for (Map.Entry<String, ArrayList<String>> list : lists.entrySet())
		{
			builder.append(margin).append(list.getKey()).append(" = ").append(list.getValue()).append(System.lineSeparator());
		}

		for (Map.Entry<String, ParameterTree> tree : trees.entrySet())
		{
			builder.append(margin).append(tree.getKey()).append(System.lineSeparator());
			tree.getValue().appendText(builder, indent + 2);
		}
	}

	protected synchronized void clear()
	{
		values.clear();
		lists.clear();
		trees.clear();
	}

	protected synchronized void writeElement(Document doc, Element element)
	{
		for (Map.Entry<String, String> value : values.entrySet())
		{
			Element child = doc.createElement(TAG_VALUE);
			child.setAttribute(ATTRIBUTE_KEY, value.getKey());
			child.setAttribute(ATTRIBUTE_VALUE, value.getValue());
			element.appendChild(child);
		}

		for (Map.Entry<String, ArrayList<String>> list : lists.entrySet())
		{
			Element child = doc.createElement(TAG_LIST);
			child.setAttribute(ATTRIBUTE_KEY, list.getKey());
			for (String item : list.getValue())
			{
				Element itemElement = doc.createElement(TAG_ITEM);
				itemElement.setAttribute(ATTRIBUTE_VALUE, item == null ? "" : item);
				child.appendChild(itemElement);
			}
			element.appendChild(child);
		}

		for (Map.Entry<String, ParameterTree> tree : trees.entrySet())
		{
			Element child = doc.createElement(TAG_SUBTREE);
			child.setAttribute(ATTRIBUTE_KEY, tree.getKey());
			tree.getValue().writeElement(doc, child);
			element.appendChild(child);
		}
	}

	protected synchronized void readElement(Element element)
	{
		NodeList children = element.getChildNodes();

		for (int i = 0; i < children.getLength(); i++)
		{
			Node node = children.item(i);

			if (node.getNodeType() != Node.ELEMENT_NODE)
			{
				continue;
			}

			Element child = (Element) node;
			String key = child.getAttribute(ATTRIBUTE_KEY);

			if (child.getTagName().equals(TAG_VALUE))
			{
				values.put(key, child.getAttribute(ATTRIBUTE_VALUE));
			}
			else if (child.getTagName().equals(TAG_LIST))
			{
				ArrayList<String> list = new ArrayList<String>();
				NodeList items = child.getChildNodes();
				for (int j = 0; j < items.getLength(); j++)
				{
					Node item = items.item(j);
					if (item.getNodeType() == Node.ELEMENT_NODE && ((Element) item).getTagName().equals(TAG_ITEM))
					{
						list.add(((Element) item).getAttribute(ATTRIBUTE_VALUE));
					}
				}
				lists.put(key, list);
			}
			else if (child.getTagName().equals(TAG_SUBTREE))
			{
				ParameterTree tree = new ParameterTree();
				tree.readElement(child);
				trees.put(key, tree);
			}
		}
	}
}
