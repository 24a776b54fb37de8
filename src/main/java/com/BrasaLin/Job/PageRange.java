package com.BrasaLin.Job;

/**
 * A range of pages (or items) a job has done, from {@link #a} to {@link #b}.
 */
public class PageRange
{
	public final long	a;
	public final long	b;

	public PageRange(long a, long b)
	{
		this.a = a;
		this.b = b;
	}
}
