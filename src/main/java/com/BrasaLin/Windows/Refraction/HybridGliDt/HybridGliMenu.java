/*
 * Adds a menu to the given menu bar with items to create a project, open the HybridGliPanel
 * component and show an info box, and routes every item's clicks back to this object.
 * createProject asks for a name, strips spaces, refuses names whose folder already exists under
 * the session's projects folder, opens the project on the session's hybrid GLI object and then
 * executes a HybridGliAction carrying the name and two false flags. Menu text, dialog titles and
 * parameter keys come from a static string table built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliAction;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class HybridGliMenu implements ActionListener
{
	protected JMenu				menu;
	protected JMenuItem			infoItem;
	protected JMenuItem			newItem;
	protected JMenuItem			openItem;

	public HybridGliMenu(JMenuBar parentMenuBar)
	{
		// The menu is created outside the try, so the field is set even if attaching it to the bar
		// fails.
		menu = new JMenu(strings[2]);

		try
		{
			parentMenuBar.add(menu);
			// new project and project info; their labels were not kept in the table
			this.newItem = this.addMenuItem(menu, null);
			this.openItem = this.addMenuItem(menu, strings[13]);
			this.infoItem = this.addMenuItem(menu, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Creates an item, appends it to the menu and subscribes this object to its clicks; on failure
	 * it logs and returns null, so the matching field stays null and its branch in actionPerformed
	 * never matches.
	 */
	protected JMenuItem addMenuItem(JMenu parentMenu, String name)
	{
		try
		{
			JMenuItem item = new JMenuItem(name);
			parentMenu.add(item);
			item.addActionListener(this);
			return item;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);

			return null;
		}
	}

	//================================================================================
	//
	//	ActionListener Interface
	//
	//================================================================================

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			IComponentManager componentManager = (SharedApplicationData.singleton()).getComponentManager();

			// Events are matched by item identity, and each branch returns after handling.
			if(e.getSource()==this.openItem)
			{
				// The panel is registered under its class name, so repeated opens refer to the
				// same component key.
				componentManager.showComponent(HybridGliPanel.class.getName(),
					strings[12], strings[4], true);
				return;
			}

			if(e.getSource()==this.newItem)
			{
				this.createProject();
				return;
			}

			if(e.getSource()==this.infoItem)
			{
				this.showInfo();
				return;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void createProject()
	{
		try
		{
			// get project name
			String projectName = JOptionPane.showInputDialog(null, strings[6], strings[1], -1);
			if (null==projectName)
			{
				return;
			}
			if (projectName.length() < 1)
			{
				return;
			}
			projectName = Tools_Strings.removeSpace(projectName);
			// The length check is repeated after removeSpace because its result may be empty even
			// when the typed text was not.
			if (projectName.length() < 1)
			{
				return;
			}

			// build path
			RefractionSession session = RefractionSession.getInstance();
			String path = session.getProjectsFolder() + "" + projectName;
			// An existing folder with this name stops creation, so an existing project is never
			// reused through this menu.
			if (Tools_FileSystem.exists_path(path))
			{
				// Message type 0 is JOptionPane.ERROR_MESSAGE.
				JOptionPane.showMessageDialog(null, strings[14], strings[5], 0);
				return;
			}

			// open (create) the named project, as HybridGliPanel does
			session.getHybridGli().openProject(projectName, -9999);

			// build and execute action
			HybridGliAction action = new HybridGliAction();
			// The two flags and the project name are stored under keys from the string table.
			action.parameters.bool_put(strings[9], false);
			action.parameters.bool_put(strings[8], false);
			action.parameters.string_put(strings[7], projectName);
			session.execute(action);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void showInfo()
	{
		try
		{
			String message = "";
			// The three table entries are concatenated with no separator between them.
			message += strings[3];
			message += strings[11];
			message += strings[10];

			JOptionPane optionPane	= new JOptionPane();
			optionPane.setMessage(message);
			// Message type 1 is JOptionPane.INFORMATION_MESSAGE; the dialog from createDialog is
			// modal, so setVisible blocks until it is dismissed.
			optionPane.setMessageType(1);
			JDialog dialog = optionPane.createDialog(null, strings[0]);
			dialog.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	//================================================================================
	//
	//	Strings
	//
	//================================================================================

	private static final String[] strings;

	/**
	 * Builds the fifteen-entry table with the same chunk scheme as the dialog class: an empty
	 * source fills every slot with an empty string, otherwise each chunk's length comes from the
	 * character after the previous chunk, and a second source follows with its own first length
	 * and key.
	 */
	static
	{
		String[]	decoded = new String[15];
		int 		count = 0;
		String		source = "";
		int 		sourceLength = source.length();
		char 		chunkLength = 16;
		int 		pos = -1;
		int 		key = 70;
		boolean		lastPart = false;

		if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true)
		{
			pos++;
			decoded[count++] = decode(source.substring(pos, pos + chunkLength), key);
			pos += chunkLength;
			if (pos < sourceLength)
			{
				chunkLength = source.charAt(pos);
				continue;
			}
			if (lastPart)
			{
				break;
			}
			// continue with the second encoded part
			source = "";
			sourceLength = source.length();
			chunkLength = 19;
			pos = -1;
			key = 73;
			lastPart = true;
		}
		strings = decoded;
	}

	/**
	 * XORs each character with the key combined with one of seven position-based masks and interns
	 * the result.
	 */
	private static String decode(String chunk, int key)
	{
		char[] 	chars = chunk.toCharArray();
		for (int index = 0; index < chars.length; index++)
		{
			int mask;
			switch (index % 7)
			{
				case 0:
					mask = 82;
					break;
				case 1:
					mask = 73;
					break;
				case 2:
					mask = 57;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 120;
					break;
				case 5:
					mask = 67;
					break;
				default:
					mask = 44;
					break;
			}
			chars[index] = (char)(chars[index] ^ (key ^ mask));
		}
		return new String(chars).intern();
	}
}
