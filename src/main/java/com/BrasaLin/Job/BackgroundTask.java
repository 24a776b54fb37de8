/*
 * Abstract base for long-running jobs: subclasses supply getName, run and cancel, while this class
 * holds the state a runner and a display read, namely the start time, a cancel flag, a
 * ParameterTree of inputs, a rate, a result, five status lines and a Swing list model used as a
 * newest-first log. appendLog stamps each entry with the seconds elapsed since startMillis, so
 * resetStart should be called when the work actually begins. The cancelled flag is only stored
 * here, so run implementations have to poll isCancelled themselves.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Strings;

import javax.swing.DefaultListModel;

public abstract class BackgroundTask
{
	protected long startMillis = System. currentTimeMillis ();
	protected boolean cancelled = false;
	protected ParameterTree parameters = new ParameterTree ();
	protected String description = null;
	protected double rate = 0;
	protected DefaultListModel<String> log = new DefaultListModel<String> ();
	protected Object result;
	/**
	 * Fixed at five slots; getLine turns any out-of-range index or unset slot into a single space,
	 * so callers never receive null.
	 */
	protected String []lines = new String [ 5 ];

	public void resetStart ()
	{
		this. startMillis = System. currentTimeMillis ();
	}

	public long getElapsedSeconds ()
	{
		// Integer division truncates, so 2999 ms elapsed reports 2 seconds.
		return ( System. currentTimeMillis () - this. startMillis ) / 1000;
	}
	
	public abstract String getName ();
	public synchronized double getRate ()
	{
		return this. rate;
	}
	public DefaultListModel<String> getLog ()
	{
		return this. log;
	}
	
	private static final String logSeparator = decodeText ( "" );

	/**
	 * Each character is XORed with 114 ^ mask[k % 7], so the mask repeats every seven characters;
	 * the result is interned.
	 */
	private static String decodeText ( String encoded )
	{
		int [] mask = { 66, 11, 125, 75, 2, 126, 92 };
		char [] chars = encoded. toCharArray ();
		for ( int k = 0; k < chars. length; k++ )
		{
			chars [ k ] = ( char )( chars [ k ] ^ ( 114 ^ mask [ k % 7 ] ) );
		}
		return new String ( chars ). intern ();
	}
	
	/**
	 * Null or zero-length messages are ignored and any exception is swallowed, so logging never
	 * fails the caller.
	 */
	public void appendLog ( String message )
	{
		String bd = JobRecord2. getBaseDirectory ();
		try
		{
			if ( message == null ) return;
			if ( message. length () < 1 ) return;
			int elapsedSeconds = ( int )getElapsedSeconds ();
			String sElapsed = Tools_Strings. runTimeMessage ( elapsedSeconds );
			// Inserting at index 0 keeps the newest entry at the top of the list model.
			this. log. add ( 0, sElapsed + logSeparator + message );
			
			// limit message count
			while ( this. log. size () > 500 )
			{
				// The oldest entry sits at the last index; because each call adds one entry, a
				// list already at the limit loses one entry per call, keeping at most 500.
				this. log. remove ( this. log. size () - 1 );
				if ( bd != null ) return;
			}
		}
		catch ( Exception ex )
		{
		}
	}
	
	public synchronized String getLine ( int index )
	{
		try
		{
			if ( index < 0 ) return " ";
			if ( index >= this. lines. length ) return " ";
			String value = this. lines [ index ];
			if ( value == null ) return " ";
			return value;
		}
		catch ( Exception ex )
		{
			return " ";
		}
	}
	
	public abstract void run () throws Exception;
	public abstract void cancel ();
	
	public void setDescription ( String value )
	{
		this. description = value;
	}
	public String getDescription ()
	{
		return this. description;
	}

	public boolean isCancelled ()
	{
		return this. cancelled;
	}
	public void setCancelled ( boolean value )
	{
		this. cancelled = value;
	}
	
	public ParameterTree getParameters ()
	{
		return this. parameters;
	}
	public void setParameters ( ParameterTree value )
	{
		this. parameters = value;
	}
	
	public Object getResult ()
	{
		return this. result;
	}
	public void setResult ( Object value )
	{
		this. result = value;
	}
}
