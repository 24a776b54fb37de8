package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Echos.SettingsPanel;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Segy.TraceFileReader;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * A wizard page for import of trace segy files into an echos refraction document. 
 */
public class SegyImportPanel extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, PropertyChangeListener
{
	//---------------------------------------------------------------------------------------------
	//	field members
	
	/**
	 * The import model containing the user settings.
	 */
	protected ImportModel importModel;
	
	/**
	 * All of the generic listener related members for this base class.
	 */
	protected GenericObjectListener genericListener = new GenericObjectListener();
	
	/**
	 * The panel holding the import settings.
	 */
	protected SettingsPanel settingsPanel;

	/**
	 * Label used to display a status message.
	 */
	protected JLabel messageLabel = new JLabel(" ", JLabel.CENTER);
	
	/**
	 * Label used to display detailed status message.
	 */
	protected JLabel detailLabel = new JLabel(" ");
	
	/**
	 * The button to be used as the action to do the import. 
	 */
	protected JButton runButton;
	
	/**
	 * The progress of the various import steps.
	 */
	protected JProgressBar progressBar = new JProgressBar();
	
	/**
	 * Display a short message related to the progress of the import steps.
	 */
	protected JLabel progressLabel = new JLabel("", JLabel.CENTER);
	
	/**
	 * The other option of the trace count button group.
	 */
	protected JRadioButton limitRadio = new JRadioButton(strings[29]);
	
	/**
	 * Selected by default; when selected, the number of traces read is limited by the value
	 * in the limit field.
	 */
	protected JRadioButton allRadio = new JRadioButton(strings[9]);
	
	/**
	 * Button group for the limit/all option.
	 */
	protected ButtonGroup radioGroup = new ButtonGroup();
	
	/**
	 * Field for entering the limit.
	 */
	protected JTextField limitField = new JTextField(strings[8]);
	
	/**
	 * A table showing the headers read from the segy file.
	 */
	protected JTable headerTable = new JTable();

	/**
	 * A table showing the trace data read from the segy file. 
	 */
	protected JTable traceTable = new JTable();
	
	/**
	 * The table filled by the header parser.
	 */
	protected Table_Abstract headerData;
	
	/**
	 * The parser for the header data. 
	 */
	protected TableParser headerParser;
	
	/**
	 * The table filled by the trace parser.
	 */
	protected Table_Abstract traceData;
	
	/**
	 * The parser for the trace data. 
	 */
	protected TableParser traceParser;
	
	/**
	 * The number of traces in the segy file(s) read so far and processed.
	 */
	protected long processedTraces = 0;
	
	/**
	 * The number of traces in the segy files to be read.
	 */
	protected long totalTraces = 0;

	/**
	 * A table showing, for each trace header property, a summary of the values found. 
	 */
	protected JTable headerSummaryTable = new JTable();
	
	/**
	 * A table showing, for each trace data property, a summary of the values found. 
	 */
	protected JTable traceSummaryTable = new JTable();
	
	/**
	 * A panel for drawing a XY plot of segy trace and header head positions. 
	 */
	protected MapPanel plotPanel;
		
	/**
	 * The investigator of raw trace data.
	 */
	protected TraceFileReader fileReader;
	
	/**
	 * The button that refreshes the list of file names.
	 */
	protected JButton loadButton;

	/**
	 * The control for selecting which segy file to show in the details view.
	 */
	protected JComboBox<String> fileSelector = new JComboBox<>();
	
	/**
	 * Limit the number of traces for testing a header mapping. Defaults to "no limit".
	 **/
	protected int maxTraces = 1_000_000_000;
	
	//---------------------------------------------------------------------------------------------
	//	constructors
	
