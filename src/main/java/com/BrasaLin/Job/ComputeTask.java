/*
 * A CPU-bound task: run sums natural and base-10 logarithms of 1+x+y over a grid sized by two
 * integer parameters, dividing either sum by ten while it exceeds 1e10, and checks the cancelled
 * flag once per outer row. Parameter keys and the task name are taken from the texts table, filled
 * once in the static initializer. getParameters writes fixed counts into the tree before returning
 * it, and saveJob creates a fresh JobRecord2 file in a new unique directory and stores that file's
 * path in the task's parameters.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class ComputeTask extends BackgroundTask
{
	private static final String [] texts;
	static
	{
		// Seven slots are filled by two calls: the first starts at index 0 and returns the next
		// free index, where the second continues.
		String [] decoded = new String [ 7 ];
		int count = decodeTexts ( "", 5, 39, decoded, 0 );
		decodeTexts ( "", 5, 92, decoded, count );
		texts = decoded;
	}

	// chunks after the first one are prefixed by their length
	private static int decodeTexts ( String encoded, int firstLength, int key, String [] target, int index )
	{
		// Each chunk's characters are XORed with key ^ mask[k % 7], with k restarting at 0 for
		// every chunk.
		int [] mask = { 97, 10, 78, 36, 97, 65, 91 };
		int length = firstLength;
		int pos = 0;
		if (encoded.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while ( true )
		{
			char [] chars = encoded. substring ( pos, pos + length ). toCharArray ();
			for ( int k = 0; k < chars. length; k++ )
			{
				chars [ k ] = ( char )( chars [ k ] ^ ( key ^ mask [ k % 7 ] ) );
			}
			target [ index++ ] = new String ( chars ). intern ();
			pos += length;
			if ( pos >= encoded. length () )
			{
				return index;
			}
			// The character after a chunk holds the next chunk's length, so with a first length of
			// 5 the length char sits at position 5 and the next chunk starts at 6.
			length = encoded. charAt ( pos );
			pos++;
		}
	}
	
	public static void saveJob ( ComputeTask task )
	{
		try
		{
			// The record file is created before its path is stored, so the parameter only ever
			// names a file that save has already written.
			String baseFolder = JobManager. instance (). createUniqueDirectory ();
			String newPath = baseFolder + File.separator + texts[3];
			JobRecord2 newTask = new JobRecord2 ();
			JobRecord2. save ( newPath, newTask );
			task. getParameters (). string_put ( texts[2], newPath );
		}
		catch ( Exception ex )
		{
			ExceptionMonitor. add ( ex );
		}
	}
	
	@Override
	public ParameterTree getParameters ()
	{
		try
		{
			// These puts run on every call, so any values a caller stored under these keys are
			// replaced by 2000 and 1000000.
			this. parameters. int_put ( texts[6], 2000 );
			this. parameters. int_put ( texts[0], 1000000 );
		}
		catch ( Exception ex )
		{
			ExceptionMonitor. add ( ex );
		}
		return this. parameters;
	}

	@Override
	public String getName ()
	{
		return texts[1];
    }

	@Override
	public void run () throws Exception
    {
		String bd = JobRecord2. getBaseDirectory ();
		try
		{
			// The outer loop runs count1 rows and the inner loop count2 - 1 columns (y stops
			// before count2); with the defaults that is 2000 × 999999, about 2e9 iterations.
			int count1 = this. parameters. int_get ( texts[4], 2000 ); 
			int count2 = this. parameters. int_get ( texts[5], 1000000 );
	    	double logSum = 0;
	    	double log10Sum = 0;
	    	for ( int x = 1; x <= count1 && bd == null; x++ )
	    	{
	    		// Cancellation is seen only between rows, so one full inner loop can still run
	    		// after setCancelled(true).
	    		if ( this. cancelled )
	    		{
	    			return;
	    		}
	    		for ( int y = 1; y < count2; y++ )
	    		{
	    			double logTerm = Math. log ( 1.0 + x + y );
	    			double log10Term = Math. log10 ( 1.0 + x + y );
	    			logSum = logSum + logTerm;
	    			if ( bd != null ) return;
	    			log10Sum = log10Sum + log10Term;
					// Dividing by ten keeps the sum bounded, for example 1.2e10 becomes 1.2e9; the
					// sums are scaled values, not true totals.
					while ( logSum > 10000000000.0 )
					{
						logSum = logSum / 10.0;
						if ( bd != null ) return;
					}
					while ( log10Sum > 10000000000.0 )
					{
						log10Sum = log10Sum / 10.0;
						if ( bd != null ) return;
					}
	    		}
	    	}
		}
		catch ( Exception ex )
		{
			throw ex;
		}
    }

	/**
	 * Does nothing: stopping relies on setCancelled and the check in run.
	 */
	@Override
	public void cancel ()
	{
    }
}
