package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Java2D.Paintables.PointLayer;
import com.BrasaLin.Windows.Java2D.MapPanel;
import com.BrasaLin.Windows.Java2D.RenderMode;
import com.SoldeBex.Plugins.IPlugin;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettings;
import com.BrasaLin.Windows.Shared.TableWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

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
import javax.swing.table.TableModel;

public class SegyImportPage extends LinearLayoutWidget implements WizardPage, ActionListener, GenericObjectListener.Listener, ItemListener, FocusListener
{

	// Controls
	protected JRadioButton threeDigitLineButton = new JRadioButton("");
	protected JRadioButton fourDigitLineButton = new JRadioButton("");
	protected ButtonGroup lineLengthGroup = new ButtonGroup();

	protected SegyImportSettings importSettings;
	protected LinearLayoutWidget contentPanel;
	protected IPlugin pluginChooser;
	protected JButton runButton;
	protected JProgressBar progressBar = new JProgressBar();
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	protected JTextField titleField = new JTextField(STRINGS[14]);

	// Views
	protected JTable primaryView = new JTable();
	protected JTable secondaryView = new JTable();
	protected JTable primaryHeaderView = new JTable();
	protected JTable secondaryHeaderView = new JTable();
	protected TableWidget headerView = new TableWidget();
	protected MapPanel mapView;

	// Models
	protected Table_Abstract primaryData;
	protected TableParser primaryParser;
	protected Table_Abstract secondaryData;
	protected TableParser secondaryParser;
	protected long tracesRead = 0;
	protected long totalTraces = 0;

	private static final String[] STRINGS;

	public SegyImportPage(SegyImportSettings settings)
	{
		super(Direction.Vertical, 3, null);
		try
		{
			importSettings = settings;
			JLabel fileLabel = new JLabel(STRINGS[19]);
			JLabel linLabel = new JLabel(STRINGS[3]);
			JLabel linLabel2 = new JLabel(STRINGS[26]);
			fileLabel.setForeground(Color.BLUE);
			linLabel.setForeground(Color.BLUE);
			linLabel2.setForeground(Color.BLUE);

			addComponent(fileLabel, 0);
			addComponent(linLabel, 0);
			addComponent(linLabel2, 0);
			addComponent(threeDigitLineButton, 0);
			addComponent(fourDigitLineButton, 0);
			lineLengthGroup.add(threeDigitLineButton);
			lineLengthGroup.add(fourDigitLineButton);
			threeDigitLineButton.setSelected(true);
			threeDigitLineButton.addItemListener(this);
			fourDigitLineButton.addItemListener(this);

			JComponent pnlContents = buildLayout();
			addComponent(pnlContents, 0);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == runButton)
				runImport();
			else
				handleGenericObjectListener(null, null);
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object filename, Object label)
	{
	}

