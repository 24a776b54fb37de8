package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;

import java.util.ArrayList;

public class TableTabs extends javax.swing.JTabbedPane
{
	public String databaseName;
	protected com.BrasaLin.Refraction.DataSourceType viewMode;
	protected boolean simpleMode = false;
	
	protected RecordsPanel recordsPanel;
	protected SchemaPanel schemaPanel;
	protected DatabaseConnection connection;
	protected TableGroupSplitPane relationsPanel;
	
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u0005';
		
		setInitialized(false);
		
		int position = -1;
		int key = 1;
		boolean lastSegment = false;
		
		// each chunk is preceded by its length; the data comes in two segments with different keys
		if (length == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			position++;
			
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				
				switch (index % 7)
				{
					case 0:
						mask = 113;
						break;
					case 1:
						mask = 101;
						break;
					case 2:
						mask = 45;
						break;
					case 3:
						mask = 41;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 28;
						break;
				}
				
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			if ((position += chunkLength) < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			
			if (lastSegment)
			{
				break;
			}
			
			data = "";
			length = "".length();
			chunkLength = '\u0010';
			position = -1;
			key = 38;
			lastSegment = true;
		}
		
		strings = decoded;
	}

	/**
	 * Create a tabbed view populated by a DatabaseConnection using a specified view mode.
	 * 
	 * @param database
	 * @param databaseName
	 * @param viewMode
	 */
	public TableTabs(DatabaseConnection database, String databaseName, DataSourceType viewMode)
	{
		try
		{
			connection = database;
			this.databaseName = databaseName;
			simpleMode = databaseName.equalsIgnoreCase(strings[6]) || databaseName.equalsIgnoreCase(strings[2]);
			
			recordsPanel = new RecordsPanel(connection, this.databaseName, viewMode);
			schemaPanel = new SchemaPanel(connection, this.databaseName, viewMode);
			relationsPanel = new TableGroupSplitPane(connection, this.databaseName, viewMode);
			
			this.addTab(strings[13], recordsPanel);
			
			if (simpleMode == true && DataSourceType.Geometry == viewMode)
			{
				this.addTab(strings[12], buildConflictTree(this.databaseName));
			}

			this.addTab(strings[4], schemaPanel);
			this.addTab(strings[11], relationsPanel);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Create a tabbed view populated by a DatabaseConnection using a specified view mode.
	 * 
	 * @param database
	 * @param viewMode
	 */
	public TableTabs(DatabaseConnection database, DataSourceType viewMode)
	{
		try
		{
			connection = database;
			this.databaseName = " ";
			recordsPanel = new RecordsPanel(connection, this.databaseName, viewMode);
			schemaPanel = new SchemaPanel(connection, this.databaseName, viewMode);
			relationsPanel = new TableGroupSplitPane(connection, this.databaseName, viewMode);

			this.addTab(strings[0], recordsPanel);
			this.addTab(strings[9], schemaPanel);
			this.addTab(strings[10], relationsPanel);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected TableTabs()
	{
		try
		{
			connection = null;
			this.databaseName = " ";
			simpleMode = false;
			recordsPanel = null;
			schemaPanel = null;
			relationsPanel = null;

			this.addTab(strings[0], recordsPanel);
			this.addTab(strings[9], schemaPanel);
			this.addTab(strings[10], relationsPanel);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}	
	}
	
	public static TableTabs create(DataSourceType viewMode)
	{
		TableTabs returnTableTabs = null;

		try
		{
			returnTableTabs = new TableTabs();
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		
		return returnTableTabs;
	}

	public void resetRecordsPanel(DataSourceType viewMode)
	{
		try
		{
			recordsPanel = new RecordsPanel(connection, this.databaseName, viewMode);
			this.setComponentAt(0, recordsPanel);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected javax.swing.JComponent buildConflictTree(String database)
	{
		boolean messagingEnabled = isUninitialized();
		
		try
		{
			LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			
			HashMap_Integers<TableParserConflict> conflicts = null;
			
			if (database.equalsIgnoreCase(strings[1]))
			{
				conflicts = RefractionSession.getInstance().getPrimaryConflicts();
			}
			else
			{
				conflicts = RefractionSession.getInstance().getSecondaryConflicts();
			}

			int conflictsCount = conflicts.getValues().size();

			if (conflictsCount < 1)
			{
				javax.swing.JLabel label = new javax.swing.JLabel(strings[7]);
				
				linearLayoutWidget.addComponent(label, 0);
			}

			// the count label is only shown for an empty list while the flag is cleared
			if (conflictsCount >= 1 || messagingEnabled == false)
			{
				javax.swing.JLabel label = new javax.swing.JLabel(String.format(strings[3], conflictsCount));
				
				linearLayoutWidget.addComponent(label, 0);
			}

			javax.swing.JTree tree = new javax.swing.JTree();
			
			linearLayoutWidget.addComponent(new javax.swing.JScrollPane(tree), 10);
			
			javax.swing.tree.DefaultMutableTreeNode rootNode = new javax.swing.tree.DefaultMutableTreeNode("");
			javax.swing.tree.DefaultTreeModel treeModel = new javax.swing.tree.DefaultTreeModel(rootNode);
			
			if (conflictsCount < 1)
			{
				tree.setModel(treeModel);
				return linearLayoutWidget;
			}
			
			ArrayList<TableParserConflict> conflictRecords = conflicts.getValues();

			tree.setRootVisible(false);

			for (TableParserConflict record : conflictRecords)
			{
				String nodeText = String.format(strings[5], record.id, record.row, record.columnIndex, record.count);
				
				javax.swing.tree.DefaultMutableTreeNode conflictNode = new javax.swing.tree.DefaultMutableTreeNode(nodeText);

				rootNode.add(conflictNode);

				java.util.ArrayList<TableParserConflict.ConflictColumn> columns = record.columns;

				if (messagingEnabled == false)
				{
					return linearLayoutWidget;
				}

				for (TableParserConflict.ConflictColumn column : columns)
				{
					nodeText = String.format(strings[8], column.name, (float)column.value);
					
					javax.swing.tree.DefaultMutableTreeNode columnNode = new javax.swing.tree.DefaultMutableTreeNode(nodeText);

					conflictNode.add(columnNode);
				}
			}

			tree.setModel(treeModel);
			return linearLayoutWidget;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
			
			return new javax.swing.JLabel();
		}
	}

	public static void setInitialized(boolean initialized)
	{
		com.BrasaLin.Windows.JDBC.TableTabs.initialized = initialized;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static boolean isUninitialized()
	{
		return !isInitialized();
	}

	private static boolean initialized;
}
