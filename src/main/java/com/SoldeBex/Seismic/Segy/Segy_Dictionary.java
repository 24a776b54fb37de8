package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Maps the values of SEG-Y trace headers to ensemble header entries
 * <br><br>
 * Each {@link Entry} names a header value by a table (the ensemble header group, which is the
 * name of the project table the value goes to) and a name, and says where the value sits in
 * the 240-byte trace header (0-based byte index), how it is stored there, the type it takes
 * in the ensemble, and how it is modified on its way. The dictionary is kept in an XML file
 * ({@link #setFileName(String)} writes it, {@link #setOpenFileName(String)} reads it).
 */
public class Segy_Dictionary
{
	/**
	 * How the value stored in the trace header becomes the ensemble header value
	 */
	public enum Modification
	{
		/** The value as stored */
		None,
		/** The value times the entry's value */
		Multiply,
		/** The value divided by the entry's value */
		Divide,
		/** The value plus the entry's value */
		Add,
		/** The value minus the entry's value */
		Subtract,
		/** The value scaled by the trace's coordinate scalar (header bytes 71-72) */
		CoordinateScalar,
		/** The value scaled by the trace's elevation scalar (header bytes 69-70) */
		ElevationScalar;

		/**
		 * Written form of the modification (dictionary files, combo boxes)
		 */
		public final String Description;

		Modification()
		{
			Description = name();
		}

		/**
		 * Returns the modification whose {@link #Description} matches the text, ignoring case
		 * @return The modification, or None if none matches
		 */
		public static Modification fromDescription(String description)
		{
			for (Modification modification : values())
			{
				if (modification.Description.equalsIgnoreCase(description))
				{
					return modification;
				}
			}
			return None;
		}
	}

	/**
	 * One trace header value of the dictionary
	 */
	public static class Entry
	{
		/**
		 * Ensemble header group the value goes to (the project table's name)
		 */
		public String tableName;

		/**
		 * Name of the value (its column in the table)
		 */
		public String name;

		/**
		 * 0-based position of the value in the trace header
		 */
		public int byteIndex;

		/**
		 * How the value is stored in the trace header: Short, Int, Float (IEEE), FloatIBM,
		 * Long or Double
		 */
		public DataType dataType = DataType.Int;

		/**
		 * Type of the ensemble header entry
		 */
		public DataType outputType = DataType.Double;

		/**
		 * How the stored value is modified
		 */
		public Modification modification = Modification.None;

		/**
		 * Operand of the Multiply, Divide, Add and Subtract modifications
		 */
		public int value = 1;

		/**
		 * true: the value is read from the trace header; false: every trace gets
		 * {@link #doubleValue}
		 */
		public boolean flag = true;

		/**
		 * Value given to every trace when {@link #flag} is false
		 */
		public double doubleValue = 0.0;

		/**
		 * Index of the entry in the ensemble dictionary last prepared by
		 * {@link Segy_Dictionary#prepareSeismicHeaderDictionary(EnsembleHeaderDictionary)}
		 */
		protected int headerIndex = -1;

		/**
		 * Returns the number of trace header bytes the value takes
		 */
		public int byteCount()
		{
			switch (dataType)
			{
				case Short:
					return 2;
				case Long:
				case Double:
					return 8;
				default:
					return 4;
			}
		}

		/**
		 * Tells whether the value lies inside the 240-byte trace header
		 */
		public boolean isInsideHeader()
		{
			return byteIndex >= 0 && byteIndex + byteCount() <= Segy_FileHeader.TRACE_HEADER_BYTES;
		}

		/**
		 * Reads the value as stored in a trace header, without modification
		 * @param buffer Buffer holding the trace header, in the file's byte order
		 * @param traceOffset Position of the trace header in the buffer
		 */
		public double readStoredValue(ByteBuffer buffer, int traceOffset)
		{
			int position = traceOffset + byteIndex;

			switch (dataType)
			{
				case Short:
					return buffer.getShort(position);
				case Float:
					return buffer.getFloat(position);
				case FloatIBM:
				{
					byte[] bytes = new byte[4];
					for (int i = 0; i < 4; i++)
					{
						bytes[i] = buffer.get(position + i);
					}
					if (buffer.order() == java.nio.ByteOrder.LITTLE_ENDIAN)
					{
						bytes = new byte[] { bytes[3], bytes[2], bytes[1], bytes[0] };
					}
					return Tools_ByteArray.extractFloatUsingIBM(bytes, 0);
				}
				case Long:
					return buffer.getLong(position);
				case Double:
					return buffer.getDouble(position);
				default:
					return buffer.getInt(position);
			}
		}

		/**
		 * Stores a value in a trace header as this entry stores it
		 * @param buffer Buffer holding the trace header, in the file's byte order
		 * @param traceOffset Position of the trace header in the buffer
		 * @param stored The value to store, already unmodified
		 */
		public void writeStoredValue(ByteBuffer buffer, int traceOffset, double stored)
		{
			int position = traceOffset + byteIndex;

			switch (dataType)
			{
				case Short:
					buffer.putShort(position, (short) Math.round(stored));
					break;
				case Float:
					buffer.putFloat(position, (float) stored);
					break;
				case FloatIBM:
					buffer.putInt(position, Segy_Exporter.encodeIBM((float) stored));
					break;
				case Long:
					buffer.putLong(position, Math.round(stored));
					break;
				case Double:
					buffer.putDouble(position, stored);
					break;
				default:
					buffer.putInt(position, (int) Math.round(stored));
					break;
			}
		}

		/**
		 * Applies the modification to a stored value
		 * @param stored Value as stored in the trace header
		 * @param buffer Buffer holding the trace header (for the scalars)
		 * @param traceOffset Position of the trace header in the buffer
		 */
		public double modify(double stored, ByteBuffer buffer, int traceOffset)
		{
			switch (modification)
			{
				case Multiply:
					return stored * value;
				case Divide:
					return value == 0 ? stored : stored / value;
				case Add:
					return stored + value;
				case Subtract:
					return stored - value;
				case CoordinateScalar:
					return applyScalar(stored, buffer.getShort(traceOffset + 70));
				case ElevationScalar:
					return applyScalar(stored, buffer.getShort(traceOffset + 68));
				default:
					return stored;
			}
		}

		/**
		 * Undoes the Multiply, Divide, Add and Subtract modifications (the scalars are undone
		 * by the writer, which knows the scalar it writes)
		 * @param modified Ensemble header value
		 * @return Value to store
		 */
		public double unmodify(double modified)
		{
			switch (modification)
			{
				case Multiply:
					return value == 0 ? modified : modified / value;
				case Divide:
					return value == 0 ? modified : modified * value;
				case Add:
					return modified - value;
				case Subtract:
					return modified + value;
				default:
					return modified;
			}
		}

		protected static double applyScalar(double stored, int scalar)
		{
			if (scalar > 0)
			{
				return stored * scalar;
			}
			if (scalar < 0)
			{
				return stored / -scalar;
			}
			return stored;
		}
	}

	/**
	 * Extensions of dictionary files
	 */
	public static final String[] EXTENSIONS = { "xml" };

	/**
	 * Suffix of dictionary file names
	 */
	public static final String FILE_SUFFIX = ".xml";

	/**
	 * Name of the dictionary file that an import writes into its output folder
	 */
	public static final String DEFAULT_FILE_NAME = "segy_dictionary" + FILE_SUFFIX;

	/**
	 * Element and attribute names of the dictionary file
	 */
	protected static final String XML_ROOT = "SegyDictionary";
	protected static final String XML_ENTRY = "Entry";
	protected static final String XML_TABLE = "table";
	protected static final String XML_NAME = "name";
	protected static final String XML_BYTE = "byte";
	protected static final String XML_TYPE = "type";
	protected static final String XML_OUTPUT = "output";
	protected static final String XML_MODIFICATION = "modification";
	protected static final String XML_VALUE = "value";
	protected static final String XML_FLAG = "flag";
	protected static final String XML_CONSTANT = "constant";

	/**
	 * Trace header values that pre-stack import needs (0-based byte indices): source X and Y,
	 * receiver X and Y
	 */
	protected static final int[] PRE_STACK_BYTES = { 72, 76, 80, 84 };

	/**
	 * Trace header values that post-stack import needs: CDP X and Y, inline and crossline
	 */
	protected static final int[] POST_STACK_BYTES = { 180, 184, 188, 192 };

	/**
	 * After a failed validity check: the 1-based trace header bytes of the required values
	 * that the dictionary does not read; empty otherwise
	 */
	public String errorMessage = "";

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	protected String fileName = "";

	protected boolean fileNameValid = false;

	/** set while the dictionary must stay as it is (an import reads with it); cleared by the pages that edit it **/
	public boolean locked = false;

	/** tells the listeners when the entries are replaced from a dictionary file **/
	protected GenericObjectListener listener = new GenericObjectListener();

	/** @return the listeners told when the entries are replaced from a dictionary file **/
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * Adds an entry, or replaces the entry with the same table and name
	 * @param tableName Ensemble header group (table) of the value
	 * @param name Name of the value
	 * @param dataType How the value is stored in the trace header
	 * @param outputType Type of the ensemble header entry
	 * @param byteIndex 0-based position in the trace header
	 * @param modification How the stored value is modified
	 * @param value Operand of the modification
	 * @return The entry
	 */
	public synchronized Entry addEntry(String tableName, String name, DataType dataType, DataType outputType,
			int byteIndex, Modification modification, int value)
	{
		try
		{
			Entry entry = getEntry(tableName, name);
			if (entry == null)
			{
				entry = new Entry();
				entries.add(entry);
			}

			entry.tableName = tableName;
			entry.name = name;
			entry.dataType = dataType;
			entry.outputType = outputType;
			entry.byteIndex = byteIndex;
			entry.modification = modification;
			entry.value = value;
			entry.flag = true;
			entry.doubleValue = 0.0;

			return entry;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Adds the usual SEG-Y rev 1 trace header values: the source values to the source table,
	 * the receiver values to the receiver table and the others to the trace table
	 */
	public synchronized void addDefaultEntries()
	{
		try
		{
			String trace = "TRACE";
			String source = "SOURCE";
			String receiver = "RECEIVER";

			addEntry(source, "SOURCE_POINT", DataType.Int, DataType.Int, 16, Modification.None, 1);
			addEntry(source, "SOURCE_X", DataType.Int, DataType.Double, 72, Modification.CoordinateScalar, 1);
			addEntry(source, "SOURCE_Y", DataType.Int, DataType.Double, 76, Modification.CoordinateScalar, 1);
			addEntry(source, "SOURCE_ELEVATION", DataType.Int, DataType.Double, 44, Modification.ElevationScalar, 1);
			addEntry(source, "SOURCE_DEPTH", DataType.Int, DataType.Double, 48, Modification.ElevationScalar, 1);
			addEntry(source, "UPHOLE_TIME", DataType.Short, DataType.Double, 94, Modification.None, 1);

			addEntry(receiver, "RECEIVER_X", DataType.Int, DataType.Double, 80, Modification.CoordinateScalar, 1);
			addEntry(receiver, "RECEIVER_Y", DataType.Int, DataType.Double, 84, Modification.CoordinateScalar, 1);
			addEntry(receiver, "RECEIVER_ELEVATION", DataType.Int, DataType.Double, 40, Modification.ElevationScalar, 1);

			addEntry(trace, "FFID", DataType.Int, DataType.Int, 8, Modification.None, 1);
			addEntry(trace, "CHANNEL", DataType.Int, DataType.Int, 12, Modification.None, 1);
			addEntry(trace, "CDP", DataType.Int, DataType.Int, 20, Modification.None, 1);
			addEntry(trace, "TRACE_ID", DataType.Short, DataType.Int, 28, Modification.None, 1);
			addEntry(trace, "OFFSET", DataType.Int, DataType.Double, 36, Modification.None, 1);
			addEntry(trace, "SAMPLE_COUNT", DataType.Short, DataType.Int, 114, Modification.None, 1);
			addEntry(trace, "SAMPLE_INTERVAL", DataType.Short, DataType.Int, 116, Modification.None, 1);
			addEntry(trace, "CDP_X", DataType.Int, DataType.Double, 180, Modification.CoordinateScalar, 1);
			addEntry(trace, "CDP_Y", DataType.Int, DataType.Double, 184, Modification.CoordinateScalar, 1);
			addEntry(trace, "INLINE", DataType.Int, DataType.Int, 188, Modification.None, 1);
			addEntry(trace, "CROSSLINE", DataType.Int, DataType.Int, 192, Modification.None, 1);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the names of the entries of a table, in the order they were added
	 */
	public synchronized ArrayList<String> columns(String tableName)
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			for (Entry entry : entries)
			{
				if (entry.tableName.equalsIgnoreCase(tableName))
				{
					names.add(entry.name);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return names;
	}

	/**
	 * Returns the entry with this table and name (ignoring case), or null
	 */
	public synchronized Entry getEntry(String tableName, String name)
	{
		try
		{
			for (Entry entry : entries)
			{
				if (entry.tableName.equalsIgnoreCase(tableName) && entry.name.equalsIgnoreCase(name))
				{
					return entry;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Returns the entry with this table and name, adding it (a 4-byte integer at byte 0, read
	 * into a double) when the dictionary lacks it
	 */
	public synchronized Entry getEntry_Create(String tableName, String name)
	{
		try
		{
			Entry entry = getEntry(tableName, name);
			if (entry == null)
			{
				entry = addEntry(tableName, name, DataType.Int, DataType.Double, 0, Modification.None, 1);
			}
			return entry;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	/**
	 * Tells whether the dictionary has an entry with this table and name
	 */
	public synchronized boolean hasEntry(String tableName, String name)
	{
		return getEntry(tableName, name) != null;
	}

	/**
	 * Removes the entry with this table and name, if there is one
	 */
	public synchronized void removeEntry(String tableName, String name)
	{
		try
		{
			Entry entry = getEntry(tableName, name);
			if (entry != null)
			{
				entries.remove(entry);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Removes every entry
	 */
	public synchronized void removeAll()
	{
		entries.clear();
	}

	/**
	 * Adds an ensemble header entry for each dictionary entry, and remembers where each went,
	 * for {@link #fillTraceHeader(ByteBuffer, int, Column_Abstract)}
	 * @param dictionary Header dictionary of the ensemble that receives the values
	 */
	public synchronized void prepareSeismicHeaderDictionary(EnsembleHeaderDictionary dictionary)
	{
		try
		{
			for (Entry entry : entries)
			{
				entry.headerIndex = dictionary.addEntry(entry.tableName, entry.name, entry.outputType);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the dictionary's values from a trace header into the header of an ensemble trace,
	 * at the entries last prepared by
	 * {@link #prepareSeismicHeaderDictionary(EnsembleHeaderDictionary)}
	 * @param buffer Buffer holding the trace header, in the file's byte order
	 * @param traceOffset Position of the trace header in the buffer
	 * @param header Header values of the ensemble trace
	 */
	public synchronized void fillTraceHeader(ByteBuffer buffer, int traceOffset, Column_Abstract header)
	{
		try
		{
			for (Entry entry : entries)
			{
				if (entry.headerIndex < 0)
				{
					continue;
				}

				double value = entry.doubleValue;
				if (entry.flag)
				{
					if (!entry.isInsideHeader())
					{
						continue;
					}
					value = entry.modify(entry.readStoredValue(buffer, traceOffset), buffer, traceOffset);
				}

				switch (entry.outputType)
				{
					case Short:
					case Int:
						header.putInt(entry.headerIndex, (int) Math.round(value));
						break;
					case Long:
						header.putLong(entry.headerIndex, Math.round(value));
						break;
					case Bool:
						header.putBool(entry.headerIndex, value != 0.0);
						break;
					case Float:
						header.putFloat(entry.headerIndex, (float) value);
						break;
					default:
						header.putDouble(entry.headerIndex, value);
						break;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Returns the entries, in the order they were added
	 */
	public synchronized ArrayList<Entry> entries()
	{
		return new ArrayList<Entry>(entries);
	}

	/**
	 * Returns the name of the dictionary's file
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Writes the dictionary to a file, which becomes its file
	 * @param fileName Path of the file
	 */
	public synchronized void setFileName(String fileName)
	{
		try
		{
			this.fileName = fileName == null ? "" : fileName;
			fileNameValid = save(this.fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileNameValid = false;
		}
	}

	/**
	 * Replaces the entries with those of a dictionary file, which becomes the dictionary's file
	 * @param fileName Path of the file
	 */
	public synchronized void setOpenFileName(String fileName)
	{
		try
		{
			this.fileName = fileName == null ? "" : fileName;
			fileNameValid = load(this.fileName);
			listener.broadcast(this, this.fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileNameValid = false;
		}
	}

	/**
	 * Tells whether the dictionary's file was last read or written without error
	 */
	public boolean isFileNameValid()
	{
		return fileNameValid;
	}

	/**
	 * Tells whether the dictionary reads what pre-stack import needs: the source and receiver
	 * coordinates. When not, {@link #errorMessage} lists the missing header bytes.
	 */
	public synchronized boolean isValidPreStack()
	{
		return readsBytes(PRE_STACK_BYTES);
	}

	/**
	 * Tells whether the dictionary reads what a volume import needs: for post-stack data the
	 * CDP coordinates, inline and crossline; for pre-stack data the source and receiver
	 * coordinates. When not, {@link #errorMessage} lists the missing header bytes.
	 * @param postStack true for post-stack data
	 */
	public synchronized boolean isValidPostStack(boolean postStack)
	{
		return readsBytes(postStack ? POST_STACK_BYTES : PRE_STACK_BYTES);
	}

	protected boolean readsBytes(int[] byteIndices)
	{
		StringBuilder missing = new StringBuilder();
		try
		{
			for (int byteIndex : byteIndices)
			{
				boolean found = false;
				for (Entry entry : entries)
				{
					if (entry.flag && entry.byteIndex == byteIndex)
					{
						found = true;
					}
				}
				if (!found)
				{
					if (missing.length() > 0)
					{
						missing.append(", ");
					}
					missing.append(byteIndex + 1);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			missing.append(e.getMessage());
		}
		errorMessage = missing.toString();
		return errorMessage.isEmpty();
	}

	protected boolean save(String path)
	{
		try
		{
			if (path.isEmpty())
			{
				return false;
			}

			Document document = Tools_XML.createDocument();
			Element root = document.createElement(XML_ROOT);
			document.appendChild(root);

			for (Entry entry : entries)
			{
				Element element = document.createElement(XML_ENTRY);
				element.setAttribute(XML_TABLE, entry.tableName);
				element.setAttribute(XML_NAME, entry.name);
				element.setAttribute(XML_BYTE, Integer.toString(entry.byteIndex));
				element.setAttribute(XML_TYPE, entry.dataType.Description);
				element.setAttribute(XML_OUTPUT, entry.outputType.Description);
				element.setAttribute(XML_MODIFICATION, entry.modification.Description);
				element.setAttribute(XML_VALUE, Integer.toString(entry.value));
				element.setAttribute(XML_FLAG, Boolean.toString(entry.flag));
				element.setAttribute(XML_CONSTANT, Double.toString(entry.doubleValue));
				root.appendChild(element);
			}

			return Tools_XML.writeDocumentToFile(document, path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	protected boolean load(String path)
	{
		try
		{
			if (path.isEmpty() || !Tools_FileSystem.exists_file(path))
			{
				return false;
			}

			Document document = Tools_XML.readDocument(path);
			if (document == null || !XML_ROOT.equals(document.getDocumentElement().getTagName()))
			{
				return false;
			}

			ArrayList<Entry> loaded = new ArrayList<Entry>();
			for (Element element : Tools_XML.getChildListWithTagName(document.getDocumentElement(), XML_ENTRY))
			{
				Entry entry = new Entry();
				entry.tableName = element.getAttribute(XML_TABLE);
				entry.name = element.getAttribute(XML_NAME);
				entry.byteIndex = Integer.parseInt(element.getAttribute(XML_BYTE).trim());
				entry.dataType = DataType.typeFromDescription(element.getAttribute(XML_TYPE));
				entry.outputType = DataType.typeFromDescription(element.getAttribute(XML_OUTPUT));
				entry.modification = Modification.fromDescription(element.getAttribute(XML_MODIFICATION));
				entry.value = Integer.parseInt(element.getAttribute(XML_VALUE).trim());
				entry.flag = Boolean.parseBoolean(element.getAttribute(XML_FLAG).trim());
				entry.doubleValue = Double.parseDouble(element.getAttribute(XML_CONSTANT).trim());
				loaded.add(entry);
			}

			entries = loaded;
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
