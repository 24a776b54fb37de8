package com.SoldeBex.Shared;

public class Range_Int
{

	protected boolean 	valid 		= false;
	protected int 	min 		= 0;
	protected int 	max 		= 0;
	
	public boolean insideRange(int t)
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

	public int range()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[0]);
		
		return max - min;
	}

	public int rangeMin()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[1]);
		
		return min;
	}
	
	public int rangeMax()
		throws Exception
	{
		if (valid == false)
			throw new Exception(messages[1]);
		
		return max;
	}
	
	
	public void expandRange(Range_Int range)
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
	
	public void expandRange(int a[])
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
	
	public void expandRange(int t)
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
		String[]	decoded = new String[2];
		
		decodeBlock("", '\u000f', 61, decoded, 0);
		
		messages = decoded;
	}
	
	// The data holds XOR-masked chunks; each chunk after the first is preceded by a char giving its length.
	private static int decodeBlock(String data, int firstLength, int key, String[] target, int index)
	{
		int[]	mask 	= {67, 17, 53, 46, 79, 84, 65};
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
