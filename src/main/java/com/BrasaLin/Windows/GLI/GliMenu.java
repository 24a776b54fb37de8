package com.BrasaLin.Windows.GLI;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Refraction.GLI.GliComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Menu for showing the GLI component
 */
public class GliMenu implements ActionListener {

private static final String[] STRINGS;

protected JMenu menu = new JMenu(STRINGS[2]);
protected JMenuItem showItem;

/**
 * Flag that contains the current enabled state of the menu
 */
protected boolean enabled = true;

/**
 * Decodes the string table
 */
static {
  String[] strings = new String[3];
  int count = 0;
  String data = "";
  int length = "".length();
  setDialogs(null);
  char chunk = '\u0003';
  int pos = -1;
  if (length == 0) { java.util.Arrays.fill(strings, ""); STRINGS = strings; } else
  outer: while (true) {
    pos++;
    char[] chars = data.substring(pos, pos + chunk).toCharArray();
    int charCount = chars.length;
    int key = 47;
    int index = 0;
    while (true) {
      if (charCount <= index) {
        String decoded = new String(chars).intern();
        strings[count++] = decoded;
        if ((pos += chunk) < length) {
          chunk = data.charAt(pos);
          break;
        }
        STRINGS = strings;
        break outer;
      }
      int mask;
      switch (index % 7) {
        case 0:
          mask = 45;
          break;
        case 1:
          mask = 27;
          break;
        case 2:
          mask = 58;
          break;
        case 3:
          mask = 75;
          break;
        case 4:
          mask = 97;
          break;
        case 5:
          mask = 7;
          break;
        default:
          mask = 86;
          break;
      }
      chars[index] = (char) (chars[index] ^ (key ^ mask));
      index++;
    }
  }
}

/**
 * Class constructor
 * 
 * @param b JMenuBar The menubar to attach menu to
 */
public GliMenu(JMenuBar b) {
  try {
    b.add(menu);

    if (enabled == false)
      menu.setEnabled(false);

    showItem = addMenuItem(menu, STRINGS[1]);
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

/**
 * Adds menuitem to menu
 * <p>
 * 
 * @param m JMenu The menu
 * @param s String The menuitem text
 * @return JMenuItem The menuitem
 */
protected JMenuItem addMenuItem(JMenu m, String s) {
  try {
    JMenuItem item = new JMenuItem(s);
    m.add(item);
    item.addActionListener(this);
    return item;
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }

  return null;
}

/**
 * Control action
 * <p>
 * Shows the GLI screen component
 * 
 * 
 * @param e ActionEvent The event that started the action
 */
@Override
public void actionPerformed(ActionEvent e) {
  try {
    IComponentManager cm;

    cm = SharedApplicationData.singleton().getComponentManager();

    if (e.getSource() != showItem)
      return;

    cm.showComponent(
      GliComponent.class.getName(), STRINGS[0],
      STRINGS[0], true
    );

  } catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }
}

private static RefractionSession[] dialogs = null;

public static void setDialogs(RefractionSession[] dialogs) {
  GliMenu.dialogs = dialogs;
}

public static RefractionSession[] getDialogs() {
  return dialogs;
}

}
