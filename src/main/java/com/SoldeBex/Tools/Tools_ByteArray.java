package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Static helpers that decode values stored in byte arrays.
 * <p>
 * IBM System/360 single precision floats take 4 bytes, most significant
 * first: 1 sign bit, a 7 bit exponent of 16 with a bias of 64, and a 24 bit
 * fraction. The value is (-1)^sign * 0.fraction * 16^(exponent - 64).
 */
public class Tools_ByteArray
{

	/**
	 * Decodes the IBM float stored in the 4 bytes of <code>bytes</code> that
	 * start at <code>offset</code>.
	 *
	 * @return the value, or 0 when the bytes can't be read.
	 */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		try
		{
			if (bytes == null || offset < 0 || offset + 4 > bytes.length)
				return 0.0f;

			return ibmToFloat(bytes, offset);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return 0.0f;
	}

	/**
	 * Fills <code>values</code> with the IBM floats stored one after the other
	 * in <code>bytes</code>, from its first byte on. As many values are decoded
	 * as both arrays hold.
	 */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		try
		{
			if (bytes == null || values == null)
				return;

			int count = Math.min(values.length, bytes.length / 4);
			for (int i = 0; i < count; i++)
				values[i] = ibmToFloat(bytes, 4 * i);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	private static float ibmToFloat(byte[] bytes, int offset)
	{
		int bits = ((bytes[offset] & 0xFF) << 24)
				| ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);

		int fraction = bits & 0x00FFFFFF;
		if (fraction == 0)
			return 0.0f;

		int exponent = (bits >>> 24) & 0x7F;
		double value = fraction / 16777216.0 * Math.pow(16.0, exponent - 64);
		if (bits < 0)
			value = -value;
		return (float)value;
	}
}
