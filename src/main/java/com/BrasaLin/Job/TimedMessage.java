package com.BrasaLin.Job;

/**
 * A message of a job with the time it was recorded (milliseconds since 1970).
 */
public class TimedMessage
{
	public final String	message;
	public final long	time;

	public TimedMessage(String message, long time)
	{
		this.message = message;
		this.time = time;
	}
}
