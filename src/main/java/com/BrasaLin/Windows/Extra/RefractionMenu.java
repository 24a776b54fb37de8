/*
 * Adds a menu that runs a refraction field correction. A decoded string table supplies all labels,
 * column names and query text. The run item shows an input dialog, loads shot and receiver tables,
 * grids their values over a rotated grid sized from the dialog, interpolates and smooths that
 * field, and subtracts it from each table row. A static mode, set to 0 while the class
 * initialises, decides whether the row loops cover every row or stop after the first.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.FieldData;
import com.BrasaLin.Refraction.RefractionGeometry;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Extra menu item for performing any necessary actions for the refraction processing system.
 */
public class RefractionMenu implements ActionListener {

protected JMenu menu;
protected JMenuItem runItem;
protected InputDialog dialog;

/**
 * Holds 16 decoded entries that are read by fixed index, so the constructor, queries and column
 * lookups all depend on their order.
 */
private static final String[] STRINGS;

/**
 * Decodes the string table
 */
static {
  String[] strings = new String[16];
  int count = 0;
  String data = "";
  int length = ""
    .length();
  char chunk = '\t';
  int pos = -1;
  // Runs during static initialisation, and mode has no initializer of its own, so this 0 stays in
  // effect until setMode is called again.
  setMode(0);
  if (length == 0) { java.util.Arrays.fill(strings, ""); STRINGS = strings; } else
  outer: while (true) {
    int key = 58;
    pos++;
    // Each pass reads one length-prefixed chunk: the char at pos gives the length of the part that
    // follows, that part is decoded and stored, and pos then jumps past it to the next length
    // char.
    String part = data.substring(pos, pos + chunk);
    int phase = -1;
    while (true) {
      char[] chars = part.toCharArray();
      int charCount = chars.length;
      int index = 0;
      while (true) {
        if (charCount <= index) {
          String decoded = new String(chars).intern();
          switch (phase) {
            case 0:
              strings[count++] = decoded;
              if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                break;
              }
              STRINGS = strings;
              break outer;
            default:
              strings[count++] = decoded;
              if ((pos += chunk) < length) {
                chunk = data.charAt(pos);
                continue outer;
              }
              // Once the first data run is used up, the loop switches to a second run with its own
              // first chunk length and key 102; phase 0 then marks that the next end of data
              // finishes the table.
              data = "";
              length = ""
                .length();
              chunk = '\u0014';
              pos = -1;
              break;
          }
          key = 102;
          pos++;
          part = data.substring(pos, pos + chunk);
          phase = 0;
          break;
        }
        int mask;
        switch (index % 7) {
          case 0:
            mask = 69;
            break;
          case 1:
            mask = 87;
            break;
          case 2:
            mask = 63;
            break;
          case 3:
            mask = 4;
            break;
          case 4:
            mask = 20;
            break;
          case 5:
            mask = 22;
            break;
          default:
            mask = 81;
            break;
        }
        // Each char is XORed with the run's key combined with one of seven masks picked by index
        // mod 7; for the first run at index 0 that is 58 ^ 69 = 127.
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      }
    }
  }
}

/**
 * Class constructor
 * 
 * @param b JMenuBar The menubar to be added to
 */