	//region WizardPanel Implementations
	@Override
	public void saveSettings()
	{
		try
		{
			if (threeDigitLineButton.isSelected())
				SharedApplicationData.singleton().setLineNumberLength(3);
			else
				SharedApplicationData.singleton().setLineNumberLength(4);

			// Force the updating of all the edited fields
			if (headerView.getTable().isEditing())
				headerView.getTable().getCellEditor().stopCellEditing();
			applyHeaderMappings();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refresh()
	{

		try
		{
			isPageValid();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public boolean isPageValid()
	{
		return true;
	}

	@Override
	public void onPageShown()
	{
	}

	@Override
	public GenericObjectListener getListener()
	{
		return null;
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			if (threeDigitLineButton.isSelected())
				SharedApplicationData.singleton().setLineNumberLength(3);
			else
				SharedApplicationData.singleton().setLineNumberLength(4);

			if (primaryData == null)
				return;

			if (secondaryData != null)
				adjustLineNumbers();
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//endregion

	protected JComponent buildLayout()
	{
		try
		{
			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
			LinearLayoutWidget panelButtons = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			runButton = panelButtons.createButton(STRINGS[2], this, 0);
			panelButtons.addComponent(progressBar, 4);
			panelButtons.addComponent(statusLabel, 12);
			// Progress
			progressBar.setMaximum(1000);
			progressBar.setMinimum(0);

			// JPanel view
			JTabbedPane tabs = new JTabbedPane();
			tabs.addTab(STRINGS[21], new JScrollPane(primaryView));
			primaryView.setGridColor(Color.black);
			primaryView.setShowGrid(true);
			tabs.addTab(STRINGS[24], new JScrollPane(secondaryView));
			secondaryView.setGridColor(Color.black);
			secondaryView.setShowGrid(true);
			tabs.addTab(STRINGS[13], new JScrollPane(primaryHeaderView));
			primaryHeaderView.setGridColor(Color.black);
			primaryHeaderView.setShowGrid(true);
			tabs.addTab(STRINGS[18], new JScrollPane(secondaryHeaderView));
			secondaryHeaderView.setGridColor(Color.black);
			secondaryHeaderView.setShowGrid(true);

			// Map
			mapView = new MapPanel(false);
			mapView.setDisplayOptions(true, true);
			tabs.addTab(STRINGS[15], mapView);
			tabs.addTab(STRINGS[27], new JScrollPane(headerView));
			headerView.getTable().setGridColor(Color.black);
			headerView.getTable().setShowGrid(true);
			panel.addComponent(tabs, 10);
			return panel;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	//region Other Implementation
	protected void runImport()
	{
		try
		{
			// Clear the tables and reset the progress
			primaryView.setModel(new DefaultTableModel());
			secondaryView.setModel(new DefaultTableModel());
			primaryHeaderView.setModel(new DefaultTableModel());
			secondaryHeaderView.setModel(new DefaultTableModel());
			headerView.getTable().setModel(new DefaultTableModel());
			progressBar.setValue(0);
			// the files are read through the current plug-in: none loaded, nothing to read
			if (PluginManager.singleton().currentPlugin() == null)
				return;

			// Setup the parsers
			primaryData = new Table_Memory();
			primaryData.setName(STRINGS[10]);
			primaryParser = new TableParser(primaryData);
			secondaryData = new Table_Memory();
			secondaryData.setName(STRINGS[25]);
			secondaryParser = new TableParser(secondaryData);
			// Check the files
			ArrayList<String> filesToImport = new ArrayList<>();
			totalTraces = 0;
			tracesRead = 0;
			statusLabel.setForeground(Color.red);

			for (String filePath : importSettings.keys)
			{
				if (PluginManager.singleton().currentPlugin().quickCheckFile(filePath))
				{
					filesToImport.add(filePath);
				}
			}

			long conflictTolerance = 100000;
			for (String filePath : filesToImport)
			{
				long currentConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
				if (currentConflicts < conflictTolerance)
					importFile(filePath);
			}
			// Re-calculate the number of conflicts
			long totalConflicts = primaryParser.totalConflicts() + secondaryParser.totalConflicts();
			progressBar.setValue(0);
			if (totalConflicts < 1)
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(String.format(STRINGS[6], primaryData.row_count(), secondaryData.row_count(),
						(int) tracesRead));
			} else
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[0]);
			}

			// Setup the header table model and list of possible keys
			Table_Memory headersTable = PluginManager.singleton().currentPlugin().getHeaderTable();
			// Setup the display tables
			primaryView.setModel(new TableModelAdapter(primaryData));
			secondaryView.setModel(new TableModelAdapter(secondaryData));
			primaryHeaderView.setModel(new TableModelAdapter(primaryParser.createSimpleTable()));
			secondaryHeaderView.setModel(new TableModelAdapter(secondaryParser.createSimpleTable()));

			// Combo box for possible values
			JComboBox cbo = new JComboBox();
			cbo.addItem(STRINGS[7]);
			cbo.addItem(STRINGS[22]);
			cbo.addItem(STRINGS[20]);

			HeaderTableModel headerModel = new HeaderTableModel(headersTable);
			headerView.getTable().setModel(headerModel);

			List<String> managedHeaders = new ArrayList<String>();
			managedHeaders.add(STRINGS[7]);
			managedHeaders.add(STRINGS[22]);
			managedHeaders.add(STRINGS[12]);
			HeaderTableModel.HeaderCellEditor cellEditor = headerModel.createCellEditor(managedHeaders);

			HeaderTableModel.HeaderCellRenderer cellRenderer = headerModel.createCellRenderer();
			// Adjust the header table view
			headerView.getTable().getColumnModel().getColumn(1).setCellEditor(cellEditor);
			headerView.getTable().getColumnModel().getColumn(1).setCellRenderer(cellRenderer);
			// Set the second two columns to be visible
			headerModel.setColumnVisible(1, true);
			headerModel.setColumnVisible(2, true);
			// Hide the rows that already have a value in column 2
			for (int rowIndex = 0; rowIndex < headerModel.getRowCount(); rowIndex++)
			{
				if (((String) headerModel.getValueAt(rowIndex, 2)).length() > 1)
					headerModel.setRowVisible(rowIndex, false);
			}
			// Make the first column invisible
			headerModel.setColumnVisible(0, false);

			int primaryWidth = 300;
			headerView.setColumnWidth(0, primaryWidth);
			headerView.setColumnWidth(1, primaryWidth);
			headerView.setColumnWidth(2, primaryWidth);

			// Reset the trackers of the current plugin
			PluginManager.singleton().currentPlugin().resetTrackers();

			updateMap();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void importFile(String filePath)
	{
		try
		{
			PluginManager.singleton().currentPlugin().openDataset(filePath);
			if (!PluginManager.singleton().currentPlugin().populateDictionary(importSettings.muted))
			{
				PluginManager.singleton().currentPlugin().closeDataset(filePath);
				return;
			}
			// Retrieve a dictionary from the source
			Ensemble ens = new Ensemble(PluginManager.singleton().currentPlugin().getDictionary().createExactCopy());
			long conflictTolerance = 100000;
			long totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();

			while (tracesRead < 10000 && totalConflicts < conflictTolerance)
			{
				long traces = PluginManager.singleton().currentPlugin().readEnsemble(ens);
				if (traces < 1) break;
				Tools_Ensemble.setHeaderValue(ens, STRINGS[12], STRINGS[29], 0, 1, 0);
				Tools_Ensemble.setHeaderLong(ens, STRINGS[12], STRINGS[8], 0, 1L, 1L);
				primaryParser.handleEnsemble(ens);
				secondaryParser.handleEnsemble(ens);
				totalConflicts = secondaryParser.totalConflicts() + primaryParser.totalConflicts();
				tracesRead += traces;
				// Progress is shown in tenths of a percent
				double percent = 1000.0 * tracesRead / totalTraces;
				progressBar.setValue((int) percent);
				progressBar.paintImmediately(0, 0, 1000, 40);
			}

			PluginManager.singleton().currentPlugin().closeDataset(filePath);
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void updateMap()
	{
		try
		{
			mapView.getPainter().clearPaintables();

			mapView.setTitle(STRINGS[9]);
			PointLayer shotData = new PointLayer();
			shotData.setTable(secondaryData);
			shotData.setLabelColumn(STRINGS[17]);
			shotData.showPoints = true;
			shotData.symbolSize = 3;
			shotData.symbol = Java2D_PointSymbol.Plus;
			shotData.setXColumn(STRINGS[23]);
			shotData.setYColumn(STRINGS[11]);
			mapView.getPainter().addPaintable(shotData, -9999);

			PointLayer receiverData = new PointLayer();
			receiverData.setTable(primaryData);
			receiverData.setLabelColumn(STRINGS[17]);
			receiverData.showPoints = true;
			receiverData.symbolSize = 3;
			receiverData.symbol = Java2D_PointSymbol.X;
			receiverData.setXColumn(STRINGS[1]);
			receiverData.setYColumn(STRINGS[5]);
			mapView.getPainter().addPaintable(receiverData, -9999);

		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		try
		{
			mapView.getPainter().getRenderMode().setAxisDirection(RenderMode.AxisDirection.Basemap);
			mapView.getPainter().refresh();
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void focusGained(FocusEvent e)
	{

	}

	@Override
	public void focusLost(FocusEvent e)
	{
		try
		{
			if (e.getSource() == headerView)
			{
				;
			}
		} catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void adjustLineNumbers()
	{
		try
		{
			int sourceStart = 0;
			int recieverStart = 0;
			int lineLength = SharedApplicationData.singleton().lineNumberLength();
			// Extract the value from the file line name or index if needed
			if (PluginManager.singleton().currentPlugin().getIndexShotLine() >= 0)
			{
				int shotColumn = primaryData.column_indexOfColumn(STRINGS[28]);
				int mapColumn = primaryData.column_indexOfColumn(STRINGS[4]);
				for (int row = 0; row < primaryData.row_count(); row++)
				{
					// Take the leading digits of the value as the line number
					int shotVal = primaryData.getInt(row, shotColumn);
					String temp = Integer.toString(shotVal);
					temp = temp.substring(sourceStart, lineLength);
					int num = Integer.parseInt(temp);
					primaryData.putInt(row, mapColumn, num);
				}
			}

			if (PluginManager.singleton().currentPlugin().getIndexReceiverLine() >= 0)
			{
				int shotColumn = secondaryData.column_indexOfColumn(STRINGS[16]);
				int mapColumn = secondaryData.column_indexOfColumn(STRINGS[30]);
				for (int row = 0; row < secondaryData.row_count(); row++)
				{
					// Take the leading digits of the value as the line number
					int shotVal = secondaryData.getInt(row, shotColumn);
					String temp = Integer.toString(shotVal);
					temp = temp.substring(recieverStart, lineLength);
					int num = Integer.parseInt(temp);
					secondaryData.putInt(row, mapColumn, num);
				}
			}
			// Refresh the views
			primaryView.setModel(new TableModelAdapter(primaryData));
			secondaryView.setModel(new TableModelAdapter(secondaryData));
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void applyHeaderMappings()
	{
		try
		{
			TableModel tableModel = headerView.getTable().getModel();
			if (tableModel instanceof HeaderTableModel)
			{
				HeaderTableModel sourceHeaderModel = (HeaderTableModel) tableModel;
				Table_Abstract sourceTable = sourceHeaderModel.getSourceTable();

				for (int row = 0; row < sourceTable.row_count(); row++)
				{
					String tag = sourceTable.getString(row, 1);
					// Only rows tagged with one of the editor's choices are mapped
					if (!tag.equalsIgnoreCase(STRINGS[7]) && !tag.equalsIgnoreCase(STRINGS[22])
							&& !tag.equalsIgnoreCase(STRINGS[12]))
					{
						continue;
					}

					String key = sourceTable.getString(row, 2);
					String source = sourceTable.getString(row, 0);

					if (key.length() > 1)
					{
						if (!PluginManager.singleton().currentPlugin().getDictionary().containsEntry(tag, key))
							PluginManager.singleton().currentPlugin().addAdditionalHeader(tag, source, key);
					}
				}
			}
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	//endregion

	// Decodes the string table
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0016';
		int position = -1;
		if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true)
		{
			int key = 1;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									continue outer;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 37;
						position++;
						chunk = data.substring(position, position + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 77;
							break;
						case 1:
							mask = 48;
							break;
						case 2:
							mask = 11;
							break;
						case 3:
							mask = 52;
							break;
						case 4:
							mask = 95;
							break;
						case 5:
							mask = 114;
							break;
						default:
							mask = 19;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
}
