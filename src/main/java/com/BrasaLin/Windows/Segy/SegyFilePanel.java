package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

/**
*   This panel displays the trace headers and traces of a SEG-Y file.
 */
public class SegyFilePanel extends LinearLayoutWidget implements GenericObjectListener.Listener, ActionListener, ItemListener,
    ChangeListener
{
	protected Segy segy;

	/**
	*   Suppresses change events if set to <b>true</b>.
	*   Used to disable events which would otherwise cause problems.
	 */
	protected boolean suppressEvents = true;
	public GenericObjectListener getListener() { return broadcaster; }

	/**
	*   This is the table for displaying trace headers.
	 */
	protected TableWidget traceTable = new TableWidget();

	/**
	*   This is the table for displaying ensemble data.
	 */
	protected TableWidget ensembleTable = new TableWidget();

	/**
	*   This is a textbox for displaying and changing the starting trace.
	 */
	protected JTextField traceNumberField = new JTextField("");

	/**
	*   This is a slider for changing the starting trace.
	 */
	protected JSlider traceSlider = new JSlider();

	/**
	*   This is a combobox for setting the data type.
	 */
	protected JComboBox<String> dataTypeCombo = new JComboBox<String>();

	/**
	*   This is a table model for displaying a trace buffer.
	 */
	protected TraceBufferTableModel headerModel = new TraceBufferTableModel();

	/**
	*   Notifies listeners whenever the traces have been reloaded.
	 */
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	/**
	*   This holds an ensemble of traces for displaying seismic traces.
	*   Associating traces in an ensemble provides easier data handling.
	 */
	protected Ensemble ensemble = new Ensemble();

	private static final String[] messages;

	/**
	*   This panel displays the trace headers and traces of the specified SEG-Y file.
	*
	*   @param theSegy   The Segy containing the headers and trace data.
	 */
	public SegyFilePanel(Segy theSegy)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			// Save the Segy, and listen for its events.
			segy = theSegy;
			segy.getListener().addListener(this);

			// Build the trace selector.
			LinearLayoutWidget controlRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			{
				// Build the data type selector.
				controlRow.addComponent(dataTypeCombo, 0);
				dataTypeCombo.addItem(messages[35]);
				dataTypeCombo.addItem(messages[43]);
				dataTypeCombo.addItem(messages[56]);
				dataTypeCombo.addItem(messages[57]);
				dataTypeCombo.setSelectedIndex(0);
				dataTypeCombo.addItemListener(this);
				headerModel.setDataType(DataType.Int);

				// Build the trace number textbox.
				traceNumberField.setMinimumSize(new Dimension(100, 13));
				traceNumberField.addActionListener(this);
				controlRow.addComponent(traceNumberField, 2);

				// Build the trace slider.
				controlRow.addComponent(traceSlider, 10);
				traceSlider.addChangeListener(this);
			}

			// Build the tabbed pane.
			JTabbedPane metadataTabs = new JTabbedPane();
			{
				// Utility declarations.
				JEditorPane metadataEditor;

				// Add the header description tab, if any.
				String description = buildHeaderDescription();
				if (description.length() > 10)
				{
					metadataEditor = new JEditorPane();
					metadataEditor.setContentType(messages[49]);
					metadataEditor.setEditable(false);
					metadataEditor.setText(description);
					metadataTabs.addTab(messages[64], new JScrollPane(metadataEditor));
				}

				// Add the tab for trace headers.
				metadataTabs.addTab(messages[13], traceTable);

				// Add the tab for ensemble data.
				metadataTabs.addTab(messages[65], ensembleTable);

				// Add the tabbed pane.
				this.addComponent(metadataTabs, 10);
			}
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	*   Joins the three values with the surrounding pieces into one entry.
	 */
	protected String formatEntry(String first, String second, String third)
	{
		try
		{
			return messages[7] + first + messages[3] + second + messages[32] + third + messages[62];
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return "";
	}

	/**
	*   Builds the text of the header description tab.
	 */
	protected String buildHeaderDescription()
	{
		try
		{
			String description = messages[27];
			description += messages[50];
			description += messages[44];
			description += messages[53];
			description += messages[6];
			description += messages[58];
			description += messages[5];
			description += messages[52];
			description += messages[26];
			description += messages[55];
			description += messages[63];
			description += messages[48];
			description += messages[37];
			description += messages[14];
			description += messages[34];
			description += messages[46];
			description += messages[51];
			description += formatEntry(messages[47], messages[29], messages[15]);
			description += formatEntry(messages[42], messages[25], messages[20]);
			description += formatEntry(messages[18], messages[59], messages[28]);
			description += formatEntry(messages[18], messages[4], messages[28]);
			description += formatEntry(messages[18], messages[1], messages[28]);
			description += formatEntry(messages[18], messages[16], messages[24]);
			description += formatEntry(messages[18], messages[30], messages[31]);
			description += formatEntry(messages[18], messages[38], messages[19]);
			description += formatEntry(messages[18], messages[22], messages[21]);
			description += formatEntry(messages[33], messages[60], messages[28]);
			description += formatEntry(messages[54], messages[61], messages[28]);
			description += formatEntry(messages[54], messages[41], messages[28]);
			description += formatEntry(messages[54], messages[45], messages[28]);
			description += formatEntry(messages[54], messages[8], messages[11]);
			description += formatEntry(messages[54], messages[40], messages[10]);
			description += formatEntry(messages[54], messages[36], messages[2]);
			description += formatEntry(messages[54], messages[0], messages[39]);
			description += formatEntry(messages[54], messages[12], messages[17]);
			description += messages[66];
			description += messages[23];
			description += messages[9];
			return description;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return "";
	}

	/**
	*   Returns the header of the first SEG-Y trace.
	 */
	public byte[] getFirstHeader()
	{
		return headerModel.getFirstHeader();
	}

	/**
	*   Returns the trace index extracted from the trace number field.
	 */
	public int getTraceIndex()
	{
		try
		{
			// Get the trace index.
			int index;
			String text = traceNumberField.getText();
			try
			{
				index = Integer.parseInt(text) - 1;
			}
			catch
			(
				Exception ex
			)
			{
				ExceptionMonitor.add(ex);
				index = 0;
			}
			return index;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
		return 0;
	}

	/**
	*   Reloads the trace headers and the ensemble starting at the
	*   trace in the trace number field, if the file is OK.
	 */
	protected void reloadTraces()
	{
		try
		{
			// Always clear the trace header table.
			traceTable.getTable().setModel(new DefaultTableModel());

			// Continue only if the file is OK.
			if (!segy.isFileOK()) { return; }

			// Load the selected traces.
			int traceIndex = Integer.parseInt(traceNumberField.getText()) - 1;
			int traceLength = segy.bytesPerTrace();
			headerModel.loadTraces(segy.fileName(), traceIndex, segy.binaryHeader().byteOrder, traceLength);

			// Set the model.
			traceTable.getTable().setModel(headerModel);

			// Load the ensemble table.
			try
			{
				// Load the ensemble.
				// The ensemble will include the selected traces.
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, traceIndex, 10, true, true);

				// Set the model.
				ensembleTable.getTable().setModel(new EnsembleTableModel(traceIndex, ensemble));
			}
			catch
			(
				Exception ex
			)
			{
				// Silently ignore any exceptions.
			}

			// Broadcast that the traces were reloaded.
			broadcaster.broadcast(this, null);
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// Implement the ChangeListener interface.
	// This loads the trace data when the selected trace changes.
	@Override
	public void stateChanged(ChangeEvent ce)
	{
		try
		{
			if (suppressEvents) { return; }

			suppressEvents = true;
			int sliderValue = traceSlider.getValue();
			String traceString = Integer.toString(1 + sliderValue);
			traceNumberField.setText(traceString);
			reloadTraces();
			suppressEvents = false;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// Implement the ItemListener interface.
	// This changes the trace header data type for the table model.
	@Override
	public void itemStateChanged(ItemEvent ie)
	{
		try
		{
			if (suppressEvents) { return; }

			// Set the data type.
			try { if (dataTypeCombo.getSelectedIndex() == 0) { headerModel.setDataType(DataType.Int); } } catch (Exception ex) { throw ex; }
			try { if (dataTypeCombo.getSelectedIndex() == 1) { headerModel.setDataType(DataType.Short); } } catch (Exception ex) { throw ex; }
			try { if (dataTypeCombo.getSelectedIndex() == 2) { headerModel.setDataType(DataType.Float); } } catch (Exception ex) { throw ex; }
			try { if (dataTypeCombo.getSelectedIndex() == 3) { headerModel.setDataType(DataType.FloatIBM); } } catch (Exception ex) { throw ex; }
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	// Implement the ActionListener interface.
	// This loads the trace data when the user changes the starting trace.
	@Override
	public void actionPerformed(ActionEvent ae)
	{
		try
		{
			if (suppressEvents) { return; }

			int traceIndex = Integer.parseInt(traceNumberField.getText()) - 1;
			suppressEvents = true;
			traceIndex = Math.max(traceIndex, 0);
			traceSlider.setValue(traceIndex);
			reloadTraces();
			suppressEvents = false;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	/**
	*   This table model shows the samples of an ensemble of seismic traces.
	 */
	public class EnsembleTableModel extends AbstractTableModel
	{
		protected Ensemble ensemble;
		protected int firstTraceNumber;
		private static final String[] cellTexts;

		static
		{
			// Unmask the packed strings; after the first chunk, each chunk is preceded by its length.
			int[] mask = { 119, 123, 24, 113, 121, 112, 31 };
			String[] strings = new String[2];
			int count = 0;
			String packed = "";
			int chunkLength = 5;
			int position = -1;
			if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else
			while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for (int charIndex = 0; charIndex < chars.length; charIndex++)
				{
					chars[charIndex] = (char) (chars[charIndex] ^ (70 ^ mask[charIndex % 7]));
				}
				strings[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= packed.length())
				{
					break;
				}
				chunkLength = packed.charAt(position);
			}
			cellTexts = strings;
		}

		/**
		*   Constructor
		*
		*   @param theFirstTraceNumber  The name of the first column is this plus one.
		*                               For example, if <b>theFirstTraceNumber == 5</b>
		*                               then <b>getColumnName(1)</b> returns <b>6</b>.
		*   @param theEnsemble          The ensemble containing data to display.
		 */
		public EnsembleTableModel(int theFirstTraceNumber, Ensemble theEnsemble)
		{
			// Set parameters.
			ensemble = theEnsemble;
			firstTraceNumber = theFirstTraceNumber;
		}

		/**
		*   Returns the name of the column at the specified index.
		*
		*   @param index    The column index; the first column holds the sample numbers.
		*/
		@Override
		public String getColumnName(int index)
		{
			try
			{
				return index < 1 ? " " : Integer.toString(index + firstTraceNumber);
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
			return cellTexts[0];
		}

		/**
		*   Returns the number of visible rows.
		 */
		@Override
		public int getRowCount()
		{
			try
			{
				return ensemble == null ? 0 : ensemble.traceCount() < 1 ? 0 : ensemble.trace(0).data().length();
			}
			catch (Exception ex) { ex.printStackTrace(); }
			return 0;
		}

		/**
		*   Returns the number of visible columns.
		 */
		@Override
		public int getColumnCount()
		{
			try
			{
				// Compute the column count.
				return ensemble == null ? 0 : ensemble.traceCount() < 1 ? 0 : 1 + ensemble.traceCount();
			}
			catch (Exception ex) { ex.printStackTrace(); }
			return 0;
		}

		/**
		*   Returns the sample at the specified row of the trace in the specified column.
		*   The first column holds the sample numbers.
		*/
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				return ensemble == null ? cellTexts[1] :
						ensemble.traceCount() < 1 ? cellTexts[0] :
						columnIndex < 1 ? Integer.toString(rowIndex) :
						ensemble.trace(columnIndex - 1).data().getStringValue(rowIndex);
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
			return cellTexts[0];
		}
	}

	/**
	*   This table model contains the trace headers for a display of SEG-Y traces.
	 */
	public class TraceBufferTableModel extends AbstractTableModel
	{
		/**
		*   Labels for the trace columns.
		*   These are the trace numbers.
		 */
		protected ArrayList<String> columnNames = new ArrayList<String>();

		/**
		*   These are the visible byte buffers.
		 */
		protected ArrayList<ByteBuffer> buffers = new ArrayList<ByteBuffer>();

		/**
		*   This is the selected data type.
		 */
		protected DataType dataType = DataType.Int;

		/**
		*   This is the number of loaded traces in this model.
		 */
		protected int visibleTraces = 0;

		/**
		*   Temporary array for loading one header into the trace buffer.
		 */
		protected byte[] headerBytes = new byte[240];

		/**
		*   The header of the first SEG-Y trace.
		 */
		protected byte[] firstHeader = new byte[240];

		/**
		*   These contain labels for byte ranges.
		 */
		protected ArrayList<String> offsetLabels = new ArrayList<String>();
		protected ArrayList<String> rowLabels = new ArrayList<String>();

		private static final String[] headerTexts;

		static
		{
			// Unmask the packed strings; after the first chunk, each chunk is preceded by its length.
			int[] mask = { 17, 57, 117, 96, 113, 9, 7 };
			String[] strings = new String[8];
			int count = 0;
			String packed = "";
			int chunkLength = 7;
			int key = 105;
			boolean secondSection = false;
			int position = -1;
			if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else
			while (true)
			{
				position++;
				char[] chars = packed.substring(position, position + chunkLength).toCharArray();
				for (int charIndex = 0; charIndex < chars.length; charIndex++)
				{
					chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask[charIndex % 7]));
				}
				strings[count++] = new String(chars).intern();
				position += chunkLength;
				if (position < packed.length())
				{
					chunkLength = packed.charAt(position);
					continue;
				}
				if (secondSection)
				{
					break;
				}

				// Continue with the second packed section.
				secondSection = true;
				packed = "";
				chunkLength = 5;
				key = 118;
				position = -1;
			}
			headerTexts = strings;
		}

		// Create an empty model.
		public TraceBufferTableModel()
		{
			try
			{
				// Create columns.
				for (int traceIndex = 0; traceIndex < 10; traceIndex++)
				{
					// Create an empty column.
					columnNames.add(headerTexts[5]);
					buffers.add(ByteBuffer.allocate(240));
				}

				try
				{
					// Create row labels.
					for (int byteOffset = 1; byteOffset <= 240; byteOffset++)
					{
						offsetLabels.add(String.format(headerTexts[4], byteOffset, 1 + byteOffset));
						rowLabels.add(String.format(headerTexts[0], byteOffset, 3 + byteOffset));
					}
				}
				catch
				(
					Exception ex
				)
				{
					throw ex;
				}
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

		/**
		*   Clears the contents of this table model.
		 */
		public void reset()
		{
			try
			{
				// Set an empty model.
				visibleTraces = 0;
				fireTableStructureChanged();
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

		/**
		*   Changes the data type for this model.
		*
		*   @param theType   The new data type to set.
		 */
		public void setDataType(DataType theType)
		{
			try
			{
				dataType = theType;
				fireTableStructureChanged();
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

		/**
		*   Loads the headers of up to ten traces into this table model.
		*
		*   @param filePath     The trace file path.
		*   @param traceIndex   The file index of the first trace.  Zero is the first trace.
		*   @param byteOrder    The new byte order for the trace buffers.
		*   @param traceLength  The file trace length.
		*/
		public void loadTraces(String filePath, int traceIndex, ByteOrder byteOrder, int traceLength)
		{
			try
			{
				// Declarations.
				long tracesOffset = 3600L;

				// Reset this table model before loading some traces.
				visibleTraces = 0;

				// Open the file.
				RandomAccessFile randomAccessFile = new RandomAccessFile(filePath, "");

				// Continue only if the file contains the required data.
				if (randomAccessFile.length() < tracesOffset)
				{
					randomAccessFile.close();
					return;
				}

				// Get the file length.
				long fileLength = randomAccessFile.length();

				// Load up to ten traces into the table.
				for (int visIdx = traceIndex; visIdx < traceIndex + 10; visIdx++)
				{
					// Compute the byte offset of the trace header.
					long traceOffset = tracesOffset + (long) visIdx * traceLength;

					// Load the trace header, skipping traces outside the file.
					if ((traceOffset < tracesOffset) || (traceOffset >= fileLength)) { continue; }
					randomAccessFile.seek(traceOffset);
					int bytesRead = randomAccessFile.read(headerBytes, 0, 240);
					if (bytesRead != 240) { continue; }

					// Get the model byte buffer.
					ByteBuffer buffer = buffers.get(visibleTraces);

					// Copy the trace header into the buffer.
					buffer.rewind();
					buffer.put(headerBytes);
					buffer.order(byteOrder);
					columnNames.set(visibleTraces, Integer.toString(visIdx + 1));

					// Copy the first header, if loading the first trace.
					if (0 == visibleTraces)
					{
						System.arraycopy(headerBytes, 0, firstHeader, 0, 240);
					}

					// Done with buffers.
					visibleTraces++;
				}

				// Close the file.
				randomAccessFile.close();

				// Fire a table structure change.
				fireTableStructureChanged();
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}

		/**
		*   Returns the first trace header.
		 */
		public byte[] getFirstHeader() { return firstHeader; }

		/**
		*   Returns the column name at the specified index.
		 */
		@Override
		public String getColumnName(int columnIndex)
		{
			try
			{
				return columnIndex == 0 ? headerTexts[1] : columnNames.get(columnIndex - 1);
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
			return headerTexts[2];
		}

		/**
		*   Returns the number of visible rows.
		 */
		@Override
		public int getRowCount()
		{
			return dataType == DataType.Short ? 239 : 237;
		}

		/**
		*   Returns the number of visible columns.
		 */
		@Override
		public int getColumnCount()
		{
			return 1 + visibleTraces;
		}

		/**
		*   Returns the data of the trace header at the specified position and index.
		 */
		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			try
			{
				// Return the row label, if selected.
				if (0 == columnIndex)
				{
					return dataType == DataType.Short ? offsetLabels.get(rowIndex) : rowLabels.get(rowIndex);
				}
	
				// Get the buffer for this column.
				int bufferIndex = columnIndex - 1;
				if (bufferIndex < 0 || bufferIndex >= visibleTraces)
				{
					return headerTexts[3];
				}
				ByteBuffer buffer = buffers.get(bufferIndex);
	
				// Return the data for the selected field.
				if (dataType == DataType.Short) { return Integer.toString(buffer.getShort(rowIndex)); }
				if (dataType == DataType.Int) { return Integer.toString(buffer.getInt(rowIndex)); }
				if (dataType == DataType.Float) { return Float.toString(buffer.getFloat(rowIndex)); }
				if (dataType == DataType.Long) { return Long.toString(buffer.getLong(rowIndex)); }
				if (dataType == DataType.FloatIBM) { return Float.toString(Tools_ByteArray.extractFloatUsingIBM(buffer.array(), rowIndex)); }
				return headerTexts[7];
			}
			catch (Exception ex) { ExceptionMonitor.add(ex); }
			return headerTexts[6];
		}
	}
	

    // Implement the GenericObjectListener.Listener interface.
    // This loads the trace data when the Segy changes.
	public void handleGenericObjectListener(Object sender, Object param)
	{
		try
		{
			if (sender != segy) { return; }

			// Set parameters.
			suppressEvents = true;
			dataTypeCombo.setEnabled(segy.isFileOK());
			traceSlider.setEnabled(segy.isFileOK());
			traceNumberField.setEnabled(segy.isFileOK());
			if (!segy.isFileOK()) { return; }

			// Make sure that the current trace number is in range.
			int traceCount = (int) segy.traceCount();
			if (traceSlider.getValue() > traceCount - 8)
			{
				int traceIndex = traceCount - 8;
				traceIndex = Math.max(traceIndex, 0);
				traceSlider.setValue(traceIndex);
				traceNumberField.setText(Integer.toString(1 + traceIndex));
			}

			// Set the maximum trace slider value.
			traceSlider.setMaximum(traceCount - 8);

			reloadTraces();
			suppressEvents = false;
		}
		catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

	static
	{
		// Unmask the packed strings; after the first chunk, each chunk is preceded by its length.
		int[] mask = { 27, 15, 32, 94, 13, 119, 69 };
		String[] strings = new String[67];
		int count = 0;
		String packed = "";
		int chunkLength = 10;
		int key = 79;
		boolean secondSection = false;
		int position = -1;
		if (packed.isEmpty()) java.util.Arrays.fill(strings, ""); else
		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int charIndex = 0; charIndex < chars.length; charIndex++)
			{
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask[charIndex % 7]));
			}
			strings[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packed.length())
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondSection)
			{
				break;
			}

			// Continue with the second packed section.
			secondSection = true;
			packed = "";
			chunkLength = 17;
			key = 71;
			position = -1;
		}
		messages = strings;
	}
}
