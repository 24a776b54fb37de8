/*
 * Models a straight seismic line as a row of evenly spaced trace positions, each stored in its own
 * binary file, plus an index file that holds the line's geometry. One constructor lays out a new
 * line and writes an empty header into each trace file; the other rebuilds the same positions from
 * a saved index. importEnsemble assigns each input trace to every position within maxDistance,
 * converts it to 16-bit samples and buffers it; flushTraces appends those buffers to the files;
 * saveMetadata flushes, then writes record counts into each file header and writes the index.
 * fillTrace reads one file back into an Ensemble, which in turn feeds the sweep tracker, the
 * loaders and the image builders.
 */
package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.EnsembleGeometry;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.CancelCheck;
import com.BrasaLin.Stack.EnsembleStore;
import com.BrasaLin.Stack.OffsetIndex;
import com.BrasaLin.Stack.Resampler;
import com.BrasaLin.Windows.Java2D.Paintables.Grid2D;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * The traces list, sampleCount and traceRecordSize must match what is on disk, because fillTrace
 * checks each file's length against them before it decodes any records.
 */
public class SeismicLine {

	protected CancelCheck processor; // used for generating distance images

	public float[][] gridValues = null;

	public double coordX;
	public double coordY;

	/**
	 * Stays -9999 on a new line until saveMetadata sets it to 1001; the loading constructor reads
	 * it from the index. fillTrace reads job numbers only when it is at least 1001.
	 */
	protected int version = -9999;

	///////////////////
	// Traces

	protected String tempDir;

	protected SeismicTableModel sweepTracker;

	protected int headerSize = 40; // bytes the trace header will occupy

	// [4] (int) magic number
	// [4] (int) Y gridpoint
	// [4] (int) X gridpoint
	// [4] (float) scale factor
	// [4] (int) job number

	protected int traceRecordSize = 24; // bytes each trace record will occupy
	/**
	 * Set to 100 by both constructors, but only bytes 0-23 are used: x as a double at 0, y as a
	 * double at 8, the position index as an int at 16 and the record count as an int at 20.
	 */
	protected int fileHeaderSize;

	/**
	 * One entry per position along the line, in line order, so a list index is a position index;
	 * the loaders and image builders index other data by it.
	 */
	protected ArrayList<TraceFile> traces;

	///////////////////////
	// File Names

	public static final String defaultExtension;
	/**
	 * Path without extension; trace file names and the index path are built from it by
	 * concatenation, and the subdirectories are created under it.
	 */
	protected String basePath;
	protected String indexPath;
	protected String objectName;
	protected String directory;

	protected EnsembleStore ensembleStore;

	/////////////////
	// Important Info
	// Read from Index File On Load

	protected float sampleInterval;
	/**
	 * Radians from Math.atan2(dy, dx), measured from the +x axis; its cosine and sine place every
	 * position and drive the projection in importEnsemble.
	 */
	protected double azimuth;
	/**
	 * Radius around a position within which an imported trace is assigned to it; the test is
	 * strictly less than.
	 */
	protected double maxDistance;
	protected double stepLength;
	/**
	 * spacing * (count - 1), so it can be shorter than the distance between the requested
	 * endpoints.
	 */
	protected double lineLength;
	protected double startX;
	protected double startY;
	protected double endX; // computed from startX, startY, azimuth, and lineLength
	protected double endY;

	/////////////////
	// File Manipulation

	protected float[] sampleBuffer;

	public boolean projectStart; // either flag projects imported trace coordinates on to the line
	public boolean projectEnd;

	/////////////////
	// Metadata

	protected int sampleCount;

	/////////////////
	// Work Files
	protected OffsetIndex offsetIndex;
	/**
	 * Both stay empty strings until initDirectories succeeds.
	 */
	protected String workDir;
	protected String traceDir;

	/////////////////
	// Image Operations

	protected Resampler resampler;

	// Offsets
	public double minOffset;
	/**
	 * Together with minOffset, the inclusive range of header offset values that importEnsemble
	 * accepts; the defaults are 0 to 100000.
	 */
	public double maxOffset;

	private static RefractionSession[] contexts;
	/**
	 * Shared table that supplies every file suffix, open mode, header name and dialog message by
	 * index.
	 */
	private static final String[] strings;

