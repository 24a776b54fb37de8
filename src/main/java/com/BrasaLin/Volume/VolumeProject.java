package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionList;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Action.ActionFrame;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;

import java.awt.Color;

public class VolumeProject
{
	protected String projectName = null;
	protected String volumePath;
	protected String workDirectory; /* path to project work area */
	protected String dataDirectory; /* path to data area */
	protected DatabaseConnection database; /* database connection */
	protected AreaShape polygon = new AreaShape();
	protected String polygonName = "";
	public String description;
	protected static VolumeProject __instance;

	protected ActionList actions = new ActionList();

	private static RefractionSession[] refractions;

	private static final String[] strings;

	// Decodes the string table used by this class.
	static
	{
		String[] decoded = new String[5];
		int count = 0;
		RefractionSession[] initialRefractions = new RefractionSession[3];
		String encoded = "";
		int encodedLength = ""
				.length();
		setRefractions(initialRefractions);
		char segmentLength = '\u0006';
		int position = -1;
		if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; __instance = null; } else
		decoding: while (true)
		{
			int key = 116;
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
								__instance = null;
								break decoding;
							default:
								decoded[count++] = value;
								if ((position += segmentLength) < encodedLength)
								{
									segmentLength = encoded.charAt(position);
									continue decoding;
								}
								encoded = "";
								encodedLength = ""
										.length();
								segmentLength = '\u000b';
								position = -1;
								break;
						}
						key = 85;
						position++;
						segment = encoded.substring(position, position + segmentLength);
						mode = 0;
						break;
					}
					int mask;
					switch (index % 7)
					{
						case 0:
							mask = 79;
							break;
						case 1:
							mask = 61;
							break;
						case 2:
							mask = 19;
							break;
						case 3:
							mask = 103;
							break;
						case 4:
							mask = 45;
							break;
						case 5:
							mask = 2;
							break;
						default:
							mask = 1;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
	}
	
	//========================================================================================================================================================================================================
	
	public DatabaseConnection getDatabase()
	{
		return database;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public AreaShape getPolygon()
	{
		return polygon;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void updatePolygon()
	{
		try
		{
			polygon.load(polygonName);

			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	protected VolumeProject()
	{
		try
		{
			this.polygon.fillColor = new Color(0,0,0,128);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public static VolumeProject getInstance()
	{
		try
		{		
			if (__instance == null)
				__instance = new VolumeProject();

			return __instance;
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
		return null;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public ActionList getActions()
	{
		return actions;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void initActions()
	{
		try
		{
			new ActionFrame(this.actions);			
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public void addAction(ActionBase actionBase)
	{
		try
		{
			this.actions.clear();
			this.actions.add(actionBase);
			this.initActions();
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
		}
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------
	
	public String getVolumePath()
	{
		return volumePath;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public String getWorkDirectory()
	{
		return workDirectory;
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	protected void initialize() throws Exception
	{
		VolumeProject.getRefractions();
		try
		{
			if (!Tools_FileSystem.exists_path(volumePath))
				throw new Exception(strings[4]);

			//build project directories
			workDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[0]);
			dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(volumePath, strings[1]);

			String projectDatabase = dataDirectory + strings[3];
			database = JdbcHelper.createForDefaultDriver(false, projectDatabase);
		}
		catch (Exception exception)
		{
			ExceptionMonitor.add(exception);
			throw exception;
		}

		if (RefractionSession.getFlags() != null)
			VolumeProject.setRefractions(new RefractionSession[4]);
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void open(String projectName, String path) throws Exception
	{
		try
		{
			this.projectName = projectName;
			this.volumePath = path;
			initialize();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}		
	}
	
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public void openProject(String projectName) throws Exception
	{
		try
		{
			if (this.projectName != null)
				throw new Exception(strings[2]);
	
			volumePath = SharedApplicationData.singleton().volumeProjectPath() + projectName;
	
			initialize();
	
			this.projectName = projectName;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			
			throw(e);
		}		
	}
	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public static void setRefractions(RefractionSession[] value) {
		refractions = value;
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------

	public static RefractionSession[] getRefractions() {
		return refractions;
	}

	private static Exception wrapException(Exception t) {
			return t;

	}

}
