package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Math.PointSeriesBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

public class SegyImportAction extends ActionBase
{
	protected String basePath = "";

	protected String subDirectoryName = "";
	protected String outputDirectory = "";
	protected String traceTablePath = "";

	protected ArrayList<String> fileNames = null;
	protected ArrayList<Segy> segyFiles = new ArrayList<>();

	protected String gridSizeName = "";
	protected String description = "";
	protected long totalTraceCount = 0;
	protected long tracesImported = 0;

	protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
	public Segy_Dictionary presetSegyDictionary = null;
	protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();

	protected Table_Abstract inlineTable = new Table_Memory();
	protected TableParser inlineParser;

	protected Table_Abstract crosslineTable = new Table_Memory();
	protected TableParser crosslineParser;

	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileNumberColumn;
	protected int fileNameColumn;
	protected int fileFolderColumn;

	protected TraceTable_Huge traceTable;

	protected long appendedTraceCount = 0;

	protected int maxHeaderValue = Integer.MIN_VALUE;
	protected int minHeaderValue = Integer.MAX_VALUE;

	protected int fileSequence = 999;

	protected long unusedLimit = 999;
	double roundingStep = 20.0;

	protected ProjectCreator projectCreator = null;

	protected PointSeriesBuilder gridTransform = new PointSeriesBuilder();

	private static final String[] STRINGS;

	// decodes the string table
	static
	{
		String[] strings = new String[100];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0005';
		int position = -1;
		if (dataLength == 0) { java.util.Arrays.fill(strings, ""); STRINGS = strings; } else
		decode:
		while(true)
		{
			int key = 2;
			position++;
			String chunk = data.substring(position, position + chunkLength);
			int mode = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				int index = 0;
				while(true)
				{
					if(chars.length <= index)
					{
						String decoded = new String(chars).intern();
						switch(mode)
						{
							case 0:
								strings[count++] = decoded;
								if((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									break;
								}
								STRINGS = strings;
								break decode;
							default:
								strings[count++] = decoded;
								if((position += chunkLength) < dataLength)
								{
									chunkLength = data.charAt(position);
									continue decode;
								}
								data = "";
								dataLength = "".length();
								chunkLength = '\u0015';
								position = -1;
								break;
						}
						key = 31;
						position++;
						chunk = data.substring(position, position + chunkLength);
						mode = 0;
						break;
					}

					int salt;
					switch(index % 7)
					{
						case 0:
							salt = 28;
							break;
						case 1:
							salt = 28;
							break;
						case 2:
							salt = 110;
							break;
						case 3:
							salt = 84;
							break;
						case 4:
							salt = 28;
							break;
						case 5:
							salt = 43;
							break;
						default:
							salt = 30;
							break;
					}
					chars[index] = (char)(chars[index] ^ (key ^ salt));
					index++;
				}
			}
		}
	}

	public SegyImportAction()
	{
		title = STRINGS[12];
		flags = 1024;
	}

	@Override
	protected void initialize()
	{
	}

	/** name of the new project's table of imported files, saved in its folder **/
	public static String fileTableName()
	{
		return STRINGS[96];
	}

	/** columns of that table: the file's sequence number, its name and its folder **/
	public static String[] fileTableColumns()
	{
		return new String[] { STRINGS[5], STRINGS[79], STRINGS[47] };
	}

	/** the subfolder of the project that holds the trace table, and the trace table's name (the group of its header entries) **/
	public static String[] traceTableNames()
	{
		return new String[] { STRINGS[58], STRINGS[70] };
	}

	/** header entries of each trace in the trace table: its file's sequence number and its 0-based number in that file **/
	public static String[] traceFileEntries()
	{
		return new String[] { STRINGS[5], STRINGS[86] };
	}

	/** the project's database below its folder: two subfolders and the database's name **/
	public static String[] databaseNames()
	{
		return new String[] { STRINGS[60], STRINGS[61], STRINGS[11] };
	}

	/** the station tables written into the project's database: the inline (shot) and the crossline (receiver) table **/
	public static String[] stationTableNames()
	{
		return new String[] { STRINGS[64], STRINGS[27] };
	}

	/** file of the project's parameters in its folder **/
	public static String parameterFileName()
	{
		return STRINGS[41];
	}

