package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonType;
import com.BrasaLin.Tools.IconLibrary;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

public class FileSelectWidget
	extends LinearLayoutWidget
	implements ActionListener
{
	public GenericObjectListener getListener()
	{
		return listener;
	}

    // ---- Obfuscated strings ----
    private static final String[] strings;
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u000b';
        int position = -1;
        int seed = 81;
        boolean secondPart = false;
        if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 101;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 80;
                        break;
                    case 3:
                        key = 12;
                        break;
                    case 4:
                        key = 118;
                        break;
                    case 5:
                        key = 2;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (seed ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // continue with the second encoded block
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '\f';
            position = -1;
            seed = 37;
            secondPart = true;
        }
        strings = decoded;
        FileSelectWidget.firstEventName = strings[2];
        FileSelectWidget.secondEventName = strings[4];
    }

	public static String firstEventName;
	public static String secondEventName;

	protected GenericObjectListener	listener	= new GenericObjectListener();

	protected JTextField	pathField;

	protected JButton	openButton;
	protected JButton	firstActionButton;
	protected JButton	secondActionButton;
	
	protected boolean	directoryMode	= false;
	public boolean		fileMode		= true;

	public String suffix = "";

	public FileSelectWidget(boolean isDirectoryMode, int spacing, String labelText, GenericObjectListener.Listener callback)
	{
	    super(LinearLayoutWidget.Direction.Horizontal, spacing, labelText);
	    try
		{
			if (callback != null)
			{
				listener.addListener(callback);
			}

			directoryMode = isDirectoryMode;

			pathField = createTextField("", null, 10);
			pathField.setEditable(false);

			openButton = IconLibrary.addButton(this, ButtonType.FileOpen, "", this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public FileSelectWidget(boolean isDirectoryMode, boolean includeAction, int spacing, String labelText, GenericObjectListener.Listener callback)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, labelText);
		
		try
		{
			if (callback != null)
			{
				listener.addListener(callback);
			}

			directoryMode = isDirectoryMode;

			pathField = createTextField("", null, 10);
			pathField.setEditable(false);

			openButton = IconLibrary.addButton(this, ButtonType.FileOpen, "", this);
			openButton.setToolTipText(strings[0]);

			if (includeAction)
			{
				firstActionButton = IconLibrary.addButton(this, ButtonType.Snapshot, "", this);
				firstActionButton.setToolTipText(strings[5]);

				secondActionButton = IconLibrary.addButton(this, ButtonType.Snapshot, "", this);
				secondActionButton.setToolTipText(strings[3]);

				openButton.setToolTipText(strings[1]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void enableEditing()
	{
		pathField.setEditable(true);
	}

	public void setPath(String inPath)
	{
		try
		{
			if (inPath != null)
			{
				String unixPath = Tools_FileSystem.convertToUnixFileName(inPath);

				pathField.setText(unixPath);
			}
			else
			{
				pathField.setText("");
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public String getPath()
	{
		return pathField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object source = e.getSource();

			if (source == firstActionButton)
			{
				listener.broadcast(this, firstEventName);
				return;
			}

			if (source == secondActionButton)
			{
				listener.broadcast(this, secondEventName);
				return;
			}

			if (source == openButton)
			{
				if (directoryMode == true)
				{
					String directoryName = Tools_Chooser.getDirectory("");
					if (directoryName != null)
					{
						setPath(directoryName);
						listener.broadcast(this, directoryName);
					}
				}
				else if (fileMode == true)
				{
					String fileName = Tools_Chooser.getFileName();
					if (fileName != null)
					{
						setPath(fileName);
						listener.broadcast(this, fileName);
					}
				}
				else
				{
					String fileName = Tools_Chooser.getSaveFileName(suffix);
					if (fileName != null)
					{
						fileName = Tools_Strings.confirmSuffix(fileName, suffix);
						setPath(fileName);
						listener.broadcast(this, fileName);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
