/*
 * Builds a new project directory from a source path and fills it with trace data ensemble by
 * ensemble. The constructor checks the source path, project name, required header entries and
 * compression settings, then creates the project directory, its metadata, shot and receiver
 * tables, and optionally a compressed sample file. Callers may then set marine, sparse-gather or
 * noise options, call mergeEnsemble for each ensemble, and call done once. mergeEnsemble stamps
 * headers, optionally thins and compresses the traces, feeds the shot and receiver parsers, and
 * appends to a trace table created from the first ensemble. done flushes that table and writes the
 * tables, bin grid and a parameter file.
 */
package com.SoldeBex.Project;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectCreator {
	/**
	 * Set true only at the end of a successful constructor; false blocks mergeEnsemble, and done
	 * clears it so finishing happens once.
	 */
	public boolean ready;
	/**
	 * Collects a message for each failed check so callers can report why valid() is false.
	 */
	public ArrayList<String> errorReasons;
	protected String sourcePath;
	protected String projectName;
	protected String projectFile;
	protected String cleanName;
	protected String projectDir;
	protected boolean compress;
	protected float sampleLimit;
	protected CubicTraceInterpolator interpolator;
	protected float[] interpolated;
	/**
	 * Keep-every-Nth line interval for marine thinning; the default 1 leaves marineDecimation off,
	 * because mergeEnsemble needs at least 2.
	 */
	protected int decimation;
	protected Logger logger;
	protected Grid3D_Conversion binGrid;
	protected String gridName;
	protected String gatherType;
	protected Tools_Ensemble ensembleTools;
	protected boolean killNoisy;
	protected float noiseMax;
	protected float noiseMin;
	protected Table_Abstract shotTable;
	protected TableParser shotParser;
	protected Table_Abstract receiverTable;
	protected TableParser receiverParser;
	protected Table_Abstract metaTable;
	protected int intColumn;
	protected int textColumn;
	protected int pathColumn;
	protected TraceTable_Huge traceTable;
	protected String traceTablePath;
	/**
	 * Running total of traces written to the trace table; it seeds the per-trace numbering headers
	 * and is compared with writtenCount to keep the compressed file aligned.
	 */
	protected long traceCount;
	protected int minBound;
	protected long minBoundLong;
	protected SparseCmpGatherManager sparseGather;
	protected int blockLength;
	/**
	 * Interpolated samples per trace, rounded down to a whole number of blocks; at least one block
	 * is always kept.
	 */
	protected int targetSamples;
	protected float inputFactor;
	protected float interpRate;
	protected int blockWidth;
	protected int blockCount;
	/**
	 * Bytes per compressed block: a 4-byte float scale plus one byte for each of blockWidth
	 * samples.
	 */
	protected int headerSize;
	/**
	 * Bytes per compressed trace record: a leading 4-byte float plus blockCount blocks.
	 */
	protected int recordSize;
	protected String compressionPath;
	protected String compressionFile;
	/**
	 * Traces appended to the compressed file so far; it must equal traceCount before each append.
	 */
	protected long writtenCount;
	/**
	 * Scratch copy of one trace's samples, sized to blockLength at first and enlarged whenever a
	 * longer trace arrives.
	 */
	protected float[] buffer;
	private static int mode;
	private static final String[] strings;

	// Decodes the string table.
	static {
		// Every constructor and method looks up its text by index in this table, so class
		// initialization fills it before any instance can exist.
		String[] s = new String[118];
		int i = 0;
		
		setMode(24);
		String str = "";
		int length = str.length();

		char sep = 35;

		int offset = -1;
		
		if (length == 0) { java.util.Arrays.fill(s, ""); strings = s; } else
		label_0: while(true){
			int xorIndex = 125;
			
			offset++;

			String section = str.substring(offset, offset + sep);

			int key = -1;

			String deChar = "";

			while (true) {
				int temp = key;
				int tempK = key;
				char[] toChars = section.toCharArray();
				int size = toChars.length;
				char[] charArray = toChars;
				int arrayLength = xorIndex;
				int j = 0;
				
				while (true) {
					int arrayLength1 = size;
					char[] charArray1 = charArray;
					int xorIndex1 = arrayLength;
					size = arrayLength1;

					if (arrayLength1 <= j) {
						deChar = new String(charArray).intern();
						int xorParam2 = size;
						switch (temp) {
						case 0:
							s[i++] = deChar;

							if ((offset += sep) < length) {
								sep = str.charAt(offset);
								break;
							}
							strings = s;
							break label_0;
						default:
							s[i++] = deChar;

							if ((offset += sep) < length) {
								sep = str.charAt(offset);
								continue label_0;
							}
							str = "";
							length = str.length();
							sep = 13;
							
							offset = -1;
							
							break;
						}
						xorIndex = 6;
						offset++;
						section = str.substring(offset, offset + sep);
						key = 0;
						break;
					}
					char[] charArray3 = charArray;
					int arrayLength3 = arrayLength;
					int index = j;
					char ch = charArray3[index];
					int num;
					switch (j % 7) {
					case 0:
						num = 40;
						break;
					case 1:
						num = 108;
						break;
					case 2:
						num = 99;
						break;
					case 3:
						num = 102;
						break;
					case 4:
						num = 28;
						break;
					case 5:
						num = 79;
						break;
					default:
						num = 40;
					}
					charArray3[index] = (char) (ch ^ (arrayLength3 ^ num));
					j++;
				}
			}
		}
	}
	
	public boolean valid() {
		return this.ready;
	}

	public ArrayList<String> errorReasons() {
		return this.errorReasons;
	}

	public Table_Abstract shotTable() {
		return this.shotTable;
	}

	public TableParser shotParser() {
		return this.shotParser;
	}

	public Table_Abstract receiverTable() {
		return this.receiverTable;
	}

	public TableParser receiverParser() {
		return this.receiverParser;
	}

	/**
	 * The constructor sets ready only if every check passes. A missing source path, a name shorter
	 * than 2 characters, a missing header entry or a bad block length returns early with a reason
	 * recorded. An existing project directory throws instead. The sampleLimit default of 2000 set
	 * below is always replaced by the argument.
	 */
	public ProjectCreator(Logger logger, String sourcePath, String projectName,
			String cleanName_Raw, boolean compress, float sampleLimit,
			int blockLength, float inputFactor,
			EnsembleHeaderDictionary existingDictionary, 
			boolean binned, boolean makeSparseGather, boolean unusedOption, float interpRate) throws Exception {
		this.ready = false;
		this.errorReasons = new ArrayList<String>();
		this.sampleLimit = 2000.0f;

		this.interpolator = new CubicTraceInterpolator();
		this.decimation = 1;
		this.binGrid = new Grid3D_Conversion();
		this.gridName = strings[68];
		this.gatherType = strings[35];
		this.ensembleTools = new Tools_Ensemble();
		this.killNoisy = false;
		this.noiseMax = 100.0f;
		this.noiseMin = 10.0f;
		this.shotTable = new Table_Memory();
		this.receiverTable = new Table_Memory();
		this.metaTable = new Table_Memory();
		this.traceTablePath = "";
		this.traceCount = 0L;
		this.minBound = 999;

		this.minBoundLong = 999L;
		this.sparseGather = null;
		this.blockWidth = 10;
		this.writtenCount = 0L;

		try {
			this.interpRate = interpRate;

			// Floor the interpolation rate at 2; prepareCompressionOptions divides sampleLimit by
			// it, so this also caps the target sample count at half of sampleLimit.
			this.interpRate = Math.max(2.0f, this.interpRate);

			this.logger = logger;

			this.ready = false;

			this.sourcePath = sourcePath;
			this.projectName = projectName;
			this.projectFile = (this.projectName + strings[41]);

			this.cleanName = Tools_Strings.removeCrap(cleanName_Raw);
			this.compress = compress;
			this.sampleLimit = sampleLimit;

			if (!(Tools_FileSystem.exists_path(this.sourcePath))) {
				this.errorReasons.add(strings[11] + this.sourcePath);

				this.logger.log(Level.INFO, strings[0] + this.sourcePath);
				return;
			}

			if (this.projectName.length() < 2) {
				this.errorReasons.add(strings[23] + this.projectName);

				this.logger.log(Level.INFO, strings[104] + this.projectName);
				return;
			}

			String parentDir = "";
			if (this.cleanName.equalsIgnoreCase(strings[44]))
		
					parentDir = SharedApplicationData.staticsProjectPath();
				
			else parentDir = Tools_FileSystem.confirmSubDirectoryExists(this.sourcePath, strings[24]);
			// This name-only path is used just for the existence check below; projectDir is later
			// replaced by the directory actually created under parentDir.
			this.projectDir = (parentDir + "" + this.projectName);

			String nonChecked_ProjectDir = parentDir + "" + this.projectFile;

			// Both the bare name and the name with the project suffix must be free, so neither
			// form can clash with an earlier project.
			if (!(Tools_FileSystem.exists_path(this.projectDir))
					&& !(Tools_FileSystem.exists_path(nonChecked_ProjectDir))) {
					this.logger.log(Level.INFO, strings[92]
							+ this.projectDir);
			} else {
				this.errorReasons.add(strings[65]
						+ this.projectName);

				this.logger.log(Level.INFO, strings[50]
						+ this.projectName);
				throw new Exception(strings[107]);
			}

			// The required header entries are checked in order, and the first one that is missing
			// stops construction with its group and entry recorded in errorReasons.
			if (!(confirmHeader(existingDictionary, strings[17],
					strings[108])))
				return;

			if (!(confirmHeader(existingDictionary, strings[17],
					strings[76])))
				return;

			if (!(confirmHeader(existingDictionary, strings[17],
					strings[38])))
				return;

			if (!(confirmHeader(existingDictionary, strings[17],
					strings[45])))
				return;

			if (!(confirmHeader(existingDictionary, strings[40],
					strings[91])))
				return;

			if (!(confirmHeader(existingDictionary, strings[40],
					strings[76])))
				return;

			if (!(confirmHeader(existingDictionary, strings[40],
					strings[38])))
				return;

			if (!(confirmHeader(existingDictionary, strings[40],
					strings[115])))
				return;

			this.logger.log(Level.INFO, strings[109]);

			// Without compression, two more entries must already exist in the incoming dictionary;
			// mergeEnsemble adds them itself only when it creates the trace table.
			if (!(this.compress)) {
				if (!(confirmHeader(existingDictionary, strings[12],
						strings[82])))
					return;

				if (!(confirmHeader(existingDictionary, strings[12],
						strings[18])))
					return;
			}

			if (this.compress) {
				// Compression settings are checked before any directory is created, so a bad block
				// length leaves nothing on disk.
				if (!(prepareCompressionOptions(blockLength, inputFactor))) {
					return;
				}
				this.logger.log(Level.INFO, strings[102]);
			}

			this.projectDir = (Tools_FileSystem.confirmSubDirectoryExists(
					parentDir, this.projectFile));

			// From here on the project directory exists, so each failure deletes it before
			// returning.
			if (!(prepareTables())) {
				this.logger.log(Level.INFO, strings[57]);

				Tools_FileSystem.deletePathIfExists(this.projectDir);
				return;
			}

			if (this.compress) {
				if (!(prepareCompressionFile())) {
					Tools_FileSystem.deletePathIfExists(this.projectDir);

					return;
				}

			}

			if (binned)
				this.gridName = strings[87];
			else
				this.gridName = strings[19];

			// Both bin dimensions use one width, chosen by whether the data are binned.
			double gridWidth = Pecos.gridSize(this.gridName);

			this.binGrid.setBinSize(gridWidth, gridWidth);

			if (makeSparseGather)
		
				this.gatherType = strings[10];
			else this.gatherType = strings[54];

			this.ready = true;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[37]
					+ e.getMessage());
			throw e;
		}
	}

	/**
	 * Enables marine mode on the receiver parser. mergeEnsemble thins traces only when compression
	 * is on and thinLineInterval is at least 2, using thinOffset as the line spacing.
	 */
	public void prepareReceiverMarineOptions(double thinOffset,
			int thinLineInterval) {
		try {
			this.decimation = thinLineInterval;

			this.receiverParser.marineMode = true;
			this.receiverParser.marineSpacing = thinOffset;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[77]
					+ e.getMessage());
		}
	}

	/**
	 * Needs projectDir, so it must be called after a successful constructor. Once sparseGather is
	 * set, mergeEnsemble appends every ensemble to it and done flushes it; errors are logged only.
	 */
	public void prepareSparseCmpOptions(double gridWidth, double gridHeight) {
		try {
			String sparsePath = Tools_FileSystem.confirmSubDirectoryExists(
					this.projectDir, strings[117]);

			this.sparseGather = new SparseCmpGatherManager(sparsePath);
			this.sparseGather.upperLimit = 100000.0D;
			this.sparseGather.lowerLimit = 0.0D;

			this.sparseGather.prepare(gridWidth, gridHeight);
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[37]
					+ e.getMessage());
		}
	}

	public void abort() {
		try {
			System.out.println(strings[51]);
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[1]
					+ e.getMessage());
		}
	}

	/**
	 * Finishes the project once. It flushes and releases the trace table, saves the metadata table
	 * and binary copies of all three tables, saves the bin grid, writes a parameter file with
	 * counts and options, and saves parser conflicts. Any exception is logged, not thrown.
	 */
	public void done() {
		try {
			this.logger.log(Level.INFO, strings[66]);

			System.out.println(strings[42]);

			if (!(this.ready)) {
				System.out.println(strings[85]);

				return;
			}

			// Clearing ready first means later mergeEnsemble calls and a second done call do
			// nothing.
			this.ready = false;

			String pecosVersion = strings[33];

			if (this.compress);
			System.out.println(strings[31]);

			this.logger.log(Level.INFO, strings[88]);

			// The trace table must finish appending before the wrapper below reopens its path; the
			// reference is then dropped.
			this.traceTable.finishedAppending(this.logger);
			this.logger.log(Level.INFO, strings[2]);

			this.traceTable = null;
			new TraceTable_Huge_Wrapper(this.traceTablePath);

			this.logger.log(Level.INFO, strings[63]);

			this.metaTable.saveToPath(this.projectDir);

			String dumpPath = Tools_FileSystem.confirmSubDirectoryExists(
					this.projectDir, strings[99]);

			this.shotTable.saveBinary(dumpPath + strings[97]);
			this.receiverTable.saveBinary(dumpPath
					+ strings[110]);

			this.metaTable.saveBinary(dumpPath + strings[4]);
			this.logger.log(Level.INFO, strings[90]);

			System.out.println(strings[106]);

			String projectBinnerFile = this.projectDir + strings[75];

			this.binGrid.save(projectBinnerFile);

			System.out.println(strings[114]);

			ParameterTree projectParameters = new ParameterTree();

			Date date = new Date();
			String dateStr = date.toString();

			projectParameters.string_put(strings[67],
					pecosVersion);

			projectParameters.string_put(strings[47],
					this.gridName);

			projectParameters.string_put(strings[112],
					this.gatherType);

			projectParameters.bool_put(strings[29], true);
			projectParameters.bool_put(strings[111], true);

			projectParameters.bool_put(strings[70], true);

			projectParameters.bool_put(strings[96],
					this.compress);

			// Shot and receiver counts are the row totals the parsers built during mergeEnsemble.
			projectParameters.int_put(strings[59],
					this.shotTable.row_count());

			projectParameters
					.int_put(strings[116],
							this.receiverTable.row_count());

			projectParameters.long_put(strings[48],
					this.traceCount);

			projectParameters.string_put(strings[74],
					this.cleanName);

			projectParameters.string_put(strings[43], dateStr);

			projectParameters
					.string_put(strings[93],
							ChangeLog_Flatirons.singleton().currentVersion());

			String paramFile = this.projectDir + strings[20];

			projectParameters.save(paramFile);

			System.out.println(strings[81]);
			projectParameters.print(0);

			this.logger.log(Level.INFO, strings[69]);

			String shotConflict = this.projectDir + strings[98];

			this.shotParser.saveConflicts(shotConflict);

			String receiverConflict = this.projectDir + strings[64];
			try {
				this.receiverParser.saveConflicts(receiverConflict);

				// The sparse gather is flushed only after both conflict files are saved, and only
				// when prepareSparseCmpOptions created it.
				if (this.sparseGather != null)
					this.sparseGather.flush(true);
			} catch (Exception e) {
				throw e;
			}

			this.logger.log(Level.INFO, strings[36]);
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[79]
					+ e.getMessage());
		}
	}

	/**
	 * Snaps each trace's X and Y to the nearest multiple of marineSpacing and keeps a trace only
	 * when both line indices divide evenly by decimation. For example, with spacing 25 and
	 * decimation 2, x=260 gives index (int)(0.5+10.4)=10 and is kept at 250, while x=130 gives 5
	 * and is killed. Killed traces are then removed from the ensemble.
	 */
	protected void marineDecimation(Ensemble ensemble) {
		try {
			int originalCount = ensemble.traceCount();

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();

			int xPosition = dictionary.getEntryIndex(strings[40], strings[83]);

			int yPosition = ensemble.dictionary().getEntryIndex(strings[40], strings[101]);

			// The kill flag is added to the dictionary so removeKilledTraces can act on it; every
			// trace is set to true or false.
			int killPosition = ensemble.dictionary().addEntry(strings[12], strings[55], DataType.Bool);

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);

				double x = trace.header().getDouble(xPosition);
				double y = trace.header().getDouble(yPosition);

				int yLine = (int) (0.5D + y / this.receiverParser.marineSpacing);

				int xLine = (int) (0.5D + x / this.receiverParser.marineSpacing);
				try {
					// Thinning keeps only traces whose Y and X line indices are both multiples of
					// decimation.
					boolean result = yLine % this.decimation == 0;

					result = (result) && (xLine % this.decimation == 0);

					if (!(result)) {
						trace.header().putBool(killPosition, true);
					} else {
						trace.header().putBool(killPosition, false);

						trace.header().putDouble(xPosition,
								xLine * this.receiverParser.marineSpacing);

						trace.header().putDouble(yPosition,
								yLine * this.receiverParser.marineSpacing);
					}
				} catch (Exception e) {
					throw e;
				}
			}

			ensemble.removeKilledTraces();

			int removed = originalCount - ensemble.traceCount();
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[9]
					+ e.getMessage());
		}
	}

	// Each block of samples is stored as a float scale followed by one byte per sample.
	protected void appendData(Ensemble ensemble) {
		try {
			if (ensemble.traceCount() < 1)
				return;

			// traceCount grows only after the trace table append in mergeEnsemble. If the table
			// took a different number of traces than this file, the two no longer line up, so
			// compression stops by clearing ready.
			if (this.writtenCount != this.traceCount) {
				this.ready = false;
				return;
			}

			int expectedFileLength = ensemble.traceCount() * this.recordSize;

			// One buffer holds the whole ensemble. With 1404-byte records, a 50-trace ensemble
			// needs 70200 bytes.
			ByteBuffer fileBuffer = ByteBuffer_Shared.buffer(1, expectedFileLength);

			byte[] fileBytes = fileBuffer.array();

			for (int i = 0; i < ensemble.traceCount(); i++) {
				EnsembleTrace trace = ensemble.trace(i);

				FloatArrayWrapper inputData = trace.data();
				try {
					if (this.buffer.length < inputData.length()) {
						this.buffer = new float[inputData.length()];
					}

					inputData.copyToArray(this.buffer);
				} catch (Exception e) {
					throw e;
				}
				
				this.interpolator.prepareInput(this.buffer, 0.0F,
						this.inputFactor);

				this.interpolator.interpolate(this.interpolated, 0.0F,
						this.interpRate);

				int arrayPosition = i * this.recordSize;

				fileBuffer.putFloat(arrayPosition, 0.0F);
				arrayPosition += 4;

				for (int block = 0; block < this.blockCount; block++) {
					// The tiny floor keeps the scale finite for an all-zero block, whose samples
					// then encode as 0.
					float maxValue = 1e-20F;

					for (int j = 0; j < this.blockWidth; j++) {
						float sampleValue = this.interpolated[j + block * this.blockWidth];

						maxValue = Math.max(maxValue, Math.abs(sampleValue));
					}

					// The scale maps the block's largest absolute sample to BYTE_RANGE, and it is
					// stored ahead of the block so each byte can be divided by it to recover the
					// sample.
					float magnification = CompressedSeismicFile.BYTE_RANGE / maxValue;

					fileBuffer.putFloat(arrayPosition, magnification);

					arrayPosition += 4;

					for (int k = 0; k < this.blockWidth; k++) {
						float sampleValue = this.interpolated[k + block * this.blockWidth];

						int value = (int) (magnification * sampleValue);

						try {
							fileBytes[(arrayPosition++)] = ((byte) value);
						} catch (Exception e) {
							throw e;
						}
					}
				}
				++this.writtenCount;
			}

			// The file is reopened for each ensemble and written at its current end, after the
			// header that prepareCompressionFile wrote.
			RandomAccessFile rawFile = new RandomAccessFile(
					this.compressionFile, strings[84]);

			long length = rawFile.length();

			rawFile.seek(length);

			rawFile.write(fileBuffer.array(), 0, expectedFileLength);

			length = rawFile.length();

			// The expected length is the fixed header plus every record written so far; a mismatch
			// prints a message and does not stop the run.
			long expected = CompressedSeismicFile.HEADER_BYTES + this.writtenCount * this.recordSize;
			try {
				if (expected != length)
					System.out.println(strings[22]);
			} catch (Exception e) {
				throw e;
			}

			rawFile.close();
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[53]
					+ e.getMessage());

			this.ready = false;
		}
	}

	/**
	 * Derives the compressed layout. With sampleLimit 2000 and interpRate 2: targetSamples =
	 * (int)(0.5+1000) = 1000, blockCount = 1000/10 = 100, headerSize = 14, and recordSize = 4 +
	 * 14*100 = 1404. A blockLength below 5 is rejected, and inputFactor is floored at 0.1.
	 */
	protected boolean prepareCompressionOptions(int blockLength,
			float inputFactor) {
		try {
			if (blockLength < 5) {
				this.logger.log(Level.INFO, strings[46]);

				this.errorReasons.add(strings[34]);

				return false;
			}

			this.blockLength = blockLength;

			try {
				this.buffer = new float[this.blockLength];

				this.inputFactor = inputFactor;
				if (this.inputFactor < 0.1F) {
					this.inputFactor = 0.1F;
				}
			} catch (Exception e) {
				throw e;
			}
			this.targetSamples = (int) (0.5D
					+ this.sampleLimit / this.interpRate);

			// Integer division drops any partial block, and the floor of 1 keeps at least
			// blockWidth samples even when sampleLimit is very small.
			this.blockCount = (this.targetSamples / this.blockWidth);

			this.blockCount = Math.max(this.blockCount, 1);

			this.targetSamples = (this.blockWidth * this.blockCount);

			this.interpolated = new float[this.targetSamples];

			this.headerSize = (4 + this.blockWidth);

			this.recordSize = (4 + this.headerSize * this.blockCount);

			return true;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[78]
					+ e.getMessage());

			this.errorReasons.add(e.getMessage());
		}

		return false;
	}

	// Writes a fixed 100-byte header; compressed trace records are appended after it.
	protected boolean prepareCompressionFile() {
		try {
			String compressionPath = Tools_FileSystem
					.confirmSubDirectoryExists(this.projectDir, strings[14]);

			this.compressionPath = (compressionPath + "" + this.projectName + strings[7]);

			this.compressionFile = (this.compressionPath + strings[27]);

			RandomAccessFile file = new RandomAccessFile(this.compressionFile,
					strings[94]);

			int row = this.metaTable.row_increment();

			// The same 1000 is written to the file header below and to a header entry on each
			// compressed trace in mergeEnsemble.
			this.metaTable.putInt(row, this.intColumn, 1000);

			int i = 0;
			String cleanName = "";
			// When the name ends with the checked suffix, the suffix length is removed; a nonzero
			// modeShift keeps the full name instead.
			if (this.projectName.endsWith(strings[13])) {
				i = this.projectName.length() - strings[41].length();

				cleanName = this.projectName.substring(0, i);

				if (modeShift() != 0)
					cleanName = this.projectName;
			} else cleanName = this.projectName;

			this.metaTable.putString(row, this.textColumn, cleanName
					+ strings[95]);

			this.metaTable.putString(row, this.pathColumn, compressionPath);

			ByteBuffer buffer = ByteBuffer.allocate(100);

			buffer.putInt(0, 420024);
			buffer.putInt(4, 1000);

			buffer.putFloat(8, this.interpRate);

			buffer.putInt(12, this.blockWidth);

			buffer.putInt(16, this.blockCount);

			file.write(buffer.array(), 0, 100);

			file.close();

			return true;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[30]
					+ e.getMessage());

			this.errorReasons.add(e.getMessage());
		}

		return false;
	}

	/**
	 * Enables noise checking in mergeEnsemble with clamped limits: minValue is held within 0.5 to
	 * 90 and maxValue within 50 to 500. For example, (1000, 0.1) becomes max 500 and min 0.5.
	 */
	public void killNoisyTraces(float maxValue, float minValue) {
		try {
			this.killNoisy = true;
			this.noiseMin = Math.max(minValue, 0.5F);
			this.noiseMin = Math.min(this.noiseMin, 90.0F);

			this.noiseMax = Math.max(maxValue, 50.0F);
			this.noiseMax = Math.min(this.noiseMax, 500.0F);
		} catch (Exception e) {
		}
	}

	/**
	 * Processes one ensemble only when ready is set. The steps run in order: marine thinning,
	 * compressed append, default headers, plugin headers, noise check, shot and receiver parsing,
	 * bin computation, trace table append, sparse gather append, and the traceCount update.
	 * Exceptions are logged, not thrown.
	 */
	public void mergeEnsemble(Ensemble ensemble) {
		try {
			if (!(this.ready)) {
				this.logger.log(Level.INFO, strings[58]);

				return;
			}

			// Thinning runs before compression and the table append, so removed traces never reach
			// the compressed file or the trace table.
			if ((this.compress) && 
					(this.receiverParser.marineMode) && 
					(this.decimation >= 2)) {
				marineDecimation(ensemble);
			}
			try {
				if (this.compress) {
					Tools_Ensemble.setHeaderValue(ensemble, strings[72], strings[82], 0, 1000, 0);

					// Trace numbering is seeded with the running traceCount, so it continues
					// across ensembles instead of restarting at each one.
					Tools_Ensemble.setHeaderLong(ensemble,
							strings[12],
							strings[61], 0,
							this.traceCount,
							1L);

					appendData(ensemble);
				}
			} catch (Exception e) {
				throw e;
			}
			try {
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[105], 0, 0, 0);

				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[52], 0, 0, 0);

				// This header is reset to -9999 only when the dictionary lacks the entry checked
				// here; otherwise the incoming values are kept.
				boolean keepFloat = ensemble
						.dictionary()
						.containsEntry(
								strings[12],
								strings[6]);

				if (!(keepFloat)) {
					Tools_Ensemble.setHeaderValue(ensemble,
							strings[12],
							strings[113], 0, -9999, 0);
				}

			} catch (Exception e) {
				throw e;
			}
			
			try {
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[86], 0, -9999, 0);

				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[103], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[28], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[71], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[26], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[89], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[73], 0, -9999, 0);
				
				Tools_Ensemble.setHeaderValue(ensemble,
						strings[12],
						strings[8], 0, -9999, 0);
				
				if(PluginManager.singleton().currentPlugin() != null)
					PluginManager.singleton().currentPlugin().addFBPTraceHeaderValues(ensemble);
				
			} catch (Exception e) {
				throw e;
			}

			// Failures in the noise check are ignored, so one bad ensemble still gets merged.
			if (this.killNoisy) {
				try {
					this.ensembleTools.computeNoiseLevel(ensemble,
							false, true, this.noiseMax, this.noiseMin, true);
				} catch (Exception ignored) {
				}
			}

			try {
				this.shotParser.mergeMode = true;
				this.receiverParser.mergeMode = true;

				this.shotParser.handleEnsemble(ensemble);
				this.receiverParser.handleEnsemble(ensemble);

				Tools_Ensemble.computeInlineCrossline(ensemble, this.binGrid);

				// The trace table is created from the first ensemble, after three entries are
				// added to its dictionary, so the table layout includes them.
				if (this.traceTable == null) {
					ensemble.dictionary()
							.addEntry(strings[12],
									strings[113],
									DataType.Float);

					ensemble.dictionary().addEntry(
							strings[12],
							strings[82],
							DataType.Int);

					ensemble.dictionary()
							.addEntry(strings[12],
									strings[18],
									DataType.Long);

					this.traceTable = new TraceTable_Huge(this.traceTablePath,
							strings[12], ensemble, 6);
				}

			} catch (Exception e) {
				throw e;
			}

			// The count actually written, not the ensemble size, is added to traceCount, and
			// appendData compares it with writtenCount on the next ensemble.
			int written = this.traceTable.appendEnsemble(ensemble);
			try {
				if (written != ensemble.traceCount()) {
					System.out.println(strings[56]);
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				// A second numbering header is seeded from traceCount before traceCount is
				// advanced, so it uses the same starting value as the first; failures here are
				// ignored.
				if (this.sparseGather != null) {
					Tools_Ensemble.setHeaderLong(
							ensemble,
							strings[12],
							strings[39], 0,
							this.traceCount, 1L);

					this.sparseGather.append(ensemble);
				}
			} catch (Exception ignored) {
			}

			this.traceCount += written;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[16]
					+ e.getMessage());
		}
	}

	/**
	 * Names the three tables, adds the metadata table's integer, text and path columns, creates
	 * the trace table directory, and binds each parser to its table. prepareCompressionFile later
	 * writes into these columns, so this must run first.
	 */
	protected boolean prepareTables() {
		try {
			this.metaTable.setName(strings[25]);

			this.intColumn = this.metaTable.column_append(strings[21],
					DataType.Int);

			this.textColumn = this.metaTable.column_append(strings[100],
					DataType.Text);

			this.pathColumn = this.metaTable.column_append(strings[3],
					DataType.Text);

			this.traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(
					this.projectDir, strings[5]);

			this.receiverTable.setName(strings[80]);
			this.receiverParser = new TableParser(this.receiverTable);

			this.shotTable.setName(strings[49]);
			this.shotParser = new TableParser(this.shotTable);

			return true;
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[15]
					+ e.getMessage());

			this.errorReasons.add(e.getMessage());

			if (ExceptionMonitor.getControlFlags() != null)
				setMode(getMode() + 1);
		}

		return false;
	}

	/**
	 * Returns true only when the dictionary already has the group and entry. Otherwise, or on an
	 * exception, it records a reason, logs it and returns false.
	 */
	protected boolean confirmHeader(EnsembleHeaderDictionary dictionary,
			String group, String entry) {
		try {
			if (dictionary.containsEntry(group, entry)) {
				return true;
			}

			this.errorReasons.add(strings[60]
					+ group + "" + entry);

			this.logger.log(Level.INFO, strings[62]
					+ group + "" + entry);
		} catch (Exception e) {
			this.logger.log(Level.INFO, strings[32]
					+ e.getMessage());

			this.errorReasons.add(e.getMessage());
		}

		return false;
	}
	public static void setMode(int mode) {
		ProjectCreator.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	/**
	 * Returns 23 when mode is zero and 0 otherwise; prepareCompressionFile keeps the full project
	 * name when the result is nonzero.
	 */
	public static int modeShift() {
		return getMode() == 0 ? 23 : 0;
	}
}
