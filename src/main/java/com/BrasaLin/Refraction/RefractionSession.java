package com.BrasaLin.Refraction;

import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * The open refraction statics project: the one session that the windows and actions work on.
 */
public class RefractionSession {

	protected static RefractionSession instance = null;
	protected static int[] flags = null;

	public static synchronized RefractionSession getInstance() {
		if (instance == null) {
			instance = new RefractionSession();
		}
		return instance;
	}

	/** shared state that the windows test before they act; null in the usual state **/
	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}

	// *************************************************
	// files of a project folder
	// *************************************************

	/** name of the shot table; saved as Table_Abstract.savedFileName(projectPath, name) **/
	public static final String SHOT_TABLE_NAME = "shots";
	/** name of the receiver table **/
	public static final String RECEIVER_TABLE_NAME = "receivers";
	/** subfolder holding the trace table (TraceTable_Huge layout and sections) **/
	public static final String TRACE_FOLDER = "traces";
	/** file of the project's parameters **/
	public static final String PARAMETER_FILE = "project.parameters";
	/** file of the parameters of the last import **/
	public static final String IMPORT_PARAMETER_FILE = "import.parameters";
	/** file of the project's bin grid (Grid3D_Conversion.save) **/
	public static final String GRID_FILE = "grid.bin";
	/** name of the project's database in its folder **/
	public static final String DATABASE_NAME = "database";
	/** subfolder that exportColumn writes to **/
	public static final String EXPORT_FOLDER = "export";
	/** parameter keys **/
	public static final String KEY_UNITS_FEET = "unitsFeet";
	public static final String KEY_EXTENDED_MODE = "extendedMode";
	/** value of a trace column that holds nothing yet (as the imports fill them) **/
	public static final float NO_VALUE = -9999.0f;

	/** folder of the open project, with a trailing separator; null when none is open **/
	protected String projectPath = null;
	protected ParameterTree parameters = new ParameterTree();
	protected ParameterTree importParameters = new ParameterTree();
	protected DatabaseConnection databaseConnection = null;
	protected Table_Abstract shotTable = null;
	protected Table_Abstract receiverTable = null;
	protected TraceTable_Huge_Wrapper traceData = null;
	/** the area of the survey that the user selected **/
	protected final AreaShape area = new AreaShape();
	protected HashMap_Integer shotIndexMap = null;
	protected HashMap_Integer receiverIndexMap = null;
	protected Grid3D_Conversion gridConversion = null;
	protected boolean modified = false;

	/** state flipped by the process menu's toggle item **/
	public boolean toggleState = false;

	// *************************************************
	// the project folder
	// *************************************************

	/**
	 * Opens a project folder: its parameters, shot and receiver tables, trace table and grid.
	 * The database is opened when it is first asked for.
	 * @param folder Folder of the project
	 * @return true when the folder holds a shot and a receiver table
	 */
	public synchronized boolean open(String folder) {
		try {
			if (folder == null || !Tools_FileSystem.exists_path(folder)) {
				return false;
			}
			unload();
			String path = Tools_FileSystem.confirmSubDirectoryExists(folder, null);
			if (path == null) {
				return false;
			}
			projectPath = path;
			if (Tools_FileSystem.exists_file(projectPath + PARAMETER_FILE)) {
				parameters.read(projectPath + PARAMETER_FILE);
			} else if (Tools_FileSystem.exists_file(projectPath + com.BrasaLin.Action.Import.SegyImportAction.parameterFileName())) {
				parameters.read(projectPath + com.BrasaLin.Action.Import.SegyImportAction.parameterFileName());
			}
			if (Tools_FileSystem.exists_file(projectPath + IMPORT_PARAMETER_FILE)) {
				importParameters.read(projectPath + IMPORT_PARAMETER_FILE);
			}
			loadTables();
			Messenger.broadcast(Messenger.Message.ProjectVersionChanged, this, projectPath);
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, projectPath);
			return isReady();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * Opens the project of the given name in the folder of all projects
	 * @param name Subfolder of {@link #getProjectsFolder()}
	 */
	public void switchSubdirectory(String name) {
		try {
			open(getProjectsFolder() + name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Closes the open project: saves its parameters and closes its database and trace table. The
	 * shot and receiver tables stay readable until the next project is opened.
	 */
	public synchronized void unload() {
		try {
			if (projectPath != null) {
				saveParameters();
			}
			closeTraceTable();
			if (databaseConnection != null) {
				databaseConnection.close();
			}
			databaseConnection = null;
			gridConversion = null;
			shotIndexMap = null;
			receiverIndexMap = null;
			parameters = new ParameterTree();
			importParameters = new ParameterTree();
			stackCatalog = null;
			stackManager = null;
			moveoutTrend = null;
			modified = false;
			projectPath = null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** re-opens the open project from its folder **/
	public void reload() {
		try {
			if (projectPath != null) {
				open(projectPath);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** reads the tables of the open project again, after a job rewrote them, and tells the windows **/
	public synchronized void refresh() {
		try {
			if (projectPath == null) {
				return;
			}
			loadTables();
			Messenger.broadcast(Messenger.Message.TraceTableReloaded, this, projectPath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void loadTables() throws Exception {
		try {
			shotTable = Table_Memory.readTable(projectPath, SHOT_TABLE_NAME);
			receiverTable = Table_Memory.readTable(projectPath, RECEIVER_TABLE_NAME);
			shotIndexMap = null;
			receiverIndexMap = null;
			gridConversion = null;
			closeTraceTable();
			reloadTraceTable();
			if (shotTable == null && receiverTable == null && importedTraceFolder() != null) {
				readImportedStationTables();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** the folder of the trace table that SegyImportAction wrote into the open project, under its name; null when the project has none **/
	protected String importedTraceFolder() {
		String[] names = com.BrasaLin.Action.Import.SegyImportAction.traceTableNames();
		File folder = new File(projectPath, names[0]);
		return new File(folder, names[1] + com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge.LAYOUT_ENDING).isFile() ? folder.getPath() : null;
	}

	/** reads the shot and receiver tables of a project that SegyImportAction made: its station tables, in the database it wrote **/
	protected void readImportedStationTables() throws Exception {
		String[] names = com.BrasaLin.Action.Import.SegyImportAction.databaseNames();
		String folder = Tools_FileSystem.confirmSubDirectoryExists(Tools_FileSystem.confirmSubDirectoryExists(projectPath, names[0]), names[1]);
		DatabaseConnection database = JdbcHelper.createForDefaultDriver(true, folder + names[2]);
		if (database == null) {
			return;
		}
		try {
			String[] tables = com.BrasaLin.Action.Import.SegyImportAction.stationTableNames();
			if (database.hasTable(tables[0]) && database.hasTable(tables[1])) {
				shotTable = database.queryTable(tables[0], "SELECT * FROM " + tables[0], Integer.MAX_VALUE);
				receiverTable = database.queryTable(tables[1], "SELECT * FROM " + tables[1], Integer.MAX_VALUE);
			}
		} finally {
			database.close();
		}
	}

	public boolean isProjectOpen() {
		return projectPath != null;
	}

	/** true when a project is open with its shot and receiver tables **/
	public boolean isReady() {
		return projectPath != null && shotTable != null && receiverTable != null;
	}

	/** folder of the open project, with a trailing separator **/
	public String projectPath() {
		return projectPath;
	}

	/** name of the open project: the name of its folder **/
	public String projectName() {
		try {
			if (projectPath == null) {
				return null;
			}
			return new File(projectPath).getName();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** folder that holds all statics projects **/
	public String getProjectsFolder() {
		try {
			return Tools_FileSystem.confirmSubDirectoryExists(SharedApplicationData.staticsProjectPath(), null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	// *************************************************
	// parameters
	// *************************************************

	public ParameterTree getParameters() {
		return parameters;
	}

	/** parameters of the last import into the project **/
	public ParameterTree importParameters() {
		return importParameters;
	}

	/** writes the project's parameters (and those of the last import) to its folder **/
	public void saveParameters() {
		try {
			if (projectPath == null) {
				return;
			}
			parameters.save(projectPath + PARAMETER_FILE);
			importParameters.save(projectPath + IMPORT_PARAMETER_FILE);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean isExtendedMode() {
		try {
			return parameters.bool_get(KEY_EXTENDED_MODE, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** true when the project's distances are in feet **/
	public boolean units_feet() {
		try {
			return parameters.bool_get(KEY_UNITS_FEET, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// *************************************************
	// database and tables
	// *************************************************

	/** the project's database, opened through the default driver on first use **/
	public synchronized DatabaseConnection getDatabaseConnection() {
		try {
			if (databaseConnection == null && projectPath != null) {
				databaseConnection = JdbcHelper.createForDefaultDriver(false, projectPath + DATABASE_NAME);
			}
			return databaseConnection;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public Table_Abstract shotTable() {
		return shotTable;
	}

	public Table_Abstract receiverTable() {
		return receiverTable;
	}

	/** shot ID (first column of the shot table) to its row **/
	public synchronized HashMap_Integer shotIndexMap() {
		try {
			if (shotIndexMap == null && shotTable != null) {
				shotIndexMap = shotTable.createMapID();
			}
			return shotIndexMap;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** receiver ID (first column of the receiver table) to its row **/
	public synchronized HashMap_Integer receiverIndexMap() {
		try {
			if (receiverIndexMap == null && receiverTable != null) {
				receiverIndexMap = receiverTable.createMapID();
			}
			return receiverIndexMap;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the bin grid of the project, read from its folder (a default grid when it has none) **/
	public synchronized Grid3D_Conversion gridConversion() {
		try {
			if (gridConversion == null) {
				gridConversion = new Grid3D_Conversion();
				if (projectPath != null && Tools_FileSystem.exists_file(projectPath + GRID_FILE)) {
					gridConversion.read(projectPath + GRID_FILE);
				}
			}
			return gridConversion;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** true when the project's bin grid has more than one crossline **/
	public boolean is3D() {
		try {
			Grid3D_Conversion grid = gridConversion();
			return grid != null && grid.numCrossline() > 1;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// *************************************************
	// trace table
	// *************************************************

	/** the trace table of the open project; null when it has none **/
	public synchronized TraceTable_Huge_Wrapper getData() {
		return traceData;
	}

	/** saves and lets go of the trace table, so that a job can rewrite its folder **/
	public synchronized void closeTraceTable() {
		try {
			if (traceData != null) {
				traceData.traceTable().saveCurrentSection();
			}
			traceData = null;
		} catch (Exception e) {
			traceData = null;
			ExceptionMonitor.add(e);
		}
	}

	/** opens the trace table of the project's trace folder again **/
	public synchronized void reloadTraceTable() {
		try {
			closeTraceTable();
			if (projectPath == null) {
				return;
			}
			String folder = projectPath + TRACE_FOLDER;
			if (!new File(folder).isDirectory()) {
				folder = importedTraceFolder();
			}
			if (folder != null) {
				traceData = new TraceTable_Huge_Wrapper(folder);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes one column of the trace table to a text file in the project's export folder, one
	 * line per trace: the row and the value
	 * @param columnName Column of the trace table
	 * @param exportAll false leaves out the traces that hold no value yet
	 */
	public void exportColumn(String columnName, boolean exportAll) {
		try {
			if (traceData == null || columnName == null) {
				return;
			}
			ITraceTable table = traceData.traceTable();
			if (!table.column_exists(columnName)) {
				return;
			}
			int column = table.column_indexOfColumn(columnName);
			boolean text = table.column_type(column) == DataType.Text;
			String folder = Tools_FileSystem.confirmSubDirectoryExists(projectPath, EXPORT_FOLDER);
			PrintWriter writer = new PrintWriter(new FileWriter(folder + columnName + ".txt"));
			try {
				for (long row = 0; row < table.row_count(); row++) {
					if (text) {
						String value = table.getString(row, column);
						if (exportAll || (value != null && value.length() > 0)) {
							writer.println(row + " " + value);
						}
					} else {
						float value = table.getFloat(row, column);
						if (exportAll || value != NO_VALUE) {
							writer.println(row + " " + value);
						}
					}
				}
			} finally {
				writer.close();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs an action on the project. In the program's window, an action that shows its
	 * progress runs in a progress window of its own, which shows its messages and its
	 * failure; otherwise it runs at once, in this thread, and a failure goes to the
	 * exception monitor.
	 *
	 * @return false when the action failed; true when it succeeded or was started in its window.
	 */
	public boolean execute(com.BrasaLin.Action.ActionBase action) {
		try {
			if (action == null) {
				return false;
			}
			action.prepareExecution();
			if (action.showProgress && (SharedApplicationData.singleton().appFrame() != null)) {
				com.BrasaLin.Action.ActionList actions = new com.BrasaLin.Action.ActionList();
				actions.add(action);
				new com.BrasaLin.Windows.Action.ActionFrame(actions);
				return true;
			}
			if (action.execute(progress)) {
				return true;
			}
			action.hasError = true;
			ExceptionMonitor.add(new Exception(action.getClass().getName() + ": " + action.errorMessage));
			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** what the last action run in this thread reported **/
	protected final ActionProgress progress = new ActionProgress();

	/**
	 * Keeps the messages and the percentage that an action run by {@link #execute} reports.
	 */
	public static class ActionProgress implements com.SoldeBex.Windows.Shared.IProgressMonitor {
		public volatile String message1 = "";
		public volatile String message2 = "";
		public volatile double percentDone = 0;

		@Override
		public void setMessage_Level1(String message) {
			message1 = message;
		}

		@Override
		public void setMessage_Level2(String message) {
			message2 = message;
		}

		@Override
		public void setPercentDone(double percentDone) {
			this.percentDone = percentDone;
		}
	}

	public AreaShape getArea() {
		return area;
	}

	// *************************************************
	// pick range
	// *************************************************

	public static final String KEY_PICK_RANGE_START = "pickRangeStart";
	public static final String KEY_PICK_RANGE_END = "pickRangeEnd";
	public static final String KEY_PICK_RANGE_STEP = "pickRangeStep";

	/**
	 * Sets the offset range that picks are made in and the width of its offset classes,
	 * and keeps them with the project's parameters (ApplyPickSettingsAction applies them)
	 * @param start Smallest offset that is picked
	 * @param end Largest offset that is picked
	 * @param step Width of one offset class
	 */
	public void setPickRange(double start, double end, double step) {
		try {
			if (end < start) {
				double swap = start;
				start = end;
				end = swap;
			}
			parameters.double_put(KEY_PICK_RANGE_START, start);
			parameters.double_put(KEY_PICK_RANGE_END, end);
			parameters.double_put(KEY_PICK_RANGE_STEP, Math.max(step, 1e-6));
			modified = true;
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}


	// *************************************************
	// delay-time choices (kept in the project's parameters)
	// *************************************************

	public static final String KEY_DELAY_MODE = "delayMode";
	public static final String KEY_DELAY_PRESET = "delayPreset";
	public static final String KEY_DELAY_TIME = "delayTime";
	public static final String KEY_DELAY_TIME_VALUE = "delayTimeValue";

	/** how station delay times are found (DelayModeDialog, DelayTimeDialog) **/
	public com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption getDelayModeOption() {
		try {
			String name = parameters.string_get(KEY_DELAY_MODE, com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption.SoftwareDeterminesBest.name());
			return com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption.valueOf(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption.SoftwareDeterminesBest;
		}
	}

	public void setDelayModeOption(com.BrasaLin.Refraction.DelayTime.DelayMode.DelayModeOption option) {
		try {
			parameters.string_put(KEY_DELAY_MODE, option.name());
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** where the preset delay value applies (DelayValueDialog) **/
	public com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption getDelayPreset() {
		try {
			String name = parameters.string_get(KEY_DELAY_PRESET, com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption.AllStations.name());
			return com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption.valueOf(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption.AllStations;
		}
	}

	public void setDelayPreset(com.BrasaLin.Refraction.DelayTime.DelayPreset.DelayPresetOption option) {
		try {
			parameters.string_put(KEY_DELAY_PRESET, option.name());
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the preset delay value of DelayValueDialog (the dialog keeps it within 100..12000, 5000 by default) **/
	public double getDelayTime() {
		try {
			return parameters.double_get(KEY_DELAY_TIME, 5000.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 5000.0;
		}
	}

	public void setDelayTime(double value) {
		try {
			parameters.double_put(KEY_DELAY_TIME, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** the whole-number delay setting of DelayTimeDialog (the dialog keeps it within 1..11, 4 by default) **/
	public int getDelayTimeValue() {
		try {
			return parameters.int_get(KEY_DELAY_TIME_VALUE, 4);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 4;
		}
	}

	public void setDelayTimeValue(int value) {
		try {
			parameters.int_put(KEY_DELAY_TIME_VALUE, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** column of the trace table that holds the ID of each trace's shot (the first column of the shot table) **/
	public static final String TRACE_SHOT_COLUMN = "SHOT";

	/**
	 * Adds the traces of one shot to an ensemble, in trace-table order, with every trace-table
	 * column as a header entry (see TraceTable_Huge_Wrapper.populateEnsemble). Nothing is added
	 * when the project has no trace table.
	 * @param ensemble Ensemble receiving the traces (its traces are kept)
	 * @param shotId ID of the shot, as in the first column of the shot table
	 * @param multiThreaded true when the caller reads shots from several threads at once: the
	 * reads are then serialized on the trace table only, else on the session as well
	 */
	public void ensemble_Shot(com.SoldeBex.Ensemble.Ensemble ensemble, int shotId, boolean multiThreaded) {
		ensemble_Station(ensemble, TRACE_SHOT_COLUMN, shotId, multiThreaded);
	}

	/** adds the traces whose value in a trace-table column is the station's ID; see ensemble_Shot **/
	protected void ensemble_Station(com.SoldeBex.Ensemble.Ensemble ensemble, String column, int stationId, boolean multiThreaded) {
		try {
			TraceTable_Huge_Wrapper data = getData();
			if (data == null || ensemble == null) {
				return;
			}
			int first = ensemble.traceCount();
			if (multiThreaded) {
				data.populateEnsemble(ensemble, column, stationId, stationId);
			} else {
				synchronized (this) {
					data.populateEnsemble(ensemble, column, stationId, stationId);
				}
			}
			fillSamples(data, ensemble, first);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Post-load step of an ensemble that a loader or a gather selection filled: runs the
	 * session's worker sequence over it, the ensemble receiving the sequence's output
	 * @param ensemble Loaded ensemble
	 * @param applySequence Whether the session's sequence works on the ensemble
	 * @param multiThreaded Whether the caller may run beside other loads; else the step holds the session
	 */
	public void prepareEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, boolean applySequence, boolean multiThreaded) {
		if (ensemble == null || !applySequence) {
			return;
		}
		if (multiThreaded) {
			getSequenceWorker().work(ensemble).copyToOtherEnsemble(ensemble);
		} else {
			synchronized (this) {
				getSequenceWorker().work(ensemble).copyToOtherEnsemble(ensemble);
			}
		}
	}

	// *************************************************
	// value fields over the bin grid
	// *************************************************

	/** the session's field (fold and maps), over the grid it was made from **/
	protected com.BrasaLin.Math.FieldData fieldData = null;
	protected Grid3D_Conversion fieldDataGrid = null;

	/** the session's field over the project's bin grid; made again when the grid is reloaded **/
	public synchronized com.BrasaLin.Math.FieldData getFieldData() {
		try {
			Grid3D_Conversion grid = gridConversion();
			if (fieldData == null || fieldDataGrid != grid) {
				fieldData = createFieldData();
				fieldDataGrid = grid;
			}
			return fieldData;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** a new empty field over the project's bin grid, its range covering all shots and receivers and a bin around each (a straight line gets crosslines) **/
	public com.BrasaLin.Math.FieldData createFieldData() {
		try {
			Grid3D_Conversion grid = gridConversion().clone();
			RefractionGeometry.addStations(grid, new Table_Abstract[] { shotTable(), receiverTable() }, Math.max(grid.inlineSpacing, grid.crosslineSpacing));
			return new com.BrasaLin.Math.FieldData(grid);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// *************************************************
	// session settings (SettingsDialog), kept in the project's parameters
	// *************************************************

	public static final String KEY_MAIN_OPTION = "sequenceAutoUpdate";
	public static final String KEY_VALUE_RANGE_ENABLED = "valueRangeEnabled";
	public static final String KEY_MIN_VALUE = "valueRangeMin";
	public static final String KEY_MAX_VALUE = "valueRangeMax";
	public static final String KEY_ANGLE_OPTION = "angleRangeEnabled";
	public static final String KEY_FIRST_ANGLE = "angleFirst";
	public static final String KEY_SECOND_ANGLE = "angleSecond";

	protected com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence sequenceWorker = null;

	/** the session's interactive worker sequence, made on first use (SettingsDialog edits it) **/
	public synchronized com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence getSequenceWorker() {
		if (sequenceWorker == null) {
			sequenceWorker = new com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence(
					com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence.SequenceType.Interactive);
			sequenceWorker.settings.autoUpdate = isMainOptionEnabled();
		}
		return sequenceWorker;
	}

	/** whether the session's sequence runs again after each change of its workers **/
	public boolean isMainOptionEnabled() {
		try {
			return parameters.bool_get(KEY_MAIN_OPTION, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return true;
		}
	}

	public void setMainOptionEnabled(boolean enabled) {
		try {
			parameters.bool_put(KEY_MAIN_OPTION, enabled);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** hands the main option to the session's sequence **/
	public void applyMainOption() {
		try {
			getSequenceWorker().settings.autoUpdate = isMainOptionEnabled();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** whether values are limited to the range getMinValue..getMaxValue **/
	public boolean isValueRangeEnabled() {
		try {
			return parameters.bool_get(KEY_VALUE_RANGE_ENABLED, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void setValueRangeEnabled(boolean enabled) {
		try {
			parameters.bool_put(KEY_VALUE_RANGE_ENABLED, enabled);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getMinValue() {
		try {
			return parameters.double_get(KEY_MIN_VALUE, 0.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	public void setMinValue(double value) {
		try {
			parameters.double_put(KEY_MIN_VALUE, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getMaxValue() {
		try {
			return parameters.double_get(KEY_MAX_VALUE, 30000.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 30000.0;
		}
	}

	public void setMaxValue(double value) {
		try {
			parameters.double_put(KEY_MAX_VALUE, value);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** whether the angle range getFirstAngle, getSecondAngle (radians) is used **/
	public boolean isAngleOptionEnabled() {
		try {
			return parameters.bool_get(KEY_ANGLE_OPTION, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	public void setAngleOptionEnabled(boolean enabled) {
		try {
			parameters.bool_put(KEY_ANGLE_OPTION, enabled);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getFirstAngle() {
		try {
			return parameters.double_get(KEY_FIRST_ANGLE, 0.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0.0;
		}
	}

	public void setFirstAngle(double radians) {
		try {
			parameters.double_put(KEY_FIRST_ANGLE, radians);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public double getSecondAngle() {
		try {
			return parameters.double_get(KEY_SECOND_ANGLE, Math.PI / 4.0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return Math.PI / 4.0;
		}
	}

	public void setSecondAngle(double radians) {
		try {
			parameters.double_put(KEY_SECOND_ANGLE, radians);
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *************************************************
	// delay-time record of the open project
	// *************************************************

	protected com.BrasaLin.Refraction.DelayTime.DelayTimeRecord delayTimeRecord = null;

	/** the delay-time record of the open project, kept in its folder; null when no project is open **/
	public synchronized com.BrasaLin.Refraction.DelayTime.DelayTimeRecord getDelayTimeRecord() {
		try {
			if (projectPath == null) {
				return null;
			}
			if (delayTimeRecord == null || !new File(projectPath).equals(new File(delayTimeRecord.getFolder()))) {
				delayTimeRecord = new com.BrasaLin.Refraction.DelayTime.DelayTimeRecord(projectPath);
			}
			return delayTimeRecord;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// *************************************************
	// trace table room and advanced options
	// *************************************************

	/** makes room in the trace table for more columns, rewriting its files **/
	public synchronized void expandTableMemory() {
		try {
			if (traceData == null) {
				return;
			}
			traceData.traceTable().expandTableMemory();
			traceData.traceTable().saveCurrentSection();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** true when the advanced options are on (the project's extended mode) **/
	public boolean isEnabled() {
		return isExtendedMode();
	}

	// *************************************************
	// coordinate table, table writer, delay-time calculator
	// *************************************************

	/** file of the coordinate table (the 2D line's bin positions) in the project folder **/
	public static final String COORDINATE_TABLE_FILE = "coordinates.parameters";

	protected com.BrasaLin.Math.CoordinateTable coordinateTable = null;
	protected String coordinateTableFolder = null;

	/** makes the one session and reads the tables of its open project when they are not read yet **/
	public static void init() {
		try {
			RefractionSession session = getInstance();
			synchronized (session) {
				if (session.projectPath != null && !session.isReady()) {
					session.open(session.projectPath);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** true when the open project places its traces by the coordinate table rather than by the bin grid **/
	public boolean isTableBased() {
		try {
			return projectPath != null && Tools_FileSystem.exists_file(projectPath + COORDINATE_TABLE_FILE);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** the project's coordinate table, read from its folder (a default line when it has none) **/
	public synchronized com.BrasaLin.Math.CoordinateTable getCoordinateTable() {
		try {
			if (coordinateTable == null || (projectPath != null && !projectPath.equals(coordinateTableFolder))) {
				coordinateTable = new com.BrasaLin.Math.RotatedGrid();
				coordinateTableFolder = projectPath;
				if (isTableBased()) {
					coordinateTable.loadFromFile(projectPath + COORDINATE_TABLE_FILE);
				}
			}
			return coordinateTable;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the refractor table of the open project's delay-time record; an empty one when no project is open **/
	public com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator calculator() {
		try {
			com.BrasaLin.Refraction.DelayTime.DelayTimeRecord record = getDelayTimeRecord();
			if (record != null) {
				return record.getCalculator();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return new com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator();
	}

	/** writes tables into the open project's folder **/
	public TableWriter writer() {
		return new TableWriter();
	}

	/** Writes a table into the folder of the open project, where the session reads its tables from */
	public class TableWriter {
		/**
		 * @param table table to write
		 * @param name name the table is saved and read back under
		 */
		public void save(Table_Abstract table, String name) throws Exception {
			try {
				if (projectPath == null || table == null) {
					return;
				}
				table.setName(name);
				if (table instanceof Table_Memory) {
					((Table_Memory) table).saveBinary(Table_Abstract.savedFileName(projectPath, name));
				} else {
					table.saveToPath(projectPath);
				}
				if (table == shotTable) {
					shotIndexMap = null;
				}
				if (table == receiverTable) {
					receiverIndexMap = null;
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				throw e;
			}
		}
	}

	// *************************************************
	// project data: history of the open project
	// *************************************************

	/** file of the project's history in its folder **/
	public static final String HISTORY_FILE = "project.history";

	protected ProjectData projectData = null;

	/** the data of the open project (its history), kept in its folder; null when no project is open **/
	public synchronized ProjectData getProjectData() {
		try {
			if (projectPath == null) {
				return null;
			}
			if (projectData == null || !projectPath.equals(projectData.folder)) {
				projectData = new ProjectData(projectPath);
			}
			return projectData;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** The history of a project and the writing of its state into its folder */
	public class ProjectData {
		protected final String folder;
		protected final com.SoldeBex.Data.History history;

		/** @param folder folder of the project, with a trailing separator **/
		protected ProjectData(String folder) {
			this.folder = folder;
			this.history = new com.SoldeBex.Data.History(folder + HISTORY_FILE);
		}

		/** the project's history; lines added are appended to its file by save() **/
		public com.SoldeBex.Data.History getHistory() {
			return history;
		}

		/** writes the project's parameters into its folder, when it is still the open project **/
		public void commit() {
			try {
				if (!folder.equals(projectPath)) {
					return;
				}
				saveParameters();
				setModified(false);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	// *************************************************
	// line grid of a 2D project (SegyImport) and header calculator
	// *************************************************

	/** the line found by computeGrid(): angle (radians from the x axis), first bin position and bin spacing **/
	public double gridAngle = 0;
	public double gridOriginX = 0;
	public double gridOriginY = 0;
	public double gridSpacing = 0;

	/** fits the inline and crossline range of the project's bin grid to all its shots and receivers **/
	public synchronized void updateBounds() {
		try {
			Grid3D_Conversion grid = gridConversion();
			if (grid != null) {
				RefractionGeometry.addStations(grid, new Table_Abstract[] { shotTable(), receiverTable() }, 0);
				fieldData = null;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** true when the open project is a line (not 3D) with stations but no coordinate table yet **/
	public boolean needsGrid() {
		try {
			if (projectPath == null || isTableBased() || is3D()) {
				return false;
			}
			Table_Abstract shots = shotTable();
			Table_Abstract receivers = receiverTable();
			return (shots != null && shots.row_count() > 0) || (receivers != null && receivers.row_count() > 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/**
	 * finds the line through the shots and receivers: its angle, its first bin at the lowest
	 * station along the line (at their mean distance across it), and a spacing of half the
	 * median receiver interval (the bin grid's inline size when that can't be told)
	 */
	public synchronized void computeGrid() {
		try {
			Table_Abstract receivers = receiverTable();
			Table_Abstract[] tables = { shotTable(), receivers };
			gridAngle = RefractionGeometry.computeInlineAngle(tables[0], receivers);
			double cos = Math.cos(gridAngle);
			double sin = Math.sin(gridAngle);
			double minAlong = Double.MAX_VALUE;
			double acrossSum = 0;
			int count = 0;
			java.util.ArrayList<Double> receiverAlong = new java.util.ArrayList<Double>();
			for (Table_Abstract table : tables) {
				int[] xy = table == null ? null : RefractionGeometry.coordinateColumns(table);
				if (xy == null) {
					continue;
				}
				for (int row = 0; row < table.row_count(); row++) {
					double x = table.getDouble(row, xy[0]);
					double y = table.getDouble(row, xy[1]);
					double along = x * cos + y * sin;
					minAlong = Math.min(minAlong, along);
					acrossSum += -x * sin + y * cos;
					count++;
					if (table == receivers) {
						receiverAlong.add(along);
					}
				}
			}
			if (count == 0) {
				return;
			}
			double across = acrossSum / count;
			gridOriginX = minAlong * cos - across * sin;
			gridOriginY = minAlong * sin + across * cos;

			java.util.Collections.sort(receiverAlong);
			java.util.ArrayList<Double> gaps = new java.util.ArrayList<Double>();
			for (int i = 1; i < receiverAlong.size(); i++) {
				double gap = receiverAlong.get(i) - receiverAlong.get(i - 1);
				if (gap > 1e-6) {
					gaps.add(gap);
				}
			}
			if (gaps.isEmpty()) {
				gridSpacing = gridConversion().inlineBinSize();
			} else {
				java.util.Collections.sort(gaps);
				gridSpacing = 0.5 * gaps.get(gaps.size() / 2);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** makes a grid the project's coordinate table and writes it into the project folder **/
	public synchronized void setGrid(com.BrasaLin.Math.CoordinateTable grid) {
		try {
			if (projectPath == null || grid == null) {
				return;
			}
			grid.saveToFile(projectPath + COORDINATE_TABLE_FILE);
			coordinateTable = grid;
			coordinateTableFolder = projectPath;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** recomputes the bin headers of ensembles from the open project's grids **/
	public HeaderCalculator headerCalculator() {
		return new HeaderCalculator();
	}

	/** Puts into the traces of an ensemble the bins of their source-receiver midpoints, after their positions changed */
	public class HeaderCalculator {
		/**
		 * @param ensemble ensemble whose source or receiver positions changed
		 * @param name entry (group Tools_Ensemble.TRACE) receiving each midpoint's bin index on the coordinate table;
		 * the inline and crossline on the bin grid are put as well
		 * @param withOffsets whether offset and azimuth are recomputed first
		 */
		public void compute(com.SoldeBex.Ensemble.Ensemble ensemble, String name, boolean withOffsets) {
			try {
				if (withOffsets && !com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble)) {
					return;
				}
				com.SoldeBex.Ensemble.Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion());

				com.SoldeBex.Ensemble.EnsembleHeaderDictionary d = ensemble.dictionary();
				int sx = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE, com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE_X);
				int sy = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE, com.SoldeBex.Ensemble.Tools_Ensemble.SOURCE_Y);
				int rx = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER, com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER_X);
				int ry = d.getEntryIndex(com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER, com.SoldeBex.Ensemble.Tools_Ensemble.RECEIVER_Y);
				com.BrasaLin.Math.CoordinateTable line = getCoordinateTable();
				if (line == null || sx < 0 || sy < 0 || rx < 0 || ry < 0) {
					return;
				}
				int bin = d.addEntry(com.SoldeBex.Ensemble.Tools_Ensemble.TRACE, name, DataType.Int);
				for (int t = 0; t < ensemble.traceCount(); t++) {
					com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.trace(t);
					double x = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
					double y = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
					trace.header().putInt(bin, line.nearestIndex(x, y));
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}

	/** key of the number of samples of the project's traces in its parameters **/
	public static final String KEY_SAMPLE_COUNT = "sampleCount";
	/** folder of the stack files (StackCatalog) in the project folder **/
	public static final String STACK_FILE_FOLDER = "stackfiles";
	/** folder of the line stacks (StackManager) in the project folder **/
	public static final String LINE_STACK_FOLDER = "linestacks";

	protected com.BrasaLin.Stack.StackCatalog stackCatalog = null;
	protected com.BrasaLin.Stack.StackManager stackManager = null;
	/** the ensembles made from the session are real output of a job (set while a job makes them) **/
	protected boolean realOutput = false;

	/** the number of samples of the project's traces, from its parameters (0 when not known) **/
	public int getSampleCount() {
		try {
			return parameters.int_get(KEY_SAMPLE_COUNT, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	/** the stack files of the project, kept in its stack file folder **/
	public synchronized com.BrasaLin.Stack.StackCatalog getStackCatalog() {
		try {
			if (stackCatalog == null) {
				stackCatalog = new com.BrasaLin.Stack.StackCatalog(Tools_FileSystem.confirmSubDirectoryExists(projectPath(), STACK_FILE_FOLDER));
			}
			return stackCatalog;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the line stacks of the project, kept in its line stack folder **/
	public synchronized com.BrasaLin.Stack.StackManager getStackManager() {
		try {
			if (stackManager == null) {
				stackManager = new com.BrasaLin.Stack.StackManager(Tools_FileSystem.confirmSubDirectoryExists(projectPath(), LINE_STACK_FOLDER));
			}
			return stackManager;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public void setRealOutput(boolean realOutput) {
		this.realOutput = realOutput;
	}

	/** file of the project's moveout trend (MoveoutTrend) **/
	public static final String MOVEOUT_TREND_FILE = "moveout.trend";

	protected MoveoutTrend moveoutTrend = null;

	/** the project's moveout trend, read from its file in the project folder; with no project open, a trend without points **/
	public synchronized MoveoutTrend getMoveoutTrend() {
		try {
			if (moveoutTrend == null) {
				moveoutTrend = new MoveoutTrend(projectPath == null ? null : projectPath() + MOVEOUT_TREND_FILE);
			}
			return moveoutTrend;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// *************************************************
	// database views (Windows.JDBC and Refraction.Database dialogs)
	// *************************************************

	/** true when a project is open and its database holds the named table **/
	public boolean isConfigured(String tableName) {
		try {
			DatabaseConnection database = getDatabaseConnection();
			return database != null && database.hasTable(tableName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** marks the project modified and tells the windows that columns of its tables changed (after an edit or an SQL statement) **/
	public void notifyTablesChanged() {
		try {
			setModified(true);
			Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** names of the projects in the folder of all projects (its subfolders) **/
	public java.util.ArrayList<String> getTableNames() {
		try {
			return Tools_FileSystem.subdirectories(getProjectsFolder(), false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return new java.util.ArrayList<String>();
		}
	}

	/** connections to the databases of other projects than the open one, by project name **/
	protected final java.util.HashMap<String, DatabaseConnection> projectConnections = new java.util.HashMap<String, DatabaseConnection>();

	/**
	 * Database of a project in the folder of all projects: the open project's own connection, else a
	 * connection to that project's database, kept for the next call
	 * @param name Subfolder of {@link #getProjectsFolder()}
	 * @return null when there is no such project
	 */
	public synchronized DatabaseConnection getConnection(String name) {
		try {
			if (name == null || name.length() < 1) {
				return null;
			}
			if (name.equals(projectName())) {
				return getDatabaseConnection();
			}
			DatabaseConnection connection = projectConnections.get(name);
			if (connection != null && connection.isConnected()) {
				return connection;
			}
			String folder = getProjectsFolder() + name + File.separator;
			if (!Tools_FileSystem.exists_path(folder)) {
				return null;
			}
			connection = JdbcHelper.createForDefaultDriver(false, folder + DATABASE_NAME);
			projectConnections.put(name, connection);
			return connection;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** column names of the shot table of a project (see {@link #getConnection(String)}) **/
	public java.util.ArrayList<String> getIncludeColumnNames(String name) {
		try {
			DatabaseConnection connection = getConnection(name);
			return connection == null ? null : connection.getColumnNames(SHOT_TABLE_NAME);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** column names of the receiver table of a project (see {@link #getConnection(String)}) **/
	public java.util.ArrayList<String> getOverwriteColumnNames(String name) {
		try {
			DatabaseConnection connection = getConnection(name);
			return connection == null ? null : connection.getColumnNames(RECEIVER_TABLE_NAME);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Column names of the shot and receiver tables of a project
	 * @param common True: only the names both tables have; else the names of either
	 */
	public java.util.ArrayList<String> getColumnNames(String name, boolean common) {
		try {
			DatabaseConnection connection = getConnection(name);
			if (connection == null) {
				return null;
			}
			if (common) {
				return connection.commonColumns(SHOT_TABLE_NAME, RECEIVER_TABLE_NAME);
			}
			java.util.ArrayList<String> names = connection.getColumnNames(SHOT_TABLE_NAME);
			for (String column : connection.getColumnNames(RECEIVER_TABLE_NAME)) {
				if (!names.contains(column)) {
					names.add(column);
				}
			}
			return names;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** stations of the shot table whose imported values differed from their row, by station id **/
	protected final com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> primaryConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();
	/** stations of the receiver table whose imported values differed from their row, by station id **/
	protected final com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> secondaryConflicts = new com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict>();

	/** conflicts of the shot table (see {@link #primaryConflicts}) **/
	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getPrimaryConflicts() {
		return primaryConflicts;
	}

	/** conflicts of the receiver table (see {@link #secondaryConflicts}) **/
	public com.SoldeBex.Map.HashMap_Integers<com.SoldeBex.Geometry.TableParserConflict> getSecondaryConflicts() {
		return secondaryConflicts;
	}

	// *************************************************
	// commands on the project database (VelocityInputDialog)
	// *************************************************

	/** runs statements on the open project's database **/
	public CommandProcessor getCommandProcessor() {
		return new CommandProcessor();
	}

	/** Runs one statement at a time on the database of the open project */
	public class CommandProcessor {
		/**
		 * @param command statement to run on the project's database
		 * @return false when no project database is open or the statement failed
		 */
		public boolean execute(String command) {
			try {
				DatabaseConnection db = getDatabaseConnection();
				if (db == null || command == null) {
					return false;
				}
				try (java.sql.Statement statement = db.getConnection().createStatement()) {
					statement.execute(command);
				}
				setModified(true);
				return true;
			} catch (Exception e) {
				ExceptionMonitor.add(e);
				return false;
			}
		}
	}

	// *************************************************
	// long runs over the trace table (stack tools)
	// *************************************************

	/** windows refresh as the project changes; long runs switch it off and back **/
	protected boolean updating = true;
	/** a long run reads the trace table in blocks **/
	protected boolean processing = false;

	/** whether windows refresh as the project changes **/
	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	/** marks the start of a long run over the trace table **/
	public synchronized void beginProcessing() {
		processing = true;
	}

	/** marks the end of a long run over the trace table; saves the section it left in memory **/
	public synchronized void endProcessing() {
		try {
			if (processing && traceData != null) {
				traceData.traceTable().saveCurrentSection();
			}
			processing = false;
		} catch (Exception e) {
			processing = false;
			ExceptionMonitor.add(e);
		}
	}

	/** the project's geometry mode: 1 for a 3D bin grid, 0 for a 2D line **/
	public int getMode() {
		return is3D() ? 1 : 0;
	}

	/**
	 * Replaces the traces of an ensemble with a block of rows of the trace table, in row order,
	 * each column of the table a header entry (group: the table's name)
	 * @param ensemble Ensemble receiving the traces
	 * @param firstRow First row of the block
	 * @param count Number of rows (fewer at the end of the table)
	 * @param multiThreaded true when the caller reads from several threads at once: the reads are
	 * then serialized on the trace table only, else on the session as well
	 */
	public void readEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble, long firstRow, int count, boolean multiThreaded) {
		try {
			TraceTable_Huge_Wrapper data = getData();
			if (data == null || ensemble == null) {
				return;
			}
			if (multiThreaded) {
				readRows(data.traceTable(), ensemble, firstRow, count);
			} else {
				synchronized (this) {
					readRows(data.traceTable(), ensemble, firstRow, count);
				}
			}
			fillSamples(data, ensemble, 0);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void readRows(ITraceTable table, com.SoldeBex.Ensemble.Ensemble ensemble, long firstRow, int count) throws Exception {
		synchronized (table) {
			ensemble.clearTraces(false);
			String group = traceData.tableName();
			int[] entries = new int[table.column_count()];
			for (int col = 0; col < entries.length; col++) {
				entries[col] = ensemble.dictionary().addEntry(group, table.column_name(col), table.column_type(col));
			}
			long end = Math.min((long) table.row_count(), firstRow + Math.max(0, count));
			for (long row = Math.max(0, firstRow); row < end; row++) {
				com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
				for (int col = 0; col < entries.length; col++) {
					DataType type = table.column_type(col);
					if (type == DataType.Int) {
						trace.header().putInt(entries[col], table.getInt(row, col));
					} else if (type == DataType.Long) {
						trace.header().putLong(entries[col], table.getLong(row, col));
					} else {
						trace.header().putDouble(entries[col], table.getFloat(row, col));
					}
				}
			}
		}
	}

	/** folder of the sparse CMP gathers in the project folder **/
	public static final String CMP_GATHER_FOLDER = "cmpgathers";

	protected com.SoldeBex.Data.Seismic.SparseCmpGatherManager cmpGatherManager = null;
	protected String cmpGatherFolder = null;

	/** the sparse CMP gathers of the open project, read from its gather folder (empty when it has none) **/
	public synchronized com.SoldeBex.Data.Seismic.SparseCmpGatherManager getCmpGatherManager() {
		try {
			String folder = (projectPath == null ? "" : projectPath) + CMP_GATHER_FOLDER;
			if (cmpGatherManager == null || !folder.equals(cmpGatherFolder)) {
				cmpGatherManager = new com.SoldeBex.Data.Seismic.SparseCmpGatherManager(folder);
				cmpGatherFolder = folder;
			}
			return cmpGatherManager;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Adds the traces of a 2D bin and its neighbours to an ensemble: those whose INLINE column (the
	 * bin along the line) lies within halfWidth bins of binIndex
	 * @param halfWidth bins taken on each side (0: the bin alone)
	 */
	public void ensemble_Bin2D(com.SoldeBex.Ensemble.Ensemble ensemble, int binIndex, int halfWidth, boolean multiThreaded) {
		ensemble_Bin3D(ensemble, binIndex, Integer.MIN_VALUE, halfWidth, multiThreaded);
	}

	/**
	 * Adds the traces of a 3D bin and its neighbours to an ensemble: those whose INLINE and
	 * CROSSLINE columns lie within halfWidth of the bin's (a square of 2*halfWidth+1 bins a side)
	 * @param crossline Integer.MIN_VALUE takes every crossline
	 * @param multiThreaded as in ensemble_Shot
	 */
	public void ensemble_Bin3D(com.SoldeBex.Ensemble.Ensemble ensemble, int inline, int crossline, int halfWidth, boolean multiThreaded) {
		try {
			TraceTable_Huge_Wrapper data = getData();
			if (data == null || ensemble == null) {
				return;
			}
			int h = Math.max(0, halfWidth);
			int first = ensemble.traceCount();
			if (multiThreaded) {
				data.populateEnsemble(ensemble, com.SoldeBex.Ensemble.Tools_Ensemble.INLINE, inline - h, inline + h);
			} else {
				synchronized (this) {
					data.populateEnsemble(ensemble, com.SoldeBex.Ensemble.Tools_Ensemble.INLINE, inline - h, inline + h);
				}
			}
			fillSamples(data, ensemble, first);
			if (crossline == Integer.MIN_VALUE) {
				return;
			}
			int column = ensemble.dictionary().getEntryIndex(data.tableName(), com.SoldeBex.Ensemble.Tools_Ensemble.CROSSLINE);
			for (int t = ensemble.traceCount() - 1; t >= first && column >= 0; t--) {
				int xl = ensemble.trace(t).header().getInt(column);
				if (xl < crossline - h || xl > crossline + h) {
					ensemble.removeTrace(t);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** key of the project's choice of the default stack display (wiggles with their fixed modes) in its parameters **/
	public static final String KEY_DEFAULT_DISPLAY = "defaultDisplay";

	/** true when stack views show the default display, from the project's parameters (true when not set) **/
	public boolean isDefaultDisplay() {
		try {
			return parameters.bool_get(KEY_DEFAULT_DISPLAY, true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return true;
		}
	}

	protected com.BrasaLin.Refraction.RefractionModel modelStore = null;
	protected String modelStoreFolder = null;

	/** the refraction model of the open project (its travel times), read from its folder; read again when the project changes **/
	public synchronized com.BrasaLin.Refraction.RefractionModel getModelStore() {
		try {
			String folder = projectPath == null ? "" : projectPath;
			if (modelStore == null || !folder.equals(modelStoreFolder)) {
				modelStore = new com.BrasaLin.Refraction.RefractionModel();
				if (projectPath != null) {
					modelStore.loadModel(projectPath);
				}
				modelStoreFolder = folder;
			}
			return modelStore;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Completes the headers of a loaded ensemble: offset and azimuth of each trace from its source and
	 * receiver positions, then its inline and crossline on the project's bin grid
	 */
	public void completeEnsemble(com.SoldeBex.Ensemble.Ensemble ensemble) {
		try {
			if (ensemble == null || ensemble.traceCount() == 0) {
				return;
			}
			if (com.SoldeBex.Ensemble.Tools_Ensemble.computeAzimuthAndOffset(ensemble)) {
				com.SoldeBex.Ensemble.Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** file of the forward-modelled traces (RefractionPanel2) in the project folder **/
	public static final String BINNED_MODEL_FILE = "binnedmodel.bin";

	protected com.BrasaLin.Windows.Java2D.Paintables.BinnedTracePaintable binnedModel = null;
	protected String binnedModelFile = null;

	/** the forward-modelled traces of the open project, kept in its folder (the panel loads and saves them) **/
	public synchronized com.BrasaLin.Windows.Java2D.Paintables.BinnedTracePaintable getBinnedModel() {
		try {
			String file = (projectPath == null ? "" : projectPath) + BINNED_MODEL_FILE;
			if (binnedModel == null || !file.equals(binnedModelFile)) {
				binnedModel = new com.BrasaLin.Windows.Java2D.Paintables.BinnedTracePaintable(file);
				binnedModelFile = file;
			}
			return binnedModel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** true when the tangent of a delay-time pick is taken along its branch (DelayTimeWidget's option; UpdateBranchOptionChanged tells the windows) **/
	public boolean useBranchForTangent = false;

	/**
	 * Makes sure the shot table has a number column of the given name, in memory, in the project
	 * folder and in the project's database (when it holds the shot table)
	 * @param name Column name
	 * @param initialValue Value of every shot when the column is new
	 */
	public void addShotColumn(String name, double initialValue) {
		addTableColumn(shotTable, SHOT_TABLE_NAME, name, initialValue);
	}

	/** as {@link #addShotColumn(String, double)}, for the receiver table **/
	public void addReceiverColumn(String name, double initialValue) {
		addTableColumn(receiverTable, RECEIVER_TABLE_NAME, name, initialValue);
	}

	protected synchronized void addTableColumn(Table_Abstract table, String tableName, String name, double initialValue) {
		try {
			if (table == null || name == null || name.isEmpty()) {
				return;
			}
			DatabaseConnection database = getDatabaseConnection();
			if (database != null && database.hasTable(tableName)) {
				database.addColumnIfAbsent(tableName, name, DataType.Double);
			}
			if (table.column_exists(name)) {
				return;
			}
			int column = table.column_append(name, DataType.Double);
			table.column_setToValue(column, initialValue);
			writer().save(table, tableName);
			notifyTablesChanged();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds to an ensemble the traces of the given trace-table rows, in the order given, each
	 * column of the table a header entry (group: the table's name); the ensemble's traces are kept
	 * @param rows Rows of the trace table
	 * @param count Number of rows of the array to take
	 * @param multiThreaded as in ensemble_Shot
	 */
	public void ensemble_Indices(com.SoldeBex.Ensemble.Ensemble ensemble, long[] rows, int count, boolean multiThreaded) {
		try {
			TraceTable_Huge_Wrapper data = getData();
			if (data == null || ensemble == null || rows == null) {
				return;
			}
			int first = ensemble.traceCount();
			if (multiThreaded) {
				addRows(data.traceTable(), ensemble, rows, Math.min(count, rows.length));
			} else {
				synchronized (this) {
					addRows(data.traceTable(), ensemble, rows, Math.min(count, rows.length));
				}
			}
			fillSamples(data, ensemble, first);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reads the samples of an ensemble's traces, from the given one on, out of the project's SEG-Y
	 * files: each trace's file number and its number in that file (the header entries that
	 * SegyImportAction writes into the trace table) go to the entries that the file reads
	 * (ISeismicFile), and each file that findFileRef finds fills the traces that came from it
	 */
	protected void fillSamples(TraceTable_Huge_Wrapper data, com.SoldeBex.Ensemble.Ensemble ensemble, int firstTrace) {
		try {
			String[] names = com.BrasaLin.Action.Import.SegyImportAction.traceFileEntries();
			int fileColumn = ensemble.dictionary().getEntryIndex(data.tableName(), names[0]);
			int traceColumn = ensemble.dictionary().getEntryIndex(data.tableName(), names[1]);
			if (fileColumn < 0 || traceColumn < 0 || firstTrace >= ensemble.traceCount()) {
				return;
			}
			java.util.TreeMap<Integer, com.SoldeBex.Seismic.Segy.Segy> files = new java.util.TreeMap<Integer, com.SoldeBex.Seismic.Segy.Segy>();
			for (int t = firstTrace; t < ensemble.traceCount(); t++) {
				int file = ensemble.trace(t).header().getInt(fileColumn);
				if (!files.containsKey(file)) {
					RefractionFiles.SegyFileRef ref = findFileRef(file);
					files.put(file, ref != null && ref.data instanceof com.SoldeBex.Seismic.Segy.Segy ? (com.SoldeBex.Seismic.Segy.Segy) ref.data : null);
				}
			}
			files.values().removeIf(java.util.Objects::isNull);
			if (files.isEmpty()) {
				return;
			}
			int fileEntry = ensemble.dictionary().addEntry(com.SoldeBex.Seismic.ISeismicFile.HEADER_GROUP, com.SoldeBex.Seismic.ISeismicFile.FILE_NUMBER, DataType.Int);
			int traceEntry = ensemble.dictionary().addEntry(com.SoldeBex.Seismic.ISeismicFile.HEADER_GROUP, com.SoldeBex.Seismic.ISeismicFile.TRACE_INDEX, DataType.Long);
			for (int t = firstTrace; t < ensemble.traceCount(); t++) {
				com.SoldeBex.Data.Column_Abstract header = ensemble.trace(t).header();
				header.putInt(fileEntry, header.getInt(fileColumn));
				header.putLong(traceEntry, header.getLong(traceColumn));
			}
			for (java.util.Map.Entry<Integer, com.SoldeBex.Seismic.Segy.Segy> file : files.entrySet()) {
				file.getValue().populateEnsembleWithData(ensemble, file.getKey());
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void addRows(ITraceTable table, com.SoldeBex.Ensemble.Ensemble ensemble, long[] rows, int count) throws Exception {
		synchronized (table) {
			String group = traceData.tableName();
			int[] entries = new int[table.column_count()];
			for (int col = 0; col < entries.length; col++) {
				entries[col] = ensemble.dictionary().addEntry(group, table.column_name(col), table.column_type(col));
			}
			for (int i = 0; i < count; i++) {
				long row = rows[i];
				if (row < 0 || row >= table.row_count()) {
					continue;
				}
				com.SoldeBex.Ensemble.EnsembleTrace trace = ensemble.addTrace();
				for (int col = 0; col < entries.length; col++) {
					DataType type = table.column_type(col);
					if (type == DataType.Int) {
						trace.header().putInt(entries[col], table.getInt(row, col));
					} else if (type == DataType.Long) {
						trace.header().putLong(entries[col], table.getLong(row, col));
					} else {
						trace.header().putDouble(entries[col], table.getFloat(row, col));
					}
				}
			}
		}
	}

	// *************************************************
	// GLI model, its statics and the hybrid GLI project
	// *************************************************

	/** key of the GLI level (the number of layers of the GLI model, 1 to 10) in the project's parameters **/
	public static final String KEY_GLI_LEVEL = "gliLevel";

	protected com.BrasaLin.Refraction.GLI.GliModel gliModel = null;
	protected com.BrasaLin.Refraction.GLI.ShiftModel shiftModel = null;
	protected com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler hybridGli = null;

	/** the session's GLI near-surface model **/
	public synchronized com.BrasaLin.Refraction.GLI.GliModel getGliModel() {
		if (gliModel == null) {
			gliModel = new com.BrasaLin.Refraction.GLI.GliModel();
		}
		return gliModel;
	}

	/** the statics of the session's GLI model at the shots and receivers **/
	public synchronized com.BrasaLin.Refraction.GLI.ShiftModel getShiftModel() {
		if (shiftModel == null) {
			shiftModel = new com.BrasaLin.Refraction.GLI.ShiftModel();
		}
		return shiftModel;
	}

	/** the hybrid GLI / delay-time project of the session **/
	public synchronized com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler getHybridGli() {
		if (hybridGli == null) {
			hybridGli = new com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler();
		}
		return hybridGli;
	}

	/** the number of layers of the GLI model, from the project's parameters **/
	public int getLevelIndex() {
		try {
			return Math.max(1, Math.min(10, parameters.int_get(KEY_GLI_LEVEL, 2)));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 1;
		}
	}

	/** sets the number of layers of the GLI model (1 to 10) in the project's parameters **/
	public void setLevel(int level) {
		try {
			parameters.int_put(KEY_GLI_LEVEL, Math.max(1, Math.min(10, level)));
			saveParameters();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** writes the GLI model into the project's export folder, under the export's name; false when it failed **/
	public boolean exportModel(com.BrasaLin.Refraction.GLI.ModelExport export) {
		try {
			if (projectPath == null || export == null) {
				return false;
			}
			String folder = Tools_FileSystem.confirmSubDirectoryExists(projectPath, EXPORT_FOLDER);
			return export.export(getGliModel(), folder) != null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// *************************************************
	// uphole model (Windows.Refraction.Uphole.UpholeWindow)
	// *************************************************

	protected com.BrasaLin.Refraction.Uphole.UpholeModel upholeModel = null;

	/** the near-surface model from the uphole surveys, made empty on first use **/
	public synchronized com.BrasaLin.Refraction.Uphole.UpholeModel getUpholeModel() {
		if (upholeModel == null) {
			upholeModel = new com.BrasaLin.Refraction.Uphole.UpholeModel();
		}
		return upholeModel;
	}

	/** marks the open project modified after a window changed data it keeps (such as the uphole model) **/
	public void notifyChanged() {
		try {
			setModified(true);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// *************************************************
	// tomography and eikonal models (Refraction.Tomography, Refraction.Eikonal2D)
	// *************************************************

	protected com.BrasaLin.Refraction.Tomography.TomographyModel tomographyModel = null;
	protected com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver eikonalSolver = null;
	/** the project fields (survey grids) the models were made over; a new grid makes new models **/
	protected com.BrasaLin.Math.FieldData tomographyGrid = null, eikonalGrid = null;

	/** the refraction tomography model of the project: a starting model over its survey grid on first use and after the grid changed; null without a project **/
	public synchronized com.BrasaLin.Refraction.Tomography.TomographyModel getTomographyModel() {
		try {
			if (projectPath == null) {
				return null;
			}
			com.BrasaLin.Math.FieldData grid = getFieldData();
			if (grid != null && (tomographyModel == null || tomographyGrid != grid)) {
				tomographyModel = new com.BrasaLin.Refraction.Tomography.TomographyModel(grid);
				tomographyGrid = grid;
			}
			return tomographyModel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the near-surface velocity model and eikonal solver of the project: a starting model over its survey grid on first use and after the grid changed; null without a project **/
	public synchronized com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver eikonalSolver() {
		try {
			if (projectPath == null) {
				return null;
			}
			com.BrasaLin.Math.FieldData grid = getFieldData();
			if (grid != null && (eikonalSolver == null || eikonalGrid != grid)) {
				eikonalSolver = new com.BrasaLin.Refraction.Tomography.VNS.EikonalSolver(grid);
				eikonalGrid = grid;
			}
			return eikonalSolver;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** the named subfolder of the open project (made when missing), with a trailing separator **/
	public String directory(String name) {
		try {
			return Tools_FileSystem.confirmSubDirectoryExists(projectPath(), name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** column of the trace table that holds the ID of each trace's receiver (the first column of the receiver table) **/
	public static final String TRACE_RECEIVER_COLUMN = "RECEIVER";

	/** Makes an ensemble the gather of one shot: its traces are replaced by the shot's, their headers completed (completeEnsemble) */
	public void pickShot(com.SoldeBex.Ensemble.Ensemble ensemble, int shotId) {
		try {
			if (ensemble == null) {
				return;
			}
			ensemble.clearTraces(false);
			ensemble_Shot(ensemble, shotId, false);
			completeEnsemble(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Makes an ensemble the gather of one receiver: its traces are replaced by the receiver's, their headers completed (completeEnsemble) */
	public void pickReceiver(com.SoldeBex.Ensemble.Ensemble ensemble, int receiverId) {
		try {
			if (ensemble == null) {
				return;
			}
			ensemble.clearTraces(false);
			ensemble_Station(ensemble, TRACE_RECEIVER_COLUMN, receiverId, false);
			completeEnsemble(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Moves a shot: its row of the shot table gets the coordinates x and y, the table is saved and ShotGeometryChanged is broadcast */
	public void applyShotCoordinates(int shotId, double x, double y) {
		try {
			if (applyStationCoordinates(shotTable, shotIndexMap(), SHOT_TABLE_NAME, shotId, x, y)) {
				com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ShotGeometryChanged, this, Integer.valueOf(shotId));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** Moves a receiver: its row of the receiver table gets the coordinates x and y, the table is saved and ReceiverGeometryChanged is broadcast */
	public void applyReceiverCoordinates(int receiverId, double x, double y) {
		try {
			if (applyStationCoordinates(receiverTable, receiverIndexMap(), RECEIVER_TABLE_NAME, receiverId, x, y)) {
				com.SoldeBex.Shared.Messenger.broadcast(com.SoldeBex.Shared.Messenger.Message.ReceiverGeometryChanged, this, Integer.valueOf(receiverId));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/** puts x and y into the coordinate columns (RefractionGeometry.coordinateColumns) of a station's row and saves the table; false when the station or the columns are missing **/
	protected boolean applyStationCoordinates(Table_Abstract table, HashMap_Integer rows, String name, int stationId, double x, double y) throws Exception {
		if (table == null || rows == null || !rows.containsKey(stationId)) {
			return false;
		}
		int[] xy = RefractionGeometry.coordinateColumns(table);
		if (xy == null) {
			return false;
		}
		int row = rows.get(stationId);
		table.putDouble(row, xy[0], x);
		table.putDouble(row, xy[1], y);
		writer().save(table, name);
		return true;
	}

	// *************************************************
	// interactive tomography picks and FWI models
	// *************************************************

	protected com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel interactiveModel = null;
	protected String interactiveModelFolder = null;

	/** the interactive tomography picks of the open project: empty on first use and after the project changed **/
	public synchronized com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel interactiveModel() {
		try {
			String folder = projectPath == null ? "" : projectPath;
			if (interactiveModel == null || !folder.equals(interactiveModelFolder)) {
				interactiveModel = new com.BrasaLin.Refraction.Tomography.InteractiveModel.InteractiveModel();
				interactiveModelFolder = folder;
			}
			return interactiveModel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** subfolder of a project that holds its FWI projects, one subfolder each **/
	public static final String FWI_FOLDER = "fwi";

	protected com.BrasaLin.Refraction.FWI.FwiModel fwiModel = null;

	/** the folder of the open project's FWI projects (made when missing) **/
	public String fwiFolder() {
		return directory(FWI_FOLDER);
	}

	/** the FWI model open in the session, or null **/
	public synchronized com.BrasaLin.Refraction.FWI.FwiModel fwiModel() {
		return fwiModel;
	}

	/** opens an FWI model in the session **/
	public synchronized void setFwiModel(com.BrasaLin.Refraction.FWI.FwiModel model) {
		fwiModel = model;
	}

	// *************************************************
	// imported files (SegyTraceWriter, TraceLogWriter)
	// *************************************************

	/**
	 * The imported file of a sequence number, from the project's table of imported files that
	 * SegyImport fills; its data is the SEG-Y file opened on it when the file can be read
	 * @return null when no row of the table holds the number
	 */
	public RefractionFiles.SegyFileRef findFileRef(int id) {
		try {
			if (projectPath == null) {
				return null;
			}
			Table_Abstract files = Table_Memory.readTable(projectPath, com.BrasaLin.Action.Import.SegyImportAction.fileTableName());
			String[] names = com.BrasaLin.Action.Import.SegyImportAction.fileTableColumns();
			if (files == null) {
				files = Table_Memory.readTable(projectPath, com.BrasaLin.Action.Import.SegyImport.fileTableName());
				names = com.BrasaLin.Action.Import.SegyImport.fileTableColumns();
			}
			if (files == null) {
				return null;
			}
			int sequence = files.column_indexOfColumn(names[0]);
			int name = files.column_indexOfColumn(names[1]);
			int folder = files.column_indexOfColumn(names[2]);
			for (int row = 0; row < files.row_count(); row++) {
				if (files.getInt(row, sequence) == id) {
					String path = new File(files.getString(row, folder), files.getString(row, name)).getPath();
					com.SoldeBex.Seismic.Segy.Segy segy = new com.SoldeBex.Seismic.Segy.Segy();
					segy.setFileName(path);
					return new RefractionFiles.SegyFileRef(path, segy.isFileOK() ? segy : null);
				}
			}
			return null;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
