package com.SoldeBex.Data;

/**
 * Iterator over a sequence that can be started again from its first element
 * <br><br>
 * Unlike {@link java.util.Iterator}, each step may fail with an exception (reading a file,
 * running a worker ...).
 * @param <T> Type of the elements
 */
public interface ResetableIterator<T>
{
	/**
	 * Tells whether {@link #next()} has another element to return
	 */
	boolean hasNext() throws Exception;

	/**
	 * Returns the next element
	 */
	T next() throws Exception;

	/**
	 * Goes back to the start, so that the next call to {@link #next()} returns the first element
	 */
	void reset() throws Exception;
}
