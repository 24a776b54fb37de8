/*
 * Adds one menu holding a single item to a given menu bar and constructs an ExportDialog when that
 * item fires. The class registers itself as the item's listener, so actionPerformed tells events
 * apart by comparing the event source with the stored menuItem. Failures go to ExceptionMonitor
 * and are not passed on to callers.
 */
package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class SyntheticMenu implements ActionListener {
	protected JMenu menu;
	protected JMenuItem menuItem;
	protected JMenu subMenu;
	/**
	 * The constructor and raiseError read fixed indexes 0 to 3, so the array built below must keep
	 * at least four entries.
	 */
	private final static String [] labels;

	// Decodes the obfuscated label strings
	static {
		String[] decoded = new String[4];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0015';
		int position = -1;
		int key = 79;
		boolean lastPart = false;
		// An encoded text of length zero skips the loop, and Arrays.fill gives all four entries
		// the same value.
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		while (true) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 18;
					break;
				case 1:
					mask = 20;
					break;
				case 2:
					mask = 8;
					break;
				case 3:
					mask = 30;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 36;
					break;
				default:
					mask = 72;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			// After each chunk, the character at the new position holds the next chunk's length,
			// and the position++ at the loop top steps past it.
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			encodedLength = "".length();
			chunkLength = '\u0010';
			position = -1;
			key = 43;
			lastPart = true;
		}
		labels = decoded;
	}

	/**
	 * Constructor
	 * 
	 * @param menuBar The menuBar into which to insert this menu
	 */
	public SyntheticMenu(JMenuBar menuBar) {
		super();

		// If menuBar is null, the exception at add is caught, so these two menus exist but
		// menuItem stays null.
		menu = new JMenu(labels[3]);
		subMenu = new JMenu(labels[1]);

		try {
			menuBar.add(menu);

			// The returned item must be kept, because actionPerformed only reacts when the source
			// is this exact object.
			menuItem = createItem(menu, labels[0]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem createItem(JMenu menu, String title) {
		JMenuItem item = null;

		try {
			item = new JMenuItem(title);
			menu.add(item);
			item.addActionListener(this);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			// A failed item comes back as null, and a null menuItem never equals an event source.
			item = null;
		}

		return item;
	}

	protected void raiseError() throws Exception {
		try {
			throw new Exception(labels[2]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == menuItem) {
			    // The dialog is not stored here, so whatever it shows depends on its own
			    // constructor.
			    new ExportDialog();
			    return;
			}
		} catch (Exception e2) {
			ExceptionMonitor.add(e2);
		}
	}
}