	static {
		// Decodes the string table
		String[] decoded = new String[40];
		// The static block fills the 40-slot table once, when the class loads, before any instance
		// exists.
		int decodedCount = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		setContexts(null);

		char chunkLen = '\n';
		int pos = -1;
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		decode:
		while (true) {
			int seed = 84;
			pos++;
			String chunk = encoded.substring(pos, pos + chunkLen);
			int state = -1;
			while (true) {
				int mode = state;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int key = seed;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String result = new String(chars).intern();

						switch (mode) {
							case 0 -> {
								decoded[decodedCount++] = result;

								pos += chunkLen;
								if (pos < encodedLength) {
									chunkLen = encoded.charAt(pos);
								} else {
									break decode;
								}
							}
							default -> {
								decoded[decodedCount++] = result;

								pos += chunkLen;
								if (pos < encodedLength) {
									chunkLen = encoded.charAt(pos);
									continue decode;
								}

								encoded = "";
								encodedLength = encoded.length();
								chunkLen = '\n';
								pos = -1;
							}
						}

						seed = 108;
						pos++;
						chunk = encoded.substring(pos, pos + chunkLen);
						state = 0;
						break;
					}

					char ch = chars[index];
					int mask;
					switch (index % 7) {
						case 0 -> mask = 13;
						case 1 -> mask = 50;
						case 2 -> mask = 119;
						case 3 -> mask = 55;
						case 4 -> mask = 88;
						case 5 -> mask = 29;
						default -> mask = 12;
					}

					// Transforms each character in place by XOR with the chunk's key combined with
					// a mask that repeats every seven positions.
					chars[index] = (char) (ch ^ (key ^ mask));
					index++;
				}
			}
		}

		strings = decoded;
		// Taken from the same table, so it is fixed once the class has loaded.
		defaultExtension = strings[28];
	}

	/**
	 * Must be called before buildDistanceImage, which queries this object for every grid cell.
	 */
	public void setProcessor(CancelCheck src) {
		processor = src;
	}

	public int getVersion() {
		return version;
	}

	/**
	 * Returns false only when the tracker is loaded and its bin width lies within 0.01 of offset.
	 * For example, 5.005 against 5.0 gives a difference of 0.005, so the result is false. Any
	 * exception also yields true.
	 */
	public boolean offsetDiffers(double offset) {
		try {
			if (!sweepTracker.isLoaded()) {
				return true;
			}

			double diff = Math.abs(offset - sweepTracker.getBinWidth());
			if (diff > 0.01) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return true;
	}

	public SeismicTableModel getSweepTracker() {
		return sweepTracker;
	}

	/**
	 * Deletes and recreates the temp directory, configures the tracker with the current record
	 * layout, then reads every position, prepares it and indexes it. Failures are reported to
	 * ExceptionMonitor and not rethrown, and in that case the tracker is not saved.
	 */
	public void generateTraces(double xOff, JProgressBar progBar) {
		RefractionSession[] contexts = getContexts();
		try {
			Tools_FileSystem.deletePathIfExists(tempDir);
			tempDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[7]);

			sweepTracker.configure(xOff, headerSize, traceRecordSize, sampleInterval, sampleCount);

			Ensemble instance = new Ensemble();

			progBar.setMinimum(0);
			progBar.setMaximum(getTraceCount());

			int i = 0;
			while (i < getTraceCount()) {
				try {
					progBar.setValue(i);
					// paintImmediately repaints the bar synchronously, so progress appears even
					// though this loop never yields to the event queue.
					progBar.paintImmediately(0, 0, 555, 25);

					// Passing true makes each ensemble trace also carry its full on-disk record in
					// tr.z, which the tracker can then index.
					fillTrace(i, instance, true);

					RefractionSession.getInstance().prepareEnsemble(instance, false, false);

					sweepTracker.indexEnsemble(instance);
					i++;

					if (contexts != null) {
						return;
					}

					if (contexts == null) {
						continue;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				break;
			}

			progBar.setValue(0);
			sweepTracker.save();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public int getTraceCount() {
		return traces.size();
	}

	public TraceFile getTrace(int index) {
		return traces.get(index);
	}

	public double getTraceX(int i) {
		return traces.get(i).x;
	}

	public double getTraceY(int i) {
		return traces.get(i).y;
	}

	public String getBasePath() {
		return basePath;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getDirectory() {
		return directory;
	}

	/**
	 * Joins the two parts by plain concatenation and adds no separator.
	 */
	public String resolveDirectoryPath(String single) {
		return directory + "" + single;
	}

	/**
	 * Returns null after reporting when the listing fails.
	 */
	public ArrayList<String> listFiles() {
		try {
			return Tools_FileSystem.files(directory, false, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public ArrayList<String> listTraceFiles() {
		try {
			return Tools_FileSystem.files(traceDir, false, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Writes into traceDir, whereas saveEnsemble writes into directory. Both report failures and
	 * then rethrow them.
	 */
	public void saveTraceEnsemble(String shortName, Ensemble e, float win0, float win1, int startIndex) throws Exception {
		try {
			String path = traceDir + "" + shortName;

			ensembleStore.write(path, e, win0, win1, startIndex);
		} catch (Exception f) {
			ExceptionMonitor.add(f);
			throw f;
		}
	}

	public void saveEnsemble(String shortName, Ensemble e, float win0, float win1, int startIndex) throws Exception {
		try {
			String path = resolveDirectoryPath(shortName);

			ensembleStore.write(path, e, win0, win1, startIndex);
		} catch (Exception f) {
			ExceptionMonitor.add(f);
			throw f;
		}
	}

	/**
	 * Returns null when no file exists. Otherwise it adds one int and two double header columns
	 * and stamps trace i with i and with the coordinates of line position i. The ensemble must not
	 * hold more traces than the line has positions, or traces.get throws
	 * IndexOutOfBoundsException, which is reported and rethrown.
	 */
	public Ensemble loadTraceEnsemble(String shortName) throws Exception {
		RefractionSession[] contexts = getContexts();
		try {
			String path = traceDir + "" + shortName;
			if (!Tools_FileSystem.exists_file(path)) {
				return null;
			}

			Ensemble e = ensembleStore.read(path);

			EnsembleHeaderDictionary hd = e.dictionary();
			// addEntry returns the column index that the putInt and putDouble calls below write
			// to.
			int indIndex = hd.addEntry(strings[4], strings[10], DataType.Int);

			int xcoIndex = e.dictionary().addEntry(strings[4], strings[11], DataType.Double);
			int ycoIndex = e.dictionary().addEntry(strings[4], strings[21], DataType.Double);

			int i = 0;
			while (i < e.traceCount()) {
				Ensemble curEnsemble = e;

				if (contexts != null) {
					return curEnsemble;
				}

				Column_Abstract trType = e.trace(i).header();

				double xCoord = getTraceX(i);
				double yCoord = getTraceY(i);
				trType.putInt(indIndex, i);
				trType.putDouble(xcoIndex, xCoord);
				trType.putDouble(ycoIndex, yCoord);
				i++;

				if (contexts != null) {
					break;
				}
			}

			return e;
		} catch (Exception f) {
			ExceptionMonitor.add(f);
			throw f;
		}
	}

	/**
	 * Same stamping as loadTraceEnsemble, but it reads from directory and uses different header
	 * names.
	 */
	public Ensemble loadEnsemble(String shortName) throws Exception {
		RefractionSession[] contexts = getContexts();
		try {
			String path = resolveDirectoryPath(shortName);
			if (!Tools_FileSystem.exists_file(path)) {
				return null;
			}

			Ensemble e = ensembleStore.read(path);

			EnsembleHeaderDictionary hd = e.dictionary();
			int indIndex = hd.addEntry(strings[4], strings[19], DataType.Int);

			int xcoIndex = e.dictionary().addEntry(strings[4], strings[1], DataType.Double);
			int ycoIndex = e.dictionary().addEntry(strings[4], strings[24], DataType.Double);

			int i = 0;
			while (i < e.traceCount()) {
				Ensemble curEnsemble = e;

				if (contexts != null) {
					return curEnsemble;
				}

				Column_Abstract trType = e.trace(i).header();

				double xCoord = getTraceX(i);
				double yCoord = getTraceY(i);
				trType.putInt(indIndex, i);
				trType.putDouble(xcoIndex, xCoord);
				trType.putDouble(ycoIndex, yCoord);
				i++;
				if (contexts != null) {
					break;
				}
			}

			return e;
		} catch (Exception f) {
			ExceptionMonitor.add(f);
			throw f;
		}
	}

	public float getSampleInterval2() {
		return sampleInterval;
	}

	public double getStartX() {
		return startX;
	}

	public double getEndX() {
		return endX;
	}

	public double getStartY() {
		return startY;
	}

	public double getEndY() {
		return endY;
	}

	public int getSampleCount() {
		return sampleCount;
	}

	public OffsetIndex getOffsetIndex() {
		return offsetIndex;
	}

	public String getWorkDir() {
		return workDir;
	}

	public String getTraceDir() {
		return traceDir;
	}

	public boolean isNameAvailable(String name) {
		try {
			if (name == null) {
				return false;
			}

			// The length test applies to the cleaned name, so a name that cleans down to fewer
			// than 2 characters is rejected.
			name = Tools_Strings.removeCrap(name, true);
			if (name.length() < 2) {
				return false;
			}

			String path = traceDir + "" + name;
			try {
				if (!Tools_FileSystem.exists_path(path)) {
					return true;
				}
			} catch (Exception e) {
				// An existing path falls through to return false; any exception also gives false
				// after it is reported.
				throw wrapException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}

		return false;
	}

	/**
	 * Order matters: traceDir is created inside workDir, and the Resampler is sized with
	 * getTraceCount(), so traces must already be filled. Both constructors call this last. If it
	 * fails, the failure is reported and the directory fields keep their previous values.
	 */
	protected void initDirectories() {
		try {
			workDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[17]);
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, strings[39]);

			String indexPath = workDir + strings[32];
			offsetIndex = new OffsetIndex(indexPath);

			String resamName = workDir + strings[36];
			resampler = new Resampler(resamName, getTraceCount(), this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public Resampler getResampler() {
		return resampler;
	}

	public Grid2D buildImage() {
		RefractionSession[] contexts = getContexts();
		try {
			int cellCount = offsetIndex.getCellCount();
			float minDist = (float) offsetIndex.getMinDistance();
			float maxDist = (float) offsetIndex.getMaxDistance();
			// Spreads cellCount samples evenly from minDist to maxDist inclusive. For example, 0
			// to 100 with 11 cells gives a step of 10.
			float step = (maxDist - minDist) / (cellCount - 1);

			resampler.resample(minDist, step, cellCount);

			// Columns are line positions and rows are resampled cells; setAxis later labels the
			// rows as minDist + row * step.
			Grid2D grid = new Grid2D(traces.size(), cellCount);

			int t = 0;
			while (t < traces.size()) {
				float[] trace = resampler.getResampledTrace(t);

				if (contexts != null) {
					return grid;
				}

				int c = 0;
				while (true) {
					if (c < cellCount) {
						try {
							grid.setValue(t, c, trace[c]);
							c++;
							if (contexts != null) {
								break;
							}
							if (contexts == null) {
								continue;
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
					}
					t++;
					break;
				}

				if (contexts != null) {
					break;
				}
			}

			grid.setAxis(minDist, step);

			return grid;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Lays out a new line from the two endpoints and writes a header-only file for each position.
	 * Failures are reported and rethrown.
	 */
	public SeismicLine(
			String fullPath_noExtension,
			double startX,
			double startY,
			double endX,
			double endY,
			double spacing,
			double maximumDistance) throws Exception {
		RefractionSession[] contexts = getContexts();
		fileHeaderSize = 100;

		traces = new ArrayList<>();
		ensembleStore = new EnsembleStore();

		sampleInterval = -9999;

		projectStart = false;
		projectEnd = false;

		sampleCount = 0;

		workDir = "";
		traceDir = "";

		minOffset = 0.0;
		maxOffset = 100000;

		try {
			basePath = fullPath_noExtension;
			objectName = Tools_FileSystem.getObjectName(basePath);

			directory = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[39]);
			indexPath = basePath + strings[6];

			tempDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[25]);
			sweepTracker = new SeismicTableModel(tempDir);

			sampleCount = RefractionSession.getInstance().getSampleCount();

			double dx = endX - startX;
			double dy = endY - startY;

			double lineLength = Math.sqrt((dx * dx) + (dy * dy));
			double azimuth = Math.atan2(dy, dx);
			// Adding 0.9 before truncating rounds up any fractional part of at least 0.1. For
			// example, 1000 / 10 gives 100.9, which truncates to 100 positions, while 992 / 10
			// gives 100.1, which also gives 100.
			int traceCount = (int) (0.9 + (lineLength / spacing));

			this.maxDistance = maximumDistance;
			this.azimuth = azimuth;
			this.stepLength = spacing;
			// Recomputed so the last position lies exactly (count - 1) spacings from the start:
			// for 100 positions at 10, the length is 990, and endX and endY are pulled in to
			// match.
			this.lineLength = spacing * (traceCount - 1);

			this.startX = startX;
			this.startY = startY;
			this.endX = this.startX + (this.lineLength * Math.cos(azimuth));
			this.endY = this.startY + (this.lineLength * Math.sin(azimuth));

			// Header buffer reused for every file; only bytes 0-23 are set, with a record count of
			// zero, and the full 100 bytes are written.
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);

			int i = 0;
			while (true) {
				if (i < traceCount) {
					double trDistance = spacing * i;

					TraceFile trace = new TraceFile();

					trace.index = i;
					trace.numSamples = 0;

					trace.x = this.startX + (trDistance * Math.cos(azimuth));
					trace.y = this.startY + (trDistance * Math.sin(azimuth));

					String[] strings = SeismicLine.strings;
					// The file name is the base path plus the position index, formatted with a
					// pattern from the table.
					trace.filePath = fullPath_noExtension + ""
							+ String.format(strings[26], trace.index);

					buf.putDouble(0, trace.x);
					buf.putDouble(8, trace.y);
					buf.putInt(16, trace.index);
					buf.putInt(20, trace.numSamples);

					RandomAccessFile raf = new RandomAccessFile(trace.filePath, strings[18]);

					try {
						raf.write(buf.array(), 0, fileHeaderSize);
						raf.close();

						traces.add(trace);
						i++;

						if (contexts != null) {
							break;
						}
						if (contexts == null) {
							continue;
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}

				// One record is a 40-byte header plus 2 bytes per sample. For example, 1000
				// samples give 40 + 2000 = 2040 bytes.
				traceRecordSize = headerSize + (2 * sampleCount);

				// Runs after the loop so that the Resampler sees the final number of positions.
				initDirectories();
				break;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		try {
			if (RefractionSession.getFlags() != null) {
				setContexts(new RefractionSession[2]);
			}
		} catch (Exception e) {
			throw wrapException(e);
		}
	}

	/**
	 * Reads like fillTrace but without copying the raw records; failures are reported and
	 * rethrown.
	 */
	public void readTraceInto(int traceIndex, Ensemble ens) throws Exception {
		try {
			fillTrace(traceIndex, ens, false);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Replaces the ensemble's traces with the records from one position's file. The whole file is
	 * read in a single pass, checked, and decoded record by record into new ensemble traces.
	 */
	public void fillTrace(int traceIndex, Ensemble ens, boolean includeRawBuffer) throws Exception {
		RefractionSession[] contexts = getContexts();
		try {
			ens.clearTraces(false);

			TraceFile traceFile = traces.get(traceIndex);

			RandomAccessFile raf = new RandomAccessFile(traceFile.filePath, strings[18]);

			int byteCount = (int) raf.length();
			// A known count fixes the expected size: with 3 records of 2040 bytes, 100 + 6120 =
			// 6220. A negative count, as set by the loading constructor, accepts the file's length
			// as it is and takes the count from the header below.
			if (traceFile.numSamples >= 0) {
				byteCount = fileHeaderSize + (traceFile.numSamples * traceRecordSize);
			}

			long length = raf.length();

			try {
				if (length != byteCount) {
					raf.close();
					// The file is closed before the throw, so a size mismatch leaves no open
					// handle.
					throw new Exception(strings[5]);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			// The buffer holds the entire file, header included, so record offsets below are
			// counted from the file start.
			ByteBuffer buf = ByteBuffer_Shared.buffer(0, byteCount);

			try {
				raf.read(buf.array(), 0, byteCount);
				raf.close();

				// Caches the index and record count read from the header, so later calls get the
				// exact size check.
				if (traceFile.numSamples < 0) {
					traceFile.index = buf.getInt(16);
					traceFile.numSamples = buf.getInt(20);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			int xoffIndex = ens.dictionary().addEntry(strings[13], strings[30], DataType.Int);
			int yoffIndex = ens.dictionary().addEntry(strings[4], strings[38], DataType.Int);

			int jobIndex = -9999;
			if (version >= 1001) {
				jobIndex = ens.dictionary().addEntry(strings[4], strings[8], DataType.Long);
			}

			try {
				// sampleBuffer is reused across calls and reallocated only when sampleCount has
				// changed since it was created.
				if (sampleBuffer == null) {
					sampleBuffer = new float[sampleCount];
				}
			} catch (Exception ex2) {
				throw wrapException(ex2);
			}

			try {
				if (sampleBuffer.length != sampleCount) {
					sampleBuffer = new float[sampleCount];
				}
			} catch (Exception ex2) {
				throw wrapException(ex2);
			}

			int i = 0;
			while (i < traceFile.numSamples) {
				// Record i starts after the file header at i * traceRecordSize. For example,
				// record 2 of 2040-byte records starts at 100 + 4080 = 4180.
				int recordStart = fileHeaderSize + (i * traceRecordSize);

				int word = buf.getInt(recordStart + 0);
				int xpos = buf.getInt(recordStart + 8);
				int ypos = buf.getInt(recordStart + 4);
				float maxVal = buf.getFloat(recordStart + 12);

				try {
					if (contexts != null) {
						return;
					}
					try {
						// Each record must begin with the same magic value that flushTraces
						// writes; otherwise the whole read fails.
						if (word != 8254829) {
							throw new Exception(strings[37]);
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				EnsembleTrace tr = ens.addTrace();

				tr.header().putInt(xoffIndex, xpos);
				tr.header().putInt(yoffIndex, ypos);

				if (jobIndex >= 0) {
					int val = buf.getInt(recordStart + 16);
					tr.header().putLong(jobIndex, val);
				}

				int pos = recordStart + headerSize;

				int k = 0;
				while (k < sampleCount) {
					short rawShort = buf.getShort(pos + (2 * k));

					try {
						// Inverse of the scaling done in importEnsemble: the stored short divided
						// by the stored scale restores the original amplitude.
						sampleBuffer[k] = rawShort / maxVal;

						k++;
						if (contexts != null) {
							break;
						}
						if (contexts == null) {
							continue;
						}
					} catch (Exception e) {
						throw wrapException(e);
					}
				}

				tr.data().insertArray(sampleBuffer, sampleBuffer.length);
				tr.data().setSampleInterval(sampleInterval);

				try {
					boolean needsRawBuffer;
					try {
						needsRawBuffer = includeRawBuffer;
					} catch (Exception e) {
						throw wrapException(e);
					}

					if (needsRawBuffer) {
						try {
							// tr.z receives a copy of the full record, header and samples, and is
							// reallocated whenever its capacity differs from traceRecordSize.
							if (tr.z == null) {
								tr.z = ByteBuffer.allocate(traceRecordSize);
							}
						} catch (Exception e) {
							throw wrapException(e);
						}

						try {
							if (tr.z.capacity() != traceRecordSize) {
								tr.z = ByteBuffer.allocate(traceRecordSize);
							}
						} catch (Exception e) {
							throw wrapException(e);
						}

						byte[] destArray = tr.z.array();
						byte[] rawData = buf.array();

						System.arraycopy(rawData, recordStart, destArray, 0, traceRecordSize);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				i++;
				if (contexts != null) {
					break;
				}
			}

			Tools_Ensemble.killTraces(ens);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Builds a grid with one column per position and sampleCount rows, where cell (i, k) is the
	 * processor's value at the position's coordinates and distance sampleInterval * k. It returns
	 * the empty grid when the processor has no layers, and returns null after reporting when it
	 * fails, including when no processor was set.
	 */
	public Grid2D buildDistanceImage() {
		RefractionSession[] contexts = getContexts();
		try {
			int width = traces.size();
			int height = sampleCount;

			Grid2D grid = new Grid2D(width, height);

			if (processor.layerCount() < 1) {
				return grid;
			}

			int i = 0;
			while (i < traces.size()) {
				TraceFile tr = traces.get(i);

				if (contexts != null) {
					return grid;
				}

				int k = 0;
				while (true) {
					if (k < sampleCount) {
						double offDist = sampleInterval * k;
						float val = (float) processor.valueAt(tr.x, tr.y, offDist);

						try {
							grid.setValue(i, k, val);
							k++;
							if (contexts != null) {
								break;
							}
							if (contexts == null) {
								continue;
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
					}
					i++;
					break;
				}

				if (contexts != null) {
					break;
				}
			}

			grid.setAxis(0.0, sampleInterval);

			return grid;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	public double distanceToNearestTrace(double xCoord, double yCoord) {
		RefractionSession[] contexts = getContexts();
		try {
			// Works on squared distances and takes a single square root at the end. With no traces
			// the result is sqrt(1e50 + 1e-40), which is 1e25.
			double bestDistSq = 1e50;
			for (TraceFile tr : traces) {
				double dx = xCoord - tr.x;
				double dy = yCoord - tr.y;
				double curDistSq = dx * dx + dy * dy;

				try {
					if (contexts != null) {
						return Math.sqrt(curDistSq + bestDistSq);
					}
					if (curDistSq < bestDistSq) {
						bestDistSq = curDistSq;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			}

			return Math.sqrt(bestDistSq + 1e-40);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 1e50;
		}
	}

	/**
	 * Accepts each trace that has data and whose offset lies in the window, optionally projects it
	 * onto the line, and copies it into the pending list of every position within maxDistance.
	 * Pending data reaches disk only through flushTraces, which is called here once the buffered
	 * data grows large. Failures are reported and rethrown.
	 */
	public void importEnsemble(Ensemble ensemble) throws Exception {
		RefractionSession[] contexts = getContexts();
		try {
			// Coordinates are applied first so that the header columns looked up below hold
			// values.
			EnsembleGeometry.applyCoordinates(ensemble);

			int xceIndexEns = ensemble.dictionary()
					.getEntryIndex(strings[4], strings[14]);
			int yceIndexEns = ensemble.dictionary()
					.getEntryIndex(strings[4], strings[12]);
			int xIndexEns = ensemble.dictionary()
					.getEntryIndex(strings[4], strings[20]);
			int yIndexEns = ensemble.dictionary()
					.getEntryIndex(strings[4], strings[27]);
			int jobNumberIndexEns = ensemble.dictionary()
					.getEntryIndex(strings[4], strings[33]);

			// This local shadows the offsetIndex field and holds a header column index.
			int offsetIndex = ensemble.dictionary().getEntryIndex(strings[4], strings[15]);

			double distLimit = maxDistance;
			double distLimitSq = distLimit * distLimit;
			double cosAZ = Math.cos(azimuth);
			double sinAZ = Math.sin(azimuth);

			float[] sampLib = new float[10];

			int pendingBytes = 0;

			int traceIndex = 0;
			while (traceIndex < ensemble.traceCount()) {
				EnsembleTrace ensTrace = ensemble.trace(traceIndex);

				double curOffset = ensTrace.header().getDouble(offsetIndex);

				boolean validTr;
				try {
					validTr = ensTrace.hasData();
				} catch (Exception e) {
					throw wrapException(e);
				}

				if (contexts != null) {
					pendingBytes = (validTr) ? 1 : 0;
					break;
				}

				try {
					if (validTr && curOffset >= minOffset && curOffset <= maxOffset) {
						// The constructors start sampleInterval at -9999, so the first accepted
						// trace supplies the line's interval.
						if (sampleInterval < 0.01f) {
							sampleInterval = ensTrace.data().getSampleInterval();
						}

						double curXcoord = ensTrace.header().getDouble(xceIndexEns);
						double curYcoord = ensTrace.header().getDouble(yceIndexEns);

						double correctedTraceX;
						double correctedTraceY;

						if (!projectStart && !projectEnd) {
							correctedTraceX = curXcoord;
							correctedTraceY = curYcoord;
						} else {
							double dx = curXcoord - startX;
							double dy = curYcoord - startY;
							// Projects the point onto the line through the start at the azimuth.
							// For example, with the start at (0,0) and azimuth 0, the point (50,7)
							// gives a distance of 50 and maps to (50,0).
							double dist = dx * cosAZ + dy * sinAZ;

							correctedTraceX = startX + dist * cosAZ;
							correctedTraceY = startY + dist * sinAZ;
						}

						// Every position is tested, so one input trace can be stored at several
						// positions along the line.
						for (TraceFile tr : traces) {
							double dx = tr.x - correctedTraceX;
							double dy = tr.y - correctedTraceY;

							double curDistSq = (dx * dx) + (dy * dy);

							int compResult = (curDistSq < distLimitSq) ? -1 : ((curDistSq == distLimitSq) ? 0 : 1);

							if (contexts != null) {
								break;
							}

							if (compResult < 0) {
								if ((ensTrace.data().length() != sampLib.length)) {
									sampLib = new float[ensTrace.data().length()];
								}

								ensTrace.data().copyToArray(sampLib);

								float maxSampVal = ensTrace.data().absoluteMax();
								// Clamping the peak to 1e-20 keeps the scale finite for an
								// all-zero trace.
								maxSampVal = Math.max(maxSampVal, 1e-20f);

								Trace trace = new Trace();
								trace.samples = new short[sampleCount];

								// Maps the peak amplitude to 30000, inside the short range. For
								// example, a peak of 0.5 gives a scale of 60000, so a sample of
								// 0.25 is stored as 15000.
								trace.scale = 30000f / maxSampVal;

								// Longer input is cut at sampleCount, and the loop below pads
								// shorter input with zeros, so every record has the same size.
								int count = Math.min(sampLib.length, sampleCount);

								int i = 0;
								while (true) {
									if (i < count) {
										try {
											trace.samples[i] = (short) (trace.scale * sampLib[i]);
											i++;
											if (contexts != null) {
												break;
											}
											if (contexts == null) {
												continue;
											}
										} catch (Exception e) {
											throw wrapException(e);
										}
									}
									i = count;
									break;
								}

								try {
									while (i < sampleCount) {
										trace.samples[i] = 0;
										i++;
										if (contexts != null) {
											break;
										}
									}
								} catch (Exception e) {
									throw wrapException(e);
								}

								trace.xIndex = ensTrace.header().getInt(xIndexEns);
								trace.yIndex = ensTrace.header().getInt(yIndexEns);
								trace.jobNumber = ensTrace.header().getInt(jobNumberIndexEns);

								tr.pending.add(trace);
							}

							if (contexts != null) {
								break;
							}

							if (compResult < 0) {
								// The record count rises now even though the data is written only
								// by a later flush; saveMetadata flushes before it stores the
								// count.
								tr.numSamples++;
							}
						}
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				traceIndex++;
			}

			// Sums the pending bytes across all positions.
			for (TraceFile trFile : traces) {
				pendingBytes += traceRecordSize * trFile.pending.size();

				try {
					if (contexts != null) {
						return;
					}
					if (contexts == null) {
						continue;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				break;
			}

			try {
				// Flushes once more than 20,000,000 bytes are buffered. With 2040-byte records,
				// that happens at 9804 records, which is 20,000,160 bytes.
				if (pendingBytes > 20000000) {
					flushTraces();
				}
			} catch (Exception e) {
				throw wrapException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Flushes pending records, writes each file's record count into its header, sets the version
	 * to 1001 and writes the index. Failures are reported and not rethrown.
	 */
	public void saveMetadata() {
		RefractionSession[] contexts = getContexts();
		try {
			// Must come first: fillTrace compares file length with 100 + count * record size,
			// which holds only once the counted records are on disk.
			flushTraces();

			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);

			int traceIndex_bufIndex = 16;
			int numSamples_bufIndex = 20;

			for (TraceFile tr : traces) {
				RandomAccessFile raf = new RandomAccessFile(tr.filePath, strings[18]);

				raf.read(buf.array(), 0, fileHeaderSize);
				int saveIndex = buf.getInt(traceIndex_bufIndex);
				// A read-modify-write of the header that changes only the count at byte 20 and
				// keeps x, y and the index as they were.
				buf.putInt(numSamples_bufIndex, tr.numSamples);
				raf.seek(0);

				raf.write(buf.array(), 0, fileHeaderSize);
				raf.seek(0);

				raf.read(buf.array(), 0, fileHeaderSize);
				int checkval = buf.getInt(numSamples_bufIndex);

				try {
					raf.close();
					if (contexts != null) {
						return;
					}
					if (contexts == null) {
						continue;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
				break;
			}

			RandomAccessFile raf = new RandomAccessFile(indexPath, strings[18]);

			version = 1001;

			try {
				// Index layout: magic int, version int, sample interval float, sample count int,
				// position count int, then eight doubles from azimuth to endY. The loading
				// constructor reads the fields in exactly this order.
				int magic = 5777222; // magic cookie
				raf.writeInt(magic);

				raf.writeInt(version);

				try {
					if (version == 1000 || version == 1001) {
						raf.writeFloat(sampleInterval);

						raf.writeInt(sampleCount);

						raf.writeInt(traces.size());

						raf.writeDouble(azimuth);
						raf.writeDouble(maxDistance);
						raf.writeDouble(stepLength);
						raf.writeDouble(lineLength);
						raf.writeDouble(startX);
						raf.writeDouble(startY);
						raf.writeDouble(endX);
						raf.writeDouble(endY);
					}
				} catch (Exception e) {
					throw wrapException(e);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			raf.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// Appends the buffered trace records to each trace file
	protected void flushTraces() {
		// Positions with nothing pending are skipped. Each other file receives all its pending
		// records in one write at its current end, and the list is then cleared, so a flushed
		// record is not appended again by a later call. Failures are reported and not rethrown.
		RefractionSession[] contexts = getContexts();
		try {
			int traceMagic = 8254829; // shared magic cookie for start of a trace

			for (TraceFile tr : traces) {
				try {
					if (contexts != null) {
						return;
					}
					if (tr.pending.size() <= 0) {
						continue;
					}
				} catch (Exception e) {
					throw wrapException(e);
				}

				int byteCount = traceRecordSize * tr.pending.size();

				ByteBuffer buf = ByteBuffer_Shared.buffer(0, byteCount);

				int ti = 0;
				while (ti < tr.pending.size()) {
					Trace trace = tr.pending.get(ti);

					// Record ti starts at ti * traceRecordSize in the buffer; its samples start 40
					// bytes in, as two-byte shorts.
					int shift = ti * traceRecordSize;

					buf.putInt(shift + 0, traceMagic);

					// y is stored before x; fillTrace reads them back from offsets 4 and 8 in the
					// same order.
					buf.putInt(shift + 4, trace.yIndex); // Y position ensemble index
					buf.putInt(shift + 8, trace.xIndex); // X position ensemble index
					buf.putFloat(shift + 12, trace.scale); // Scale factor

					buf.putInt(shift + 16, trace.jobNumber); // Job number

					int pos = shift + headerSize;

					int k = 0;
					while (k < trace.samples.length) {
						try {
							buf.putShort(pos + (2 * k), trace.samples[k]);
							k++;
							if (contexts != null) {
								break;
							}
							if (contexts == null) {
								continue;
							}
						} catch (Exception e) {
							throw wrapException(e);
						}
					}
					ti++;
					if (contexts != null) {
						break;
					}
				}

				RandomAccessFile fil =
						new RandomAccessFile(tr.filePath, strings[35]);

				// Seeking to the current length makes the write an append after the header and any
				// earlier records.
				long traceNum = fil.length();

				fil.seek(traceNum);

				fil.write(buf.array(), 0, byteCount);

				fil.close();

				tr.pending.clear();

				if (contexts != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Reopens a saved line from its index file, checking the magic value and accepting versions
	 * 1000 and 1001. Positions are rebuilt by even spacing between the stored endpoints. Failures
	 * are reported and rethrown.
	 */
	public SeismicLine(String basePathTsl) throws Exception {
		RefractionSession[] contexts = getContexts();
		fileHeaderSize = 100;

		traces = new ArrayList<>();
		ensembleStore = new EnsembleStore();

		sampleInterval = -9999;

		projectStart = false;
		projectEnd = false;

		sampleCount = 0;
		workDir = "";
		traceDir = "";

		minOffset = 0.0;
		maxOffset = 100000;

		try {
			basePath = basePathTsl;
			objectName = Tools_FileSystem.getObjectName(basePath);
			directory = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[22]);
			indexPath = basePath + strings[34];

			tempDir = Tools_FileSystem.confirmSubDirectoryExists(basePath, strings[25]);
			sweepTracker = new SeismicTableModel(tempDir);

			RandomAccessFile raf = new RandomAccessFile(indexPath, strings[18]);

			int magic = raf.readInt();
			try {
				if (magic != 5777222) {
					raf.close();
					throw new Exception(strings[23]);
				}
			} catch (Exception e) {
				throw wrapException(e);
			}

			version = raf.readInt();

			ByteBuffer buf = ByteBuffer_Shared.buffer(0, fileHeaderSize);

			try {
				if (version == 1000 || version == 1001) {
					sampleInterval = raf.readFloat();
					sampleCount = raf.readInt();
					// Derived before any trace is read, so fillTrace's size check uses the stored
					// sample count.
					traceRecordSize = headerSize + (2 * sampleCount);
					int traceCount = raf.readInt();

					azimuth = raf.readDouble();
					maxDistance = raf.readDouble();
					stepLength = raf.readDouble();
					lineLength = raf.readDouble();

					startX = raf.readDouble();
					startY = raf.readDouble();
					endX = raf.readDouble();
					endY = raf.readDouble();

					// Positions are interpolated between the endpoints. For example, a start x of
					// 0, an end x of 990 and 100 positions give a step of 10.
					double xDist = (endX - startX) / (traceCount - 1);
					double yDist = (endY - startY) / (traceCount - 1);

					int i = 0;
					while (i < traceCount) {
						try {
							TraceFile trace = new TraceFile();

							trace.filePath = basePathTsl + "" + String
									.format(strings[0], i);
							trace.x = startX + (i * xDist);
							trace.y = startY + (i * yDist);

							// Negative values mark the count and index as unknown, so fillTrace
							// takes them from each file header on first read.
							trace.numSamples = -9999;
							trace.index = -9999;

							traces.add(trace);

							i++;
							if (contexts != null) {
								return;
							}
							if (contexts == null) {
								continue;
							}
						} catch (Exception e) {
							throw wrapException(e);
						}

						RefractionSession.setFlags(new int[5]);
						break;
					}

					if (contexts == null) {
						raf.close();

						initDirectories();

						return;
					}
				}

				// Reached only when the stored version is neither 1000 nor 1001.
				raf.close();
				throw new Exception(strings[31]);
			} catch (Exception e) {
				throw wrapException(e);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public boolean validateName(String trimmedShortName) // verifies the name's format and that nothing by that name exists yet
	{
		// The checks run in order, and each failure shows an error dialog and returns false. A
		// name needs at least 3 characters, must be alphanumeric and must not start with a digit,
		// and nothing may exist under directory by that name; an exception also yields false.
		try {
			if (trimmedShortName == null) {
				JOptionPane.showMessageDialog(null, strings[2], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (trimmedShortName.length() < 3) {
				JOptionPane.showMessageDialog(
						null,
						strings[29],
						"",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (!(Tools_Strings.isAlphaNumeric(trimmedShortName, true, false))) {
				JOptionPane.showMessageDialog(
						null,
						strings[3],
						"",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (Tools_Strings.startsWithNumber(trimmedShortName)) {
				JOptionPane.showMessageDialog(
						null,
						strings[9],
						"",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}

			String fileOrDirName = resolveDirectoryPath(trimmedShortName);

			if (!Tools_FileSystem.exists_path(fileOrDirName)) {
				return true;
			} else {
				JOptionPane.showMessageDialog(
						null,
						strings[16],
						"",
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return false;
	}

	public void reset() {

	}

	/**
	 * One position on the line. x and y are its coordinates, filePath is its file, and pending
	 * holds records not yet written.
	 */
	public static class TraceFile {

		public double x;
		public double y;
		public int index = 0;
		/**
		 * Counts trace records in the file plus any counted by importEnsemble but not yet flushed,
		 * not samples within one trace; -9999 means the count is not yet known.
		 */
		public int numSamples = 0;
		public String filePath;
		public ArrayList<Trace> pending = new ArrayList<>(); // trace records to be written are buffered here
	}

	public static void setContexts(RefractionSession[] contexts) {
		SeismicLine.contexts = contexts;
	}

	public static RefractionSession[] getContexts() {
		return contexts;
	}

	/**
	 * Returns its argument unchanged, so throw wrapException(e) rethrows the same exception.
	 */
	private static Exception wrapException(Exception e) {
		return e;
	}

}
