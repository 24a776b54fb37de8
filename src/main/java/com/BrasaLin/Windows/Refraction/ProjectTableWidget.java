/*
 * Lists the project folders found under the shared project path in a Swing table and reports which
 * project names the user has selected. At class load, a static block builds the text array that
 * supplies every column title, parameter key and default value. The constructor appends the
 * columns to an in-memory table, wraps that table in an adapter model, sets minimum widths and
 * then calls reloadProjects. reloadProjects reads one parameter file per folder into one table
 * row. hasSelection, getSelectedName and getSelectedNames map the view's selected rows back to the
 * name column of that same table.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

/**
 * Acts as both an action listener and a generic object listener, but both handlers only wrap an
 * empty body in the shared exception handler.
 */
public class ProjectTableWidget
extends LinearLayoutWidget
implements ActionListener, GenericObjectListener.Listener
{

	/* ======================================================================
		Constructors
	---------------------------------------------------------------------- */
	public ProjectTableWidget()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			// The table widget gets layout weight 10, so it takes the panel's spare space.
			tableWidget = new TableWidget();
			addComponent(tableWidget, 10);

			// The table field already exists here because instance field initializers run after
			// the super constructor and before this body.
			table.setName(strings[15]);
			// Each column_append returns the new column's index, which putString and the width
			// calls reuse later. The order of these calls sets the order in which the columns are
			// shown.
			nameColumn = table.column_append(strings[4], DataType.Text);
			authorColumn = table.column_append(strings[41], DataType.Text);
			versionColumn = table.column_append(strings[43], DataType.Text);
			idColumn = table.column_append(strings[30], DataType.Text);
			dateColumn = table.column_append(strings[24], DataType.Text);
			sourceColumn = table.column_append(strings[25], DataType.Text);
			modelColumn = table.column_append(strings[21], DataType.Text);
			unitsColumn = table.column_append(strings[37], DataType.Text);
			gridColumn = table.column_append(strings[14], DataType.Text);
			minColumn = table.column_append(strings[18], DataType.Text);
			maxColumn = table.column_append(strings[33], DataType.Text);
			statusColumn = table.column_append(strings[16], DataType.Text);
			fileColumn = table.column_append(strings[1], DataType.Text);
			rowColumn = table.column_append(strings[19], DataType.Text);
			colColumn = table.column_append(strings[3], DataType.Text);

			// The adapter must exist before reloadProjects runs, because the reload ends by firing
			// a data-changed event on it.
			tableModel = new TableModelAdapter(table);
			tableWidget.getTable().setModel(tableModel);
			// Widths are set after setModel because a JTable that builds its columns from the
			// model replaces its column model when the model changes. No reordering has happened
			// yet, so the model indices match the view columns. The author column keeps its
			// default width.
			tableWidget.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			tableWidget.getTable().getColumnModel().getColumn(versionColumn).setMinWidth(70);
			tableWidget.getTable().getColumnModel().getColumn(idColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(210);
			tableWidget.getTable().getColumnModel().getColumn(sourceColumn).setMinWidth(210);
			tableWidget.getTable().getColumnModel().getColumn(modelColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(unitsColumn).setMinWidth(80);
			tableWidget.getTable().getColumnModel().getColumn(gridColumn).setMinWidth(80);
			tableWidget.getTable().getColumnModel().getColumn(minColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(maxColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(statusColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(fileColumn).setMinWidth(100);
			tableWidget.getTable().getColumnModel().getColumn(rowColumn).setMinWidth(90);
			tableWidget.getTable().getColumnModel().getColumn(colColumn).setMinWidth(90);

			// Loads the rows once at construction; calling reloadProjects again rebuilds the list
			// from disk.
			reloadProjects();
		}
		catch(Exception x)
		{
			// Any failure during construction is only recorded, so the widget can still appear
			// with fewer columns or rows.
			ExceptionMonitor.add(x);
		}
	}

	/* ======================================================================
		Data Members
	---------------------------------------------------------------------- */
	protected TableWidget tableWidget;
	protected String title = strings[20];
	protected String tooltip = strings[9];
	protected String description = strings[29];
	protected String defaultName = strings[0];
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	protected int nameColumn;
	protected int authorColumn;
	protected int statusColumn;
	protected int versionColumn;
	protected int dateColumn;
	protected int sourceColumn;
	protected int modelColumn;
	protected int unitsColumn;
	protected int gridColumn;
	protected int minColumn;
	protected int maxColumn;
	protected int fileColumn;
	protected int rowColumn;
	protected int colColumn;
	protected int idColumn;

	/* ======================================================================
		reloadProjects Method
	---------------------------------------------------------------------- */
	protected void reloadProjects()
	{
		try
		{
			// Drops existing rows so that a reload does not duplicate projects.
			table.row_clear(true);

			String sharedProjectFolder = SharedApplicationData.staticsProjectPath();
			ArrayList<String> sharedProjectFolderNames =
				Tools_FileSystem.subdirectories(sharedProjectFolder, false);
			for(String thisSharedName: sharedProjectFolderNames)
			{
				// The folder name is joined to the shared path with no separator added here.
				String projectFolder = sharedProjectFolder + "" + thisSharedName;
				if(Tools_FileSystem.exists_path(projectFolder) == true)
				{
					String projectBaseName = thisSharedName;
					// When the name ends with the tested text, the display name is cut by the
					// length of strings[6], not of the tested text.
					if(thisSharedName.endsWith(strings[8]) == true)
					{
						int i = thisSharedName.length() -
							strings[6].length();
						projectBaseName = thisSharedName.substring(0, i);
					}
					// The parameter file name is appended straight onto the project folder path.
					String projectFile = projectFolder + strings[32];

					ParameterTree parameters = new ParameterTree();
					// If reading throws, control jumps to the catch block. Rows already added stay
					// in the table and the change event is never fired.
					parameters.read(projectFile);

					// Each readable project adds exactly one row. Every field falls back to the
					// default passed as the second argument when its key is missing from the file.
					int row = table.row_increment();
					table.putString(row, nameColumn, projectBaseName);
					table.putString(row, versionColumn,
						parameters.string_get(strings[12], strings[40]));
					table.putString(row, idColumn,
						parameters.string_get(strings[11], strings[5]));
					table.putString(row, dateColumn,
						parameters.string_get(strings[13], strings[5]));
					table.putString(row, sourceColumn,
						parameters.string_get(strings[38], strings[22]));
					table.putString(row, modelColumn,
						parameters.string_get(strings[39], strings[17]));
					table.putString(row, unitsColumn,
						parameters.string_get(strings[2], strings[5]));
					table.putString(row, gridColumn,
						parameters.string_get(strings[35], strings[5]));
					table.putString(row, minColumn,
						parameters.string_get(strings[28], strings[5]));
					table.putString(row, maxColumn,
						parameters.string_get(strings[42], strings[5]));
					table.putString(row, authorColumn,
						parameters.string_get(strings[7], strings[5]));
					table.putString(row, statusColumn,
						parameters.string_get(strings[27], strings[5]));
					table.putString(row, fileColumn,
						parameters.string_get(strings[10], strings[34]));
					table.putString(row, rowColumn,
						parameters.string_get(strings[26], strings[36]));
					table.putString(row, colColumn,
						parameters.string_get(strings[23], strings[36]));
				}
			}
			// Tells the view to repaint all rows once, after the loop, instead of after each cell.
			tableModel.fireTableDataChanged();
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/* ======================================================================
		hasSelection Method
	---------------------------------------------------------------------- */
	public boolean hasSelection()
	{
		try
		{
			// getSelectedRow gives -1 when nothing is selected. The range check also rejects a
			// selection left over from rows that have since been cleared.
			int row = tableWidget.getTable().getSelectedRow();
			if((row >= 0) && (row < table.row_count()))
				return true;
			else
				return false;
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			return false;
		}
	}

	/* ======================================================================
		getSelectedNames Method
	---------------------------------------------------------------------- */
	public ArrayList<String> getSelectedNames()
	{
		try
		{
			ArrayList<String> ret = new ArrayList<>();

			// The selected view rows are used directly as table row indices, in selection order.
			int[] rows = tableWidget.getTable().getSelectedRows();
			if(rows != null)
			{
				for(int iRow: rows)
				{
					String projectName = table.getString(iRow, nameColumn);
					ret.add(projectName);
					// Each returned name is also printed to standard output.
					System.out.println(strings[31] + projectName);
				}
			}

			return ret;
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			// On error the caller gets an empty list, not the part collected so far.
			return new ArrayList<>();
		}
	}

	/* ======================================================================
		getSelectedName Method
	---------------------------------------------------------------------- */
	public String getSelectedName()
	{
		try
		{
			// With no selection, or on error, the result is the empty string rather than null.
			if(hasSelection() == false)
				return "";
			int selectedRow = tableWidget.getTable().getSelectedRow();
			return table.getString(selectedRow, nameColumn);
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
			return "";
		}
	}

	/* ======================================================================
		actionPerformed Method
	---------------------------------------------------------------------- */
	public void actionPerformed(ActionEvent e)
	{
		try
		{
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/* ======================================================================
		handleGenericObjectListener Method
	---------------------------------------------------------------------- */
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
		}
		catch(Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}

	/**
	 * Holds 44 entries indexed directly by the code above. It is filled by the static block before
	 * any instance exists, so the field initializers can read it.
	 */
	private static final String strings[];
	static
	{
		//---------------------------------------------------------------------
		// Decode the packed strings.
		//---------------------------------------------------------------------
		String[] decoded = new String[44];
		int count = 0;
		String encoded = "";
		int length = ""
				.length();
		char chunkLength = '\u001a';
		int position = -1;
		// When the packed text has zero length, every entry is set to the empty string and
		// decoding is skipped.
		if (length == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		outer: while(true)
		{
			// The first pass decodes chunks with one key. Once the packed text runs out, it
			// switches to a second packed text and key, with mode 0.
			int key = 1;
			position++;
			// Each chunk starts one character after its length character. The character at the end
			// of a chunk gives the length of the next chunk.
			String chunk = encoded.substring(position, position + chunkLength);
			int mode = -1;
			while(true)
			{
				int currentMode = mode;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while(true)
				{
					if(charCount <= index)
					{
						// A fully decoded chunk becomes the next array entry. Mode 0 ends decoding
						// at the end of its text, and the first mode moves on to the second text.
						String value = new String(chars).intern();
						switch(currentMode)
						{
							case 0:
								decoded[count++] = value;
								if((position += chunkLength) < length)
								{
									chunkLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((position += chunkLength) < length)
								{
									chunkLength = encoded.charAt(position);
									continue outer;
								}
								encoded = "";
								length = "".length();
								chunkLength = '\r';
								position = -1;
								break;
						}
						key = 106;
						position++;
						chunk = encoded.substring(position, position + chunkLength);
						mode = 0;
						break;
					}
					int mask;
					// The mask cycles with period 7 over the character index, so characters 0 and
					// 7 use the same mask.
					switch(index % 7)
					{
						case 0:
							mask = 67;
							break;
						case 1:
							mask = 65;
							break;
						case 2:
							mask = 90;
							break;
						case 3:
							mask = 91;
							break;
						case 4:
							mask = 98;
							break;
						case 5:
							mask = 90;
							break;
						default:
							mask = 56;
							break;
					}
					// Each character is XORed with the chunk key combined with the position mask.
					// Applying the same step again restores the original character.
					chars[index] = (char)(chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
	}
	
}
