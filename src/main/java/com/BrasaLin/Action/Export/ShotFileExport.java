package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator2;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class ShotFileExport extends ActionBase
{
	public String outputPath;
	public boolean stopRequested = false;
	public AreaShape regionFilter = null;
	public boolean applyCorrection = false;
	public double nearOffset = 3000.0, midOffset = 6000.0, farOffset = 8000.0;
	public double datum = -100.0, datumDepth = -800.0;
	
	protected DelayTimeCalculator2 firstDelay  = new DelayTimeCalculator2();
	protected DelayTimeCalculator2 secondDelay = new DelayTimeCalculator2();

	public ShotFileExport()
	{
		enabled = true;
		title = stringTable[27];
		modal = false;
		flags = 512;
	}

	@Override
	protected void initialize()
	{
		
	}

	protected void correctTraces(Ensemble shot)
	{
		try
		{
			firstDelay.layerCount = 2;
			firstDelay.velocities[0] = nearOffset;
			firstDelay.velocities[1] = midOffset;
			firstDelay.velocities[2] = farOffset;

			secondDelay.layerCount = 2;
			secondDelay.velocities[0] = nearOffset;
			secondDelay.velocities[1] = midOffset;
			secondDelay.velocities[2] = farOffset;

			EnsembleHeaderDictionary dd = shot.dictionary();
			dd.getEntryIndex(stringTable[24], stringTable[1]);
			int secondElevationIndex    = dd.getEntryIndex(stringTable[24], stringTable[26]);
			dd.getEntryIndex(stringTable[28], stringTable[1]);
			int firstElevationIndex     = dd.getEntryIndex(stringTable[14], stringTable[26]);
			int outputIndex             = dd.getEntryIndex(stringTable[2], stringTable[18]);
			int offsetIndex             = dd.getEntryIndex(stringTable[2], stringTable[19]);

			// Compute delay times
			for (int traceIndex = 0; traceIndex < shot.traceCount(); traceIndex++)
			{
				Column_Abstract th = shot.trace(traceIndex).header();
		
				float offset = (float) th.getDouble(offsetIndex);

				firstDelay.thicknesses[0]  = th.getDouble(firstElevationIndex) - datum;
				firstDelay.thicknesses[1] = datum - datumDepth;
				float firstDelayNear = (float) firstDelay.delayTime(1);
				float firstDelayFar  = (float) firstDelay.delayTime(2);

				secondDelay.thicknesses[0]  = th.getDouble(secondElevationIndex) - datum;
				secondDelay.thicknesses[1] = datum - datumDepth;
				float secondDelayNear = (float) secondDelay.delayTime(1);
				float secondDelayFar  = (float) secondDelay.delayTime(2);

				float estimatedStatic = 1000.0f * offset / (float) nearOffset;
				float estimatedStatic2 = 1000.0f * offset / (float) midOffset + firstDelayNear + secondDelayNear; 
				estimatedStatic = Math.min(estimatedStatic, estimatedStatic2); 
				float estimatedStatic3 = 1000.0f * offset / (float) farOffset  + firstDelayFar  + secondDelayFar;
				estimatedStatic = Math.min(estimatedStatic, estimatedStatic3); 

				th.putFloat(outputIndex, estimatedStatic);			// Write earliest travel time here
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	
	@Override
	public boolean execute(IProgressMonitor progress)
	{
		try
		{
			parameters.string_get(stringTable[3], stringTable[12]);

			RefractionSession refractionSession  = RefractionSession.getInstance();
			Table_Abstract shotTable = refractionSession.shotTable();
			int shotRecordColumn  = shotTable.column_indexOfColumn(stringTable[11]);
			int skipColumn        = shotTable.column_indexOfColumn(stringTable[4]);
			int easting  = shotTable.column_indexOfColumn(stringTable[16]);
			int northing = shotTable.column_indexOfColumn(stringTable[9]);
			int recordType = shotTable.column_indexOfColumn(stringTable[8]);

			int depth              = -9999, windowSize = -9999;
			if (shotTable.column_exists(stringTable[23]))
				depth        = shotTable.column_indexOfColumn(stringTable[5]);
			if (shotTable.column_exists(stringTable[20]))
				windowSize   = shotTable.column_indexOfColumn(stringTable[22]);
			
			Ensemble traceBlock = new Ensemble();

			double ds2 = 0.0, dr2 = 0.0;
			BufferedWriter writer     = new BufferedWriter(new FileWriter(outputPath));
			for (int shotIndex = 0; shotIndex < shotTable.row_count(); shotIndex++)
			{
				double shotX = shotTable.getDouble(shotIndex, easting);
				double shotY = shotTable.getDouble(shotIndex, northing);
				
				boolean okShot = true;
				if (stopRequested && regionFilter != null)
					okShot = regionFilter.contains(shotX, shotY);
				
				if (okShot && !shotTable.getBool(shotIndex, skipColumn))
				{
					// Read shot traces into traceBlock
					int recordNumber = shotTable.getInt(shotIndex, shotRecordColumn);
					
					traceBlock.clearTraces(false);
					refractionSession.ensemble_Shot(traceBlock, recordNumber, false);

					if (applyCorrection)
						correctTraces(traceBlock);
					
					// Write shot header
					writer.write(stringTable[10]);
					writer.write(Integer.toString(recordNumber) + " ");
					writer.write(shotTable.getString(shotIndex, easting) + " ");
					writer.write(shotTable.getString(shotIndex, northing) + " ");
					writer.write(shotTable.getString(shotIndex, recordType) + " ");
					if (depth >= 0)
					{
						writer.write(shotTable.getString(shotIndex, depth) + " ");
					}
					else
					{
						writer.write(stringTable[21]);
					}
					if (windowSize >= 0)
					{
						writer.write(shotTable.getString(shotIndex, windowSize) + " ");
					}
					else
					{
						writer.write(stringTable[0]);
					}
					writer.newLine();
					
					EnsembleHeaderDictionary dd = traceBlock.dictionary();
					dd.getEntryIndex(stringTable[7], stringTable[1]);
					int groupColumn              = dd.getEntryIndex(stringTable[24], stringTable[17]);
					int groundEastingColumn      = dd.getEntryIndex(stringTable[24], stringTable[15]);
					int groundNorthingColumn     = dd.getEntryIndex(stringTable[24], stringTable[25]);
					int groundElevationColumn    = dd.getEntryIndex(stringTable[24], stringTable[26]);
					int estimatedStaticColumn    = dd.getEntryIndex(stringTable[2], stringTable[6]);
						
					for (int traceIndex = 0; traceIndex < traceBlock.traceCount(); traceIndex++)
					{
						EnsembleTrace t = traceBlock.trace(traceIndex);
						
						float thresh = t.header().getFloat(estimatedStaticColumn);

						double groundEasting = t.header().getDouble(groundEastingColumn);
						double groundNorthing = t.header().getFloat(groundNorthingColumn);

						boolean okGround = true;
						if (stopRequested && regionFilter != null)
							okGround = regionFilter.contains(groundEasting, groundNorthing);

						if(okGround && thresh > 0)
						{
							writer.write(stringTable[13]);
							int recordNumber2 = t.header().getInt(groupColumn);
							writer.write(Integer.toString(recordNumber2) + " ");
							writer.write(t.header().getString(groundEastingColumn) + " ");
							writer.write(t.header().getString(groundNorthingColumn) + " ");
							writer.write(t.header().getString(groundElevationColumn) + " ");
							writer.write(t.header().getString(estimatedStaticColumn) + " ");
							writer.newLine();
						}
					}
				}
				progress.setPercentDone(100.0 * shotIndex / shotTable.row_count());
				if (cancelled)
					shotIndex = 100000000;
			}
			writer.close();

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			errorMessage = ex.getMessage();
			hasError = true;
		}

		return false;
	}
	private static String[] stringTable;
	static
	{
		// Decodes the string table
		String[] table = new String[29];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0002';
		int pos = -1;
		if (dataLength == 0) { java.util.Arrays.fill(table, ""); stringTable = table; } else
		outer: while (true)
		{
			int key = 15;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				for (int n = 0; n < chars.length; n++)
				{
					int mask;
					switch (n % 7)
					{
						case 0:
							mask = 86;
							break;
						case 1:
							mask = 31;
							break;
						case 2:
							mask = 72;
							break;
						case 3:
							mask = 126;
							break;
						case 4:
							mask = 97;
							break;
						case 5:
							mask = 55;
							break;
						default:
							mask = 8;
							break;
					}
					chars[n] = (char) (chars[n] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (stage)
				{
					case 0:
						table[count++] = decoded;
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							break;
						}
						stringTable = table;
						break outer;
					default:
						table[count++] = decoded;
						if ((pos += chunkLength) < dataLength)
						{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u000f';
						pos = -1;
						break;
				}
				key = 122;
				pos++;
				chunk = data.substring(pos, pos + chunkLength);
				stage = 0;
			}
		}
	}
}
