package com.SoldeBex.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Shared byte buffers for reading and writing files without allocating a buffer per call
 * <br><br>
 * Buffers are kept in numbered slots; code that needs two buffers at once takes them from
 * two slots (0 and 1). A slot's buffer is reused by the next call for that slot, so it is
 * only valid until then.
 */
public class ByteBuffer_Shared
{
	protected static ByteBuffer[] buffers = new ByteBuffer[2];

	/**
	 * Returns the buffer of a slot, ready for the given number of bytes: its backing array
	 * starts at offset 0, position 0, limit the byte count, big-endian order
	 * @param slot Slot number (0 or more)
	 * @param size Number of bytes needed
	 * @return The slot's buffer
	 */
	public static synchronized ByteBuffer buffer(int slot, int size)
	{
		if (slot >= buffers.length)
		{
			buffers = Arrays.copyOf(buffers, slot + 1);
		}

		ByteBuffer buffer = buffers[slot];

		if (buffer == null || buffer.capacity() < size)
		{
			buffer = ByteBuffer.allocate(size);
			buffers[slot] = buffer;
		}

		buffer.clear();
		buffer.limit(size);
		buffer.order(ByteOrder.BIG_ENDIAN);

		return buffer;
	}
}
