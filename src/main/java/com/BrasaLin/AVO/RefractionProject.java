package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceImport;
import com.BrasaLin.Geometry.GeometryFile;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Windows.Action.ActionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class RefractionProject {

	// encoded string constants, decoded once when the class is loaded
	private static final String[] strings;

	static {
		String[] decoded = new String[52];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 36;
		boolean lastPart = false;
		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			position++;
			decoded[count++] = decodeString(source.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < sourceLength) {
				// each chunk is prefixed with its length
				chunkLength = source.charAt(position);
				continue;
			}
			if (lastPart)
				break;
			// continue with the second encoded block
			source = "";
			sourceLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 34;
			lastPart = true;
		}// end while
		strings = decoded;
		instance = null;
	}// end static

	private static String decodeString(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 113;
				break;
			case 1:
				mask = 112;
				break;
			case 2:
				mask = 96;
				break;
			case 3:
				mask = 16;
				break;
			case 4:
				mask = 34;
				break;
			case 5:
				mask = 63;
				break;
			default:
				mask = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
		}// end for i
		return new String(chars).intern();
	}// end method decodeString

	protected int sessionCount = 0;
	protected ParameterTree parameters;
	protected String parameterFilePath;

	protected int ensembleCount = 0;
	protected int header_sampleValues[] = new int[50];
	protected DataType header_sampleValueColumnTypes[] = new DataType[50];
	protected boolean header_sampleValueColumnUsesDouble[] = new boolean[50];

	protected Table_Abstract fileTable;

	public static class FileEntry {
		public String fileName;
		public String directory;
		public String filePath;
		public int traceIndex;
		public ISeismicFile seismicFile;
	}// end class FileEntry
	
	protected ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();

	public ParameterTree getParameters() {
		return parameters;
	}

	public ArrayList<FileEntry> getFileEntries() {
		return fileEntries;
	}

	/**
	 * Returns the path of the file entry with the given trace index.
	 */
	public String getFilePath(int traceIndex) throws Exception {
		try {
			for (FileEntry fileEntry : fileEntries) {
				if (fileEntry.traceIndex == traceIndex) {
					return fileEntry.filePath;
				} // end if
			} // end foreach
			//
			// report exception
			//
			throw new Exception(strings[32] + traceIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}// end method getFilePath

	public int getMaxSamplesPerTrace() {
		try {
			int maxValue = 0;
			for (FileEntry fileEntry : fileEntries) {
				if (fileEntry.seismicFile != null) {
					maxValue = Math.max(maxValue, fileEntry.seismicFile.samplesPerTrace());
				} // end if
			} // end foreach
			return maxValue;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}// end method getMaxSamplesPerTrace

	protected static RefractionProject instance;

	/**
	 * Constructor
	 */
	protected RefractionProject() {
	}// end constructor

	public static RefractionProject getInstance() {
		try {
			if (instance == null)
				instance = new RefractionProject();
			return instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}// end method getInstance

	protected GeometryFile geometry = new GeometryFile();
	protected String geometryPath;
	protected AreaShape polygonSet = new AreaShape();
	protected String polygonFile = "";
	protected ActionList actionQueue = new ActionList();
	protected String projectName = null;
	protected String projectDir;
	protected String outputDir;
	protected DatabaseConnection database;
	protected TraceTable_Huge_Wrapper traceTable;
	protected Table_Abstract headerTable;
	protected HashMap_Integer idMap;

	public String segyFileName;
	public Segy_FileHeader segyBinaryHeader;
	public byte[] ebcdicHeader;

	protected double bSpacing;
	protected double[] bValues;
	protected double[] bCoords;

	protected double aSpacing;
	protected double[] aValues;
	protected double[] aCoords;

	protected boolean averageValid = false;
	protected double averageWeight = 1;

	public GeometryFile getGeometry() {
		return geometry;
	}// end method getGeometry

	public String getGeometryPath() {
		return geometryPath;
	}// end method getGeometryPath

	public AreaShape getPolygonSet() {
		return polygonSet;
	}// end method getPolygonSet

	public void savePolygons() {
		try {
			polygonSet.save(polygonFile);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygonSet);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method savePolygons

	public ActionList getActionQueue() {
		return actionQueue;
	}// end method getActionQueue

	public void showRefractionWindow() {
		try {
			IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
			ActionWindow refractionWindow = (ActionWindow) manager.showAndLockComponent(
					ActionWindow.class.getName(), strings[25],
					strings[19]);
			refractionWindow.mode = ActionWindow.Mode.Refraction;
			refractionWindow.initialize(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method showRefractionWindow

	/**
	 * Replaces the queued actions with the given action and shows the
	 * refraction window.
	 */
	public void runAction(ActionBase action) {
		try {
			actionQueue.clear();
			actionQueue.add(action);
			showRefractionWindow();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method runAction

	public String getProjectDir() {
		return projectDir;
	}// end method getProjectDir

	public String getOutputDir() {
		return outputDir;
	}// end method getOutputDir

	public DatabaseConnection getDatabase() {
		return database;
	}// end method getDatabase

	public TraceTable_Huge_Wrapper getTraceTable() {
		return traceTable;
	}// end method getTraceTable

	public void closeTraceTable() {
		traceTable = null;
	}// end method closeTraceTable

	public void openTraceTable() {
		try {
			String tracePath = projectDir + strings[42];
			traceTable = new TraceTable_Huge_Wrapper(tracePath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method openTraceTable

	public void runDefaultExport() {
		try {
			TraceTableTextExport export = new TraceTableTextExport();
			export.parameters.string_put(
					strings[15],
					strings[5]);
			CsvTraceImport import_action = new CsvTraceImport();
			import_action.parameters
					.string_put(
							strings[38],
							strings[33]);
			actionQueue.clear();
			actionQueue.add(export);
			actionQueue.add(import_action);
			showRefractionWindow();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method runDefaultExport

	public Table_Abstract getHeaderTable() {
		return headerTable;
	}// end method getHeaderTable

	public HashMap_Integer getIdMap() {
		return idMap;
	}// end method getIdMap

	/**
	 * Adds a dictionary entry to the ensemble for every column of the table
	 * and remembers the entry indices and column types.
	 */
	protected void addHeaderColumns(Ensemble ensemble, Table_Abstract table) {
		try {
			if (header_sampleValues.length <= table.column_count()) {
				header_sampleValues = new int[20 + table.column_count()];
			}
			if (header_sampleValueColumnTypes.length <= table.column_count()) {
				header_sampleValueColumnTypes = new DataType[20 + table
						.column_count()];
			}
			if (header_sampleValueColumnUsesDouble.length <= table
					.column_count()) {
				header_sampleValueColumnUsesDouble = new boolean[20 + table
						.column_count()];
			}
			String tableName = table.name();
			for (int col = 0; col < table.column_count(); col++) {
				String valueName = table.column_name(col);
				header_sampleValueColumnTypes[col] = table
						.column_type(col);
				header_sampleValues[col] = ensemble
						.dictionary()
						.addEntry(tableName, valueName,
								header_sampleValueColumnTypes[col]);
				header_sampleValueColumnUsesDouble[col] =
						((header_sampleValueColumnTypes[col] ==
						DataType.Double) || (header_sampleValueColumnTypes[col]
						== DataType.Float));
			}// end for
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method addHeaderColumns

	public void populateHeaders(Ensemble ensemble) {
		try {
			if (!ensemble.dictionary().containsEntry(
					strings[43],
					strings[34])) {
				return;
			}
			//
			// get the sample value index
			//
			int sampleRecno = ensemble
					.dictionary()
					.getEntryIndex(
							strings[43],
							strings[34]);
			//
			// add self ID
			//
			int selfIdIndex = ensemble.dictionary().addEntry(strings[44], strings[26],
					DataType.Int);
			addHeaderColumns(ensemble, headerTable);
			for (int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++) {
				Column_Abstract Header = ensemble.trace(traceIndex).header();
				//
				// get record number
				//
				int fromId = Header.getInt(sampleRecno);
				int toID = idMap.get(fromId);
				Header.putInt(selfIdIndex, toID);
				// add header values
				for (int col = 0; col < headerTable.column_count(); col++) {
					int headerIndex = header_sampleValues[col];
					boolean usesDouble = header_sampleValueColumnUsesDouble[col];
					if (usesDouble)
						Header.putDouble(headerIndex,
								headerTable.getDouble(toID, col));
					else
						Header.putInt(headerIndex, headerTable.getInt(toID, col));
				}// end for col
			}// end for traceIndex
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method populateHeaders

	public void resetEnsemble(Ensemble ensemble, boolean resetTraceObjects,
			boolean resetHeaders) {
		try {
			for (int i = 0; i < ensemble.traceCount(); i++) {
				ensemble.trace(i).flagged = false;
				ensemble.trace(i).killed = false;
			}// end for i
			populateHeaders(ensemble);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method resetEnsemble

	/**
	 * Stores a start and end coordinate in the header of every trace, taken
	 * from the sample gate or from the loaded curves by offset.
	 */
	protected void computeSampleCoords(Ensemble ensemble) {
		try {
			ensemble.dictionary().getEntryIndex(strings[37], strings[41]);
			int offsetIndex = ensemble
					.dictionary()
					.getEntryIndex(
							strings[43],
							strings[47]);
			int startIndex = ensemble
					.dictionary()
					.addEntry(strings[43],
							strings[31],
							DataType.Double);
			int endIndex = ensemble.dictionary().addEntry(
					strings[43],
					strings[4],
					DataType.Double);
			int sguIndex = ensemble
					.dictionary()
					.getEntryIndex(
							strings[43],
							strings[48]);
			double d_start = 0;
			double d_end = 0;
			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);
				int sgu = trace.header().getInt(sguIndex);
				if (sgu > 0) {
					d_start = trace.data().getFirstSampleCoord_WithShifts()
							+ (sgu * trace.data().getSampleInterval());
					d_end = d_start + 20;
				} else {
					double value = trace.header().getDouble(offsetIndex);
					int index = (int) (value / aSpacing);
					index = Math.max(0, index);
					index = Math.min(index, aCoords.length - 1);
					d_start = aCoords[index];
					index = (int) (value / bSpacing);
					index = Math.max(0, index);
					index = Math.min(index, bCoords.length - 1);
					d_end = bCoords[index];
				}// end if
				trace.header().putDouble(startIndex, d_start);
				trace.header().putDouble(endIndex, d_end);
			}// end for i
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end computeSampleCoords

	public void loadEnsemble(Ensemble ensemble, int ensembleNumber,
			boolean populateSegy) {
		try {
			long l_start = System.currentTimeMillis();
			ensemble.clearTraces(false);
			traceTable.populateEnsemble(ensemble, strings[50], ensembleNumber,
					ensembleNumber);
			resetEnsemble(ensemble, true, true);
			if (populateSegy)
				populateSegyEnsemble(ensemble, false, true);
			computeSampleCoords(ensemble);
			long l_end = System.currentTimeMillis();
			System.out.println(strings[51] + Long.toString(l_end - l_start));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method loadEnsemble

	/**
	 * Loads the trace data of every file entry into the ensemble.
	 */
	public void populateSegyEnsemble(Ensemble ensemble, boolean setHeader, boolean setData) {
		try {
			ensemble.sortLong(0, strings[43], strings[39], strings[43], strings[0]);
			for (FileEntry fileEntry : fileEntries) {
				if (fileEntry.seismicFile == null)
					continue;
				if (fileEntry.seismicFile instanceof Segy) {
					Segy file = (Segy) fileEntry.seismicFile;
					file.keepOpen = true;
					file.populateEnsembleWithData(ensemble, fileEntry.traceIndex);
					this.segyBinaryHeader = file.binaryHeader();
					this.segyFileName = file.fileName();
					this.ebcdicHeader = file.ebcdicBytes();
				} else {
					fileEntry.seismicFile.populateEnsembleWithData(ensemble, fileEntry.traceIndex);
				}
			}// end foreach
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end populateSegyEnsemble

	/**
	 * Opens the project with the given name.
	 */
	public void openProject(String projectName) throws Exception {
		try {
			//
			// confirm that another project hasn't already been loaded
			//
			if (this.projectName != null)
				throw new Exception(strings[7]);
			//
			// confirm that the project exists
			//
			String databasePath = SharedApplicationData.avoProjectPath();
			this.projectDir = databasePath + "" + projectName;
			if (!Tools_FileSystem.exists_path(this.projectDir))
				throw new Exception(strings[9]);
			this.projectName = projectName;
			this.parameterFilePath = this.projectDir + strings[20];
			this.parameters = new ParameterTree();
			this.parameters.read(this.parameterFilePath);
			sessionCount = this.parameters.int_get(strings[45], 1);
			parameters.int_put(strings[27], (sessionCount + 1));
			// set the default database driver according to the
			// project.
			String dbDriver = this.parameters.string_get(strings[28],
					strings[16]);
			SharedApplicationData.singleton().setDatabaseDriver(dbDriver);
			this.outputDir = Tools_FileSystem.confirmSubDirectoryExists(projectDir, strings[13]);
			//
			// try loading file paths
			//
			loadFileEntries(true);
			//
			// try loading polygons
			//
			polygonFile = projectDir + strings[18];
			polygonSet.load(polygonFile);
			// open database connection
			String dbPath = projectDir + strings[36];
			this.database = JdbcHelper.createForDefaultDriver(false, dbPath);
			//
			// load header values
			//
			loadHeaderTable();
			//
			// open trace table
			//
			String tracePath = projectDir + strings[30];
			this.traceTable = new TraceTable_Huge_Wrapper(tracePath);
			//
			// load curves
			//
			loadCurve(strings[12], false);
			loadCurve(strings[1], true);
			computeWeightedAverage();
			//
			// try loading geometry
			//
			geometryPath = projectDir + strings[17];
			geometry.read(geometryPath);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}// end method openProject

	/**
	 * Reads a curve file and stores it as curve A or curve B.
	 */
	protected void loadCurve(String filename, boolean isACurve) {
		try {
			filename = projectDir + "" + filename;
			BufferedReader file = new BufferedReader(new FileReader(filename));
			String line = file.readLine();
			ArrayList<String> tokens = Tools_Strings.tokenizer_space(line,
					false);
			int length = Integer.parseInt(tokens.get(0));
			double spacing = Double.parseDouble(tokens.get(1));
			double[] values = new double[length];
			double[] coords = new double[length];
			int index = 0;
			int min = -9999;
			int max = 0;
			line = file.readLine();
			while (line != null) {
				tokens = Tools_Strings.tokenizer_space(line, false);
				coords[index] = Double.parseDouble(tokens.get(0));
				values[index] = Double.parseDouble(tokens.get(1));
				if (values[index] > 0.5) {
					if (min < 0)
						min = index;
					max = index;
				}// end if
				line = file.readLine();
				index++;
			}// end while
			file.close();
			//
			// extend the curve
			//
			for (index = max; index < length; index++)
				coords[index] = coords[max];
			for (index = 0; index < min; index++)
				coords[index] = coords[min];
			//
			// fill missing spaces
			//
			for (index = min; index < max; index++) {
				int t0;
				if (values[index] < 0.5) {
					t0 = index + 1;
					while (values[t0] < 0.5)
						t0++;
					int t1 = index - 1;
					while (values[t1] < 0.5)
						t1--;
					double m = (coords[t0] - coords[t1]) / (t0 - t1);
					double b = coords[t0] - m * t0;
					double z = m * index + b;
					coords[index] = z;
				}// end if
				System.out.println(String.format(
						strings[21], index,
						(int) values[index], (float) coords[index]));
			}// end for index
			if (isACurve) {
				aSpacing = spacing;
				aValues = values;
				aCoords = coords;
			} else {
				bSpacing = spacing;
				bValues = values;
				bCoords = coords;
			}// end if
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method loadCurve

	/**
	 * Reads the file entries of the project.
	 */
	public void loadFileEntries(boolean retry) throws Exception {
		try {
			this.fileEntries.clear();
			String filePathType = parameters.string_get(strings[14]);
			if (filePathType.equalsIgnoreCase(strings[2])) {
			} else if (filePathType.equalsIgnoreCase(strings[11])) {
			}// end if
				//
				// read file paths
				//
			this.fileTable = Table_Memory.readTable(projectDir, strings[35]);
			if (fileTable == null)
				return;
			int recno_index = fileTable.column_indexOfColumn(strings[23]);
			int file_index = fileTable.column_indexOfColumn(strings[38]);
			int dir_index = fileTable.column_indexOfColumn(strings[6]);
			boolean file_errors = false;
			for (int row = 0; row < fileTable.row_count(); row++) {
				FileEntry entry = new FileEntry();
				entry.traceIndex = fileTable.getInt(row, recno_index);
				entry.fileName = fileTable.getString(row, file_index);
				entry.directory = fileTable.getString(row, dir_index);
				entry.filePath = entry.directory + "" + entry.fileName;
				boolean exists = Tools_FileSystem.exists_file(entry.filePath);
				if (exists) {
					Segy segy = new Segy();
					segy.setFileName(entry.filePath);
					if (segy.isFileOK())
						entry.seismicFile = segy;
				}// end if
				if (entry.seismicFile == null)
					file_errors = true;
				this.fileEntries.add(entry);
			}// end for row
			if (!file_errors)
				return;
			JOptionPane.showMessageDialog(null,
					strings[22], "", JOptionPane.ERROR_MESSAGE);
			if (!retry)
				return;
			ProjectPathDialog dialog = new ProjectPathDialog();
			// try loading the file locations again
			loadFileEntries(false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}// end method loadFileEntries

	public void loadHeaderTable() {
		try {
			headerTable = this.database.queryTable(strings[49],
					strings[29], 0);
			idMap = headerTable.createMapID();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method loadHeaderTable

	public boolean isAverageValid() {
		return averageValid;
	}// end method isAverageValid

	public double getAverageWeight() {
		return averageWeight;
	}// end method getAverageWeight

	public void computeWeightedAverage() {
		try {
			averageValid = false;
			if (!headerTable.column_exists(strings[40]))
				return;
			headerTable.column_indexOfColumn(strings[8]);
			headerTable.column_indexOfColumn(strings[10]);
			int position = headerTable.column_indexOfColumn(strings[24]);
			int thickness = headerTable.column_indexOfColumn(strings[3]);
			int porosity = headerTable.column_indexOfColumn(strings[46]);
			double permeability;
			double sum_so_h = 0;
			// small start value avoids a division by zero
			double sum_so = 1.0E-20;
			for (int row = 0; row < headerTable.row_count(); row++) {
				double h = headerTable.getDouble(row, thickness);
				permeability = headerTable.getDouble(row, porosity);
				double perm_ly = headerTable.getDouble(row, position);
				if ((perm_ly > 0) && (permeability > 0) && (h > 0)) {
					permeability *= h;
					sum_so_h += permeability * perm_ly;
					sum_so += permeability;
				}// end if
			}// end for row
			averageWeight = sum_so_h / sum_so;
			averageValid = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}// end method computeWeightedAverage

}// end class RefractionProject
