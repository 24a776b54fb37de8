package com.SoldeBex.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * A project's compressed trace file, as the project creator and the SEG-Y imports write it
 * <br><br>
 * The file starts with a 100-byte big-endian header: a marker ({@link #MARKER}), the file
 * number, the sample interval (float, milliseconds), the number of samples in each block and
 * the number of blocks in each trace. Trace records follow, all the same size: a float (the
 * time of the first sample, in milliseconds), then for each block a float magnification and
 * one signed byte per sample; a sample is its byte divided by the block's magnification.
 */
public class CompressedSeismicFile implements ISeismicFile
{
	/**
	 * Size of the file header
	 */
	public static final int HEADER_BYTES = 100;

	/**
	 * The value of the first 4 bytes of a compressed trace file
	 */
	public static final int MARKER = 420024;

	/**
	 * File number written by the writers that hold one file per project
	 */
	public static final int DEFAULT_FILE_NUMBER = 1000;

	/**
	 * Largest byte value a block's magnification maps its largest sample to
	 */
	public static final float BYTE_RANGE = 125.0f;

	protected String fileName = "";

	protected boolean fileOK = false;

	protected int fileNumber;

	protected float sampleInterval;

	protected int blockWidth;

	protected int blockCount;

	/**
	 * Returns the size of one trace record
	 * @param blockWidth Samples in each block
	 * @param blockCount Blocks in each trace
	 */
	public static int recordBytes(int blockWidth, int blockCount)
	{
		return 4 + blockCount * (4 + blockWidth);
	}

	/**
	 * Writes a 100-byte file header at the start of a buffer
	 * @param buffer Buffer of at least {@link #HEADER_BYTES} bytes, big-endian
	 */
	public static void encodeHeader(ByteBuffer buffer, int fileNumber, float sampleInterval, int blockWidth, int blockCount)
	{
		for (int i = 0; i < HEADER_BYTES; i++)
		{
			buffer.put(i, (byte) 0);
		}
		buffer.putInt(0, MARKER);
		buffer.putInt(4, fileNumber);
		buffer.putFloat(8, sampleInterval);
		buffer.putInt(12, blockWidth);
		buffer.putInt(16, blockCount);
	}

	/**
	 * Writes one trace record
	 * @param samples Samples of the trace; missing samples count as zero
	 * @param sampleCount Number of samples given
	 * @param firstSampleTime Time of the first sample, in milliseconds
	 * @param blockWidth Samples in each block
	 * @param blockCount Blocks in each trace
	 * @param buffer Buffer receiving the record, big-endian
	 * @param position Position of the record in the buffer
	 */
	public static void encodeTrace(float[] samples, int sampleCount, float firstSampleTime, int blockWidth, int blockCount,
			ByteBuffer buffer, int position)
	{
		buffer.putFloat(position, firstSampleTime);
		position += 4;

		for (int block = 0; block < blockCount; block++)
		{
			float maximum = 1.0e-20f;
			for (int i = 0; i < blockWidth; i++)
			{
				int index = block * blockWidth + i;
				if (index < sampleCount)
				{
					maximum = Math.max(maximum, Math.abs(samples[index]));
				}
			}

			float magnification = BYTE_RANGE / maximum;
			buffer.putFloat(position, magnification);
			position += 4;

			for (int i = 0; i < blockWidth; i++)
			{
				int index = block * blockWidth + i;
				float sample = index < sampleCount ? samples[index] : 0.0f;
				buffer.put(position++, (byte) Math.round(magnification * sample));
			}
		}
	}

	/**
	 * Opens a compressed trace file and reads its header
	 * @param fileName Path of the file
	 */
	public void setFileName(String fileName)
	{
		try
		{
			this.fileName = fileName == null ? "" : fileName;
			fileOK = false;
			fileNumber = 0;
			sampleInterval = 0.0f;
			blockWidth = 0;
			blockCount = 0;

			java.io.File file = new java.io.File(this.fileName);
			if (!file.isFile() || file.length() < HEADER_BYTES)
			{
				return;
			}

			byte[] bytes = new byte[HEADER_BYTES];
			try (RandomAccessFile raf = new RandomAccessFile(file, "r"))
			{
				raf.readFully(bytes);
			}

			ByteBuffer buffer = ByteBuffer.wrap(bytes);
			if (buffer.getInt(0) != MARKER)
			{
				return;
			}

			fileNumber = buffer.getInt(4);
			sampleInterval = buffer.getFloat(8);
			blockWidth = buffer.getInt(12);
			blockCount = buffer.getInt(16);
			fileOK = blockWidth > 0 && blockCount > 0 && sampleInterval > 0.0f;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			fileOK = false;
		}
	}

	/**
	 * Returns the number of samples of each trace: 0 when the file could not be read
	 */
	@Override
	public int samplesPerTrace()
	{
		return fileOK ? blockWidth * blockCount : 0;
	}

	/**
	 * Returns the sample interval in milliseconds: 0 when the file could not be read
	 */
	public float sampleInterval()
	{
		return fileOK ? sampleInterval : 0.0f;
	}

	/**
	 * Reads the samples of the ensemble's traces that come from this file: the traces whose
	 * {@link ISeismicFile#FILE_NUMBER} header has the file number (every trace, when the
	 * ensemble has no such header), from the record at their {@link ISeismicFile#TRACE_INDEX}
	 */
	@Override
	public void populateEnsembleWithData(Ensemble ensemble, int fileNumber) throws Exception
	{
		try
		{
			if (!fileOK)
			{
				throw new Exception("Not a compressed trace file: " + fileName);
			}

			int fileEntry = ensemble.dictionary().getEntryIndex(HEADER_GROUP, FILE_NUMBER);
			int traceEntry = ensemble.dictionary().getEntryIndex(HEADER_GROUP, TRACE_INDEX);
			if (traceEntry < 0)
			{
				throw new Exception("The ensemble has no trace index header");
			}

			int recordBytes = recordBytes(blockWidth, blockCount);
			int samples = samplesPerTrace();
			byte[] record = new byte[recordBytes];
			ByteBuffer buffer = ByteBuffer.wrap(record);
			float[] values = new float[samples];

			try (RandomAccessFile raf = new RandomAccessFile(fileName, "r"))
			{
				long recordCount = (raf.length() - HEADER_BYTES) / recordBytes;

				for (int t = 0; t < ensemble.traceCount(); t++)
				{
					EnsembleTrace trace = ensemble.trace(t);
					if (fileEntry >= 0 && trace.header().getInt(fileEntry) != fileNumber)
					{
						continue;
					}

					long index = trace.header().getLong(traceEntry);
					if (index < 0 || index >= recordCount)
					{
						continue;
					}

					raf.seek(HEADER_BYTES + index * recordBytes);
					raf.readFully(record);

					int position = 4;
					for (int block = 0; block < blockCount; block++)
					{
						float magnification = buffer.getFloat(position);
						position += 4;
						for (int i = 0; i < blockWidth; i++)
						{
							byte stored = record[position++];
							values[block * blockWidth + i] = magnification == 0.0f ? 0.0f : stored / magnification;
						}
					}

					FloatArrayWrapper data = trace.data();
					data.insertArray(values, samples);
					data.setSampleInterval(sampleInterval);
					data.setFirstSampleCoord(buffer.getFloat(0));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
