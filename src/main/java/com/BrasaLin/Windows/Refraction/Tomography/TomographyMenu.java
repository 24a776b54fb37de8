/*
 * Adds a tomography menu to the parent menu bar whose items open tomography components through the
 * application's component manager: TomographyText, TomographyWindow, TomographyView and
 * FwiControlPanel. Item labels and the strings passed to showComponent come from the static
 * strings table, which is filled once when the class loads, so it is ready before any constructor
 * runs. createItem builds each item and registers this menu as its listener, and actionPerformed
 * tells the items apart by the identity of the event source.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Windows.Refraction.FWI.FwiControlPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

//==============================================================
//
//		TomographyMenu
//
//==============================================================
public class TomographyMenu implements ActionListener
{
protected JMenu			menu;
protected JMenuItem		secondaryItem	;
protected JMenuItem		showItem		;
protected JMenuItem		receiverItem	;

protected JMenuItem		settingsItem	;
protected JMenuItem		textItem		;
						
						
//--------------------------------------------------------------
//		TomographyMenu
//--------------------------------------------------------------
public TomographyMenu(JMenuBar _parentMenuBar)
{
// The menu is created outside the try, so an exception here reaches the caller rather than
// ExceptionMonitor.
menu = new JMenu(strings[6]);
try {
	_parentMenuBar.add(menu);
	
	showItem = createItem(menu,strings[0]);
	textItem = createItem(menu,strings[4]);
	
	menu.addSeparator();
	
	settingsItem = createItem(menu,strings[5]);
	// Built with a null title; a click on it opens FwiControlPanel with two empty strings instead
	// of table entries.
	secondaryItem = createItem(menu,null);
	
	}
catch(Exception _e) {
	ExceptionMonitor.add(_e);
	}
}

//--------------------------------------------------------------
//		createItem
//--------------------------------------------------------------
protected JMenuItem createItem(JMenu _parentMenu, String _title)
{
try {
	JMenuItem item = new JMenuItem(_title);
	_parentMenu.add(item);
	item.addActionListener(this) ;
	return(item);
	}
catch(Exception _e) {
	ExceptionMonitor.add(_e);
	}
	
// Null only when creating or adding the item threw; a null field never equals an event source, so
// such an item is never matched.
return(null);
}

//--------------------------------------------------------------
//		actionPerformed
//--------------------------------------------------------------
@Override
public void actionPerformed(ActionEvent _ae)
{
try {
	IComponentManager manager = SharedApplicationData.singleton().getComponentManager();
		
	if(_ae.getSource() == settingsItem) 
		manager.showComponent(TomographyView.class.getName(),strings[8],strings[7],true);
	else if(_ae.getSource() == showItem) 
		manager.showComponent(TomographyText.class.getName(),strings[3],strings[2],true);
	else if(_ae.getSource() == textItem) 
		manager.showComponent(TomographyWindow.class.getName(),strings[1],strings[9],true);
	else if(_ae.getSource() == secondaryItem) 
		manager.showComponent(FwiControlPanel.class.getName(),"","",true);
	}
catch(Exception _e) {
	ExceptionMonitor.add(_e);
	}
}


private static final String[] strings;

//--------------------------------------------------------------
//		decodes the string table once at class load
//--------------------------------------------------------------
static {
	String[] decoded = new String[10];
	int count = 0;
	String source = "";
	int sourceLength = "".length();
	char chunkLength = '\u0015';
	int pos = -1;
	// A source of length zero skips the loop and fills all ten entries with the empty string.
	if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
	outer: while (true) {
		// Each chunk starts one position past the character that gave its length, and each of its
		// characters is XORed with seed ^ mask, the mask cycling through seven values by index
		// modulo 7.
		int seed = 37;
		pos++;
		String chunk = source.substring(pos, pos + chunkLength);
		int stage = -1;
		while (true) {
			char[] chars = chunk.toCharArray();
			int charCount = chars.length;
			for (int idx = 0; idx < charCount; idx++) {
				int mask;
				switch (idx % 7) {
					case 0:
						mask = 79;
						break;
					case 1:
						mask = 82;
						break;
					case 2:
						mask = 21;
						break;
					case 3:
						mask = 91;
						break;
					case 4:
						mask = 57;
						break;
					case 5:
						mask = 78;
						break;
					default:
						mask = 108;
						break;
					}
				chars[idx] = (char) (chars[idx] ^ (seed ^ mask));
				}
			String value = new String(chars).intern();
			decoded[count++] = value;
			pos += chunkLength;
			// Stage -1 marks the first source; once it is used up, reading switches to a second
			// source with seed 97 and stage 0, and the loop ends when that one runs out.
			if (stage == 0) {
				if (pos < sourceLength) {
					chunkLength = source.charAt(pos);
					}
				else {
					break outer;
					}
				}
			else {
				if (pos < sourceLength) {
					chunkLength = source.charAt(pos);
					continue outer;
					}
				source = "";
				sourceLength = "".length();
				chunkLength = '\b';
				pos = -1;
				}
			seed = 97;
			pos++;
			chunk = source.substring(pos, pos + chunkLength);
			stage = 0;
			}
		}
	strings = decoded;
	}
}
