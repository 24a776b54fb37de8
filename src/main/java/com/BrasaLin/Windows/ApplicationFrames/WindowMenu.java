/*
 * Builds a window menu into the given menu bar, with items that depend on the current window
 * layout from SharedApplicationData, and handles every click in one actionPerformed. Items not
 * created for the current layout stay null, so comparing an event source with them never matches.
 * A click either toggles the remember-layout preference, stores a layout or screen-position choice
 * in user Preferences, or passes a close or show request to the component manager. Labels come
 * from a static table built once at class load.
 */
package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * The windows menu...
 */
public class WindowMenu extends Object implements ActionListener {

	//
	// The menu items
	//

	protected JMenu menu;

	/**
	 * Layout-switch items: default layout creates only Z, layoutAlt creates both, and layoutLast
	 * creates only Y.
	 */
	protected JMenuItem layoutItemY;
	protected JMenuItem layoutItemZ;

	/**
	 * Close-all and close-selected exist only under the default layout; showComponentItem is
	 * created for every layout.
	 */
	protected JMenuItem closeAllItem;
	protected JMenuItem closeSelectedItem;
	protected JMenuItem showComponentItem;

	/**
	 * Left and right close items exist only under layoutLast.
	 */
	protected JMenuItem closeLeftItem;
	protected JMenuItem closeAllLeftItem;
	protected JMenuItem closeRightItem;
	protected JMenuItem closeAllRightItem;

	/**
	 * Screen-position items that map to positions 0, -1 and -2 in that order.
	 */
	protected JMenuItem showModeItem0;
	protected JMenuItem showModeItem1;
	protected JMenuItem showModeItem2;

	protected JCheckBoxMenuItem rememberLayoutItem;

	//
	// encoded strings...
	//

	private final static String [] labels;

	static {
		// Decode the label table chunk by chunk with a rotating XOR mask
		String [] decoded = new String [27];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length ();
		char chunkLength = '\u0016';
		int position = -1;

		// Same scheme as the help pane's table but with 27 slots and different keys; a zero
		// encoded length fills every slot and skips decoding.
		if (encodedLength == 0) java.util.Arrays.fill(decoded, ""); else
		decode:
		while (true) {
			int key = 1;
			position ++;
			String chunk = encoded.substring (position,position + chunkLength);
			int stage = -1;

			while (true) {
				char [] chars = chunk.toCharArray ();

				for (int loop = 0; loop < chars.length; loop ++) {
					int mask;

					switch (loop % 7) {
						case 0:
							mask = 66;
							break;
						case 1:
							mask = 84;
							break;
						case 2:
							mask = 116;
							break;
						case 3:
							mask = 11;
							break;
						case 4:
							mask = 70;
							break;
						case 5:
							mask = 75;
							break;
						default:
							mask = 107;
							break;
					}

					chars [loop] = (char)(chars [loop] ^ (key ^ mask));
				}

				decoded [count ++] = new String (chars).intern ();
				position += chunkLength;

				if (stage == 0) {
					if (position >= encodedLength) {
						break decode;
					}
					chunkLength = encoded.charAt (position);
				} else {
					if (position < encodedLength) {
						chunkLength = encoded.charAt (position);
						continue decode;
					}

					// switch over to the second encoded block
					encoded = "";
					encodedLength = "".length ();
					chunkLength = '\u001f';
					position = -1;
				}

				key = 10;
				position ++;
				chunk = encoded.substring (position,position + chunkLength);
				stage = 0;
			}
		}

		labels = decoded;
	}

