package com.BrasaLin.Windows.Icons;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.net.URL;

import javax.swing.ImageIcon;

public class AppIcons
{
	protected ImageIcon newIcon, saveIcon, deleteIcon, refreshIcon, editIcon, closeIcon, helpIcon;
	protected static AppIcons instance;
	private static boolean initialized;
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[8];
		int count = 0;
		
		setInitialized(false);
		
		String data = "";
		int length = "".length();
		char chunkLength = '\t';
		int position = -1;
		int key = 17;
		boolean lastSegment = false;
		
		// each chunk is preceded by its length; the data comes in two segments with different keys
		if (length == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			position++;
			
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				
				switch (index % 7)
				{
					case 0:
						mask = 34;
						break;
					case 1:
						mask = 29;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 106;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 36;
						break;
					default:
						mask = 5;
						break;
				}
				
				chars[index] = (char)(chars[index] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			if ((position += chunkLength) < length)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			
			if (lastSegment)
			{
				break;
			}
			
			data = "";
			length = "".length();
			chunkLength = '\u000b';
			position = -1;
			key = 15;
			lastSegment = true;
		}
		
		strings = decoded;
		instance = null;
	}

	public URL loadResource(String path)
	{
		URL returnURL = null;
		
		try
		{
			path = strings[5] + path;
			
			returnURL = AppIcons.class.getResource(path);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		
		return returnURL;
	}
	
	public static ImageIcon getRefreshIcon()
	{
		return getInstance().refreshIcon;
	}
	
	public static ImageIcon getEditIcon()
	{
		return getInstance().editIcon;
	}
	
	public static ImageIcon getNewIcon()
	{
		return getInstance().newIcon;
	}
	
	public static ImageIcon getSaveIcon()
	{
		return getInstance().saveIcon;
	}
	
	public static ImageIcon getDeleteIcon()
	{
		return getInstance().deleteIcon;
	}
	
	public static ImageIcon getCloseIcon()
	{
		return getInstance().closeIcon;
	}
	
	public static ImageIcon getHelpIcon()
	{
		return getInstance().helpIcon;
	}

	protected AppIcons()
	{
		try
		{
			newIcon = new ImageIcon(loadResource(strings[4]));
			deleteIcon = new ImageIcon(loadResource(strings[7]));
			saveIcon = new ImageIcon(loadResource(strings[2]));
			refreshIcon = new ImageIcon(loadResource(strings[1]));
			editIcon = new ImageIcon(loadResource(strings[3]));
			closeIcon = new ImageIcon(loadResource(strings[6]));
			helpIcon = new ImageIcon(loadResource(strings[0]));
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public static AppIcons getInstance()
	{
		AppIcons returnAppIcons = null;
		
		try
		{
			if (instance == null)
			{
				instance = new AppIcons();
			}
			
			returnAppIcons = instance;
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
		
		return returnAppIcons;
	}

	public static void setInitialized(boolean initialized)
	{
		com.BrasaLin.Windows.Icons.AppIcons.initialized = initialized;
	}

	public static boolean isInitialized()
	{
		return initialized;
	}

	public static boolean isUninitialized()
	{
		return !isInitialized();
	}
}