	protected boolean prepareTables()
	{
		try
		{
			fileTable.setName(STRINGS[96]);
			fileNumberColumn = fileTable.column_append(STRINGS[5], DataType.Int);
			fileNameColumn = fileTable.column_append(STRINGS[79], DataType.Text);
			fileFolderColumn = fileTable.column_append(STRINGS[47], DataType.Text);

			traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[58]);

			crosslineTable.setName(STRINGS[27]);
			this.crosslineParser = new TableParser(this.crosslineTable);

			inlineTable.setName(STRINGS[64]);
			this.inlineParser = new TableParser(this.inlineTable);
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean isReady()
	{
		return true;
	}

	protected boolean loadGridSize()
	{
		try
		{
			if(!parameters.string_exists(STRINGS[91]))
			{
				errorMessage = STRINGS[8];
				hasError = true;
				return false;
			}

			gridSizeName = parameters.string_get(STRINGS[74]);
			if(!gridSizeName.equalsIgnoreCase(STRINGS[99]))
			{
				gridSizeName = STRINGS[23];
			}

			double gridSize = Pecos.gridSize(gridSizeName);
			gridConversion.setBinSize(gridSize, gridSize);
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean loadSegyFiles()
	{
		try
		{
			if(!parameters.stringList_exists(STRINGS[33]))
			{
				errorMessage = STRINGS[45];
				hasError = true;
				return false;
			}

			fileNames = parameters.stringList_get(STRINGS[33]);
			for(String fileName : fileNames)
			{
				Segy segyFile = new Segy();
				segyFile.setFileName(fileName);
				if(segyFile.isFileOK())
				{
					segyFile.setSegyDictionary(segyDictionary);
					segyFiles.add(segyFile);
					totalTraceCount += segyFile.traceCount();
				}
			}

			if(totalTraceCount < 1)
			{
				errorMessage = STRINGS[84];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean resolveOutputPath()
	{
		try
		{
			if(!parameters.string_exists(STRINGS[55]))
			{
				errorMessage = STRINGS[77];
				hasError = true;
				return false;
			}

			basePath = parameters.string_get(STRINGS[40]);
			if(!Tools_FileSystem.exists_path(basePath))
			{
				errorMessage = STRINGS[46];
				hasError = true;
				return false;
			}

			outputDirectory = basePath + "" + subDirectoryName;
			if(Tools_FileSystem.exists_path(outputDirectory))
			{
				errorMessage = STRINGS[90];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean loadSegyDictionary()
	{
		try
		{
			if(presetSegyDictionary != null)
			{
				segyDictionary = presetSegyDictionary;
				return true;
			}

			if(!parameters.string_exists(STRINGS[9]))
			{
				errorMessage = STRINGS[20];
				hasError = true;
				return false;
			}

			String fileName = parameters.string_get(STRINGS[72]);
			segyDictionary.setOpenFileName(fileName);

			if(!segyDictionary.isFileNameValid())
			{
				errorMessage = STRINGS[17];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected boolean loadSubDirectoryName()
	{
		try
		{
			if(!parameters.string_exists(STRINGS[16]))
			{
				errorMessage = STRINGS[95];
				hasError = true;
				return false;
			}

			subDirectoryName = parameters.string_get(STRINGS[81]);
			if(subDirectoryName.length() <= 1)
			{
				errorMessage = STRINGS[68];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	@Override
	public boolean execute(IProgressMonitor progressMonitor)
	{
		try
		{
			String databaseDriver = STRINGS[88];
			SharedApplicationData.singleton().setDatabaseDriver(databaseDriver);

			if(!loadGridSize())
			{
				return false;
			}

			if(!isReady())
			{
				return false;
			}

			if(!loadSegyDictionary())
			{
				return false;
			}

			if(!loadSegyFiles())
			{
				return false;
			}

			if(!loadSubDirectoryName())
			{
				return false;
			}

			if(!resolveOutputPath())
			{
				return false;
			}

			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(basePath, subDirectoryName);

			if(!prepareTables())
			{
				return false;
			}

			for(Segy segyFile : segyFiles)
			{
				if(cancelled)
				{
					break;
				}

				scanSegyFile(segyFile, progressMonitor);
			}

			gridTransform.fit();

			for(Segy segyFile : segyFiles)
			{
				if(cancelled)
				{
					break;
				}

				importSegyFile(segyFile, progressMonitor);
			}

			if(this.traceTable != null)
			{
				this.traceTable.finishedAppending(null);
			}
			if(cancelled)
			{
				Tools_FileSystem.deletePathIfExists(outputDirectory);

				errorMessage = STRINGS[4];
				hasError = true;
				return false;
			}

			traceTable = null;

			progressMonitor.setMessage_Level1(STRINGS[14]);
			new TraceTable_Huge_Wrapper(this.traceTablePath);

			progressMonitor.setMessage_Level1(STRINGS[63]);

			String dbFolder = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[60]);
			dbFolder = Tools_FileSystem.confirmSubDirectoryExists(dbFolder, STRINGS[61]);
			fileTable.saveToPath(outputDirectory);
			dbFolder += STRINGS[11];

			DatabaseConnection databaseConnection = JdbcHelper.createForDefaultDriver(false, dbFolder);

			long ticks1 = System.currentTimeMillis();
			databaseConnection.createTable(inlineTable);
			databaseConnection.exportInsertStatements(inlineTable, 0);

			databaseConnection.createTable(crosslineTable);
			databaseConnection.exportInsertStatements(crosslineTable, 0);

			databaseConnection.createTable(fileTable);
			databaseConnection.exportInsertStatements(fileTable, 0);

			long ticks2 = System.currentTimeMillis();
			System.out.println(STRINGS[71] + Long.toString(ticks2 - ticks1));

			databaseConnection.addColumn(STRINGS[64], STRINGS[75], DataType.Bool);
			String sql = String.format(STRINGS[92], STRINGS[75]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[27], STRINGS[75], DataType.Bool);
			sql = String.format(STRINGS[49], STRINGS[75]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[64], STRINGS[73], DataType.Double);
			sql = String.format(STRINGS[94], STRINGS[22], STRINGS[25]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[64], STRINGS[59], DataType.Double);
			sql = String.format(STRINGS[28], STRINGS[42], STRINGS[52]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[64], STRINGS[21], DataType.Double);
			sql = String.format(STRINGS[28], STRINGS[32], STRINGS[34]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[27], STRINGS[22], DataType.Double);
			sql = String.format(STRINGS[36], STRINGS[22], STRINGS[19]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[27], STRINGS[42], DataType.Double);
			sql = String.format(STRINGS[56], STRINGS[42], STRINGS[52]);
			databaseConnection.executeUpdate(sql);

			databaseConnection.addColumn(STRINGS[27], STRINGS[32], DataType.Double);
			sql = String.format(STRINGS[56], STRINGS[32], STRINGS[34]);
			databaseConnection.executeUpdate(sql);

			// dictionary file name below the output directory
			String dictionaryName = this.outputDirectory + STRINGS[6];
			dictionaryName += Segy_Dictionary.DEFAULT_FILE_NAME;
			segyDictionary.setFileName(dictionaryName);

			// save grid conversion below the output directory
			String gridName = this.outputDirectory + STRINGS[98];
			gridConversion.save(gridName);

			// output directory parameter file
			ParameterTree parmTree = new ParameterTree();
			Date now = new Date();
			String nowText = now.toString();
			parmTree.string_put(STRINGS[62], databaseDriver);
			parmTree.string_put(STRINGS[74], gridSizeName);
			parmTree.string_put(STRINGS[57], description);
			parmTree.bool_put(STRINGS[66], true);
			parmTree.bool_put(STRINGS[1], true);
			parmTree.bool_put(STRINGS[39], true);
			parmTree.int_put(STRINGS[31], inlineTable.row_count());
			parmTree.int_put(STRINGS[30], crosslineTable.row_count());
			parmTree.long_put(STRINGS[26], appendedTraceCount);
			parmTree.string_put(STRINGS[76], STRINGS[67]);
			parmTree.string_put(STRINGS[72], dictionaryName);
			parmTree.string_put(STRINGS[37], nowText);
			parmTree.string_put(STRINGS[54], nowText);
			parmTree.string_put(STRINGS[65], nowText);
			parmTree.int_put(STRINGS[24], maxHeaderValue);
			parmTree.int_put(STRINGS[97], minHeaderValue);
			String path = this.outputDirectory + STRINGS[41];
			parmTree.save(path);

			path = this.outputDirectory + STRINGS[3];
			inlineParser.saveConflicts(path);

			path = this.outputDirectory + STRINGS[43];
			crosslineParser.saveConflicts(path);
			return true;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			errorMessage = err.getMessage();
			hasError = true;
			return false;
		}
	}

	protected void updateHeaderRange(Ensemble ensemble)
	{
		try
		{
			if(!ensemble.dictionary().containsEntry(STRINGS[70], STRINGS[13]))
			{
				return;
			}

			int rowColumn = ensemble.dictionary().getEntryIndex(STRINGS[70], STRINGS[2]);
			for(int t = 0;t < ensemble.traceCount();t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				int row = trace.header().getInt(rowColumn);
				maxHeaderValue = Math.max(maxHeaderValue, row);
				minHeaderValue = Math.min(minHeaderValue, row);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void writeEnsemble(long traceNumber, Ensemble ensemble)
	{
		try
		{
			updateHeaderRange(ensemble);

			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[38], 0, 0, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[5], 0, fileSequence, 0);
			Tools_Ensemble.setHeaderLong(ensemble, STRINGS[70], STRINGS[86], 0, traceNumber, 1);

			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[87], 0, 0, 0);

			inlineParser.handleEnsemble(ensemble);
			crosslineParser.handleEnsemble(ensemble);

			if(!segyDictionary.hasEntry(STRINGS[70], STRINGS[82]))
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[80], 0, -9999, 0);
			}

			// add the entry if the dictionary still lacks it
			if(!ensemble.dictionary().containsEntry(STRINGS[70], STRINGS[80]))
			{
				Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[80], 0, -9999, 0);
			}

			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[35], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[93], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[50], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[18], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[78], 0, -9999, 0);
			Tools_Ensemble.setHeaderValue(ensemble, STRINGS[70], STRINGS[15], 0, -9999, 0);

			Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

			if(traceTable == null)
			{
				traceTable = new TraceTable_Huge(traceTablePath, STRINGS[70], ensemble, 6);
			}

			long t = traceTable.appendEnsemble(ensemble);
			appendedTraceCount += t;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void importSegyFile(Segy segyFile, IProgressMonitor progressMonitor)
	{
		try
		{
			if(cancelled)
			{
				return;
			}

			String filename = segyFile.fileName();
			filename = Tools_FileSystem.convertToUnixFileName(filename);
			File file = new File(filename);

			fileSequence++;
			int row = fileTable.row_increment();
			fileTable.putInt(row, fileNumberColumn, fileSequence);
			fileTable.putString(row, fileNameColumn, file.getName());
			fileTable.putString(row, fileFolderColumn, file.getParent());

			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			ensemble.dictionary().addEntry(STRINGS[0], STRINGS[29], DataType.Int);

			long traceNumber = 0;
			int tracesPerInstallment = 2000;
			int bytesPerTrace = segyFile.bytesPerTrace();
			int bytesPerInstallment = bytesPerTrace * tracesPerInstallment;

			ByteBuffer traceBytes = ByteBuffer_Shared.buffer(0, bytesPerInstallment);
			traceBytes.order(segyFile.binaryHeader().byteOrder);

			RandomAccessFile raf = new RandomAccessFile(segyFile.fileName(), "");
			while(traceNumber < segyFile.traceCount())
			{
				if(cancelled)
				{
					break;
				}

				long traceStart = traceNumber;
				long traceStop = traceStart + tracesPerInstallment - 1;
				traceStop = Math.min(traceStop, segyFile.traceCount() - 1);
				long tracesThisInstallment =  traceStop - traceStart + 1;
				if(tracesThisInstallment > Integer.MAX_VALUE)
				{
					throw new Exception(STRINGS[48]);
				}

				int traceCount = (int)tracesThisInstallment;

				ensemble.clearTraces(false);
				if(traceCount >= 1)
				{
					// trace data starts after the 3600 byte file headers
					long traceOffset = 3600L + traceNumber * bytesPerTrace;
					raf.seek(traceOffset);

					int readSize = traceCount * segyFile.bytesPerTrace();
					raf.read(traceBytes.array(), 0, readSize);

					for(int t = 0;t < traceCount;t++)
					{
						EnsembleTrace trace = ensemble.addTrace();
						int traceByteOffset = t * segyFile.bytesPerTrace();
						segyDictionary.fillTraceHeader(traceBytes, traceByteOffset, trace.header());
					}

					int binXColumn = ensemble.dictionary().getEntryIndex(STRINGS[44], STRINGS[83]);
					int binYColumn = ensemble.dictionary().getEntryIndex(STRINGS[27], STRINGS[51]);

					int binIndexColumn = ensemble.dictionary().addEntry(STRINGS[27], STRINGS[10], DataType.Int);

					for(int t = 0;t < ensemble.traceCount();t++)
					{
						EnsembleTrace trace = ensemble.trace(t);

						double easting = trace.header().getDouble(binXColumn);
						double northing = trace.header().getDouble(binYColumn);
						gridTransform.project(easting, northing);

						double binIndex = gridTransform.lineDistance / roundingStep;
						int binIndexRounded = (int)(0.5 + binIndex);
						double binIndexSnapped = binIndexRounded * roundingStep;

						// project binIndexSnapped onto line
						double x1 = binIndexSnapped / Math.sqrt(1 + gridTransform.slope * gridTransform.slope);
						double y1 = gridTransform.slope * x1 + gridTransform.intercept;

						trace.header().putInt(binIndexColumn, binIndexRounded);
						trace.header().putDouble(binXColumn, x1);
						trace.header().putDouble(binYColumn, y1);
					}

					int eastingColumn = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[52]);
					int northingColumn = ensemble.dictionary().getEntryIndex(STRINGS[64], STRINGS[34]);

					for(int t = 0;t < ensemble.traceCount();t++)
					{
						EnsembleTrace trace = ensemble.trace(t);
						double easting = trace.header().getDouble(eastingColumn);
						double northing = trace.header().getDouble(northingColumn);
						gridTransform.project(easting, northing);

						trace.header().putDouble(eastingColumn, gridTransform.projectedX);
						trace.header().putDouble(northingColumn, gridTransform.projectedY);
					}

					writeEnsemble(traceNumber, ensemble);
				}

				tracesImported += ensemble.traceCount();

				String message = String.format(STRINGS[69], tracesImported, this.inlineTable.row_count(), this.crosslineTable.row_count());
				progressMonitor.setMessage_Level1(message);

				message = String.format(STRINGS[85], this.inlineParser.totalConflicts(), this.crosslineParser.totalConflicts());
				progressMonitor.setMessage_Level2(message);

				progressMonitor.setPercentDone(100.0 * tracesImported / totalTraceCount);
				traceNumber = traceNumber + tracesPerInstallment;
			}

			raf.close();

			System.out.println(String.format(STRINGS[89], tracesImported, this.inlineTable.row_count(), this.crosslineTable.row_count()));

			System.gc();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected void scanSegyFile(Segy segyFile, IProgressMonitor progressMonitor)
	{
		try
		{
			if(cancelled)
			{
				return;
			}

			String filename = segyFile.fileName();
			filename = Tools_FileSystem.convertToUnixFileName(filename);
			new File(filename);

			Ensemble ensemble = new Ensemble();
			segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());

			long traceNumber = 0;
			int tracesPerInstallment = 2000;
			int bytesPerTrace = segyFile.bytesPerTrace();
			int bytesPerInstallment = bytesPerTrace * tracesPerInstallment;

			ByteBuffer traceBytes = ByteBuffer_Shared.buffer(0, bytesPerInstallment);
			traceBytes.order(segyFile.binaryHeader().byteOrder);

			RandomAccessFile raf = new RandomAccessFile(segyFile.fileName(), "");
			while(traceNumber < segyFile.traceCount())
			{
				if(cancelled)
				{
					break;
				}

				long traceStart = traceNumber;
				long traceStop = traceStart + tracesPerInstallment - 1;
				traceStop = Math.min(traceStop, segyFile.traceCount() - 1);
				long tracesThisInstallment =  traceStop - traceStart + 1;
				if(tracesThisInstallment > Integer.MAX_VALUE)
				{
					throw new Exception(STRINGS[53]);
				}

				int traceCount = (int)tracesThisInstallment;

				ensemble.clearTraces(false);
				if(traceCount >= 1)
				{
					// trace data starts after the 3600 byte file headers
					long traceOffset = 3600L + traceNumber * bytesPerTrace;
					raf.seek(traceOffset);

					int readSize = traceCount * segyFile.bytesPerTrace();
					raf.read(traceBytes.array(), 0, readSize);

					for(int t = 0;t < traceCount;t++)
					{
						EnsembleTrace trace = ensemble.addTrace();
						int traceByteOffset = t * segyFile.bytesPerTrace();
						segyDictionary.fillTraceHeader(traceBytes, traceByteOffset, trace.header());
					}

					if(ensemble.traceCount() >= 1)
					{
						int binXColumn = ensemble.dictionary().getEntryIndex(STRINGS[64], STRINGS[52]);
						int binYColumn = ensemble.dictionary().getEntryIndex(STRINGS[64], STRINGS[34]);

						for(int t = 0;t < ensemble.traceCount();t++)
						{
							EnsembleTrace trace = ensemble.trace(t);

							double easting = trace.header().getDouble(binXColumn);
							double northing = trace.header().getDouble(binYColumn);
							gridTransform.addPoint(easting, northing);
						}
					}
				}

				traceNumber = traceNumber + tracesPerInstallment;
			}

			raf.close();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
}
