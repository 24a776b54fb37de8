package com.SoldeBex.Seismic.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 400-byte binary file header of a SEG-Y file (file bytes 3201 to 3600), with the
 * values derived from it
 * <br><br>
 * Offsets below count from the start of the binary header (0 = file byte 3201). SEG-Y is
 * big-endian; a file whose format code only makes sense when read little-endian is taken
 * as little-endian, and {@link #byteOrder} tells which order its headers and samples use.
 */
public class Segy_FileHeader
{
	/**
	 * Size of the text header that precedes the binary header
	 */
	public static final int TEXT_HEADER_BYTES = 3200;

	/**
	 * Size of the binary header
	 */
	public static final int BINARY_HEADER_BYTES = 400;

	/**
	 * Size of both file headers: the first trace starts here
	 */
	public static final int FILE_HEADER_BYTES = TEXT_HEADER_BYTES + BINARY_HEADER_BYTES;

	/**
	 * Size of each trace header
	 */
	public static final int TRACE_HEADER_BYTES = 240;

	/**
	 * Offsets of the binary header values (file bytes 3217-3218, 3221-3222, 3225-3226,
	 * 3255-3256, 3501-3502, 3503-3504)
	 */
	public static final int OFFSET_SAMPLE_INTERVAL = 16;
	public static final int OFFSET_SAMPLES_PER_TRACE = 20;
	public static final int OFFSET_FORMAT_CODE = 24;
	public static final int OFFSET_MEASUREMENT_SYSTEM = 54;
	public static final int OFFSET_REVISION = 300;
	public static final int OFFSET_FIXED_LENGTH = 302;

	/**
	 * Sample formats (format codes): 4-byte IBM float, 4-byte integer, 2-byte integer,
	 * 4-byte IEEE float, 1-byte integer
	 */
	public static final int FORMAT_IBM_FLOAT = 1;
	public static final int FORMAT_INT32 = 2;
	public static final int FORMAT_INT16 = 3;
	public static final int FORMAT_IEEE_FLOAT = 5;
	public static final int FORMAT_INT8 = 8;

	/**
	 * Byte order of the file's binary values
	 */
	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;

	/**
	 * Sample interval in microseconds
	 */
	public int sampleInterval;

	/**
	 * Number of samples in each trace
	 */
	public int samplesPerTrace;

	/**
	 * Sample format code
	 */
	public int formatCode;

	/**
	 * Size of one sample, from the format code (0 for a format this reader does not know)
	 */
	public int bytesPerSample;

	/**
	 * Size of one trace: its header and its samples
	 */
	public int bytesPerTrace;

	/**
	 * Measurement system: 1 = meters, 2 = feet (0 when not given)
	 */
	public int measurementSystem;

	/**
	 * Returns the size of one sample of a format
	 * @param formatCode SEG-Y format code
	 * @return Sample size in bytes, or 0 for a format not read here
	 */
	public static int bytesPerSample(int formatCode)
	{
		switch (formatCode)
		{
			case FORMAT_IBM_FLOAT:
			case FORMAT_INT32:
			case FORMAT_IEEE_FLOAT:
				return 4;
			case FORMAT_INT16:
				return 2;
			case FORMAT_INT8:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Reads the values of a binary header
	 * @param bytes The 400 bytes of the binary header
	 * @return true if the header describes traces that can be read: a known sample format and
	 * at least one sample per trace
	 */
	public boolean decode(byte[] bytes)
	{
		try
		{
			if (bytes == null || bytes.length < BINARY_HEADER_BYTES)
			{
				return false;
			}

			ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, BINARY_HEADER_BYTES);

			buffer.order(ByteOrder.BIG_ENDIAN);
			int bigEndianFormat = buffer.getShort(OFFSET_FORMAT_CODE);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			int littleEndianFormat = buffer.getShort(OFFSET_FORMAT_CODE);

			byteOrder = ByteOrder.BIG_ENDIAN;
			if (bytesPerSample(bigEndianFormat) == 0 && bytesPerSample(littleEndianFormat) != 0)
			{
				byteOrder = ByteOrder.LITTLE_ENDIAN;
			}
			buffer.order(byteOrder);

			sampleInterval = buffer.getShort(OFFSET_SAMPLE_INTERVAL) & 0xFFFF;
			samplesPerTrace = buffer.getShort(OFFSET_SAMPLES_PER_TRACE) & 0xFFFF;
			formatCode = buffer.getShort(OFFSET_FORMAT_CODE);
			measurementSystem = buffer.getShort(OFFSET_MEASUREMENT_SYSTEM);
			bytesPerSample = bytesPerSample(formatCode);
			bytesPerTrace = TRACE_HEADER_BYTES + samplesPerTrace * bytesPerSample;

			return bytesPerSample > 0 && samplesPerTrace > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
