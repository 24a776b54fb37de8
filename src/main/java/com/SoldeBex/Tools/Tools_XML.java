package com.SoldeBex.Tools;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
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
import org.xml.sax.InputSource;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers around the javax.xml DOM: creating, reading and writing
 * documents, and finding child elements.
 */
public class Tools_XML
{

	/**
	 * @return a new, empty document, or <code>null</code> on error.
	 */
	public static Document createDocument()
	{
		try
		{
			return newBuilder().newDocument();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Returns the child elements of <code>parent</code> (direct children only)
	 * that have the given tag name, in document order.
	 */
	public static ArrayList<Element> getChildListWithTagName(Element parent, String tagName)
	{
		ArrayList<Element> list = new ArrayList<Element>();
		try
		{
			if (parent == null || tagName == null)
				return list;

			NodeList children = parent.getChildNodes();
			for (int i = 0; i < children.getLength(); i++)
			{
				Node child = children.item(i);
				if (child instanceof Element && tagName.equals(((Element)child).getTagName()))
					list.add((Element)child);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return list;
	}

	/**
	 * Reads and parses an XML file.
	 *
	 * @return the document, or <code>null</code> when the file can't be read.
	 */
	public static Document readDocument(String path)
	{
		try
		{
			if (path == null)
				return null;

			Document document = newBuilder().parse(new File(path));
			document.getDocumentElement().normalize();
			return document;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Parses an XML text.
	 *
	 * @return the document, or <code>null</code> when the text is not valid XML.
	 */
	public static Document readDocumentFromString(String xml)
	{
		try
		{
			if (xml == null)
				return null;

			Document document = newBuilder().parse(new InputSource(new StringReader(xml)));
			document.getDocumentElement().normalize();
			return document;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Writes a document to a file (UTF-8, indented).
	 *
	 * @return <code>true</code> when the file was written.
	 */
	public static boolean writeDocumentToFile(Document document, String path)
	{
		try
		{
			if (document == null || path == null)
				return false;

			newTransformer().transform(new DOMSource(document), new StreamResult(new File(path)));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/**
	 * Writes a document to a text (indented).
	 *
	 * @return the XML text, or <code>null</code> on error.
	 */
	public static String writeDocumentToString(Document document)
	{
		try
		{
			if (document == null)
				return null;

			StringWriter writer = new StringWriter();
			newTransformer().transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	private static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(false);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder();
	}

	private static Transformer newTransformer() throws Exception
	{
		TransformerFactory factory = TransformerFactory.newInstance();
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		Transformer transformer = factory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
		return transformer;
	}
}
