/*
 * A Swing tabbed pane that shows three ASCII geometry datasets. Each dataset tab has a definition
 * editor, a reload button, a status label and a grid of parsed rows, and three more panels share
 * the same GeometryIndex. Button presses reach loadRows through actionPerformed. Definition edits
 * go back into the settings through handleGenericObjectListener. A static nest level, shared by
 * every instance and changed by TabHolder construction, decides whether loadRows parses every line
 * or looks only at the first. Exceptions are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.AsciiFileLayout;
import com.BrasaLin.Windows.ASCII.RecordEditorPanel;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.table.DefaultTableModel;

/**
 * Displays the underlying data tables for ASCII geometry import.
 */

public class GeometryTabbedPane extends JTabbedPane implements ActionListener, GenericObjectListener.Listener {
  /** Import configuration backing the tabs */
  protected GeometryIndex settings;

  /** Import editors */
  protected RecordEditorPanel secondView;
  protected RecordEditorPanel firstView;
  protected RecordEditorPanel thirdView;

  /** Source/defining data tables */
  protected TabHolder firstHolder;
  protected TabHolder secondHolder;
  protected TabHolder thirdHolder;

  /** Auxiliary tabs */
  protected ValidationPanel configPane;
  protected GeometryColumnsWidget settingsPane;
  protected GeometryImportPanel resultPane;

