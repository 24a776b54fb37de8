package com.BrasaLin.Volume;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Geometry.GeometryFile;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;

public class VolumeData 
{
	protected String name;
	protected String directory;
	
	protected String cacheDirectory;
	
	protected ParameterTree parameters = new ParameterTree();
	
	protected GeometryFile geometry = new GeometryFile();
	protected String geometryPath;
		
	protected String dataType;
	public int traceCount;
	
	protected Table_Abstract table;
	
	protected Segy segy = new Segy();
	
	protected DatabaseConnection database;
	protected String databaseDirectory;
	protected String databasePath;

	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[31];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char segmentLength = '\u0017';
		int position = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
		decoding: while (true)
		{
			int key = 21;
			position++;
			String segment = encoded.substring(position, position + segmentLength);
			int mode = -1;
			while (true)
			{
				char[] chars = segment.toCharArray();
				int index = 0;
				while (true)
				{
					if (chars.length <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += segmentLength) < encodedLength)
								{
									segmentLength = encoded.charAt(position);
									break;
								}
								strings = decoded;
								break decoding;
							default:
								decoded[count++] = value;
								if ((position += segmentLength) < encodedLength)
								{
									segmentLength = encoded.charAt(position);
									continue decoding;
								}
								encoded = "";
								encodedLength = "".length();
								segmentLength = '\u0006';
								position = -1;
								break;
						}
						key = 68;
						position++;
						segment = encoded.substring(position, position + segmentLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 64;
							break;
						case 1:
							mask = 108;
							break;
						case 2:
							mask = 86;
							break;
						case 3:
							mask = 81;
							break;
						case 4:
							mask = 33;
							break;
						case 5:
							mask = 46;
							break;
						default:
							mask = 39;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	//========================================================================================================================================================================================================

	public String getName()
	{
		return name;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public String getDirectory()
	{
		return directory;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public String getCacheDirectory()
	{
		return cacheDirectory;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public GeometryFile getGeometry()
	{
		return geometry;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public boolean isDataType()
	{
		return this.dataType.equalsIgnoreCase(strings[11]);
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public int getTraceCount()
	{
		return traceCount;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public Table_Abstract getTable()
	{
		return table;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public int getSamplesPerTrace()
	{
		return segy.samplesPerTrace();
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public float getSampleInterval()
	{
		return segy.sampleInterval();
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public DatabaseConnection getDatabase()
	{
		return database;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public VolumeData(String name)
	{
		try
		{
			this.name = name;
			
			directory = VolumeProject.getInstance().getWorkDirectory() + name;
			
			parameters.read(directory + strings[0]);
			
			this.traceCount = this.parameters.int_get(strings[6], 0);
			dataType = this.parameters.string_get(strings[18], strings[24]);
			
			geometryPath = directory + strings[19];
			this.geometry.read(geometryPath);
			this.openSegy(true);

			cacheDirectory = Tools_FileSystem.confirmSubDirectoryExists(directory, strings[4]);

			databaseDirectory = directory + strings[20];
			databasePath = databaseDirectory + strings[1];
			
			this.database = JdbcHelper.createForDefaultDriver(false, databasePath);

			this.loadTable();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void loadTable()
	{
		try
		{
			this.table = database.queryTable(strings[12], strings[25], Pecos.C);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public int getNearestValue(double xpos, double ypos) throws Exception
	{
		try
		{
			if (this.isDataType())
				throw new Exception(strings[14]);
	
			int r = this.findNearestIndex(xpos, ypos);
	
			int columnIndex = table.column_indexOfColumn(strings[7]);
	
			return this.table.getInt(r, columnIndex);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		
			throw(ex);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public int findNearestIndex(double xpos, double ypos) throws Exception
	{
		RefractionSession[] refractions = VolumeProject.getRefractions();
		try
		{
			int index = 0;
			
			double minimumDistance = 1e60;
			
			int xIndex = this.table.column_indexOfColumn(strings[2]);
			int yIndex = this.table.column_indexOfColumn(strings[27]);
			
			double x, y, d;
			
			for (int r = 0; r < this.table.row_count(); r++)
			{
				x = xpos - this.table.getDouble(r, xIndex);
				y = ypos - this.table.getDouble(r, yIndex);
				
				d = x*x + y*y;
				
				try
				{
					int comparison = d < minimumDistance ? -1 : d == minimumDistance ? 0 : 1;

					// without refraction sessions the first comparison result is returned
					if (refractions == null)
						return comparison;

					if (comparison < 0)
					{
						minimumDistance = d;
						
						index = r;
					}
				}
				catch (Exception ex)
				{
					throw(ex);
				}
			}
			
			return index;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		
			throw(ex);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void openSegy(boolean useDifferentLibrary) throws Exception
	{
		try
		{
			String path = parameters.string_get(strings[26], strings[28]);
			
			segy.setFileName(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}		
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	protected void fillEnsemble(Ensemble ensemble, Table_Abstract table, boolean useSegy)
	{
		try
		{
			ensemble.clearTraces(false);
			
			table.fillEnsemble(ensemble);
	
			if (useSegy)
				prepareEnsemble(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}			
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public Table_Abstract readTable(String name)
	{
		try
		{
			String tableName = strings[30] + name;
			
			return database.queryTable(strings[22], tableName, Pecos.C);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return null;
		}
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	public void fillEnsembleFromTable(Ensemble ensemble, String name)
	{
		try
		{
			Table_Abstract table = this.readTable(name);
			
			this.fillEnsemble(ensemble, table, true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void fillEnsembleByPosition(Ensemble ensembleOut, int xCell, int yCell, boolean useSegy) throws Exception
	{
		RefractionSession[] refractions = VolumeProject.getRefractions();
		try
		{
			if (!this.isDataType())
				throw new Exception(strings[10]);
	
			String tableName = String.format(strings[9], xCell, yCell);
	
			Table_Abstract table = this.readTable(tableName);
			
			this.fillEnsemble(ensembleOut, table, useSegy);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}
		if (refractions == null)
			RefractionSession.setFlags(new int[3]);
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	public void fillEnsembleByNumber(Ensemble ensembleOut, int ensembleNumber, boolean useSegy) throws Exception
	{
		try
		{
			if (!this.isDataType())
				throw new Exception(strings[10]);
			
			String name = Integer.toString(ensembleNumber);
	
			String tableName = strings[8] + name;
	
			Table_Abstract table = this.readTable(tableName);
			
			this.fillEnsemble(ensembleOut, table, useSegy);	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void fillEnsembleByGroup(Ensemble ensembleOut, int ensembleNumber, boolean useSegy) throws Exception
	{
		try
		{		
			if (!this.isDataType())
				throw new Exception(strings[21]);
			
			String name = Integer.toString(ensembleNumber);
	
			String tableName = strings[5] + name;
	
			Table_Abstract table = this.readTable(tableName);
			
			this.fillEnsemble(ensembleOut, table, useSegy);	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}		
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void fillEnsembleByRecord(Ensemble ensembleOut, int ensembleNumber, boolean useSegy) throws Exception
	{
		try
		{
			if (this.isDataType())
				throw new Exception(strings[14]);
	
			String name = Integer.toString(ensembleNumber);
	
			String tableName = strings[23] + name;
	
			Table_Abstract table = this.readTable(tableName);
	
			this.fillEnsemble(ensembleOut, table, useSegy);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void fillEnsembleDefault(Ensemble ensembleOut, boolean useSegy) throws Exception
	{
		try
		{
			if (this.isDataType())
				throw new Exception(strings[13]);
			
			String tableName = strings[16];
			
			Table_Abstract table = this.readTable(tableName);
			
			this.fillEnsemble(ensembleOut, table, useSegy);	
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void prepareEnsemble(Ensemble ensemble)
	{
		try
		{
			ensemble.sortLong(0, strings[22], strings[3], strings[22], strings[15]);
	
			ensemble.dictionary().addEntry(strings[22], strings[29], DataType.Int);
	
			Tools_Ensemble.setHeaderValue(ensemble, strings[22], strings[17], 0, 1000, 0);
	
			this.segy.populateEnsembleWithData(ensemble, 1000);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	private static Exception wrapException(Exception t) {
			return t;

	}
}
