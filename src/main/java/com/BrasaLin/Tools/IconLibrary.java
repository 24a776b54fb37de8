package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class IconLibrary
{
	public static ImageIcon closeIcon()
	{
		return getInstance().getNextIcon();
	}

	public static ImageIcon exitIcon()
	{
		return getInstance().getBackIcon();
	}

	public ImageIcon getNextIcon()
	{
		return nextIcon;
	}

	public ImageIcon getBackIcon()
	{
		return backIcon;
	}

	public static ImageIcon newIcon()
	{
		return getInstance().getNewIcon();
	}

	public static ImageIcon openIcon()
	{
		return getInstance().getOpenIcon();
	}

	public ImageIcon getNewIcon()
	{
		return newIcon;
	}

	public ImageIcon getOpenIcon()
	{
		return openIcon;
	}

	public static ImageIcon exitIcon2()
	{
		return getInstance().getExitIcon();
	}

	public static ImageIcon printIcon()
	{
		return getInstance().getPrintIcon();
	}

	public static ImageIcon saveIcon()
	{
		return getInstance().getSaveIcon();
	}

	public static ImageIcon closeIcon2()
	{
		return getInstance().getCloseIcon();
	}

	public ImageIcon getExitIcon()
	{
		return exitIcon;
	}

	public ImageIcon getSaveIcon()
	{
		return saveIcon;
	}

	public ImageIcon getPrintIcon()
	{
		return printIcon;
	}

	public ImageIcon getCloseIcon()
	{
		return closeIcon;
	}

	// Decodes the resource path and icon file names
	static
	{
		String[] decoded = new String[9];

		int count = 0;

		String source = "";

		int sourceLength = "".length();

		char chunkLength = '\u0006';

		int position = -1;

		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		outer: while (true)
		{
			int key = 93;

			position++;

			String chunk = source.substring(position, position + chunkLength);

			int pass = -1;

			while (true)
			{
				int currentPass = pass;

				char[] chars = chunk.toCharArray();

				int charCount = chars.length;

				int currentKey = key;

				int index = 0;

				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();

						switch (currentPass)
						{
						case 0:
							decoded[count++] = value;

							if ((position += chunkLength) < sourceLength)
							{
								chunkLength = source.charAt(position);
								break;
							}

							break outer;

						default:
							decoded[count++] = value;

							if ((position += chunkLength) < sourceLength)
							{
								chunkLength = source.charAt(position);
								continue outer;
							}

							source = "";
							sourceLength = "".length();
							chunkLength = '\u000e';
							position = -1;
							break;
						}

						key = 15;
						position++;
						chunk = source.substring(position, position + chunkLength);
						pass = 0;
						break;
					}

					int mask;

					switch (index % 7)
					{
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 78;
						break;
					case 3:
						mask = 68;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 120;
						break;
					default:
						mask = 110;
						break;
					}

					chars[index] = (char) (chars[index] ^ (currentKey ^ mask));

					index++;
				}
			}
		}

		strings = decoded;

		instance = null;
	}

	private static final String[] strings;

	protected IconLibrary()
	{
		try
		{
			newIcon = loadIcon(strings[5]);
			openIcon = loadIcon(strings[2]);
			backIcon = loadIcon(strings[0]);
			nextIcon = loadIcon(strings[3]);
			closeIcon = loadIcon(strings[4]);
			saveIcon = loadIcon(strings[1]);
			printIcon = loadIcon(strings[8]);
			exitIcon = loadIcon(strings[7]);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	protected ImageIcon closeIcon;

	protected ImageIcon saveIcon;

	protected ImageIcon printIcon;

	protected ImageIcon exitIcon;

	protected ImageIcon newIcon;

	protected ImageIcon openIcon;

	protected ImageIcon backIcon;

	protected ImageIcon nextIcon;

	protected static IconLibrary instance;

	public static IconLibrary getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new IconLibrary();
			}

			return instance;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Find the URL of the specified icon resource
	 * 
	 * @param fileName
	 *            file name
	 */
	public static URL findResource(String fileName)
	{
		try
		{
			String fullPath = strings[6] + fileName;

			return IconLibrary.class.getResource(fullPath);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Add button to panel using specified layout
	 * 
	 * @param panel
	 *            target panel
	 * @param type
	 *            button type
	 * @param tip
	 *            tool tip text
	 * @param listener
	 *            action listener
	 * @return button widget
	 */
	public static JButton addButton(LinearLayoutWidget panel, ButtonType type, String tip, ActionListener listener)
	{
		try
		{
			JButton favoriteButton = createButton(type, tip, listener);
			panel.addComponent(favoriteButton, 0);
			return favoriteButton;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Add button to panel using specified layout
	 * 
	 * @param panel
	 *            target panel
	 * @param type
	 *            button type
	 * @param listener
	 *            action listener
	 * @return button widget
	 */
	public static JButton addButton(LinearLayoutWidget panel, ButtonType type, ActionListener listener)
	{
		try
		{
			JButton favoriteButton = createButton(type, listener);
			panel.addComponent(favoriteButton, 0);
			return favoriteButton;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Add button to panel using specified layout
	 * 
	 * @param panel
	 *            target panel
	 * @param type
	 *            button type
	 * @param tip
	 *            tool tip text
	 * @param listener
	 *            action listener
	 * @return button widget
	 */
	public static JButton addButton(JToolBar panel, ButtonType type, String tip, ActionListener listener)
	{
		try
		{
			JButton button = createButton(type, tip, listener);
			panel.add(button);
			return button;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Add button to panel using specified layout
	 * 
	 * @param panel
	 *            target panel
	 * @param type
	 *            button type
	 * @param listener
	 *            action listener
	 * @return button widget
	 */
	public static JButton addButton(JToolBar panel, ButtonType type, ActionListener listener)
	{
		try
		{
			JButton button = createButton(type, listener);
			panel.add(button);
			return button;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Create and return an icon of the given type
	 * 
	 * @param type
	 *            button type
	 * @return button icon
	 */
	public static ImageIcon createIcon(ButtonType type)
	{
		try
		{
			URL resource = IconLibrary.findResource(type.Bitmap);

			return new ImageIcon(resource);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Create and return an image of the given type
	 * 
	 * @param type
	 *            button type
	 * @return button icon
	 */
	public static Image createImage(ButtonType type)
	{
		try
		{
			URL resource = IconLibrary.findResource(type.Bitmap);

			ImageIcon icon = new ImageIcon(resource);

			return icon.getImage();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Load a bitmap from the given path
	 * 
	 * @param path
	 *            image file path
	 * @return button icon
	 */
	public static ImageIcon loadIcon(String path)
	{
		try
		{
			URL resource = IconLibrary.findResource(path);

			return new ImageIcon(resource);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Create a button of the given type
	 * 
	 * @param type
	 *            button type
	 * @param listener
	 *            action listener
	 * @return button
	 */
	public static JButton createButton(ButtonType type, ActionListener listener)
	{
		try
		{
			return createButton(type.Bitmap, type.DefaultText, type.ToolTip, listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Create a button of the given type
	 * 
	 * @param type
	 *            button type
	 * @param alternateText
	 *            tool tip text
	 * @param listener
	 *            action listener
	 * @return button
	 */
	public static JButton createButton(ButtonType type, String alternateText, ActionListener listener)
	{
		try
		{
			return createButton(type.Bitmap, type.DefaultText, alternateText, listener);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}

	/**
	 * Create a button using the given bitmap and text
	 * 
	 * @param bitmap
	 *            button bitmap
	 * @param text
	 *            button text
	 * @param toolTip
	 *            button tool tip text
	 * @param listener
	 *            action listener
	 * @return button
	 */
	public static JButton createButton(String bitmap, String text, String toolTip, ActionListener listener)
	{
		int state = GraphicsTools.getState();

		try
		{
			text = (text != null) ? text : "";

			URL resource = IconLibrary.findResource(bitmap);

			JButton button = new JButton();

			if (resource != null)
			{
				button.setIcon(new ImageIcon(resource, text));
			}

			// The text is also set on an icon button while the state is zero
			if (resource == null || state == 0)
			{
				button.setText(text);
			}

			if (listener != null)
			{
				button.addActionListener(listener);
			}

			if (toolTip != null)
			{
				button.setToolTipText(toolTip);
			}
			return button;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}

		return null;
	}
}