  /**
   * Constructor. Creates the presentation and defining panels.
   * @param cfgFolder folder handed to the geometry settings
   */
  public GeometryTabbedPane(String cfgFolder) {
    super();
    // Any exception ends construction early: fields after the failing step stay null and the
    // remaining tabs are not added.
    try {
      settings = new GeometryIndex(cfgFolder);

      firstView = new RecordEditorPanel(false, true, settings.getLayout(GeometryIndex.FIRST_DATASET));
      secondView = new RecordEditorPanel(false, true, settings.getLayout(GeometryIndex.SECOND_DATASET));
      thirdView = new RecordEditorPanel(false, true, settings.getLayout(GeometryIndex.THIRD_DATASET));

      // The holders must exist before buildTab, which stores the filter and key in them and places
      // their button, label and grid.
      firstHolder = new TabHolder();
      secondHolder = new TabHolder();
      thirdHolder = new TabHolder();

      String[] labels = GeometryTabbedPane.tabLabels;
      // The filter is the empty string, and every line starts with "", so all lines of a dataset
      // pass the startsWith test in loadRows.
      addTab(labels[4], buildTab(firstView, firstHolder, "", GeometryIndex.FIRST_DATASET));
      addTab(labels[2], buildTab(secondView, secondHolder, "", GeometryIndex.SECOND_DATASET));
      addTab(labels[5], buildTab(thirdView, thirdHolder, "", GeometryIndex.THIRD_DATASET));

      // These panels get the same GeometryIndex, so definitions stored by
      // handleGenericObjectListener reach them without copying.
      configPane = new ValidationPanel(settings);
      addTab(labels[3], configPane);

      settingsPane = new GeometryColumnsWidget(settings);
      addTab(labels[1], settingsPane);

      resultPane = new GeometryImportPanel(settings);
      addTab(labels[10], resultPane);

      // This runs last because loadRows needs the grids and labels that buildTab wired into the
      // holders.
      refreshAll();
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /** (Re)loads rows for one dataset */
  protected void loadRows(ArrayList<String> lineSource, AsciiFileLayout format, TabHolder holder) {
    // The level is read once per call from static state that TabHolder constructors may have
    // changed.
    int nestLevel = GeometryTabbedPane.getNestLevel();
    try {
      // The grid is emptied and a fresh table is registered under sourceKey before any check, so
      // each early exit below leaves an empty table in settings rather than the previous rows.
      holder.table.getTable().setModel(new DefaultTableModel());
      holder.model = new Table_Memory();
      settings.tables.put(holder.sourceKey, holder.model);

      // The three exits run in order: no lines, no columns in the layout, then addColumns failing.
      // Each one shows red status text.
      if (lineSource.size() < 1) {
        holder.statusLabel.setText(tabLabels[7]);
        holder.statusLabel.setForeground(Color.red);
        return;
      }

      if (format.getColumnCount() < 1) {
        holder.statusLabel.setText(tabLabels[6]);
        holder.statusLabel.setForeground(Color.red);
        return;
      }

      Table_Abstract table = holder.model;
      if (!format.addColumns(table)) {
        holder.statusLabel.setText(tabLabels[8]);
        holder.statusLabel.setForeground(Color.red);
        return;
      }

      int lineIndex = 0;
      int loadedCount;

      // At level 0 the loop parses every line that matches the filter, then takes row_count once
      // the index passes the end. At any other level it stops at the first line and sets the count
      // to 1 or 0 without parsing. For example, five lines at level 0 give five parseLine calls.
      while (true) {
        if (lineIndex < lineSource.size()) {
          String line = lineSource.get(lineIndex);
          boolean matches = line.startsWith(holder.filter);
          // a non-zero nesting level stops after the first line
          if (nestLevel != 0) {
            loadedCount = matches ? 1 : 0;
            break;
          }

          if (matches)
            format.parseLine(table, line, 0);

          lineIndex++;
          if (nestLevel == 0)
            continue;
        }
        loadedCount = table.row_count();
        break;
      }

      // If nothing was loaded, the grid keeps the empty model set at the start.
      if (loadedCount < 1) {
        table = null;
        holder.statusLabel.setText(tabLabels[9]);
        holder.statusLabel.setForeground(Color.red);
        return;
      }

      // The status shows the label text followed by the row count. The grid then wraps
      // holder.model through the adapter.
      holder.statusLabel.setText(tabLabels[0] + (table.row_count()));
      holder.statusLabel.setForeground(Color.blue);
      holder.table.getTable().setModel(new TableModelAdapter(holder.model));
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

  }

  /** Reloads all datasets */
  protected void refreshAll() {
    try {
      // loadRows catches its own exceptions, so this try only covers getModel or getLines failing,
      // and such a failure skips the loads after it.
      loadRows(secondView.getModel().getLines(), secondView.getModel(), secondHolder);
      loadRows(thirdView.getModel().getLines(), thirdView.getModel(), thirdHolder);
      loadRows(firstView.getModel().getLines(), firstView.getModel(), firstHolder);
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /** Handle button actions */
  @Override
  public void actionPerformed(ActionEvent event) {
    try {
      // Sources are matched by identity against the button each holder registered in buildTab.
      // Other sources do nothing.
      if (event.getSource() == secondHolder.button) {
        loadRows(secondView.getModel().getLines(), secondView.getModel(), secondHolder);
        return;
      }

      if (event.getSource() == thirdHolder.button) {
        loadRows(thirdView.getModel().getLines(), thirdView.getModel(), thirdHolder);
        return;
      }

      if (event.getSource() == firstHolder.button) {
        loadRows(firstView.getModel().getLines(), firstView.getModel(), firstHolder);
        return;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /**
   * Builds a dataset-backed tab.
   * @param panel presentation/definition editor
   * @param holder data table holder
   * @param filter record filter
   * @param key dataset key
   * @return tab component
   */
  protected JComponent buildTab(RecordEditorPanel panel, TabHolder holder, String filter, String key) {
    try {
      // Edits in this editor's model will call handleGenericObjectListener on this pane.
      panel.getModel().getListeners().addListener(this);

      JSplitPane horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      panel.setPath(settings.getLayout(key).getPath());
      panel.setEditMode(false);
      panel.getTopLayout().setVisible(true);

      // The editor's table sits on the left and its top layout on the right. This pair forms the
      // top half, and the button row plus grid form the bottom half.
      horizontalSplit.setLeftComponent(panel.getTableLayout());
      horizontalSplit.setRightComponent(panel.getTopLayout());

      holder.filter = filter;
      holder.sourceKey = key;

      LinearLayoutWidget column = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
      LinearLayoutWidget buttonRow = column.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
      buttonRow.addComponent(holder.button, 0);
      buttonRow.addComponent(holder.statusLabel, 10);
      holder.button.addActionListener(this);

      column.addComponent(holder.table, 10);

      JSplitPane verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
      verticalSplit.setTopComponent(horizontalSplit);
      verticalSplit.setBottomComponent(column);

      return verticalSplit;
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }

    // Reached only after an exception, so addTab in the constructor then receives null.
    return null;
  }

  /** Stores edited definitions back into the settings */
  public void handleGenericObjectListener(Object sender, Object payload) {
    try {
      // The sender is compared by identity with each editor model, and the matching model's text
      // is stored under that dataset key. Unknown senders are ignored.
      if (sender == firstView.getModel()) {
        settings.setDefinition(GeometryIndex.FIRST_DATASET, firstView.getModel().getText());
        return;
      }

      if (sender == secondView.getModel()) {
        settings.setDefinition(GeometryIndex.SECOND_DATASET, secondView.getModel().getText());
        return;
      }

      if (sender == thirdView.getModel()) {
        settings.setDefinition(GeometryIndex.THIRD_DATASET, thirdView.getModel().getText());
        return;
      }
    } catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  /** Decoded tab and status texts */
  private static final String[] tabLabels;

  /** XOR masks for the tab and status texts */
  private static final int[] LABEL_MASKS = { 45, 63, 26, 1, 92, 25, 59 };

  /** XOR masks for the button text */
  private static final int[] BUTTON_MASKS = { 9, 58, 41, 120, 101, 123, 122 };

  /** Widgets and data for one dataset tab */
  protected class TabHolder {
    /**
     * With a non-null RefractionSession flag, construction sets the static level to the start
     * level plus one. Starting at 0, the first holder moves it to 12, and the next two see a
     * nonzero level, get 0 from computeStartLevel and set 1. With a null flag the level does not
     * change.
     */
    protected TabHolder() {
      int nestLevel = GeometryTabbedPane.computeStartLevel();
      enabled = false;
      filter = "";
      sourceKey = "";
      table = new TableWidget();
      button = new JButton(buttonLabel);
      statusLabel = new JLabel("", JLabel.CENTER);
      model = new Table_Memory();
      if (null != RefractionSession.getFlags()) {
        nestLevel += 1;
        GeometryTabbedPane.setNestLevel(nestLevel);
      }
    }

    public boolean enabled;

    public String filter;

    public String sourceKey;

    public TableWidget table;

    public JButton button;

    public JLabel statusLabel;

    public Table_Abstract model;

    /**
     * The text is decoded with key 53 and the button masks.
     */
    private static final String buttonLabel = decode("", 53, BUTTON_MASKS);
  }

  /**
   * Splits a packed string into chunks and decodes each one into the target array.
   * The first chunk has the given length; each later chunk length is the char that precedes it.
   * @return index after the last stored entry
   */
  private static int unpackLabels(String packed, int firstLength, int key, String[] target, int count) {
    // pos starts at -1 and is incremented before each chunk, which steps over the length char read
    // at the end of the previous pass. For example, with a first length of 3 and 8 chars, the
    // first chunk is chars 0–2, char 3 gives the next length (4), and that chunk is chars 4–7.
    int chunkLength = firstLength;
    int pos = -1;
    // Empty input fills the remaining slots with "" and returns the array length, so a later call
    // starting there fills nothing.
    if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
    while (true) {
      pos++;
      target[count++] = decode(packed.substring(pos, pos + chunkLength), key, LABEL_MASKS);
      pos += chunkLength;
      if (pos >= packed.length())
        return count;

      chunkLength = packed.charAt(pos);
    }
  }

  /** XOR-decodes one chunk with the key and a position-dependent mask */
  private static String decode(String chunk, int key, int[] masks) {
    char[] chars = chunk.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      // The mask index cycles every seven chars and is combined with the key before each char is
      // XORed.
      chars[i] = (char) (chars[i] ^ (key ^ masks[i % 7]));
    }
    return new String(chars).intern();
  }

  static {
    // Eleven slots cover the highest index the constructor uses, 10. The second unpack continues
    // at the count the first one returned.
    String[] labels = new String[11];
    // This sets the level to 0 before any TabHolder is created, so the first holder sees 11 from
    // computeStartLevel.
    setNestLevel(0);
    int count = unpackLabels("", 11, 37, labels, 0);
    unpackLabels("", 27, 47, labels, count);
    tabLabels = labels;
  }

  /** Sets the nesting level */
  public static void setNestLevel(int indentLevel) {
    nestLevel = indentLevel;
  }

  /** Returns the nesting level */
  public static int getNestLevel() {
    return nestLevel;
  }

  /** Returns 11 while the nesting level is zero, otherwise 0 */
  public static int computeStartLevel() {
    if (GeometryTabbedPane.getNestLevel() == 0)
    return 11;

    return 0;
  }

  /** Indent nesting level */
  private static int nestLevel;
}
