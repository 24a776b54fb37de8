package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Imports station statics from a text file into a column of the shot and receiver tables
 * of a statics project (StaticsImportDialog).
 * <br>
 * Each line of the file is <code>S|R id value</code> (shot or receiver, station ID, static),
 * split at blanks, tabs or commas; other lines are skipped. A station missing from its table,
 * or outside the ID range, is skipped. A new column starts with
 * {@link RefractionSession#NO_VALUE} in every row.
 */
public class ImportStaticsAction
	extends ActionBase
{
	/** parameter: folder that holds the statics projects **/
	public static final String	KEY_PROJECTS_PATH	= "projectsPath";
	/** parameter: name of the project to import into (a subfolder of the projects folder) **/
	public static final String	KEY_PROJECT			= "project";
	/** parameter: name of the column that receives the statics **/
	public static final String	KEY_COLUMN			= "column";
	/** parameter: range of station IDs imported, "first,last" or one ID; empty for all **/
	public static final String	KEY_RANGE			= "range";
	/** parameter: the statics file **/
	public static final String	KEY_FILE			= "file";

	/** number of statics written by the last run **/
	protected int				importedCount		= 0;

	public ImportStaticsAction()
	{
		showProgress = true;
		showDialog = false;
		flags = 512;// 0x0200
	}

	@Override
	protected void reset()
	{
		importedCount = 0;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			String filePath = parameters.string_get(KEY_FILE, "");
			String columnName = parameters.string_get(KEY_COLUMN, "").trim();
			if (!Tools_FileSystem.exists_file(filePath))
				return fail("No statics file: " + filePath);
			if (columnName.length() == 0)
				return fail("No column name for the statics");

			int[] range = idRange(parameters.string_get(KEY_RANGE, ""));

			// the open project's tables when it is the one named, else the tables in its folder
			// (with a trailing separator, as Table_Abstract.savedFileName and the session expect)
			RefractionSession session = RefractionSession.getInstance();
			String folder = new File(parameters.string_get(KEY_PROJECTS_PATH, ""),
				parameters.string_get(KEY_PROJECT, "")).getPath() + File.separator;
			boolean openProject = session.isProjectOpen()
				&& new File(folder).getCanonicalFile().equals(new File(session.projectPath()).getCanonicalFile());

			Table_Abstract shots = openProject ? session.shotTable()
				: Table_Memory.readTable(folder, RefractionSession.SHOT_TABLE_NAME);
			Table_Abstract receivers = openProject ? session.receiverTable()
				: Table_Memory.readTable(folder, RefractionSession.RECEIVER_TABLE_NAME);
			if (shots == null || receivers == null)
				return fail("No shot and receiver tables in " + folder);

			int shotColumn = prepareColumn(shots, columnName);
			int receiverColumn = prepareColumn(receivers, columnName);
			HashMap_Integer shotRows = shots.createMapID();
			HashMap_Integer receiverRows = receivers.createMapID();

			monitor.setMessage_Level1(filePath);
			long fileLength = Math.max(new File(filePath).length(), 1L);
			long readLength = 0L;
			BufferedReader reader = new BufferedReader(new FileReader(filePath));
			try
			{
				String line = reader.readLine();
				while (line != null && !cancelled)
				{
					readLength += line.length() + 1;
					ArrayList<String> tokens = Tools_Strings.tokenizer(line);
					if (tokens.size() >= 3)
					{
						String kind = tokens.get(0).toUpperCase();
						Integer id = parseInt(tokens.get(1));
						Double value = parseDouble(tokens.get(2));
						if (id != null && value != null && id >= range[0] && id <= range[1])
						{
							if (kind.equals("S"))
								putStatic(shots, shotRows, shotColumn, id, value);
							if (kind.equals("R"))
								putStatic(receivers, receiverRows, receiverColumn, id, value);
						}
					}
					monitor.setPercentDone(100.0 * readLength / fileLength);
					line = reader.readLine();
				}
			}
			finally
			{
				reader.close();
			}
			if (cancelled)
				return fail("Cancelled");

			// save the tables where the project is read from
			if (openProject)
			{
				session.writer().save(shots, RefractionSession.SHOT_TABLE_NAME);
				session.writer().save(receivers, RefractionSession.RECEIVER_TABLE_NAME);
				Messenger.broadcast(Messenger.Message.ColumnsModified, this, columnName);
			}
			else
			{
				shots.saveBinary(Table_Abstract.savedFileName(folder, RefractionSession.SHOT_TABLE_NAME));
				receivers.saveBinary(Table_Abstract.savedFileName(folder, RefractionSession.RECEIVER_TABLE_NAME));
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return fail(e.getMessage());
		}
	}

	/** appends the column as doubles, filled with NO_VALUE, unless the table has it; returns its index **/
	protected int prepareColumn(Table_Abstract table, String columnName) throws Exception
	{
		try
		{
			if (table.column_exists(columnName))
				return table.column_indexOfColumn(columnName);
			int column = table.column_append(columnName, DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, column, RefractionSession.NO_VALUE);
			return column;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** writes the static of a station into its row, when the table has the station **/
	protected void putStatic(Table_Abstract table, HashMap_Integer rows, int column, int id, double value) throws Exception
	{
		try
		{
			int row = rows.get(id);
			if (row < 0)
				return;
			table.putDouble(row, column, value);
			importedCount++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** the ID range of "first,last" or "id"; all IDs when the text is empty **/
	protected static int[] idRange(String text) throws Exception
	{
		ArrayList<String> tokens = Tools_Strings.tokenizer(text == null ? "" : text, ",", true);
		if (tokens.size() == 0)
			return new int[] { Integer.MIN_VALUE, Integer.MAX_VALUE };
		int first = Integer.parseInt(tokens.get(0));
		int last = Integer.parseInt(tokens.get(tokens.size() - 1));
		return new int[] { Math.min(first, last), Math.max(first, last) };
	}

	protected static Integer parseInt(String text)
	{
		try
		{
			return Integer.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	protected static Double parseDouble(String text)
	{
		try
		{
			return Double.valueOf(text.trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/** records why the run failed **/
	protected boolean fail(String message)
	{
		hasError = true;
		errorMessage = (message == null) ? "" : message;
		return false;
	}
}
