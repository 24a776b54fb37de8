/*
 * Writes one plain-text log per page, where the page is the row's qualityValue. Whenever
 * qualityValue changes, the current file is closed and a new one is opened from the refraction
 * file reference for that value, then given a fixed header. Each row adds one line with its
 * rounded flagValue, preceded by a line holding the shot table's two column values whenever that
 * pair changes. Rows with a negative qualityValue are skipped, and finish closes the last open
 * file.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class TraceLogWriter extends TraceTableScanner
{
  public int sampleIndex = -9999;
  public float sampleValue = -9999;

  protected String pageFormat;
  protected String valueFormat;
  protected String noValueLine;

  public boolean enabled = false;

  /**
   * Starts at a value that no non-negative qualityValue can match, so the first accepted row opens
   * a file.
   */
  protected int currentPage = -9999;
  protected boolean columnsResolved = false;
  protected int pageColumn;
  protected int sampleColumn;

  protected int lastPage = -999;
  protected int lastSample = -999;
  protected BufferedWriter writer;
  protected String traceName;

  protected com.BrasaLin.Refraction.RefractionFiles.SegyFileRef traceInfo = null;

	public TraceLogWriter() throws Exception
	{
	  pageFormat = texts[10];
	  valueFormat = texts[5];
	  noValueLine = texts[11];
	}
	
	@Override
	public void finish() throws Exception
	{
		try
		{
      if (writer != null) writer.close();
		}
		catch (Exception e)
		{
      ExceptionMonitor.add(e);
      throw e;
		}
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			// The shot-table column indices are resolved once, on the first row, even if that row
			// is then skipped.
			if (!columnsResolved)
			{
				columnsResolved = true;
			  pageColumn = shotTable.column_indexOfColumn(texts[16]);
			  sampleColumn = shotTable.column_indexOfColumn(texts[1]);
			}
			if (qualityValue<0) return;
			if (currentPage != qualityValue)
			{
        if (writer != null) writer.close();
        openFile();
			}
			// writer is null when openFile found no file reference or failed; rows are then
			// dropped until qualityValue changes.
			if (writer == null) return;
      int page = shotTable.getInt(shotSlot, pageColumn);
      int sample = shotTable.getInt(shotSlot, sampleColumn);
			if ((page != lastPage) || (sample != lastSample))
			{
				lastPage = page;
        lastSample = sample;
        writer.write(String.format(pageFormat, lastPage, lastSample));
        writer.newLine();
			}
      // Only a positive flagValue is written as a number, rounded half up: 2.5 gives 3 and 2.49
      // gives 2. Zero or a negative value writes the no-value line.
      if (flagValue>0) writer.write(String.format(valueFormat, (int)(flagValue + 0.5f)));
      else writer.write(noValueLine);
      writer.newLine();
				
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	protected void openFile()
	{
    try
    {
      // Resetting these forces a page line as the first data line of each new file.
      lastPage = -999;
      lastSample = -999;
      writer = null;
      currentPage = qualityValue;
      traceInfo = refraction.findFileRef(currentPage);
      if (traceInfo == null) return;
      Date now = new Date();
      String nowText = now.toString();
      String fName = traceInfo.basePath + texts[14];
      writer = new BufferedWriter(new FileWriter(fName));
      writer.write(texts[15]);
      writer.newLine();
      writer.write(texts[9]);
      writer.newLine();
      writer.write(texts[3] + nowText);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[0]);
      writer.newLine();
      writer.write(texts[7]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[4]);
      writer.newLine();
      writer.write(texts[8]);
      writer.newLine();
      writer.write(texts[6]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[13]);
      writer.newLine();
      writer.write(texts[12]);
      writer.newLine();
      writer.write("");
      writer.newLine();
      writer.write(texts[2]);
      writer.newLine();
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      writer = null;
    }
  }

	private final static String[] texts;
	static
	{
		String[] unpacked = new String[17];
		// The second call starts at the count returned by the first, so both packed strings fill
		// one 17-slot array in order.
		int count = unpack("", 87, unpacked, 0);
		unpack("", 103, unpacked, count);
		texts = unpacked;
	}

	// Splits the packed text into chunks (the first is 40 chars, each next one is
	// prefixed by its length) and decodes every chunk into the target array.
	private static int unpack(String packed, int key, String[] target, int count)
	{
		int pos = 0;
		int length = 40;
		if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
		while (true)
		{
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) return count;
			length = packed.charAt(pos);
			pos++;
		}
	}

	private static String decode(String text, int key)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
		{
			int mask;
			switch (i % 7)
			{
				case 0: mask = 25; break;
				case 1: mask = 104; break;
				case 2: mask = 61; break;
				case 3: mask = 47; break;
				case 4: mask = 49; break;
				case 5: mask = 62; break;
				default: mask = 44; break;
			}
			// Each char is XORed with key^mask, where the masks repeat every 7 characters, so
			// applying the same key again restores the input.
			chars[i] = (char)(chars[i] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}

}
