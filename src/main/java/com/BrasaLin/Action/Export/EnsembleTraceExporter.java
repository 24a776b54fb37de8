package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.Date;

public class EnsembleTraceExporter extends ActionBase
{

	@Override
	protected void reset()
	{

	}
	public String columnName = "";
	public String outputPath = "";

	protected String rowFormat;
	protected String traceFormat; 
	protected String outputLabel; 
	protected String emptyFormat; 

	private static final String[] STRINGS;

	// Decodes the packed string table used by this class.
	static
	{
		String[] decoded = new String[33];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0006';
		int pos = -1;
		if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); STRINGS = decoded; } else
		outer: while (true)
		{
			int key = 9;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int idx = 0;
				while (true)
				{
					if (charCount <= idx)
					{
						String value = new String(chars).intern();
						switch (stage)
						{
							case 0:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((pos += chunkLength) < packedLength)
								{
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = ' ';
								pos = -1;
								break;
						}
						key = 2;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int mask;
					switch (idx % 7)
					{
						case 0:
							mask = 24;
							break;
						case 1:
							mask = 25;
							break;
						case 2:
							mask = 66;
							break;
						case 3:
							mask = 80;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 73;
							break;
						default:
							mask = 77;
							break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
					idx++;
				}
			}
		}
	}

	public EnsembleTraceExporter()
	{
		rowFormat = STRINGS[9];
		traceFormat = STRINGS[7];
		outputLabel = STRINGS[2];
		emptyFormat = "";
		
		enabled = true;
		title = STRINGS[10];
		modal = false;
		bufferSize = 512;
	}

	protected BufferedWriter openWriter() 
	{ 
		try
		{
			Date dt = new Date();
			String strDate = dt.toString();

			String colDesc = String.format(STRINGS[19], columnName);

			BufferedWriter out = new BufferedWriter(new FileWriter(outputPath));

			out.write(STRINGS[11]);out.newLine();
			out.write(STRINGS[32]);out.newLine();
			out.write(STRINGS[13] + strDate);out.newLine();
			out.write("");out.newLine();

			out.write(STRINGS[8]);out.newLine();
			out.write(STRINGS[26]);out.newLine();
			out.write("");out.newLine();
			out.write("");out.newLine();
			out.write(STRINGS[3]);out.newLine();
			out.write(STRINGS[5]);out.newLine();
			out.write(STRINGS[23]);out.newLine();
			out.write("");out.newLine();
			out.write(STRINGS[14]);out.newLine();
			out.write(colDesc);out.newLine();
			out.write("");out.newLine();
			out.write(STRINGS[1]);out.newLine();
			return out;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public boolean execute(IProgressMonitor monitor) 
	{
		try
		{
			String tableName = STRINGS[31]; 

			RefractionSession sess = RefractionSession.getInstance();

			if(!sess.getData().traceTable().column_exists(STRINGS[6]))
			{
				hasError = true;
				errorMessage = STRINGS[29];
				return false;
			}

			if(!sess.getData().traceTable().column_exists(columnName))
			{
				hasError = true;
				errorMessage = STRINGS[15];
				return false;
			}

			int colIndex = sess.getData().traceTable().column_indexOfColumn(columnName);
			DataType colType = sess.getData().traceTable().column_type(colIndex);

			boolean isInteger = false;
			if(colType == DataType.Int || colType == DataType.Short)
				isInteger = true;
			
			// get min and max limits
			int minCol = sess.getParameters().int_get(STRINGS[17], -99999);
			int maxCol = sess.getParameters().int_get(STRINGS[16], -99999);

			if(minCol >= maxCol){
				hasError = true;
				errorMessage = STRINGS[27];
				return false;
			}

			Table_Abstract tab = sess.getDatabaseConnection().queryTable(STRINGS[12], tableName, 2000000);

			int iXloc = tab.column_indexOfColumn(STRINGS[28]);
			int iYloc = tab.column_indexOfColumn(STRINGS[4]);
			int iTrid = tab.column_indexOfColumn(STRINGS[18]);
			int iEsnm = tab.column_indexOfColumn(STRINGS[30]);

			Ensemble theGather = new Ensemble();

			//open the file
			BufferedWriter out = openWriter();

			for(int row = 0; row < tab.row_count(); row++)
			{
				
				int textX = tab.getInt(row, iXloc);
				int textY = tab.getInt(row, iYloc);
				int traceNo = tab.getInt(row,iTrid);
				int gatherNo = tab.getInt(row, iEsnm);

				theGather.clearTraces(false);
				sess.getData().populateEnsemble(theGather, STRINGS[22], gatherNo, gatherNo);

				HashMap_Integer gatherTraceMap = new HashMap_Integer();
				int aiGather = theGather.dictionary().getEntryIndex(STRINGS[21], STRINGS[25]);
				int pickIndex = theGather.dictionary().getEntryIndex(STRINGS[24], columnName);
				
				int deadIndex = -9999;
				if(theGather.dictionary().containsEntry(STRINGS[24], STRINGS[20]))
					deadIndex = theGather.dictionary().getEntryIndex(STRINGS[24], STRINGS[0]);

				// write y and x
				out.write(String.format(rowFormat, textY, textX));
				out.newLine();

				for(int trc = 0; trc < theGather.traceCount(); trc++)
				{
					int theIndex = theGather.trace(trc).header().getInt(aiGather);
					gatherTraceMap.put(theIndex, trc);
				}

				for(int lastTrace = minCol; lastTrace <= maxCol; lastTrace++)
				{
					boolean writeBlankValue = true;

					if( gatherTraceMap.containsKey(lastTrace) ) 
					{
						int traceIndex = gatherTraceMap.get(lastTrace);

						EnsembleTrace thisEnsembleTrace = theGather.trace(traceIndex);
						boolean isDeadTrace = false;
						if(deadIndex >= 0)
							isDeadTrace = thisEnsembleTrace.header().getBool(deadIndex);

						if(!isDeadTrace)
						{
							int pickValue = theGather.trace(traceIndex).header().getInt(pickIndex);
							if(pickValue > -9998)
							{
								String value = Integer.toString(pickValue);          
								out.write(String.format(traceFormat, value));
								out.newLine();
								writeBlankValue = false;
							}
						}
							
					}

					if(writeBlankValue) 
					{
						out.write(String.format(emptyFormat));
						out.newLine();
					}
				} 

				monitor.setPercentDone(100.0 * row / tab.row_count());

			} 

			out.close();
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}
}
