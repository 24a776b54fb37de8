package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writes ensembles to a SEG-Y rev 1 file (big-endian, fixed-length traces)
 * <br><br>
 * Set the fields, call {@link #prepareFile()} to write the file headers, then append the
 * ensembles. Each trace gets {@link #sampleCount} samples (cut or padded with zeros) in the
 * format of {@link #sampleType}: FloatIBM (format code 1, the default) or Float (IEEE, format
 * code 5). The trace header gets the trace's sequence numbers, its identification code, the
 * sample count and interval, the coordinate scalar, then every dictionary entry whose table
 * and name the ensemble's header dictionary holds.
 */
public class Segy_Exporter
{
	/**
	 * Path of the SEG-Y file; when empty, the file that {@link #dictionary} was named with
	 * (SegyExportWorker names it through dictionary.setOpenFileName)
	 */
	public String fileName = "";

	/**
	 * Sample interval in milliseconds
	 */
	public float sampleInterval = 4.0f;

	/**
	 * Number of samples of each trace
	 */
	public int sampleCount = 0;

	/**
	 * Coordinate scalar: the entries with the CoordinateScalar and ElevationScalar modifications
	 * are stored divided by it, and the trace headers say so (bytes 69-72)
	 */
	public float scalar = 1.0f;

	/**
	 * Maps ensemble header entries to trace header bytes
	 */
	public Segy_Dictionary dictionary = new Segy_Dictionary();

	/**
	 * First text header line
	 */
	public String description = "";

	/**
	 * Text header lines after the description
	 */
	public ArrayList<String> headerLines = new ArrayList<String>();

	/**
	 * Sample format: DataType.FloatIBM or DataType.Float
	 */
	public DataType sampleType = DataType.FloatIBM;

	/**
	 * Measurement system of the binary header: 1 = meters, 2 = feet
	 */
	protected int measurementSystem = 1;

	/**
	 * Number of traces written since the file was prepared
	 */
	protected long tracesWritten = 0;

	/**
	 * Sets the measurement system written into the binary header
	 * @param feet true for feet, false for meters
	 */
	public void setUnits(boolean feet)
	{
		measurementSystem = feet ? 2 : 1;
	}

	/**
	 * Returns the SEG-Y format code of {@link #sampleType}
	 */
	public int formatCode()
	{
		return sampleType == DataType.Float ? Segy_FileHeader.FORMAT_IEEE_FLOAT : Segy_FileHeader.FORMAT_IBM_FLOAT;
	}

	/**
	 * Encodes a float as an IBM System/360 single precision float
	 * @return The 4 bytes of the IBM float, most significant first, as an int
	 */
	public static int encodeIBM(float value)
	{
		if (value == 0.0f || Float.isNaN(value))
		{
			return 0;
		}

		int sign = value < 0 ? 0x80000000 : 0;
		double magnitude = Math.abs((double) value);

		int exponent = 64;
		while (magnitude >= 1.0 && exponent < 127)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 0.0625 && exponent > 0)
		{
			magnitude *= 16.0;
			exponent--;
		}

		long fraction = Math.round(magnitude * 16777216.0);
		if (fraction >= 16777216L)
		{
			if (exponent < 127)
			{
				fraction >>= 4;
				exponent++;
			}
			else
			{
				fraction = 0xFFFFFF;
			}
		}

		return sign | (exponent << 24) | (int) fraction;
	}

	/**
	 * Creates the file (replacing any file of that name) and writes its text and binary headers
	 */
	public void prepareFile() throws Exception
	{
		try
		{
			if ((fileName == null || fileName.isEmpty()) && dictionary != null)
			{
				fileName = dictionary.getFileName();
			}
			if (fileName == null || fileName.isEmpty())
			{
				throw new Exception("No SEG-Y file name");
			}
			if (sampleCount < 1 || sampleCount > 65535)
			{
				throw new Exception("Sample count out of range: " + sampleCount);
			}

			byte[] text = textHeader();

			ByteBuffer binary = ByteBuffer.allocate(Segy_FileHeader.BINARY_HEADER_BYTES);
			binary.order(ByteOrder.BIG_ENDIAN);
			binary.putShort(Segy_FileHeader.OFFSET_SAMPLE_INTERVAL, (short) intervalMicroseconds());
			binary.putShort(18, (short) intervalMicroseconds());
			binary.putShort(Segy_FileHeader.OFFSET_SAMPLES_PER_TRACE, (short) sampleCount);
			binary.putShort(22, (short) sampleCount);
			binary.putShort(Segy_FileHeader.OFFSET_FORMAT_CODE, (short) formatCode());
			binary.putShort(Segy_FileHeader.OFFSET_MEASUREMENT_SYSTEM, (short) measurementSystem);
			binary.putShort(Segy_FileHeader.OFFSET_REVISION, (short) 0x0100);
			binary.putShort(Segy_FileHeader.OFFSET_FIXED_LENGTH, (short) 1);

			try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
			{
				file.setLength(0);
				file.write(text);
				file.write(binary.array());
			}

			tracesWritten = 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Appends the traces of an ensemble, killed traces included (marked dead)
	 */
	public void appendEnsemble(Ensemble ensemble) throws Exception
	{
		appendEnsemble(ensemble, false);
	}

	/**
	 * Appends the traces of an ensemble
	 * @param ensemble Ensemble to write
	 * @param skipKilledTraces true: killed traces are left out; false: they are written with
	 * the dead trace code (2) and zero samples
	 */
	public void appendEnsemble(Ensemble ensemble, boolean skipKilledTraces) throws Exception
	{
		try
		{
			int bytesPerTrace = Segy_FileHeader.TRACE_HEADER_BYTES + 4 * sampleCount;
			ByteBuffer buffer = ByteBuffer.allocate(bytesPerTrace * Math.max(1, ensemble.traceCount()));
			buffer.order(ByteOrder.BIG_ENDIAN);

			EnsembleHeaderDictionary headerDictionary = ensemble.dictionary();
			ArrayList<Segy_Dictionary.Entry> entries = dictionary == null ? new ArrayList<Segy_Dictionary.Entry>() : dictionary.entries();
			int[] headerIndices = new int[entries.size()];
			for (int i = 0; i < entries.size(); i++)
			{
				Segy_Dictionary.Entry entry = entries.get(i);
				headerIndices[i] = entry.isInsideHeader() ? headerDictionary.getEntryIndex(entry.tableName, entry.name) : -1;
			}

			short scalarCode = scalarCode();
			double storedScale = scalarCode > 0 ? scalarCode : scalarCode < 0 ? 1.0 / -scalarCode : 1.0;
			float[] samples = new float[sampleCount];

			int written = 0;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTrace trace = ensemble.trace(t);
				if (trace.killed && skipKilledTraces)
				{
					continue;
				}

				int offset = written * bytesPerTrace;
				long sequence = tracesWritten + written + 1;

				buffer.putInt(offset, (int) sequence);
				buffer.putInt(offset + 4, (int) sequence);
				buffer.putShort(offset + 28, (short) (trace.killed ? Tools_Ensemble.DEAD_TRACE_ID : 1));
				buffer.putShort(offset + 68, scalarCode);
				buffer.putShort(offset + 70, scalarCode);
				buffer.putShort(offset + 114, (short) sampleCount);
				buffer.putShort(offset + 116, (short) intervalMicroseconds());

				for (int i = 0; i < entries.size(); i++)
				{
					if (headerIndices[i] < 0)
					{
						continue;
					}
					Segy_Dictionary.Entry entry = entries.get(i);
					double value = trace.header().getDouble(headerIndices[i]);
					if (entry.modification == Segy_Dictionary.Modification.CoordinateScalar
							|| entry.modification == Segy_Dictionary.Modification.ElevationScalar)
					{
						value = value / storedScale;
					}
					else
					{
						value = entry.unmodify(value);
					}
					entry.writeStoredValue(buffer, offset, value);
				}

				java.util.Arrays.fill(samples, 0.0f);
				FloatArrayWrapper data = trace.data();
				if (!trace.killed && data != null && data.length() > 0)
				{
					float[] all = new float[data.length()];
					data.copyToArray(all);
					System.arraycopy(all, 0, samples, 0, Math.min(all.length, sampleCount));
				}

				int position = offset + Segy_FileHeader.TRACE_HEADER_BYTES;
				boolean ibm = formatCode() == Segy_FileHeader.FORMAT_IBM_FLOAT;
				for (int s = 0; s < sampleCount; s++)
				{
					if (ibm)
					{
						buffer.putInt(position + 4 * s, encodeIBM(samples[s]));
					}
					else
					{
						buffer.putFloat(position + 4 * s, samples[s]);
					}
				}

				written++;
			}

			if (written > 0)
			{
				try (RandomAccessFile file = new RandomAccessFile(fileName, "rw"))
				{
					file.seek(file.length());
					file.write(buffer.array(), 0, written * bytesPerTrace);
				}
				tracesWritten += written;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Returns the sample interval in microseconds, as the headers hold it
	 */
	protected int intervalMicroseconds()
	{
		return Math.max(0, Math.min(65535, Math.round(sampleInterval * 1000.0f)));
	}

	/**
	 * Returns the SEG-Y scalar code of {@link #scalar}: a positive code multiplies, a
	 * negative one divides
	 */
	protected short scalarCode()
	{
		if (scalar >= 1.0f)
		{
			return (short) Math.min(32767, Math.round(scalar));
		}
		if (scalar > 0.0f)
		{
			return (short) -Math.min(32767, Math.round(1.0f / scalar));
		}
		return 1;
	}

	/**
	 * Builds the 3200-byte EBCDIC text header: 40 lines of 80 characters, each starting with
	 * its line number, holding the description and the header lines
	 */
	protected byte[] textHeader()
	{
		ArrayList<String> lines = new ArrayList<String>();
		if (description != null && !description.isEmpty())
		{
			lines.add(description);
		}
		if (headerLines != null)
		{
			lines.addAll(headerLines);
		}

		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 40; i++)
		{
			StringBuilder line = new StringBuilder(String.format("C%2d ", i + 1));
			if (i < lines.size() && lines.get(i) != null)
			{
				line.append(lines.get(i));
			}
			while (line.length() < 80)
			{
				line.append(' ');
			}
			text.append(line, 0, 80);
		}

		Charset ebcdic = Charset.isSupported("IBM037") ? Charset.forName("IBM037") : StandardCharsets.US_ASCII;
		byte[] bytes = text.toString().getBytes(ebcdic);
		byte[] header = new byte[Segy_FileHeader.TEXT_HEADER_BYTES];
		System.arraycopy(bytes, 0, header, 0, Math.min(bytes.length, header.length));
		return header;
	}
}
