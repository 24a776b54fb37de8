package com.BrasaLin.Seismic.XtGeo;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Writes shot ensembles to an XtGeo file, the gather file read by the XtGeo format plug-in.
 * The file is big-endian and sequential:
 * <pre>
 * file header:  int MAGIC, int VERSION, int samplesPerTrace, int ensembleCount,
 *               UTF surveyName, UTF lineName, int declaredEnsembleCount
 * per ensemble: int shotNumber, int traceCount, int headerCount,
 *               headerCount x (UTF group, UTF name),
 *               traceCount x (int channel, headerCount x double value,
 *                             float sampleInterval, float firstSampleTime,
 *                             samplesPerTrace x float sample)
 * </pre>
 * ensembleCount is the number of ensembles written, set by {@link #close()}; the declared count
 * is the one given to {@link #setHeader(String, String, int)}. Traces are cut or padded with
 * zeros to samplesPerTrace samples. Channels are the 1-based positions of the traces in their
 * ensemble.
 */
public class XtGeoWriter {

	/** "XTGE" **/
	public static final int MAGIC = 0x58544745;

	public static final int VERSION = 1;

	/** file offset of the ensemble count, set when the file is closed **/
	protected static final long ENSEMBLE_COUNT_OFFSET = 12;

	/** channel limit that leaves the channel range open on its side **/
	public static final int NO_CHANNEL = -9999;

	protected String fileName;

	protected int samplesPerTrace;

	protected DataOutputStream output;

	protected boolean headerWritten = false;

	protected int ensembleCount = 0;

	protected float[] samples;

	/**
	 * Creates the file, replacing one of the same name; a null name (a cancelled chooser) leaves
	 * nothing to do: no file is written
	 * @param fileName path of the file, or null
	 * @param samplesPerTrace number of samples written for each trace
	 */
	public XtGeoWriter(String fileName, int samplesPerTrace) throws Exception {
		try {
			this.fileName = fileName;
			this.samplesPerTrace = Math.max(0, samplesPerTrace);
			this.samples = new float[this.samplesPerTrace];
			if (fileName != null) {
				output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the file header; called once, before the first ensemble
	 * @param surveyName name of the survey
	 * @param lineName name of the line or project
	 * @param ensembleCount number of ensembles that will follow
	 */
	public void setHeader(String surveyName, String lineName, int ensembleCount) throws Exception {
		try {
			if (output == null) {
				return;
			}
			if (headerWritten) {
				throw new IllegalStateException(fileName);
			}
			output.writeInt(MAGIC);
			output.writeInt(VERSION);
			output.writeInt(samplesPerTrace);
			output.writeInt(0);
			output.writeUTF(surveyName == null ? "" : surveyName);
			output.writeUTF(lineName == null ? "" : lineName);
			output.writeInt(ensembleCount);
			headerWritten = true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Writes the traces of an ensemble whose channels lie in a range
	 * @param ensemble ensemble to write
	 * @param shotNumber number of the shot the ensemble belongs to
	 * @param firstChannel first channel written (1-based), or NO_CHANNEL for the first trace
	 * @param lastChannel last channel written, or NO_CHANNEL for the last trace
	 */
	public void writeEnsemble(Ensemble ensemble, int shotNumber, int firstChannel, int lastChannel) throws Exception {
		try {
			if (output == null) {
				return;
			}
			if (!headerWritten) {
				setHeader("", "", 0);
			}
			int first = firstChannel == NO_CHANNEL ? 1 : Math.max(1, firstChannel);
			int last = lastChannel == NO_CHANNEL ? ensemble.traceCount() : Math.min(ensemble.traceCount(), lastChannel);
			int traceCount = Math.max(0, last - first + 1);

			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int headerCount = dictionary.size();

			output.writeInt(shotNumber);
			output.writeInt(traceCount);
			output.writeInt(headerCount);
			for (int entry = 0; entry < headerCount; entry++) {
				EnsembleHeaderDictionary.Entry e = dictionary.getEntry(entry);
				output.writeUTF(e.group == null ? "" : e.group);
				output.writeUTF(e.name == null ? "" : e.name);
			}

			for (int channel = first; channel <= last; channel++) {
				EnsembleTrace trace = ensemble.trace(channel - 1);
				output.writeInt(channel);
				for (int entry = 0; entry < headerCount; entry++) {
					int index = dictionary.getEntry(entry).index;
					output.writeDouble(index < trace.header().size() ? trace.header().getDouble(index) : NO_CHANNEL);
				}
				output.writeFloat(trace.data().getSampleInterval());
				output.writeFloat(trace.data().getFirstSampleCoord_WithShifts());
				writeSamples(trace);
			}
			ensembleCount++;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/** writes samplesPerTrace samples of a trace, cut or padded with zeros **/
	protected void writeSamples(EnsembleTrace trace) throws Exception {
		try {
			int length = trace.data().length();
			if (samples.length < length) {
				samples = new float[length];
			}
			java.util.Arrays.fill(samples, 0.0f);
			trace.data().copyToArray(samples);
			for (int sample = 0; sample < samplesPerTrace; sample++) {
				output.writeFloat(samples[sample]);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Closes the file and stores the number of ensembles written in its header
	 */
	public void close() throws Exception {
		try {
			if (output == null) {
				return;
			}
			if (!headerWritten) {
				setHeader("", "", 0);
			}
			output.close();
			output = null;
			try (RandomAccessFile file = new RandomAccessFile(fileName, "rw")) {
				file.seek(ENSEMBLE_COUNT_OFFSET);
				file.writeInt(ensembleCount);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