public RefractionMenu(JMenuBar b) {
  menu = new JMenu(STRINGS[3]);

  try {
    // Called before the menu is attached, so if the session cannot be obtained the exception is
    // reported and neither the menu nor its run item is added to the bar.
    RefractionSession.getInstance();

    b.add(menu);

    runItem = addMenuItem(menu, STRINGS[1]);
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
    // Registers this object, so actionPerformed receives clicks from every item made here; on
    // failure the error is reported and null is returned.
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
 * The action to perform when the menu is used
 * 
 * 
 * @param e ActionEvent The event that started the action
 */
@Override
public void actionPerformed(ActionEvent e) {
  try {
    SharedApplicationData.singleton().getComponentManager();

    // Identity check against the stored item, so events from any other source do nothing.
    if (e.getSource() == runItem)
      process();
  } catch (Exception ex) {
    ExceptionMonitor.add(ex);
  }
}

/**
 * Loads a table using a formatted query
 * 
 * <p>
 * 
 * @param db Database The database to load from
 * @param name String The table to load from
 * @param field String The field to select from
 * @param def double A value used in the query
 * @return Table_Abstract The loaded table
 */
public Table_Abstract loadTable(DatabaseConnection db, String name, String field,
  double def)
{
  try {
    String fields = name + STRINGS[12];

    // The format string from entry 9 takes five arguments in order: field, name joined with entry
    // 12, name, field again, and def as text, so -1000 becomes "-1000.0".
    String query = String.format(
      STRINGS[9], field, fields, name,
      field, Double.toString(def)
    );

    return db.queryTable(name, query, Pecos.C);
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }

  return null;
}

/**
 * Process the menu action
 * <p>
 * Processes a refraction field correction
 */
protected void process() {
  try {
    if (dialog == null) {
      dialog = new InputDialog(
        null, STRINGS[4],
        STRINGS[14], STRINGS[5],
        STRINGS[13]
      );
    }

    dialog.show();

    // Cancelling returns before any table is loaded or changed.
    if (!dialog.confirmed)
      return;

    // The value read here is the bin size in both grid directions and, doubled, the second
    // argument to fitGrid; 500 gives 500 by 500 bins and 1000.
    double size =
      dialog.getDouble(1, 500.0, 100.0, 10000.0);

    dialog.getDouble(0, 5000.0, 600.0, 10000.0);

    DatabaseConnection db = RefractionSession.getInstance().getDatabaseConnection();

    Table_Abstract shots =
      loadTable(
        db, STRINGS[7], STRINGS[15], -1000
      );

    Table_Abstract receivers =
      loadTable(
        db, STRINGS[10], STRINGS[0], -1000
      );

    Grid3D_Conversion grid = new Grid3D_Conversion();

    grid.setBinSize(size, size);

    RefractionSession refraction = RefractionSession.getInstance();

    // The inline angle comes from the session's own shot and receiver tables, not from the two
    // tables just loaded.
    double angle =
      RefractionGeometry.computeInlineAngle(
        refraction.shotTable(),
        refraction.receiverTable()
      );

    grid.setInlineAngle(angle);

    RefractionGeometry.fitGrid(grid, 2 * size);

    FieldData field = new FieldData(grid);

    field.clear();

    loadIntoGrid(shots, field, STRINGS[0]);
    loadIntoGrid(receivers, field, STRINGS[0]);

    // Interpolation and smoothing run only after both tables are sampled, so the field spans shots
    // and receivers before values are read back.
    field.interpolate(1, false);
    field.smooth(1, false);

    subtractCorrection(shots, field, STRINGS[0]);
    subtractCorrection(receivers, field, STRINGS[0]);
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

protected void subtractCorrection(
  Table_Abstract table, FieldData field, String fieldname)
{
  // Mode is read once, so a change during the loop does not affect this call.
  int currentMode = RefractionMenu.getMode();

  try {
    // X and Y column names come from entries 8 and 11, while loadIntoGrid reads entries 6 and 2.
    int x_index = table.column_indexOfColumn(STRINGS[8]);
    int y_index = table.column_indexOfColumn(STRINGS[11]);

    int f_index = table.column_indexOfColumn(fieldname);

    for (int i = 0; i < table.row_count(); i++) {
      double x = table.getDouble(i, x_index);
      double y = table.getDouble(i, y_index);

      double f = table.getDouble(i, f_index);

      // A stored value of 12.5 where the smoothed field gives 2.0 is written back as 10.5.
      double c = field.interpolate(x, y);

      f -= c;

      try {
        table.putDouble(i, f_index, f);
      } catch (Exception e) {
        // Rethrows into the outer catch, which reports it and ends the loop, leaving later rows
        // unchanged.
        throw wrapException(e);
      }

      // Only mode 0 processes every row
      if (currentMode != 0)
        return;
    }
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

protected void loadIntoGrid(
  Table_Abstract table, FieldData field, String fieldname)
{
  int currentMode = RefractionMenu.getMode();

  try {
    int x_index = table.column_indexOfColumn(STRINGS[6]);
    int y_index = table.column_indexOfColumn(STRINGS[2]);

    int t_index = table.column_indexOfColumn(fieldname);

    for (int i = 0; i < table.row_count(); i++) {
      double x = table.getDouble(i, x_index);
      double y = table.getDouble(i, y_index);

      double t = table.getDouble(i, t_index);

      try {
        // Each row adds one sample at its coordinates, with its value narrowed to float and 1.0F
        // as the fourth argument.
        field.addSample(x, y, (float)t, 1.0F);
      } catch (Exception e) {
        // Ends the loop at the failing row; samples that were already added stay in the field.
        throw wrapException(e);
      }

      // Only mode 0 processes every row
      if (currentMode != 0)
        return;
    }
  } catch (Exception e) {
    ExceptionMonitor.add(e);
  }
}

/**
 * Shared by all instances; the row loops and getDelay read it.
 */
private static int mode;

public static void setMode(int m) {
  mode = m;
}

public static int getMode() {
  return mode;
}

public static int getDelay() {
  // Yields 120 in mode 0 and 0 for any other mode, such as 1 or -1.
  if (RefractionMenu.getMode() == 0)
    return 120;

  return 0;
}

private static Exception wrapException(Exception e) {
  // Returns the same exception unchanged, so callers rethrow the original type and message.
  return e;
}

}
