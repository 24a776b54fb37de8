package com.SoldeBex.Shared;

import java.io.Serializable;

public class Range_Double implements Serializable
{

	protected boolean 	valid 		= false;
	protected double 	min 		= 0;
	protected double 	max 		= 0;
	
	public void print(String s)
	{
		try
		{
			String	msg = "";
			if (valid == true)
				msg = String.format(messages[2], s, (float)min, (float)max);   
			else
				msg = s + messages[1];
			
			System.out.println(msg);
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
		}
	}
	
	public void setRange(Range_Double range)
	{
		try
		{
			if (range.rangeValid() == true)
			{
				valid 	= true;
				min 	= range.rangeMin();
				max		= range.rangeMax();
			}
			else
				valid = false;
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
		}
	}
	
	
	
	public boolean insideRange(double t)
	{
		if (valid == false)
			return false;
		
		if (t < min)
			return false;
		if (t > max)
			return false;
		
		return true;
	}
	
	public void clearRange()
	{
		valid = false;
	}
	
	public boolean rangeValid()
	{
		return valid;
	}

	public double range()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[3]);
		
		return max - min;
	}

	public double rangeMin()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[0]);
		
		return min;
	}
	
	public double rangeMax()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[0]);
		
		return max;
	}
	
	public double rangeCenter()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[0]);
		
		return (0.5 * (max + min));
	}
	
	/**
	 * 
	 * @param value		0-100.0 percent
	 */
	public void addPercentBuffer(double value)
	{
		try
		{
			if (valid == false)
				return;
			
			double 	dRange 	= max - min;
			double	dDiff	= 0.005 * value * dRange;  // 0.5 * (value * dRange) / 100.0
			
			dDiff = Math.max(dDiff, 0.1);
			
			max += dDiff;
			min -= dDiff;
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
		}
	}

	
	public void expandRange(Range_Double range)
	{
		try
		{
			if (range == null)
				return;
			if (range.rangeValid() == false)
				return;
			
			expandRange( range.rangeMax() );
			expandRange( range.rangeMin() );
		}
		catch (Exception eAll)
		{
			eAll.printStackTrace();
		}
		
	}
	
	public void expandRange(float a[], int count)
	{
		try
		{
			if (a == null)
				return;			
			if (a.length < 1)
				return;
			
			int iCount = Math.min(a.length, count);
			
			for (int i = 0; i < iCount; i++)
				expandRange( a[i] );
		}
		catch (Exception eAll)
		{
			ExceptionMonitor.add(eAll);
		}
	}
	
	
	public void expandRange(double a[])
	{
		try
		{
			if (a == null)
				return;			
			if (a.length < 1)
				return;
			
			expandRange( a[0] );
			
			for (int i = 0; i < a.length; i++)
			{
				min = Math.min(min, a[i]);
				max = Math.max(max, a[i]);
			}
		}
		catch (Exception eAll)
		{
			ExceptionMonitor.add(eAll);
		}
	}
	
	public void expandRange(double t)
	{
		if (valid == true)
		{
			min = Math.min(min, t);
			max = Math.max(max, t);
		}
		else
		{
			min = t;
			max = t;
			valid = true;
		}
	}
	
	//___ BEGIN ___ obfuscated data ___
	
	private static final String[] messages;
	
	static
	{
		String[]	decoded = new String[4];
		int			count	= 0;
		
		count = decodeBlock("", '\u000f', 98, decoded, count);
		count = decodeBlock("", '\u000e', 105, decoded, count);
		
		messages = decoded;
	}
	
	// The data holds XOR-masked chunks; each chunk after the first is preceded by a char giving its length.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int index)
	{
		int[]	mask 	= {110, 53, 114, 9, 48, 47, 117};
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
