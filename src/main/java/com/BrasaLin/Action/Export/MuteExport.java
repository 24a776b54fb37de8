/*
 * Writes the refraction session's shot table, receiver table and trace list to one text file, and
 * separately computes a mute time for each trace of an ensemble. execute opens the output and
 * calls writeTable for shots, then receivers. Each call fills shotIndex or receiverIndex with the
 * number of every row it wrote. Trace lines are then written only when both numbers are found in
 * those maps, so both tables must be written first. The maps are instance fields that the shown
 * code never clears. applyMute is independent: it reads header columns and writes the mute back
 * into each trace header.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class MuteExport extends ActionBase
{
	
	/**
	 * Filtering applies only when useFilter is true and muteFilter is non-null; writeTable then
	 * skips rows whose real X/Y fall outside the shape.
	 */
	public boolean useFilter = false;
	public AreaShape muteFilter = null;	
	
	public String outputPath;
	public boolean enabled = false;
	
	// the three mute velocities and the time references
	public double minVelocity = 3000;
	/**
	 * applyMute uses minVelocity for the direct arrival and midVelocity and maxVelocity as the two
	 * refractor velocities, filling indices 0 to 2 of each calculator.
	 */
	public double midVelocity = 6000;
	public double maxVelocity = 8000;
	/**
	 * Header times are taken relative to referenceTime, and referenceTime - startTime is used as a
	 * fixed second-layer time; with these defaults that is 0 - (-600) = 600.
	 */
	public double referenceTime = 0;
	public double startTime = -600;
	
	/**
	 * Shot and receiver delays use separate calculators; applyMute rewrites their velocities and
	 * layer times on every call.
	 */
	protected DelayTimeCalculator2 shotDelay = new DelayTimeCalculator2();
	protected DelayTimeCalculator2 receiverDelay = new DelayTimeCalculator2();
	
	/** Dictionary used to translate a shot number to the original row index */
	HashMap_Integer shotIndex = new HashMap_Integer();
	/** Dictionary used to translate a receiver number to the original row index */
	HashMap_Integer receiverIndex = new HashMap_Integer();
	
	private static final String[] strings;
	
	/**
	 * Builds the string table used for the title, column names and record prefixes. Each segment's
	 * first chunk length comes from firstLengths, and each later chunk is preceded by one char
	 * holding its length. Every char is XORed with the segment key combined with a mask that
	 * cycles through seven values.
	 */
	static 
	{
		// decode the string table, segment by segment
		String[] decoded = new String[32];
		int count = 0;
		String[] segments = { "", "" };
		int[] firstLengths = { 4, 8 };
		int[] keys = { 103, 79 };
		int[] masks = { 23, 92, 2, 44, 5, 7, 106 };
		
		for(int segment = 0; segment < segments.length; segment++)
		{
			String data = segments[segment];
			int chunkLength = firstLengths[segment];
			int position = 0;
			// When a segment has no data, all remaining slots from count onward are filled and
			// nothing more is read from it.
			if (data.isEmpty()) java.util.Arrays.fill(decoded, count, decoded.length, ""); else
			while(true)
			{
				char[] chars = data.substring(position, position + chunkLength).toCharArray();
				for(int k = 0; k < chars.length; k++)
					chars[k] = (char)(chars[k] ^ (keys[segment] ^ masks[k % 7]));
				decoded[count++] = new String(chars).intern();
				
				// each following chunk is prefixed by its length
				position += chunkLength;
				if(position >= data.length())
					break;
				chunkLength = data.charAt(position);
				position++;
			}
		}
		strings = decoded;
	}
	
	/**
	 * Configures the action as non-modal with a 512 buffer and takes its title from the string
	 * table.
	 */
	public MuteExport() {
		int[] indexTable = TraceTableTextExport.getIndexTable();
		
		enabled = true;
		title = strings[29];
		modal = false;
		bufferSize = 512;
		
		if(indexTable == null)
			RefractionSession.setFlags(new int[2]);		
	}

	@Override
	protected void reset() {
	}

	/**
	 * Writes into each trace header the smallest of three arrival times. Example: offset 1500 and
	 * minVelocity 3000 give 1000*1500/3000 = 500. With midVelocity 6000 and shot+receiver delays
	 * of 100, the second time is 250+100 = 350. With maxVelocity 8000 and delays of 200, the third
	 * is 187.5+200 = 387.5. The mute stored is 350. Any exception is reported to ExceptionMonitor
	 * and stops the loop.
	 */
	protected void applyMute(Ensemble ensemble)
	{
		int[] indexTable = TraceTableTextExport.getIndexTable();
		
		try
		{
			//////////////////////////////////////////
			// set up delay time calculators
			//////////////////////////////////////////
			shotDelay.layerCount = 2;			
			shotDelay.velocities[0] = minVelocity;
			shotDelay.velocities[1] = midVelocity;
			shotDelay.velocities[2] = maxVelocity;
			
			receiverDelay.layerCount = 2;
			receiverDelay.velocities[0] = minVelocity;
			receiverDelay.velocities[1] = midVelocity;
			receiverDelay.velocities[2] = maxVelocity;
			
			float offset;
									
			//////////////////////////////////////////
			// get all the header columns
			//////////////////////////////////////////
			ensemble.dictionary().getEntryIndex(strings[7], strings[22]);
			int receiverTimeColumn = ensemble.dictionary().getEntryIndex(strings[24], strings[12]);
			ensemble.dictionary().getEntryIndex(strings[0], strings[22]);
			int shotTimeColumn = ensemble.dictionary().getEntryIndex(strings[27], strings[12]);
			// Target header entry that receives the computed mute time.
			int column = ensemble.dictionary().getEntryIndex(strings[16], strings[19]);
			int offsetColumn = ensemble.dictionary().getEntryIndex(strings[5], strings[17]);
						
			//////////////////////////////////////////
			// calculate the mute for each trace
			//////////////////////////////////////////
			for(int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
			{
				Column_Abstract header = ensemble.trace(traceNumber).header();
				
				offset = (float)header.getDouble(offsetColumn);
				
				// format shot delay
				double shotTime = header.getDouble(shotTimeColumn) - referenceTime;
				shotDelay.layerTimes[0] = shotTime;
				// The second layer time is the same for every trace; only the first layer changes
				// with each header's time.
				shotDelay.layerTimes[1] = referenceTime - startTime;					
				float shotTime1 = (float)shotDelay.delayTime(1);
				float shotTime2 = (float)shotDelay.delayTime(2);
				
				// format receiver delay
				double receiverTime = header.getDouble(receiverTimeColumn) - referenceTime;
				receiverDelay.layerTimes[0] = receiverTime;
				receiverDelay.layerTimes[1] = referenceTime - startTime;
				float receiverTime1 = (float)receiverDelay.delayTime(1);
				float receiverTime2 = (float)receiverDelay.delayTime(2);
							
				// determine the mute based off the three intercept times
				float muteTime = (float)1000*offset/(float)minVelocity;
				float muteTime2 = (float)1000*offset/(float)midVelocity+shotTime1+receiverTime1;
				muteTime = Math.min(muteTime, muteTime2);
				float muteTime3 = (float)1000*offset/(float)maxVelocity+shotTime2+receiverTime2;
				muteTime = Math.min(muteTime, muteTime3);
				
				header.putFloat(column, muteTime);
				
				if(indexTable == null)
					return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Writes one line per kept row: tableName, then space-separated number, codes, X, Y and
	 * monument number. It also maps the row's number to its row index in indexLookup, so only
	 * written rows are later matched by trace records.
	 */
	protected void writeTable(BufferedWriter writer, Table_Abstract table, String tableName, String geometryNumberColumnName,HashMap_Integer indexLookup)
	{
		int[] indexTable = TraceTableTextExport.getIndexTable();
		
		try
		{
			int numberColumn = table.column_indexOfColumn(geometryNumberColumnName);
			table.column_indexOfColumn(strings[9]);
			int xColumn = table.column_indexOfColumn(strings[18]);
			
			int yColumn = table.column_indexOfColumn(strings[30]);
			int monumentNumberColumn = table.column_indexOfColumn(strings[25]);
			int fillCodeColumn = table.column_indexOfColumn(strings[26]);
			int processingCodeColumn = table.column_indexOfColumn(strings[14]);
			int acceptanceCodeColumn = table.column_indexOfColumn(strings[4]);
			
			// these columns may not exist
			int altMNumberColumn = -9999;
			int altAcceptanceCodeColumn = -9999;
					
			if(table.column_exists(strings[23]))
			{
				altMNumberColumn = table.column_indexOfColumn(strings[31]);			
			}
			
	
			if(table.column_exists(strings[10]))
			{
				altAcceptanceCodeColumn = table.column_indexOfColumn(strings[6]);
			}
			
			double realX, realY;
			double x = 0;
			double y = 0;
			
			// write the table rows
			for(int i = 0; i < table.row_count(); i++)
			{
				int number = table.getInt(i, numberColumn);
				
				int fillCode = table.getInt(i, fillCodeColumn);
				int processingCode = table.getInt(i, processingCodeColumn);
				int acceptanceCode = table.getInt(i, acceptanceCodeColumn);
				
				// These double values only feed the filter test; the written X and Y come from
				// getString, so the file keeps the table's own text form.
				realX = table.getDouble(i, xColumn);
				realY = table.getDouble(i, yColumn);
				
				boolean excluded = false;
				
				if(indexTable == null)
					return;
				
				if(muteFilter != null && useFilter && !muteFilter.contains(realX, realY))
					excluded = true;
				
				if(excluded == false)
				{
					indexLookup.put(number, i);
					writer.write(tableName);
					writer.write(Integer.toString(number) + " ");
					writer.write(Integer.toString(fillCode)  + " ");
					writer.write(Integer.toString(processingCode) + " ");
					writer.write(Integer.toString(acceptanceCode) + " ");					
					writer.write(table.getString(i, xColumn) + " ");
					writer.write(table.getString(i, yColumn) + " ");
					writer.write(table.getString(i, monumentNumberColumn) + " ");

					if(altMNumberColumn >= 0)
					writer.write(table.getString(i, altMNumberColumn) + " ");
					else
					writer.write(strings[15]);
					
					if(altAcceptanceCodeColumn >= 0)
					writer.write(table.getString(i, altAcceptanceCodeColumn) + " ");
					else
					writer.write(strings[21]);
					
					
					writer.newLine();
				}
				
				if(indexTable == null)
					break;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public boolean execute(IProgressMonitor progressMonitor) {
		int[] indexTable = TraceTableTextExport.getIndexTable();
		
			try 
			{
				RefractionSession session = RefractionSession.getInstance();
			
				BufferedWriter fileWriter = new BufferedWriter(new FileWriter(outputPath));
				
				//////////////////////////////////////////
				// write shot and receiver information
				//////////////////////////////////////////
				writeTable(fileWriter, session.shotTable(), strings[13], strings[1], shotIndex);
				writeTable(fileWriter, session.receiverTable(), strings[28], strings[8], receiverIndex);
				
				ITraceTable traceTable = session.getData().traceTable();
				int shotNumberColumn = traceTable.column_indexOfColumn(strings[11]);
				int receiverNumberColumn = traceTable.column_indexOfColumn(strings[2]);
				int statusColumn = traceTable.column_indexOfColumn(strings[20]);
				
				//////////////////////////////////////////
				// Write trace information
				//////////////////////////////////////////
				for(long i = 0; i < traceTable.row_count(); i++)
				{
					int shotNumber = traceTable.getInt(i, shotNumberColumn);
					int receiverNumber = traceTable.getInt(i, receiverNumberColumn);
					
					float status = traceTable.getFloat(i, statusColumn);
					
					if(indexTable == null)
						return status != 0;
					
					// A trace line needs a positive status and both its shot and receiver numbers
					// written by writeTable; rows with zero or negative status are skipped.
					if(status > 0 && shotIndex.containsKey(shotNumber) && receiverIndex.containsKey(receiverNumber))
					{
						fileWriter.write(strings[3]);
						fileWriter.write(Integer.toString(shotNumber) + " ");
						fileWriter.write(Integer.toString(receiverNumber) + " ");
						fileWriter.write(Float.toString(status));							
						fileWriter.newLine();
					}
					
					// Progress is reported every 20000 rows, starting at row 0; for example, row
					// 40000 of 100000 reports 40%.
					if(i % 20000 == 0)
						progressMonitor.setPercentDone(100.0*i / (double)traceTable.row_count());							
					
					if(indexTable == null)
						break;
				}
				
				// Closing flushes the buffered writer; until then, lines written may not yet be in
				// the file.
				fileWriter.close();
				return true;
			}
			catch(Exception ex) {
				ExceptionMonitor.add(ex);
				errorMessage = ex.getMessage();
				hasError = true;
				return false;
			}

		}

}
