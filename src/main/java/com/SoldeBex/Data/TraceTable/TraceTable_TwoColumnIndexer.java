package com.SoldeBex.Data.TraceTable;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Map.HashKey_TwoInt;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class TraceTable_TwoColumnIndexer
{
	
	public boolean valid()
	{
		
		return ready;
		
	}// public boolean valid()

	
	public TraceTable_TwoColumnIndexer( String tableName , String firstPart , String secondPart ) throws Exception
	{
		
		try
		{
			
			this.firstPart = firstPart;
			this.secondPart = secondPart;
			this.tableName = tableName;
			bufferPath = fileNameBuffer( tableName , firstPart , secondPart );
			entryPath = fileNameEntry( tableName , firstPart , secondPart );
			if( Tools_FileSystem.exists_file( bufferPath ) && Tools_FileSystem.exists_file( entryPath ) )
			{
				
				readEntries();
				ready = true;
				
			}// if( Tools_FileSystem.exists_file( bufferPath ) && Tools_FileSystem.exists_file( entryPath ) )
			else
			{
				
				clear();
				
			}//else
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;

		} // catch
		
	}// public TraceTable_TwoColumnIndexer( String tableName , String firstPart , String secondPart )
	
	
	public void clear() throws Exception
	{
		
		try
		{
			
			entries.clear();
			Tools_FileSystem.deleteFile( bufferPath );
			Tools_FileSystem.deleteFile( entryPath );
			ready = false;
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void clear()
	
	
	protected void readEntries() throws Exception
	{
		
		try
		{
			
			entries.clear();
			RandomAccessFile input = new RandomAccessFile( entryPath , encodedStrings[8] );
			int correctKey = 434324;
			int key = input.readInt();
			int version = input.readInt();
			
				if( key != correctKey )
				{
					
					input.close();
					throw new Exception( encodedStrings[5] );
					
				}// if( key != correctKey )
				
			if( version == 1000 )
			{
				
				int numSets = input.readInt();
					for( int ctr = 0 ; ctr < numSets ; ctr++ )
					{
						
						Entry newEntry = new Entry( 0 , 0 );
						newEntry.firstKey = input.readInt();
						newEntry.secondKey = input.readInt();
						newEntry.valueCount = input.readInt();
						newEntry.dataOffset = input.readInt();
						entries.put( new HashKey_TwoInt( newEntry.firstKey , newEntry.secondKey ) , newEntry );
						
					}// for( int ctr = 0 ; ctr < numSets ; ctr++ )
					
			}// if( version == 1000 )
			else
			{

				input.close();	
				throw new Exception( encodedStrings[1] );
				
			}//else
			
			input.close();
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// protected void readEntries()
	
	
	public static String fileNameBuffer( String tableName , String firstPart , String secondPart )
	{
		
		return tableName + encodedStrings[11] + firstPart + "" + secondPart + encodedStrings[6];
		
	}// public static String fileNameBuffer( String  tableName , String firstPart , String secondPart )
	
	
	public static String fileNameEntry( String tableName , String firstPart , String secondPart )
	{
		
		return tableName + encodedStrings[12] + firstPart + "" + secondPart + encodedStrings[2];
		
	}// public static String fileNameEntry( String  tableName , String firstPart , String secondPart )
	
	
	public int get( int key1, int key2 , int writeOffset , Column_Abstract results ) throws Exception
	{
		
		try
		{
			
			lookupKey.setKey( key1 , key2 );
			if( !entries.containsKey( lookupKey ) )
				return writeOffset;
			
			Entry lookupEntry = entries.get( lookupKey ); 
			int rowOffset = lookupEntry.dataOffset;
			int dataSize = 2 * 4 + lookupEntry.valueCount * 4;
			ByteBuffer loadBuffer = ByteBuffer_Shared.buffer( 0 , dataSize );
			RandomAccessFile input = new RandomAccessFile( bufferPath , encodedStrings[3] );
			input.seek( lookupEntry.dataOffset );
			input.read( loadBuffer.array() , 0 , dataSize );
			input.close();
				
				int header_key1 = loadBuffer.getInt();
				int header_key2 = loadBuffer.getInt();
					if( header_key1 != key1 )
						throw new Exception( encodedStrings[0] );
					if( header_key2 != key2 )
						throw new Exception( encodedStrings[4] );
					
				int ctr = writeOffset;
					for( int sCtr = 0 ; sCtr < lookupEntry.valueCount ; sCtr++ )
					{
						
						results.putInt( ctr , loadBuffer.getInt() );
						ctr++;
						
					}// for( int sCtr = 0 ; sCtr < lookupEntry.valueCount ; sCtr++ )
					
				writeOffset += lookupEntry.valueCount;
			return writeOffset;
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public int get( int key1 , int key2 , int writeOffset , Column_Abstract results ) throws Exception
	
	
	public void prepare_FirstPass( int rowCount ) throws Exception
	{
		
		try
		{
			
			clear();
			expectedCount = rowCount;
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void prepare_FirstPass( int rowCount )
	
	
	public void add_FirstPass( int key1 , int key2 ) throws Exception
	{
		
		try
		{
			
			lookupKey.setKey( key1, key2 );
			if( !entries.containsKey( lookupKey ) )
			{
				
				Entry newEntry = new Entry( key1 , key2 );
				entries.put( new HashKey_TwoInt( key1 , key2 ) , newEntry );

			}// if( !entries.containsKey( lookupKey ) )
			
			Entry usedEntry = entries.get( lookupKey );
			usedEntry.valueCount++;

		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void add_FirstPass( int key1 , int key2 )
	
	
	public void prepare_SecondPass() throws Exception
	{
		
		try
		{
			
			bufferSize = 8 * entries.size() + 4 * expectedCount;
			dataBuffer = ByteBuffer.allocate( bufferSize );
			int insertOffset = 0;
				for( Entry newEntry : entries.values() )
				{
					
					newEntry.valuesWritten = 0;
					newEntry.dataOffset = insertOffset;
					dataBuffer.putInt( insertOffset , newEntry.firstKey );
					dataBuffer.putInt( insertOffset + 4 , newEntry.secondKey );
					insertOffset += 8 + 4 * newEntry.valueCount;
					
				}// for( Entry newEntry : entries.values() )
				
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void prepare_SecondPass()
	
	
	public void add_SecondPass( int key1 , int key2 , int valueToAdd ) throws Exception
	{
		
		try
		{
			
			lookupKey.setKey( key1 , key2 );
			Entry usedEntry = entries.get( lookupKey );
			int writeOffset = usedEntry.dataOffset + 2 * 4 + 4 * usedEntry.valuesWritten;
			dataBuffer.putInt( writeOffset , valueToAdd );
			usedEntry.valuesWritten++;
				if( usedEntry.valuesWritten > usedEntry.valueCount )
					throw new Exception( encodedStrings[7] );
				
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void add_SecondPass( int key1 , int key2 , int valueToAdd )
	
	
	public void finished_SecondPass() throws Exception
	{
		
		try
		{
				
			int totalSize = 0;
				for( Entry checkEntry : entries.values() )
				{
						
						
					if( checkEntry.valueCount != checkEntry.valuesWritten )
						throw new Exception( encodedStrings[9] );
					totalSize += checkEntry.valueCount;
						
				}// for( Entry checkEntry : entries.values() )
				
			if( totalSize != expectedCount )
				throw new Exception( encodedStrings[10] );
			RandomAccessFile output = new RandomAccessFile( bufferPath , encodedStrings[3] );
			output.write( dataBuffer.array() , 0 , bufferSize );
			output.close();
			dataBuffer = null;
			output = new RandomAccessFile( entryPath , encodedStrings[3] );
			int key = 434324;
			int version = 1000;
			output.writeInt( key );
			output.writeInt( version );
			if( version == 1000 )
			{
				
				output.writeInt( entries.size() );
					for( Entry writeEntry : entries.values() )
					{
						
						output.writeInt( writeEntry.firstKey );
						output.writeInt( writeEntry.secondKey );
						output.writeInt( writeEntry.valueCount );
						output.writeInt( writeEntry.dataOffset );
						
					}// for( Entry writeEntry : entries.values() )
				
			}// if( version == 1000 )
			
			output.close();
			System.gc();
			ready = true;
			
		} // try
		catch( Exception e )
		{
			
			ExceptionMonitor.add( e );
			throw e;
			
		}// catch
		
	}// public void finished_SecondPass()
	
	
	protected class Entry
	{
		
		public Entry( int key1 , int key2 )
		{
			
			firstKey = key1;
			secondKey = key2;
			
		}// public Entry( int key1 , int key2 )
		
		public int firstKey;
		public int secondKey;
		public int valueCount = 0;
		public int valuesWritten = 0;
		public int dataOffset = 0;

	}// protected class Entry
	
	protected String bufferPath = "";
	protected String entryPath = "";
	protected String tableName;
	protected String firstPart;
	protected String secondPart;
	protected boolean ready;
	protected int expectedCount;
	protected int reserved;
	protected int bufferSize;
	protected ByteBuffer dataBuffer;
	protected HashKey_TwoInt lookupKey = new HashKey_TwoInt( 0 , 0 );
	protected HashMap<HashKey_TwoInt , Entry> entries = new HashMap<HashKey_TwoInt , Entry>();
	private static int[] sentinel;
	private static final String[] encodedStrings;
	
	public static void setSentinel(int[] value) {
		TraceTable_TwoColumnIndexer.sentinel = value;
	}

	public static int[] getSentinel() {
		return TraceTable_TwoColumnIndexer.sentinel;
	}

	// Decodes the class's string table from its packed, xor-masked chunks.
	static {
		String[] decoded = new String[13];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setSentinel(null);
		char chunkLength = '\u000b';
		int position = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); encodedStrings = decoded; } else
	decode:
		while (true) {
			int seed = 61;
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charIndex = 0;
				while (charIndex < chars.length) {
					int mask;
					switch (charIndex % 7) {
						case 0:
							mask = 30;
							break;
						case 1:
							mask = 109;
							break;
						case 2:
							mask = 5;
							break;
						case 3:
							mask = 89;
							break;
						case 4:
							mask = 46;
							break;
						case 5:
							mask = 33;
							break;
						default:
							mask = 124;
							break;
					}
					chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ mask));
					charIndex++;
				}
				String value = new String(chars).intern();
				if (stage == 0) {
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
					} else {
						encodedStrings = decoded;
						break decode;
					}
				} else {
					decoded[count++] = value;
					if ((position += chunkLength) < packedLength) {
						chunkLength = packed.charAt(position);
						continue decode;
					}
					packed = "";
					packedLength = "".length();
					chunkLength = '\u0007';
					position = -1;
				}
				seed = 122;
				position++;
				chunk = packed.substring(position, position + chunkLength);
				stage = 0;
			}
		}
	}
}
