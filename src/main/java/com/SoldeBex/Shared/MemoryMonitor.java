package com.SoldeBex.Shared;

import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;

public class MemoryMonitor 
{
	
	Runtime 		runtime;
	MemoryMXBean 	memoryBean;
	
	
	protected static MemoryMonitor				instance = null;
	
	
	protected 	MemoryMonitor( )
	{
		try
		{
			//___ general information from class Runtime
			runtime = Runtime.getRuntime();
			
			//___ general information from class Bean
			memoryBean = ManagementFactory.getMemoryMXBean( );
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
		}
	}
	
	public static MemoryMonitor singleton()
	{
		try
		{
			if (instance == null)
				instance = new MemoryMonitor();
			
			return instance;
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
			return null;
		}
	}
	
	
	public long used_bean() 
	{
		try
		{
			return memoryBean.getHeapMemoryUsage().getUsed();
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
            return (long)0;
		}
	}
	
	public long used_runtime() 
	{
		try
		{
			long	totalMemory 	= runtime.totalMemory();
			long	freeMemory 		= runtime.freeMemory();
			
			return (totalMemory - freeMemory);
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
            return (long)0;
		}
	}
	
	public void print_bean(String pre)
	{
		try 
		{
			MemoryUsage	heapUsage 		= memoryBean.getHeapMemoryUsage();
			
			System.out.println( pre + labels[7] );
			System.out.println( pre + labels[6] + heapUsage.getInit() / 1048576L + labels[9] );
			System.out.println( pre + labels[11] + heapUsage.getUsed() / 1048576L + labels[9] );
			System.out.println( pre + labels[14] + heapUsage.getCommitted() / 1048576L + labels[9] );
			System.out.println( pre + labels[10] + heapUsage.getMax() / 1048576L + labels[9] );
			
				
			MemoryUsage mNonHeapUsage = memoryBean.getNonHeapMemoryUsage( );
							
			System.out.println( pre + labels[2] );
			System.out.println( pre + labels[1] + mNonHeapUsage.getInit() / 1048576L + labels[9] );
			System.out.println( pre + labels[5] + mNonHeapUsage.getUsed() / 1048576L + labels[9] );
			System.out.println( pre + labels[8] + mNonHeapUsage.getCommitted() / 1048576L + labels[9] );
			System.out.println( pre + labels[13] +
					( (mNonHeapUsage.getMax() == -1L) ? labels[12] : mNonHeapUsage.getMax() / 1048576L + labels[9] ) );		
		}
		catch (Exception eAll) 
		{
			eAll.printStackTrace();
		}
 	}
	
	
	public void print_runtime(String pre)
	{
		try 
		{
			long	maxMemory 		= runtime.maxMemory();
			long	totalMemory 	= runtime.totalMemory();
			long	freeMemory 		= runtime.freeMemory();
			
			long	usedMemory 		= totalMemory - freeMemory;
			
			System.out.println( pre + labels[0] );
			System.out.println( pre + labels[3] + maxMemory/1048576L + labels[4] );
			System.out.println( pre + labels[17] + totalMemory/1048576L + labels[9] );
			System.out.println( pre + labels[15] + freeMemory/1048576L + labels[9] );
			System.out.println( pre + labels[16] + usedMemory/1048576L + labels[9] );
		}
		catch (Exception eAll) 
		{
			eAll.printStackTrace();
		}	
	}
	
	//___ BEGIN ___ obfuscated data ___
	
	private static final String 	labels[];
	
	static
	{
		String[]	decoded = new String[18];
		int			count	= 0;
		
		count = decodeBlock("", '!', 96, decoded, count);
		count = decodeBlock("", '\u000f', 42, decoded, count);
		
		labels = decoded;
	}
	
	// The data holds XOR-masked chunks; each chunk after the first is preceded by a char giving its length.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int index)
	{
		int[]	mask 	= {11, 18, 67, 1, 56, 28, 58};
		int		length 	= firstLength;
		int		pos 	= 0;
		
		if (data.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
		while (true)
		{
			char[]	chars = data.substring(pos, pos + length).toCharArray();
			
			for (int k = 0; k < chars.length; k++)
				chars[k] = (char) (chars[k] ^ (key ^ mask[k % 7]));
			
			target[index++] = new String(chars).intern();
			
			pos += length;
			if (pos >= data.length())
				return index;
			
			length = data.charAt(pos);
			pos++;
		}
	}
	
	//___ END ___ obfuscated data ___
	
			
}