	/**
	 * Constructor
	 */
	public WindowMenu (JMenuBar menuBar) {
		super ();
		// The menu and check item are created before the try, so they exist even if building the
		// rest fails.
		menu = new JMenu (labels [12]);
		rememberLayoutItem = new JCheckBoxMenuItem (labels [1]);

		try {
			Preferences root;
			boolean rememberLayout;

			//
			// Build the menu for the current window layout...
			//

			int windowLayout = (SharedApplicationData.singleton().windowLayout ());

			menuBar.add (menu);

			// For example, under the default layout the menu reads: close selected, close all,
			// separator, show component, separator, layout Z, separator, remember layout,
			// separator, three screen modes.
			if (windowLayout == SharedApplicationData.defaultLayout) {
				closeSelectedItem = createMenuItem (menu, labels [3]);
				closeAllItem = createMenuItem (menu, labels [2]);
				menu.addSeparator ();
			}

			if (windowLayout == SharedApplicationData.layoutLast) {
				closeLeftItem = createMenuItem (menu, labels [18]);
				closeRightItem = createMenuItem (menu, labels [26]);
				closeAllLeftItem = createMenuItem (menu, labels [0]);
				closeAllRightItem = createMenuItem (menu, labels [14]);
			}

			//
			// Do this for ALL kinds of layout
			//

			showComponentItem = createMenuItem (menu, labels [10]);
			menu.addSeparator ();

			if (windowLayout == SharedApplicationData.defaultLayout) {
				layoutItemZ = createMenuItem (menu, labels [25]);
			}

			if (windowLayout == SharedApplicationData.layoutAlt) {
				layoutItemY = createMenuItem (menu, labels [21]);
				layoutItemZ = createMenuItem (menu, labels [5]);
			}

			if (windowLayout == SharedApplicationData.layoutLast) {
				layoutItemY = createMenuItem (menu, labels [15]);
			}

			// A separate try means that a failure to read preferences drops only the
			// remember-layout item, and the rest of the menu still builds.
			try {

				//
				// Do this for ALL kinds of layouts!
				//

				root = Preferences.userRoot ();
				// Defaults to true when no value is stored.
				rememberLayout = root.getBoolean (labels [8],true);

				menu.addSeparator ();
				rememberLayoutItem.addActionListener (this);
				menu.add (rememberLayoutItem);
				rememberLayoutItem.setState (rememberLayout);

			} catch (Exception exc) {
				exc.printStackTrace ();
			}

			menu.addSeparator ();

			showModeItem0 = createMenuItem (menu, labels [20]);
			showModeItem1 = createMenuItem (menu, labels [13]);
			showModeItem2 = createMenuItem (menu, labels [7]);

			// Only the item that matches the current screen position gets alternate text and is
			// marked selected; any other value leaves all three unchanged and unselected.
			if (SharedApplicationData.singleton().screenPosition == 0) {
				showModeItem0.setText (labels [6]);
			}

			if (SharedApplicationData.singleton().screenPosition == -1) {
				showModeItem1.setText (labels [22]);
			}

			if (SharedApplicationData.singleton().screenPosition == -2) {
				showModeItem2.setText (labels [4]);
			}

			showModeItem0.setSelected (SharedApplicationData.singleton().screenPosition == 0);
			showModeItem1.setSelected (SharedApplicationData.singleton().screenPosition == -1);
			showModeItem2.setSelected (SharedApplicationData.singleton().screenPosition == -2);

		} catch (Exception exc) {
			ExceptionMonitor.add (exc);
		}
	}

	/**
	 * Reports a failure and returns null, which leaves the field null so later clicks never match
	 * it.
	 */
	protected JMenuItem createMenuItem (JMenu menu,String itemText) {
		JMenuItem item;

		try {
			item = new JMenuItem (itemText);
			menu.add (item);
			item.addActionListener (this);
			return (item);
		} catch (Exception exc) {
			ExceptionMonitor.add (exc);
			return (null);
		}
	}

	@Override
	public void actionPerformed (ActionEvent ae) {
		try {
			// Reads a stored boolean (default true), writes its inverse under the remember-layout
			// key, syncs, and sets the check box to that inverse. It then returns, so no other
			// branch runs.
			if (ae.getSource () == rememberLayoutItem) {
				Preferences root = Preferences.userRoot ();
				boolean currentState = root.getBoolean (labels [23],true);

				root.putBoolean (labels [8],(currentState ^= true));
				root.sync ();
				rememberLayoutItem.setState (currentState);

				return;
			}

			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager ();
			Preferences root = Preferences.userRoot ();

			// Layout and screen-position choices are only stored here; this method neither
			// rebuilds the menu nor changes the live layout.
			if (ae.getSource () == layoutItemY)
				root.putInt (labels [24],SharedApplicationData.defaultLayout);

			if (ae.getSource () == layoutItemZ)
				root.putInt (labels [16],SharedApplicationData.layoutLast);

			if (ae.getSource () == showModeItem0)
				root.putInt (labels [17], 0);

			if (ae.getSource () == showModeItem1)
				root.putInt (labels [9], -1);

			if (ae.getSource () == showModeItem2)
				root.putInt (labels [9], -2);

			// Sync and flush run on every click except the check item, including close and show
			// clicks that wrote nothing.
			root.sync ();
			root.flush ();

			// Each source is a distinct item, so at most one of these branches matches; the early
			// returns only skip the checks after them.
			if (ae.getSource () == closeSelectedItem) {
				componentManager.closeSelectedComponent ();
				return;
			}

			if (ae.getSource () == closeAllItem) {
				componentManager.closeAllComponents ();
				return;
			}

			if (ae.getSource () == closeLeftItem)
				componentManager.closeLeftSelectedComponent ();

			if (ae.getSource () == closeRightItem)
				componentManager.closeRightSelectedComponent ();

			if (ae.getSource () == closeAllLeftItem)
				componentManager.closeAllLeftComponents ();

			if (ae.getSource () == closeAllRightItem)
				componentManager.closeAllRightComponents ();

			if (ae.getSource () == showComponentItem) {
				// Opens the help pane by its class name through the component manager, passing two
				// table labels and false.
				componentManager.showComponent (HelpTabbedPane.class.getName (),labels [11],labels [19],false);
				return;
			}

		} catch (Exception exc) {
			// Failures are sent to ExceptionMonitor instead of propagating to the Swing event
			// thread.
			ExceptionMonitor.add (exc);
		}
	}
}
