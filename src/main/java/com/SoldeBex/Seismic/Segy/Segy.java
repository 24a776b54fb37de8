package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_ByteArray;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * A SEG-Y file (rev 0 and 1, fixed-length traces): its text and binary headers, and its
 * traces read into ensembles
 * <br><br>
 * The file has a 3200-byte text header, a 400-byte binary header ({@link Segy_FileHeader}),
 * then traces of a 240-byte header and the samples (IBM or IEEE floats, 4, 2 or 1-byte
 * integers). Trace header values go into ensemble headers through a {@link Segy_Dictionary};
 * without one set, the dictionary's default entries are used. Sample intervals are given in
 * milliseconds. Setting a file name tells the listeners ({@link #getListener()}).
 */
public class Segy implements ISeismicFile
{
	/**
	 * Keep the file open after reading trace data, for the next read
	 */
	public boolean keepOpen = false;

	protected String fileName = "";

	protected boolean fileOK = false;

	protected long fileByteCount = 0;

	protected long traceCount = 0;

	protected byte[] ebcdic = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];

	protected byte[] binary = new byte[Segy_FileHeader.BINARY_HEADER_BYTES];

	protected Segy_FileHeader header = new Segy_FileHeader();

	protected Segy_Dictionary segyDictionary = null;

	protected RandomAccessFile openFile = null;

	protected GenericObjectListener listener = new GenericObjectListener();

	/**
	 * Opens a SEG-Y file and reads its headers; a file whose trace data is not a whole number
	 * of traces is accepted, its last partial trace left out
	 * @param fileName Path of the file
	 */
	public void setFileName(String fileName)
	{
		setFileName(fileName, false);
	}

	/**
	 * Opens a SEG-Y file and reads its headers
	 * @param fileName Path of the file
	 * @param strict true: the file is only OK when its trace data is a whole number of traces
	 */
	public void setFileName(String fileName, boolean strict)
	{
		try
		{
			closeFile();

			this.fileName = fileName == null ? "" : fileName;
			fileOK = false;
			fileByteCount = 0;
			traceCount = 0;
			Arrays.fill(ebcdic, (byte) 0);
			Arrays.fill(binary, (byte) 0);
			header = new Segy_FileHeader();

			File file = new File(this.fileName);
			if (file.isFile() && file.length() >= Segy_FileHeader.FILE_HEADER_BYTES)
			{
				fileByteCount = file.length();
				try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
				{
					raf.readFully(ebcdic);
					raf.readFully(binary);
				}

				if (header.decode(binary))
				{
					long dataBytes = fileByteCount - Segy_FileHeader.FILE_HEADER_BYTES;
					traceCount = dataBytes / header.bytesPerTrace;
					fileOK = !strict || dataBytes % header.bytesPerTrace == 0;
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileOK = false;
		}

		listener.broadcast(this, null);
	}

	/**
	 * Tells whether the file was read and its binary header describes traces that can be read
	 */
	public boolean isFileOK()
	{
		return fileOK;
	}

	/**
	 * Returns the path of the file
	 */
	public String fileName()
	{
		return fileName;
	}

	/**
	 * Returns the number of whole traces in the file
	 */
	public long traceCount()
	{
		return fileOK ? traceCount : 0;
	}

	/**
	 * Returns the size of the file in bytes
	 */
	public long fileByteCount()
	{
		return fileByteCount;
	}

	/**
	 * Returns the size of one trace, header and samples
	 */
	public int bytesPerTrace()
	{
		return header.bytesPerTrace;
	}

	/**
	 * Returns the number of samples in each trace
	 */
	@Override
	public int samplesPerTrace()
	{
		return header.samplesPerTrace;
	}

	/**
	 * Returns the sample interval in milliseconds
	 */
	public float sampleInterval()
	{
		return header.sampleInterval / 1000.0f;
	}

	/**
	 * Returns the binary header's values
	 */
	public Segy_FileHeader binaryHeader()
	{
		return header;
	}

	/**
	 * Returns the 3200 bytes of the text header, as stored (EBCDIC or ASCII)
	 */
	public byte[] ebcdicBytes()
	{
		return ebcdic;
	}

	/**
	 * Returns the 400 bytes of the binary header, as stored
	 */
	public byte[] headerBytes()
	{
		return binary;
	}

	/**
	 * Returns the notifier that tells its listeners when the file changes
	 */
	public GenericObjectListener getListener()
	{
		return listener;
	}

	/**
	 * Sets the dictionary that maps trace header values to ensemble headers
	 */
	public void setSegyDictionary(Segy_Dictionary segyDictionary)
	{
		this.segyDictionary = segyDictionary;
	}

	/**
	 * Returns the dictionary in use: the one set, or one with the default entries
	 */
	protected Segy_Dictionary dictionary()
	{
		if (segyDictionary == null)
		{
			segyDictionary = new Segy_Dictionary();
			segyDictionary.addDefaultEntries();
		}
		return segyDictionary;
	}

	/**
	 * Adds a run of consecutive traces to an ensemble
	 * @param ensemble Ensemble receiving the traces
	 * @param firstTrace 0-based index of the first trace in the file
	 * @param count Number of traces; those past the end of the file are left out
	 * @param setHeader Read the trace header values named by the dictionary
	 * @param setData Read the samples
	 */
	public void populateEnsemble(Ensemble ensemble, int firstTrace, int count, boolean setHeader, boolean setData) throws Exception
	{
		try
		{
			long[] traceIndices = new long[Math.max(count, 0)];
			for (int i = 0; i < traceIndices.length; i++)
			{
				traceIndices[i] = (long) firstTrace + i;
			}
			populateEnsemble(ensemble, traceIndices, traceIndices.length, setHeader, setData);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Adds traces to an ensemble, in the order given. Each trace's 0-based index in the file
	 * goes to its {@link ISeismicFile#TRACE_INDEX} header.
	 * @param ensemble Ensemble receiving the traces
	 * @param traceIndices 0-based indices of the traces in the file; indices outside the file
	 * are left out
	 * @param count Number of indices to use
	 * @param setHeader Read the trace header values named by the dictionary
	 * @param setData Read the samples
	 */
	public void populateEnsemble(Ensemble ensemble, long[] traceIndices, int count, boolean setHeader, boolean setData) throws Exception
	{
		try
		{
			if (!fileOK)
			{
				throw new Exception("Not a readable SEG-Y file: " + fileName);
			}

			Segy_Dictionary dictionary = dictionary();
			if (setHeader)
			{
				dictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
			}
			int traceIndexEntry = ensemble.dictionary().addEntry(HEADER_GROUP, TRACE_INDEX, DataType.Long);

			int bytesPerTrace = header.bytesPerTrace;
			count = Math.min(count, traceIndices.length);
			int blockTraces = Math.max(1, Math.min(count, (1 << 24) / bytesPerTrace));
			ByteBuffer buffer = ByteBuffer.allocate(blockTraces * bytesPerTrace);
			buffer.order(header.byteOrder);
			float[] samples = new float[header.samplesPerTrace];

			RandomAccessFile raf = openFile();
			try
			{
				int i = 0;
				while (i < count)
				{
					long first = traceIndices[i];
					if (first < 0 || first >= traceCount)
					{
						i++;
						continue;
					}

					int run = 1;
					while (i + run < count && run < blockTraces && traceIndices[i + run] == first + run && first + run < traceCount)
					{
						run++;
					}

					raf.seek(Segy_FileHeader.FILE_HEADER_BYTES + first * bytesPerTrace);
					raf.readFully(buffer.array(), 0, run * bytesPerTrace);

					for (int r = 0; r < run; r++)
					{
						int offset = r * bytesPerTrace;
						EnsembleTrace trace = ensemble.addTrace();
						if (setHeader)
						{
							dictionary.fillTraceHeader(buffer, offset, trace.header());
						}
						trace.header().putLong(traceIndexEntry, first + r);
						if (setData)
						{
							putSamples(buffer, offset, samples, trace.data());
						}
					}

					i += run;
				}
			}
			finally
			{
				if (!keepOpen)
				{
					closeFile();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Reads the samples of the ensemble's traces that come from this file: the traces whose
	 * {@link ISeismicFile#FILE_NUMBER} header has the file number (every trace, when the
	 * ensemble has no such header), at their {@link ISeismicFile#TRACE_INDEX}
	 */
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileNumber) throws Exception
	{
		try
		{
			if (!fileOK)
			{
				throw new Exception("Not a readable SEG-Y file: " + fileName);
			}

			int fileEntry = ensemble.dictionary().getEntryIndex(HEADER_GROUP, FILE_NUMBER);
			int traceEntry = ensemble.dictionary().getEntryIndex(HEADER_GROUP, TRACE_INDEX);
			if (traceEntry < 0)
			{
				throw new Exception("The ensemble has no trace index header");
			}

			int bytesPerTrace = header.bytesPerTrace;
			ByteBuffer buffer = ByteBuffer.allocate(bytesPerTrace);
			buffer.order(header.byteOrder);
			float[] samples = new float[header.samplesPerTrace];

			RandomAccessFile raf = openFile();
			try
			{
				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					if (fileEntry >= 0 && trace.header().getInt(fileEntry) != fileNumber)
					{
						continue;
					}

					long index = trace.header().getLong(traceEntry);
					if (index < 0 || index >= traceCount)
					{
						continue;
					}

					raf.seek(Segy_FileHeader.FILE_HEADER_BYTES + index * bytesPerTrace);
					raf.readFully(buffer.array(), 0, bytesPerTrace);
					putSamples(buffer, 0, samples, trace.data());
				}
			}
			finally
			{
				if (!keepOpen)
				{
					closeFile();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Decodes the samples of one trace
	 * @param buffer Buffer holding the trace, in the file's byte order
	 * @param traceOffset Position of the trace (its header) in the buffer
	 * @param samples Array receiving the samples, of samplesPerTrace values
	 */
	protected void decodeSamples(ByteBuffer buffer, int traceOffset, float[] samples)
	{
		int position = traceOffset + Segy_FileHeader.TRACE_HEADER_BYTES;
		int count = header.samplesPerTrace;
		boolean littleEndian = header.byteOrder == ByteOrder.LITTLE_ENDIAN;

		switch (header.formatCode)
		{
			case Segy_FileHeader.FORMAT_IBM_FLOAT:
			{
				byte[] bytes = new byte[4 * count];
				System.arraycopy(buffer.array(), position, bytes, 0, bytes.length);
				if (littleEndian)
				{
					for (int i = 0; i < bytes.length; i += 4)
					{
						byte b0 = bytes[i];
						byte b1 = bytes[i + 1];
						bytes[i] = bytes[i + 3];
						bytes[i + 1] = bytes[i + 2];
						bytes[i + 2] = b1;
						bytes[i + 3] = b0;
					}
				}
				Tools_ByteArray.populateFloatUsingIBM(bytes, samples);
				break;
			}
			case Segy_FileHeader.FORMAT_INT32:
				for (int i = 0; i < count; i++)
				{
					samples[i] = buffer.getInt(position + 4 * i);
				}
				break;
			case Segy_FileHeader.FORMAT_INT16:
				for (int i = 0; i < count; i++)
				{
					samples[i] = buffer.getShort(position + 2 * i);
				}
				break;
			case Segy_FileHeader.FORMAT_IEEE_FLOAT:
				for (int i = 0; i < count; i++)
				{
					samples[i] = buffer.getFloat(position + 4 * i);
				}
				break;
			case Segy_FileHeader.FORMAT_INT8:
				for (int i = 0; i < count; i++)
				{
					samples[i] = buffer.get(position + i);
				}
				break;
			default:
				Arrays.fill(samples, 0.0f);
				break;
		}
	}

	protected void putSamples(ByteBuffer buffer, int traceOffset, float[] samples, FloatArrayWrapper data)
	{
		decodeSamples(buffer, traceOffset, samples);
		data.insertArray(samples, samples.length);
		data.setSampleInterval(sampleInterval());
	}

	protected RandomAccessFile openFile() throws Exception
	{
		if (openFile == null)
		{
			openFile = new RandomAccessFile(fileName, "r");
		}
		return openFile;
	}

	protected void closeFile()
	{
		try
		{
			if (openFile != null)
			{
				openFile.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		openFile = null;
	}

	/**
	 * Writes a new sample interval into the binary header and every trace header of the file
	 * @param microseconds Sample interval in microseconds (1 to 65535)
	 */
	public void changeSampleInterval(int microseconds)
	{
		try
		{
			if (!fileOK || microseconds < 1 || microseconds > 65535)
			{
				return;
			}

			closeFile();
			ByteBuffer value = ByteBuffer.allocate(2);
			value.order(header.byteOrder);
			value.putShort(0, (short) microseconds);

			try (RandomAccessFile raf = new RandomAccessFile(fileName, "rw"))
			{
				raf.seek(Segy_FileHeader.TEXT_HEADER_BYTES + Segy_FileHeader.OFFSET_SAMPLE_INTERVAL);
				raf.write(value.array());

				for (long t = 0; t < traceCount; t++)
				{
					raf.seek(Segy_FileHeader.FILE_HEADER_BYTES + t * header.bytesPerTrace + 116);
					raf.write(value.array());
				}
			}

			setFileName(fileName);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a copy of the file that holds only the traces whose 4-byte integer header value at
	 * a byte index lies in a range
	 * @param outputFileName Path of the copy
	 * @param byteIndex 0-based position of the header value
	 * @param firstValue Lowest value kept
	 * @param lastValue Highest value kept
	 */
	public void outputHeaderFilteredVersion(String outputFileName, int byteIndex, int firstValue, int lastValue)
	{
		try
		{
			if (!fileOK || byteIndex < 0 || byteIndex + 4 > Segy_FileHeader.TRACE_HEADER_BYTES)
			{
				return;
			}

			int bytesPerTrace = header.bytesPerTrace;
			int blockTraces = Math.max(1, (1 << 24) / bytesPerTrace);
			ByteBuffer buffer = ByteBuffer.allocate(blockTraces * bytesPerTrace);
			buffer.order(header.byteOrder);

			try (RandomAccessFile input = new RandomAccessFile(fileName, "r");
					RandomAccessFile output = new RandomAccessFile(outputFileName, "rw"))
			{
				output.setLength(0);
				output.write(ebcdic);
				output.write(binary);

				input.seek(Segy_FileHeader.FILE_HEADER_BYTES);
				for (long first = 0; first < traceCount; first += blockTraces)
				{
					int run = (int) Math.min(blockTraces, traceCount - first);
					input.readFully(buffer.array(), 0, run * bytesPerTrace);

					for (int r = 0; r < run; r++)
					{
						int value = buffer.getInt(r * bytesPerTrace + byteIndex);
						if (value >= firstValue && value <= lastValue)
						{
							output.write(buffer.array(), r * bytesPerTrace, bytesPerTrace);
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes the traces as a compressed trace file ({@link CompressedSeismicFile}): each block
	 * of samples is kept as a scale and one byte per sample
	 * @param outputFileName Path of the compressed file
	 * @param windowSize Number of samples in each block
	 */
	public void outputCompressedVersion(String outputFileName, int windowSize)
	{
		try
		{
			if (!fileOK || windowSize < 1)
			{
				return;
			}

			int samples = header.samplesPerTrace;
			int blockCount = Math.max(1, (samples + windowSize - 1) / windowSize);
			int recordBytes = CompressedSeismicFile.recordBytes(windowSize, blockCount);
			int bytesPerTrace = header.bytesPerTrace;

			ByteBuffer input = ByteBuffer.allocate(bytesPerTrace);
			input.order(header.byteOrder);
			ByteBuffer record = ByteBuffer.allocate(Math.max(recordBytes, CompressedSeismicFile.HEADER_BYTES));
			float[] values = new float[samples];

			try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
					RandomAccessFile out = new RandomAccessFile(outputFileName, "rw"))
			{
				out.setLength(0);
				CompressedSeismicFile.encodeHeader(record, CompressedSeismicFile.DEFAULT_FILE_NUMBER, sampleInterval(), windowSize, blockCount);
				out.write(record.array(), 0, CompressedSeismicFile.HEADER_BYTES);

				in.seek(Segy_FileHeader.FILE_HEADER_BYTES);
				for (long t = 0; t < traceCount; t++)
				{
					in.readFully(input.array(), 0, bytesPerTrace);
					decodeSamples(input, 0, values);
					CompressedSeismicFile.encodeTrace(values, samples, 0.0f, windowSize, blockCount, record, 0);
					out.write(record.array(), 0, recordBytes);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Writes a SEG-Y copy with 2-byte integer samples (format code 3), every window of samples
	 * scaled on its own so that its largest amplitude fills the integer range. The headers are
	 * kept; amplitudes between windows are not.
	 * @param outputFileName Path of the copy
	 * @param windowSize Number of samples in each window
	 */
	public void outputWindowedCompression(String outputFileName, int windowSize)
	{
		try
		{
			if (!fileOK || windowSize < 1)
			{
				return;
			}

			int samples = header.samplesPerTrace;
			int bytesPerTrace = header.bytesPerTrace;
			int outputBytesPerTrace = Segy_FileHeader.TRACE_HEADER_BYTES + 2 * samples;

			ByteBuffer input = ByteBuffer.allocate(bytesPerTrace);
			input.order(header.byteOrder);
			ByteBuffer output = ByteBuffer.allocate(outputBytesPerTrace);
			output.order(header.byteOrder);
			float[] values = new float[samples];

			ByteBuffer binaryCopy = ByteBuffer.wrap(binary.clone());
			binaryCopy.order(header.byteOrder);
			binaryCopy.putShort(Segy_FileHeader.OFFSET_FORMAT_CODE, (short) Segy_FileHeader.FORMAT_INT16);

			try (RandomAccessFile in = new RandomAccessFile(fileName, "r");
					RandomAccessFile out = new RandomAccessFile(outputFileName, "rw"))
			{
				out.setLength(0);
				out.write(ebcdic);
				out.write(binaryCopy.array());

				in.seek(Segy_FileHeader.FILE_HEADER_BYTES);
				for (long t = 0; t < traceCount; t++)
				{
					in.readFully(input.array(), 0, bytesPerTrace);
					System.arraycopy(input.array(), 0, output.array(), 0, Segy_FileHeader.TRACE_HEADER_BYTES);
					decodeSamples(input, 0, values);

					for (int start = 0; start < samples; start += windowSize)
					{
						int end = Math.min(samples, start + windowSize);
						float maximum = 1.0e-20f;
						for (int i = start; i < end; i++)
						{
							maximum = Math.max(maximum, Math.abs(values[i]));
						}
						float scale = 32767.0f / maximum;
						for (int i = start; i < end; i++)
						{
							output.putShort(Segy_FileHeader.TRACE_HEADER_BYTES + 2 * i, (short) Math.round(values[i] * scale));
						}
					}

					out.write(output.array(), 0, outputBytesPerTrace);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