	/**
	 * Create the page for the given import model.
	 * @param model The import model with the user's inputs to be used to populate this panel.
	 */
	public SegyImportPanel(ImportModel model)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);

		try
		{
			importModel = model;
			importModel.dictionary.locked = false;
			importModel.dictionary.getListener().addListener(this);
			
			settingsPanel = new SettingsPanel(importModel.settings, true, strings[6]);
			settingsPanel.addPropertyChangeListener(this);
			
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(strings[24], settingsPanel);
			this.addComponent(tabs, 10);
				
			LinearLayoutWidget bottom = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
			bottom.addComponent(messageLabel, 10);
			Tools_FontChanger.changeSizeOfFont(messageLabel, 3);
			messageLabel.setForeground(Color.red);

			messageLabel.setText(strings[7]);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//---------------------------------------------------------------------------------------------
	//	methods
	
	/**
	 * Build the control panel.
	 * @return The control panel, or null if it could not be built.
	 */
	@SuppressWarnings("unused")
	protected JComponent createControlPanel()
	{
		
		try
		{
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null );
			LinearLayoutWidget wrow = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			radioGroup.add(limitRadio);
			radioGroup.add(allRadio);
			wrow.addComponent(limitRadio, 0);
			wrow.addComponent(allRadio, 0);
			wrow.addComponent(limitField, 2);
			allRadio.setSelected(true);
			runButton = wrow.createButton(strings[17], this, 0);
			wrow.addComponent(progressBar, 4);
			wrow.addComponent(progressLabel, 12);
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);

			JTabbedPane fileTabs = new JTabbedPane();
			fileTabs.addTab(strings[14], new JScrollPane(headerTable));
			headerTable.setGridColor(Color.black);
			headerTable.setShowGrid(true);
			
			fileTabs.addTab(strings[21], new JScrollPane(traceTable));
			traceTable.setGridColor(Color.black);
			traceTable.setShowGrid(true);

			fileTabs.addTab(strings[22], new JScrollPane(headerSummaryTable));
			headerSummaryTable.setGridColor(Color.black);
			headerSummaryTable.setShowGrid(true);
			
			fileTabs.addTab(strings[5], new JScrollPane(traceSummaryTable));
			traceSummaryTable.setGridColor(Color.black);
			traceSummaryTable.setShowGrid(true);
			
			plotPanel = new MapPanel(false);
			plotPanel.setDisplayOptions(true, true);
			fileTabs.addTab(strings[20], plotPanel);
			
			panel.addComponent(fileTabs, 10);
			return panel;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/**
	 * Refresh the combo box showing the list of file names.
	 */
	@SuppressWarnings("unused")
	protected void refreshFileList()
	{

		try
		{
			fileSelector.removeAllItems();
			if (importModel.fileNames.size() < 1)
			{
				fileReader.setFile(new Segy());
				return;
			}
			
			for (String fileName : importModel.fileNames)
			{
				fileSelector.addItem(fileName);
			}
			fileSelector.setSelectedIndex(0);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Do the initial loading of the trace file headers.
	 */
	@SuppressWarnings("unused")
	protected void loadSegyFiles()
	{

		try
		{
			// Reset the various tables
			headerTable.setModel(new DefaultTableModel());
			traceTable.setModel(new DefaultTableModel());
			headerSummaryTable.setModel(new DefaultTableModel());
			traceSummaryTable.setModel(new DefaultTableModel());
			progressBar.setValue(0);

			// Create the report tables.
			headerData = new Table_Memory();
			headerData.setName(strings[16]);
			headerParser = new TableParser(headerData);
			
			traceData = new Table_Memory();
			traceData.setName(strings[25]);
			traceParser = new TableParser(traceData);

			// Count the number of traces in each selected file. Stop at the first file that
			// cannot be read.
			ArrayList<Segy> fileList = new ArrayList<>();
			totalTraces = 0;
			processedTraces = 0;
			progressLabel.setForeground(Color.red);
			for (String name : importModel.fileNames)
			{
				Segy segy = new Segy();
				segy.setFileName(name);
				if (segy.isFileOK())
				{
					fileList.add(segy);
					totalTraces += segy.traceCount();
				}
				else
				{
					progressLabel.setText(name + strings[10]);
					return;
				}
			}
			
			// Deal with a possible limit to the number of traces to be read and examined.
			maxTraces = 1_000_000_000;
			if (allRadio.isSelected())
			{
				maxTraces = Tools_Widget.extractInteger(limitField, 100_000, 1000, maxTraces);
			}
			
			// Read each file in collection, until it looks like the task is impossible.
			for ( Segy segy : fileList )
			{
				long conflictCount = traceParser.totalConflicts() + headerParser.totalConflicts();
				if (conflictCount < 100_000)
				{
					readTraces(segy);
				}
			}
			
			// Set the progress back to empty. This again says the work is done.
			progressBar.setValue(0);
			
			// Report to the summary label how many traces have been looked at.
			long conflictCount = traceParser.totalConflicts() + headerParser.totalConflicts();
			if (conflictCount < 1)
			{
				progressLabel.setForeground(Color.blue);
				progressLabel.setText(String.format(strings[12], headerData.row_count(), traceData.row_count(), (int)totalTraces));
			}
			else
			{
				progressLabel.setForeground(Color.red);
				progressLabel.setText(strings[18]);
			}

			// Assign tables to the UI tables.
			headerTable.setModel(new TableModelAdapter(headerData));
			traceTable.setModel(new TableModelAdapter(traceData));
			headerSummaryTable.setModel(new TableModelAdapter(headerParser.createSimpleTable()));
			traceSummaryTable.setModel(new TableModelAdapter(traceParser.createSimpleTable()));
			updatePlots();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Draw plots of the trace and header tables.
	 */
	protected void updatePlots()
	{
		try
		{
			plotPanel.getPainter().clearPaintables();
			plotPanel.setTitle(strings[11]);
			PointLayer layer = new PointLayer();
			layer.setTable( traceData );
			layer.setName( strings[23] );
			layer.visible = true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.Plus;
			layer.setXColumn( strings[3] );
			layer.setYColumn( strings[15] );
			plotPanel.getPainter().addPaintable(layer, -9999);

			layer = new PointLayer();
			layer.setTable( headerData );
			layer.setName( strings[23] );
			layer.visible = true;
			layer.symbolSize = 3;
			layer.symbol = Java2D_PointSymbol.X;
			layer.setXColumn( strings[4] );
			layer.setYColumn( strings[27] );
			plotPanel.getPainter().addPaintable(layer, -9999);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}

		try
		{
			plotPanel.getPainter().getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			plotPanel.getPainter().refresh();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Read the trace headers into a data table.
	 */
	@SuppressWarnings("unused")
	protected void readTraces(Segy segy)
	{

		try
		{
			Ensemble ensemble = new Ensemble();
			importModel.dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			int first = 0;
			int count = 2000;

			int traceBodyBytes = segy.bytesPerTrace();
			int bufferSize = traceBodyBytes * count;
			ByteBuffer buffer = ByteBuffer_Shared.buffer(0, bufferSize);
			buffer.order(segy.binaryHeader().byteOrder);
			RandomAccessFile file = new RandomAccessFile(segy.fileName(), "r");
			long conflictCount = traceParser.totalConflicts() + headerParser.totalConflicts();
			int traceLimit = Math.min( (int)segy.traceCount(), maxTraces );
			while (first < traceLimit && conflictCount < 100_000)
			{
				int last = Math.min((first + count - 1), ((int)segy.traceCount() - 1));
				int chunkCount = last - first + 1;
				ensemble.clearTraces(false);
				if (chunkCount >= 1)
				{
					// The trace data starts after the 3600 bytes of file headers.
					long position = 3600L + (long)first * traceBodyBytes;
					file.seek(position);
					int totalBytes = chunkCount * segy.bytesPerTrace();
					file.read(buffer.array(), 0, totalBytes);
					for (int index = 0; index < chunkCount; ++index)
					{
						EnsembleTrace etrace = ensemble.addTrace();
						int offset = index * segy.bytesPerTrace();
						importModel.dictionary.fillTraceHeader(buffer, offset, etrace.header());
					}
					Tools_Ensemble.setHeaderValue(ensemble, strings[1], strings[13], 0, 1, 0);
					Tools_Ensemble.setHeaderLong(ensemble, strings[19], strings[30], 0, 1L, 1L);
					headerParser.handleEnsemble(ensemble);
					traceParser.handleEnsemble(ensemble);
					conflictCount = traceParser.totalConflicts() + headerParser.totalConflicts();
				}
				processedTraces += ensemble.traceCount();
				double dval = 1000.0 * processedTraces / totalTraces;
				progressBar.setValue( (int)dval );
				progressBar.paintImmediately(0, 0, 1000, 40);
				first += count;
			}
			file.close();
			System.gc();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unused")
	public void itemStateChanged(ItemEvent arg0)
	{

		try
		{
			if (arg0.getSource() != fileSelector) return;
			if (fileSelector.getItemCount() < 1) return;
			String fileName = (String) fileSelector.getSelectedItem();
			Segy setting = new Segy();
			setting.setFileName(fileName);
			fileReader.setFile(setting);
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Called when there is a generic type of message.
	 * @param sender The object that initiated this message.
	 * @param data Optional data related to this event.
	 */
	@SuppressWarnings("unused")
	@Override
	public void handleGenericObjectListener(Object sender, Object data)
	{
		try
		{
			isPageValid();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	//---------------------------------------------------------------------------------------------
	//	WizardPage members

	/** {@inheritDoc} */
	@Override
	public void onPageShown()
	{
	}

	/** {@inheritDoc} */
	@Override
	public GenericObjectListener getListener()
	{
		return genericListener;
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unused")
	@Override
	public boolean isPageValid()
	{

		try
		{
			messageLabel.setText("");
			
			// Is the core UI in a valid state?
			if (!importModel.settings.isValid())
			{
				detailLabel.setForeground(Color.red);
				detailLabel.setText(strings[28]);
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[2]);
				return false;
			}
			detailLabel.setText(" ");

			if (!importModel.settings.isComplete())
			{
				messageLabel.setForeground(Color.red);
				messageLabel.setText(strings[0]);
				return false;
			}

			messageLabel.setForeground(Color.blue);
			messageLabel.setText(strings[26]);
			return true;
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void saveSettings()
	{
	}

	/** {@inheritDoc} */
	@SuppressWarnings("unused")
	@Override
	public void refresh()
	{

		try
		{
			settingsPanel.loadValues(importModel.rowSettings, importModel.columnSettings);
			isPageValid();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}

	//---------------------------------------------------------------------------------------------
	//	ActionListener members
	
	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unused")
	public void actionPerformed(ActionEvent e)
	{

		try
		{
			if (e.getSource() == loadButton)
			{
				refreshFileList();
			}
			else if (e.getSource() == runButton)
			{
				loadSegyFiles();
			}
		}
		catch (Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	//---------------------------------------------------------------------------------------------
	//	PropertyChangeListener member
	
	/** {@inheritDoc} */
	@Override
	@SuppressWarnings("unused")
	public void propertyChange(PropertyChangeEvent arg0)
	{

		try
		{
			Object sender = arg0.getSource();
			if (sender == settingsPanel) isPageValid();
		}
		catch (Exception e) 
		{
			ExceptionMonitor.add(e);
		}
	}


	private static final String[] strings;

	static {
		// Decrypt all of the encrypted strings.
		final String[] ret = new String[31];
		int stringIndex = 0;
		String encryptedString = "";
		int maxEncryptedIndex = "".length();
		char unxorLen = '0';
		int encryptedIndex = -1;
		if (maxEncryptedIndex == 0) { java.util.Arrays.fill(ret, ""); strings = ret; } else
		outer:
		while (true) {
			int unxorCharacter = 66;
			encryptedIndex++;
			String unxored = encryptedString.substring(encryptedIndex, encryptedIndex + unxorLen);
			int mode = -1;
			while (true) {
				char[] chars = unxored.toCharArray();
				for (int charIndex = 0; charIndex < chars.length; charIndex++) {
					char unxoredInt = chars[charIndex];
					int keyInt = unxorCharacter;
					int characterInt;
					switch (charIndex % 7) {
					case 0:
						characterInt = 64;
						break;
					case 1:
						characterInt = 33;
						break;
					case 2:
						characterInt = 13;
						break;
					case 3:
						characterInt = 67;
						break;
					case 4:
						characterInt = 18;
						break;
					case 5:
						characterInt = 58;
						break;
					default:
						characterInt = 46;
					}
					chars[charIndex] = (char)(unxoredInt ^ (keyInt ^ characterInt));
				}
				ret[stringIndex++] = new String(chars).intern();
				encryptedIndex += unxorLen;
				if (mode == 0) {
					if (encryptedIndex < maxEncryptedIndex) {
						unxorLen = encryptedString.charAt(encryptedIndex);
					}
					else {
						strings = ret;
						break outer;
					}
				}
				else {
					if (encryptedIndex < maxEncryptedIndex) {
						unxorLen = encryptedString.charAt(encryptedIndex);
						continue outer;
					}
					// Switch to the second encrypted block.
					encryptedString = "";
					maxEncryptedIndex = "".length();
					unxorLen = '\u000f';
					encryptedIndex = -1;
				}
				unxorCharacter = 101;
				encryptedIndex++;
				unxored = encryptedString.substring(encryptedIndex, encryptedIndex + unxorLen);
				mode = 0;
			}
		}
	}
}
