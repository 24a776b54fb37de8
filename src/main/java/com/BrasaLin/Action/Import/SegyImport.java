package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.PanelHostDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class SegyImport extends ActionBase {
	public boolean cumulativeMode = false;
	protected Table_Abstract shotTable;
	protected Table_Abstract receiverTable;
	protected TableParser shotParser;
	protected TableParser receiverParser;
	protected TraceTable_Huge_Wrapper traceTableWrapper;
	protected TraceTable_Huge traceTable;
	protected String projectDir;
	protected ArrayList<String> fileNames;
	protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
	protected Table_Abstract fileTable;
	protected Table_Abstract segyFileTable;
	protected int sequenceColumn = -1;
	protected int nameColumn = -1;
	protected int folderColumn = -1;
	protected int segyNameColumn = -1;
	protected int segyFolderColumn = -1;
	protected int sequenceNumber; // Number given to each imported SEG-Y file.
	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	protected Grid3D_Conversion gridConversion;
	protected long totalTraces = 0;
	protected long tracesProcessed = 0;
	protected long tracesAppended = 0;
	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;
	protected float[] workBuffer;
	protected float[] interpolatedData;
	protected int sampleCount;
	protected float sampleInterval;
	protected int samplesPerTrace;
	protected float fileSampleInterval;
	protected float traceDuration;
	protected int bufferLength;
	protected int paddedSamples;
	protected int samplesPerBlock = 10; // Compression group size.
	protected int blockCount;
	protected int blockStride;
	protected int bytesPerTrace;
	protected long cumulativeTraceCount;
	protected RmsWorker amplitudeWorker = new RmsWorker();
	protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	private static final String[] STRINGS;

	static {
		String[] decoded = new String[89];
		int count = decodeStrings("", '"', 102, decoded, 0);
		decodeStrings("", '\u000e', 84, decoded, count);
		STRINGS = decoded;
	}

	// Decodes a run of length-prefixed strings into the target array and returns the next free index.
	private static int decodeStrings(String data, int firstLength, int key, String[] target, int index) {
		int position = 0;
		int length = firstLength;
		if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true) {
			char[] chars = data.substring(position, position + length).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ maskFor(i % 7)));
			}
			target[index++] = new String(chars).intern();
			position += length;
			if (position >= data.length()) {
				return index;
			}
			length = data.charAt(position);
			position++;
		}
	}

	private static int maskFor(int slot) {
		switch (slot) {
			case 0:
				return 40;
			case 1:
				return 16;
			case 2:
				return 26;
			case 3:
				return 36;
			case 4:
				return 92;
			case 5:
				return 69;
			default:
				return 121;
		}
	}
	
	
	public SegyImport() {
		showProgress = true;
		title = STRINGS[0];
		modal = false;
		flags = 512;
		enabled = true;
		showDialog = false;
	}

	@Override
	public boolean execute(IProgressMonitor progressTracker) {
		final String opt[] = ImportOptions.options();
		
		try {
			if (!validateParameters()) {
				return false;
			}
	
			if (!loadSegyFiles()) {
				return false;
			}
	
			// Check if cumulative mode.
			try {
				cumulativeMode = (RefractionSession.getInstance().importParameters().bool_get(STRINGS[86], false) == true);
				if (cumulativeMode) {
					cumulativeTraceCount = RefractionSession.getInstance().getData().traceTable().row_count();
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Configure from the refraction session.
			RefractionSession session = RefractionSession.getInstance();
			projectDir = session.projectPath();
	
			if (!openTables()) {
				return false;
			}
	
			// Main import loop.
			for (Segy segyFile : segyFiles) {
				try {
					if (cancelled == true) {
						break;
					}
					importSegy(segyFile, progressTracker);
				} catch (Exception ex) {
					throw wrapException(ex);
				}
			}
	
			// Call finishedAppending() to ensure that all ensembles are written
			// to disk.
			traceTable.finishedAppending(null);
	
			// Recreate indexers in case of any changes in the trace table or in the indexer.
			RefractionSession.getInstance().refresh();
			RefractionSession.getInstance().getData().recreateIndexers();
	
			if (cancelled == true) {
				errorMessage = STRINGS[56];
				hasError = true;
				return false;
			}
	
			fileTable.saveToPath(RefractionSession.getInstance().projectPath());
			segyFileTable.saveToPath(RefractionSession.getInstance().projectPath());
	
			replaceNullValues(shotTable);
			replaceNullValues(receiverTable);
	
			saveTables();
			saveParameters();

			RefractionSession.getInstance().setModified(false);

			session.updateBounds();
	
			if (session.needsGrid() == true) {
				session.computeGrid();
				RotatedGrid rotatedGrid = new RotatedGrid();
				rotatedGrid.setAngle(session.gridAngle);
				rotatedGrid.setSpacing(session.gridSpacing);
				rotatedGrid.setOrigin(session.gridOriginX, session.gridOriginY);
				session.setGrid(rotatedGrid);
			}
	
			// Open the post-import dialog.
			new PanelHostDialog(false, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			return false;
		}
	
		return true;
	}

	/** name of the project's table of imported files, which openTables reads and importSegy fills **/
	public static String fileTableName() {
		return STRINGS[48];
	}

	/** columns of that table: the file's sequence number, its name and its folder **/
	public static String[] fileTableColumns() {
		return new String[] { STRINGS[37], STRINGS[55], STRINGS[10] };
	}

	protected boolean openTables() {
		try {
			String projectDir = RefractionSession.getInstance().projectPath() + "";
			
			try {
				// Open the file table.
				fileTable = Table_Memory.readTable(projectDir, STRINGS[48]);
				if (fileTable == null) {
					throw wrapException(new Exception(STRINGS[49]));
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}	
	
			// Configure properties of the file table.
			try {
				sequenceNumber = 999 + fileTable.row_count(); // Numbering starts at 1,000 for an empty table.
				sequenceColumn = fileTable.column_indexOfColumn(STRINGS[37]);
				nameColumn = fileTable.column_indexOfColumn(STRINGS[55]);
				folderColumn = fileTable.column_indexOfColumn(STRINGS[10]);
				if ((sequenceColumn < 0) || (nameColumn < 0) || (folderColumn < 0)) {
					throw wrapException(new Exception(STRINGS[11]));
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Configure properties of the SEG-Y file table.
			String importPath = RefractionSession.getInstance().projectPath() + "" + STRINGS[68];
			try {
				if (!Tools_FileSystem.exists_file(importPath)) {
					throw wrapException(new Exception(STRINGS[60]));
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			
			segyFileTable = Table_Memory.readTable(projectDir, STRINGS[63]);
			segyNameColumn = segyFileTable.column_indexOfColumn(STRINGS[30]);
			segyFolderColumn = segyFileTable.column_indexOfColumn(STRINGS[32]);
	
			// Open the shot and receiver tables.
			shotTable = RefractionSession.getInstance().shotTable();
			receiverTable = RefractionSession.getInstance().receiverTable();
	
			shotParser = new TableParser(shotTable, false);
			receiverParser = new TableParser(receiverTable, false);
			
			// Read in minimum and maximum expected trace header values from
			// parameter file.
			String parameterPath = RefractionSession.getInstance().projectPath() + STRINGS[27];
			ParameterTree paramTree = new ParameterTree();
			paramTree.read(parameterPath);
			maxHeaderValue = paramTree.int_get(STRINGS[4], maxHeaderValue);
			minHeaderValue = paramTree.int_get(STRINGS[13], minHeaderValue);
			
			// Create the trace table.
			gridConversion = RefractionSession.getInstance().gridConversion();
			String path = RefractionSession.getInstance().projectPath() + STRINGS[76];
			traceTable = new TraceTable_Huge(path, STRINGS[15]);
			traceTable.createAppender();
			traceTable.seekToEnd();	
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	
		return true;
	}

	protected boolean loadSegyFiles() {
		final String opt[] = ImportOptions.options();
		
		try {
			if (!parameters.stringList_exists(STRINGS[59])) {
				errorMessage = STRINGS[33];
				hasError = true;
				return false;
			}
	
			fileNames = parameters.stringList_get(STRINGS[59]);
			segyFiles.clear();
			if (fileNames.size() < 1) {
				errorMessage = STRINGS[45];
				hasError = true;
				return false;
			}
	
			// Compute total traces in all selected files.
			String fileName;
			Iterator<String> iterator = fileNames.iterator();
			while (iterator.hasNext()) {
				fileName = iterator.next();
				
				// Strip the path to get the file identifier.
				boolean fileExists = false;
				String fileIdentifier = fileName.substring(fileName.lastIndexOf("")+1, fileName.length());
				
				try {
					if (fileIdentifier.length() < 1) {
						// The name ends in a separator; drop the last character and strip the path again.
						fileIdentifier = fileName.substring(0, fileName.length()-1);
						fileIdentifier = fileIdentifier.substring(fileName.lastIndexOf(""), fileIdentifier.length());
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				
				// Check if the file has already been imported.
				String projectDirectory = RefractionSession.getInstance().projectPath() + "";
				Table_Abstract throwawayTable = Table_Memory.readTable(projectDirectory, STRINGS[74]);
				int nameColumn = throwawayTable.column_indexOfColumn(STRINGS[30]);
				for (int row=0; row<throwawayTable.row_count(); row++) {
					String tableFileName = throwawayTable.getString(row, nameColumn);
					if (tableFileName.equalsIgnoreCase(fileIdentifier) == true) {
						fileExists = true;
					}
				}
					
				// Count the number of traces in the SEG-Y file.
				Segy segyFile = new Segy();
				segyFile.setFileName(fileName);
				if (segyFile.isFileOK() && !fileExists) {
					segyFile.setSegyDictionary(segyDictionary);
					segyFiles.add(segyFile);
					totalTraces += segyFile.traceCount();
				}
			}
			
			if (segyFiles.size() < 1) {
				errorMessage = STRINGS[69];
				hasError = true;
				return false;
			} else if (totalTraces < 1) {
				errorMessage = STRINGS[85];
				hasError = true;
				return false;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	
		return true;
	}

	protected boolean validateParameters() {
		try {
			// Verify the file name parameter.
			if (parameters.string_exists(STRINGS[44])) {
				String fileName = parameters.string_get(STRINGS[87]);
				segyDictionary.setOpenFileName(fileName);
			} else {
				errorMessage = STRINGS[8];
				hasError = true;
				return false;
			}
			
			if (!segyDictionary.isFileNameValid()) {
				errorMessage = STRINGS[75];
				hasError = true;
				return false;
			}
			if (!segyDictionary.isValidPreStack()) {
				errorMessage = STRINGS[2];
				hasError = true;
				return false;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
			return false;
		}
	
		return true;
	}

	protected void importSegy(Segy segy, IProgressMonitor progressTracker) {
		String opt[] = ImportOptions.options();
		
		try {
			if (cancelled == true) {
				return; // User cancelled processing.
			}
			
			String unixNamePath = Tools_FileSystem.convertToUnixFileName(segy.fileName());
			File segyFile = new File(unixNamePath);
	
			sequenceNumber++;
			if (!cumulativeMode) {
				int row = fileTable.row_increment();
				fileTable.putInt(row, sequenceColumn, sequenceNumber);
				fileTable.putString(row, nameColumn,  segyFile.getName());
				fileTable.putString(row, folderColumn, segyFile.getParent());
			}
	
			int row = segyFileTable.row_increment();
			segyFileTable.putString(row, segyNameColumn, segyFile.getName());
			segyFileTable.putString(row, segyFolderColumn, segyFile.getParent());
			
			// Import SEG-Y data in batches of traces.
			segy.setSegyDictionary(segyDictionary);
			Ensemble ensemble = new Ensemble();
			long tracesInFile = 0;
			int nAtOnce = 2000;
			long[] sequenceToFileNumber = new long[nAtOnce]; // Trace indices in this batch.
			for (int sequenceNumber=0; sequenceNumber<segy.traceCount(); ) {
				try {
					if (cancelled == true) {
						break;
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				
				int tracesRead = 0;
				for (int i=0; i<sequenceToFileNumber.length; i++) {
					sequenceToFileNumber[i] = i + sequenceNumber;
					if (sequenceToFileNumber[i] < segy.traceCount()) {
						tracesRead++;
					}
				}
	
				ensemble.clearTraces(false);
				segy.populateEnsemble(ensemble, sequenceToFileNumber, tracesRead, true, cumulativeMode);
				
				// Compute the RMS amplitude.
				amplitudeWorker.performWork(ensemble);
				ensemble = amplitudeWorker.output(0);
				
				try {
					if (ensemble.traceCount() > 1) {
						appendEnsemble(sequenceNumber, ensemble);
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
	
				tracesProcessed += ensemble.traceCount();
				tracesInFile += ensemble.traceCount();
				
				// Inform the user about how import is progressing.
				String status = String.format(STRINGS[39], tracesProcessed, shotTable.row_count(), receiverTable.row_count());
				progressTracker.setMessage_Level1(status);
				status = String.format(STRINGS[82], shotParser.totalConflicts(), receiverParser.totalConflicts());
				progressTracker.setMessage_Level2(status);
				progressTracker.setPercentDone(100.0 * (double)tracesProcessed / (double)totalTraces);
				
				sequenceNumber += nAtOnce;
			}
			
			if (cumulativeMode) {
				cumulativeTraceCount += tracesInFile;
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void appendEnsemble(long firstTraceNumber, Ensemble ensemble) {
		String opt[] = ImportOptions.options();
		
		try {
			// Set the ensemble headers needed in the following steps.
			try {
				updateHeaderRange(ensemble);
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[83], STRINGS[34], 0, 0, 0);
				if (cumulativeMode) {
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[83], STRINGS[19], 0, 1000, 0);
				} else {
					Tools_Ensemble.setHeaderValue(ensemble, STRINGS[83], STRINGS[19], 0, sequenceNumber, 0);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Store the 0-based trace number of each trace.
			try {
				if (cumulativeMode) {
					long absTracePosition = cumulativeTraceCount + firstTraceNumber; // Absolute position in the overall output trace table.
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[83], STRINGS[77], 0, absTracePosition, 1);
				} else {
					Tools_Ensemble.setHeaderLong(ensemble, STRINGS[83], STRINGS[31], 0, firstTraceNumber, 1);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Initialize one more header value.
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[83], STRINGS[22], 0, 0, 0);
	
			// Update shot and receiver tables.
			try {
				shotParser.handleEnsemble(ensemble);
				receiverParser.handleEnsemble(ensemble);
	
				// Replace missing header values with dummy values.
				if (!segyDictionary.hasEntry(STRINGS[83], STRINGS[70])) {
					Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[73], -9999.0f);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Replace null values on each trace with a (near impossible) dummy number.
			try {
				if (!ensemble.dictionary().containsEntry(STRINGS[83], STRINGS[73])) {
					Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[73], -9999.0f);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[1], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[20], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[6], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[5], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[51], -9999.0f);
			Tools_Ensemble.setHeaderFloat(ensemble, STRINGS[83], STRINGS[64], -9999.0f);
			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);
	
			int tracesAppended = traceTable.appendEnsemble(ensemble);
	
			try {
				if (cumulativeMode) {
					prepareCompression(ensemble);
					writeCompressedTraces(ensemble);
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
	
			// Update the appended trace count.
			this.tracesAppended += tracesAppended;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateHeaderRange(Ensemble ensemble) {
		String opt[] = ImportOptions.options();
		
		try {
			if (!ensemble.dictionary().containsEntry(STRINGS[83], STRINGS[54])) {
				return; // No header defined!
			}
			
			int headerIndex = ensemble.dictionary().getEntryIndex(STRINGS[83], STRINGS[84]);
			for (int traceNumber=0; traceNumber<ensemble.traceCount(); traceNumber++) {
				int headerValue = ensemble.trace(traceNumber).header().getInt(headerIndex);
				try {
					maxHeaderValue = Math.max(maxHeaderValue, headerValue);
					minHeaderValue = Math.min(minHeaderValue, headerValue);
				} catch (Exception ex) {
					throw wrapException(ex);
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void saveParameters() {
		try {
			ParameterTree paramTree = RefractionSession.getInstance().importParameters();
			Date now = new Date();
			String nowText = now.toString();
			long traceTotal = paramTree.long_get(STRINGS[71]);
			traceTotal += tracesAppended;
	
			paramTree.string_put(STRINGS[43], nowText);
			paramTree.int_put(STRINGS[52], shotTable.row_count());
			paramTree.int_put(STRINGS[80], receiverTable.row_count());
			paramTree.long_put(STRINGS[57], traceTotal);
			paramTree.int_put(STRINGS[47], maxHeaderValue);
			paramTree.int_put(STRINGS[42], minHeaderValue);
	
			String path = RefractionSession.getInstance().projectPath() + STRINGS[58];
			paramTree.save(path);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void saveTables() {
		try {
			DatabaseConnection connection = RefractionSession.getInstance().getDatabaseConnection();
			long t0 = System.currentTimeMillis();
			shotTable.setName(STRINGS[16]);
			connection.createTable(shotTable);
			connection.exportInsertStatements(shotTable, 0);
			receiverTable.setName(STRINGS[38]);
			connection.createTable(receiverTable);
			connection.exportInsertStatements(receiverTable, 0);
			
			fileTable.setName(STRINGS[59]);
			connection.createTable(fileTable);
			connection.exportInsertStatements(fileTable, 0);
			
			segyFileTable.setName(STRINGS[74]);
			connection.createTable(segyFileTable);
			connection.exportInsertStatements(segyFileTable, 0);

			long delay = System.currentTimeMillis() - t0;
			System.out.println(STRINGS[88]+Long.toString(delay));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void replaceNullValues(Table_Abstract inputTable) {
		String opt[] = ImportOptions.options();
		
		try {
			int sinColumn = inputTable.column_indexOfColumn(STRINGS[9]);
			int rilColumn = inputTable.column_indexOfColumn(STRINGS[41]);
			int xColumn = inputTable.column_indexOfColumn(STRINGS[28]);
			int yColumn = inputTable.column_indexOfColumn(STRINGS[81]);
			int elevationColumn = inputTable.column_indexOfColumn(STRINGS[24]);
			
			// Get columns of optional fields.
			int weatheringColumn = -1;
			int accessibilityColumn = -1;
			int hydDepthColumn = -1;
			int strengthColumn = -1;
			int coherencyColumn = -1;
			int accuracyZcolumn = -1;
			int drillingYcolumn = -1;
			int accuracyXYcolumn = -1;
			int datumColumn = -1;
			int fieldElevationPickColumn = -1;
			if (inputTable.column_exists(STRINGS[36])) {
				weatheringColumn = inputTable.column_indexOfColumn(STRINGS[17]);
			}
			if (inputTable.column_exists(STRINGS[23])) {
				accessibilityColumn = inputTable.column_indexOfColumn(STRINGS[18]);
			}
			if (inputTable.column_exists(STRINGS[72])) {
				hydDepthColumn = inputTable.column_indexOfColumn(STRINGS[7]);
			}
			if (inputTable.column_exists(STRINGS[61])) {
				strengthColumn = inputTable.column_indexOfColumn(STRINGS[21]);
			}
			if (inputTable.column_exists(STRINGS[62])) {
				coherencyColumn = inputTable.column_indexOfColumn(STRINGS[40]);
			}
			if (inputTable.column_exists(STRINGS[35])) {
				accuracyZcolumn = inputTable.column_indexOfColumn(STRINGS[12]);
			}
			if (inputTable.column_exists(STRINGS[25])) {
				drillingYcolumn = inputTable.column_indexOfColumn(STRINGS[53]);
			}
			if (inputTable.column_exists(STRINGS[3])) {
				accuracyXYcolumn = inputTable.column_indexOfColumn(STRINGS[46]);
			}
			if (inputTable.column_exists(STRINGS[29])) {
				datumColumn = inputTable.column_indexOfColumn(STRINGS[65]);
			}
			if (inputTable.column_exists(STRINGS[26])) {
				fieldElevationPickColumn = inputTable.column_indexOfColumn(STRINGS[78]);
			}
	
			// Replace null values in each row.
			for (int row=0; row<inputTable.row_count(); row++) {
				double x = inputTable.getDouble(row, sinColumn);
				double y = inputTable.getDouble(row, rilColumn);
				
				try {
					if (x < -9.0e5) {
						double xNew = inputTable.getDouble(row, xColumn);
						inputTable.putDouble(row, sinColumn, xNew);
					}
					if (y < -9.0e5) {
						double yNew = inputTable.getDouble(row, yColumn);
						inputTable.putDouble(row, rilColumn, yNew);
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				
				if (inputTable.column_exists(STRINGS[17])) {
					double weathering = inputTable.getDouble(row, weatheringColumn);
					try {
						if (weathering < -9.0e5) {
							inputTable.putDouble(row, weatheringColumn, 1.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[18])) {
					double accessibility = inputTable.getDouble(row, accessibilityColumn);
					try {
						if (accessibility < -9.0e5) {
							inputTable.putDouble(row, accessibilityColumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[7])) {
					int hydDepth = inputTable.getInt(row, hydDepthColumn);
					try {
						if (hydDepth < -9e5) {
							inputTable.putInt(row, hydDepthColumn, 0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[21])) {
					int strength = inputTable.getInt(row, strengthColumn);
					try {
						if (strength < -9e5) {
							inputTable.putInt(row, strengthColumn, 0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[40])) {
					double coherency = inputTable.getDouble(row, coherencyColumn);
					try {
						if (coherency < -9.0e5) {
							inputTable.putDouble(row, coherencyColumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[12])) {
					double accuracyZ = inputTable.getDouble(row, accuracyZcolumn);
					try {
						if (accuracyZ < -9.0e5) {
							inputTable.putDouble(row, accuracyZcolumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[53])) {
					double drillingY = inputTable.getDouble(row, drillingYcolumn);
					try {
						if (drillingY < -9.0e5) {
							inputTable.putDouble(row, drillingYcolumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[46])) {
					double accuracyXY = inputTable.getDouble(row, accuracyXYcolumn);
					try {
						if (accuracyXY < -9.0e5) {
							inputTable.putDouble(row, accuracyXYcolumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[65])) {
					double datum = inputTable.getDouble(row, datumColumn);
					try {
						if (datum < -9.0e5) {
							inputTable.putDouble(row, datumColumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
	
				if (inputTable.column_exists(STRINGS[78])) {
					double fieldElevationPick = inputTable.getDouble(row, fieldElevationPickColumn);
					try {
						if (fieldElevationPick < -9.0e5) {
							inputTable.putDouble(row, fieldElevationPickColumn, 0.0);
						}
					} catch (Exception ex) {
						throw wrapException(ex);
					}
				}
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void writeCompressedTraces(Ensemble ensemble) {
		String opt[] = ImportOptions.options();
		
		// Compress traces.  Each block of samples is stored as a float scale followed by one byte per sample.
		try {
			if (ensemble.traceCount() < 1) {
				return;
			}
			int sizeOfEnsemble = ensemble.traceCount() * bytesPerTrace;
			ByteBuffer smallBuffer = ByteBuffer_Shared.buffer(1, sizeOfEnsemble);
			byte[] smallBufferBytes = smallBuffer.array();
			
			for (int traceNumber=0; traceNumber<ensemble.traceCount(); traceNumber++) {
				EnsembleTrace trace = ensemble.trace(traceNumber);
				FloatArrayWrapper traceSamples = trace.data();
				try {
					if (workBuffer.length < traceSamples.length()) {
						workBuffer = new float[traceSamples.length()];
					}
				} catch (Exception ex) {
					throw wrapException(ex);
				}
				traceSamples.copyToArray(workBuffer);
				
				interpolator.prepareInput(workBuffer, 0, sampleInterval);
				interpolator.interpolate(interpolatedData, 0, fileSampleInterval);
				
				// Store the trace as a sequence of scaled blocks.
				int bufferPosition = traceNumber * bytesPerTrace;
				smallBuffer.putFloat(bufferPosition, 0.0f);
				bufferPosition += 4;
				for (int block=0; block<blockCount; block++) {
					// Find maximum of the block.
					float maximum = 1.0e-20f;
					for (int i=0; i<samplesPerBlock; i++) {
						float dataSample = interpolatedData[i+block*samplesPerBlock];
						maximum = Math.max(maximum, Math.abs(dataSample));
					}
	
					float inverseMaximum = 125.0f / maximum;
					smallBuffer.putFloat(bufferPosition, inverseMaximum);
					bufferPosition += 4;
					for (int i=0; i<samplesPerBlock; i++) {
						float dataSample = interpolatedData[i+block*samplesPerBlock];
						try {
							smallBufferBytes[bufferPosition++] = (byte)(inverseMaximum * dataSample);
						} catch (Exception ex) {
							throw wrapException(ex);
						}
					}
				}
			}
	
			// Write to the output file.
	        String compressedFileName = RefractionSession.getInstance().projectPath() + STRINGS[67] + RefractionSession.getInstance().projectName() + STRINGS[79];
	        RandomAccessFile outputStream = new RandomAccessFile(compressedFileName, STRINGS[14]);
			long oldPosition = outputStream.length();
			outputStream.seek(oldPosition);
			outputStream.write(smallBuffer.array(), 0, sizeOfEnsemble); // Eliminate unused array padding.
			outputStream.close();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void prepareCompression(Ensemble ensemble) {
		try {
			int thisSampleCount = ensemble.trace(0).data().length();
			float thisSampleInterval = ensemble.trace(0).data().getSampleInterval();
			try {
				sampleCount = thisSampleCount;
				sampleInterval = thisSampleInterval;
				
				workBuffer = new float[bufferLength];
				if (sampleInterval < 0.1f) {
					sampleInterval = 0.1f;
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			
			CompressedSeismicFile cfile = new CompressedSeismicFile();
	        String compressedFileName = RefractionSession.getInstance().projectPath() + STRINGS[66] + RefractionSession.getInstance().projectName() + STRINGS[50];
			try {
				cfile.setFileName(compressedFileName);
				samplesPerTrace = cfile.samplesPerTrace();
				fileSampleInterval = cfile.sampleInterval();
				traceDuration = samplesPerTrace * fileSampleInterval;
				if (traceDuration < 0.0f) {
					traceDuration = 0.0f;
				}
			} catch (Exception ex) {
				throw wrapException(ex);
			}
			paddedSamples = (int)(0.5+traceDuration/fileSampleInterval);
	
			// Compute size values required to interpret the output stream.
			blockCount = paddedSamples / samplesPerBlock;
			blockCount = Math.max(blockCount, 1);
			paddedSamples = blockCount * samplesPerBlock; // Fill the remainder of the last block.
			interpolatedData = new float[paddedSamples];
			blockStride = 4 + samplesPerBlock;
			bytesPerTrace = 4 + (blockCount * blockStride);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static Exception wrapException(Exception ex) {
		return ex;
	}
}
