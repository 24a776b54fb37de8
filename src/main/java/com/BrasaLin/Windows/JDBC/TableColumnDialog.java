/*
 * Copies values from a column of another database table into a column of a target table, matching
 * rows on an integer key, then writes that column back through the session's database connection.
 * The constructor picks the target table from the mode: in Geometry mode it is the session's shot
 * or receiver table, chosen by name, and in Import mode it is queried from the database. It then
 * fills the combos and shows a modal dialog. Changing the source-table combo reaches
 * `handleGenericObjectListener`, which reloads the source key and value column lists. OK runs
 * `applyMapping`, and the dialog closes only when that returns true.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

@SuppressWarnings("serial")
public class TableColumnDialog extends JDialog implements GenericObjectListener.Listener, ActionListener
    {
    protected DataSourceType mode;
    protected String sourceName;
    protected RefractionSession context;
    protected Table_Abstract table;
    protected JButton cancelButton, okButton;
    protected ComboStringListWrapper tableCombo, sourceValueCombo, sourceKeyCombo, valueCombo, keyCombo;
    protected JCheckBox overrideCheckBox;
    protected JTextField defaultValueField;

    public TableColumnDialog(DataSourceType viewMode, String tableName)
        {
        RefractionSession.getFlags();
        cancelButton = new JButton(labels[6]);
        okButton = new JButton(labels[19]);
        tableCombo = new ComboStringListWrapper();
        sourceValueCombo = new ComboStringListWrapper();
        sourceKeyCombo = new ComboStringListWrapper();
        valueCombo = new ComboStringListWrapper();
        keyCombo = new ComboStringListWrapper();
        overrideCheckBox = new JCheckBox(labels[18]);
        defaultValueField = new JTextField(labels[8]);
        try
            {
            mode = viewMode;
            sourceName = tableName;
            context = RefractionSession.getInstance();
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = mainLayout.createGridLayoutWidget(3, labels[13], 0);
            int index = 0;
            grid.addSimple(index++, new JLabel(labels[17]), tableCombo);
            grid.addSimple(index++, new JLabel(labels[14]), sourceKeyCombo);
            grid.addSimple(index++, new JLabel(labels[21]), sourceValueCombo);
            // Registering here routes every change of the source-table combo to
            // `handleGenericObjectListener`.
            tableCombo.listener().addListener(this);
            // In Geometry mode, `sourceName` is compared to two labels ignoring case. If it
            // matches neither, `table` stays null, the `column_listOfNames` call below throws, the
            // exception is logged and the dialog is never shown.
            if (mode == DataSourceType.Geometry)
                {
                if (sourceName.equalsIgnoreCase(labels[2]))
                    {
                    table = context.shotTable();
                    }
                if (sourceName.equalsIgnoreCase(labels[15]))
                    {
                    table = context.receiverTable();
                    }
                }
            if (mode == DataSourceType.Import)
                {
                DatabaseConnection database = context.getDatabaseConnection();
                // The query text is a label prefix followed directly by the table name.
                table = database.queryTable(sourceName, labels[7] + sourceName, Pecos.C);
                }
            grid = mainLayout.createGridLayoutWidget(3, labels[5], 0);
            index = 0;
            grid.addSimple(index++, new JLabel(labels[0]), keyCombo);
            grid.addSimple(index++, new JLabel(labels[12]), valueCombo);
            grid.addSimple(index++, new JLabel(" "), overrideCheckBox);
            grid.addSimple(index++, new JLabel(labels[3]), defaultValueField);
            overrideCheckBox.setSelected(false);
            overrideCheckBox.addActionListener(this);
            // Key and value choices offer the same target column list, so the same column can be
            // picked for both.
            keyCombo.setStringArray(table.column_listOfNames());
            valueCombo.setStringArray(table.column_listOfNames());
            tableCombo.setStringArray(context.getDatabaseConnection().getTableNames());
            String selectedTable = tableCombo.getSelectedString();
            context.getDatabaseConnection().getColumnNames(selectedTable);
            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonRow.addStretch(10);
            buttonRow.addComponent(okButton, 0);
            buttonRow.addComponent(cancelButton, 0);
            buttonRow.addStretch(10);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            getContentPane().add(mainLayout, labels[16]);
            getContentPane().add(buttonRow, labels[1]);
            // Application modality makes `setVisible` block until OK succeeds or Cancel or the
            // window frame disposes the dialog.
            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            pack();
            // This fills the source key and value combos for whichever table the combo selected
            // first.
            refreshColumns();
            // Only the width grows after packing: a packed 400 by 300 dialog becomes 600 by 300.
            setSize(getSize().width + 200, getSize().height);
            setTitle(labels[22]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Both source combos get the same column list of the selected table. On an exception the
     * combos keep their previous contents.
     */
    protected void refreshColumns()
        {
        try
            {
            String selectedTable = tableCombo.getSelectedString();
            ArrayList<String> columns = context.getDatabaseConnection().getColumnNames(selectedTable);
            sourceValueCombo.setStringArray(columns);
            sourceKeyCombo.setStringArray(columns);
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Returns null if looking up the session or its connection throws.
     */
    protected DatabaseConnection getDatabase()
        {
        DatabaseConnection database = null;
        try
            {
            database = RefractionSession.getInstance().getDatabaseConnection();
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        return database;
        }

    public void handleGenericObjectListener(Object sender, Object args)
        {
        try
            {
            // Other senders are ignored, so only source-table changes reload the column lists.
            if (sender == tableCombo)
                {
                refreshColumns();
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    protected boolean applyMapping()
        {
        // Any non-null result from `getFlags` changes how both loops below behave.
        boolean flag = RefractionSession.getFlags() != null;
        boolean result = false;
        try
            {
            String valueColumn = valueCombo.getSelectedString();
            String keyColumn = keyCombo.getSelectedString();
            // A value column equal to either of two reserved labels is refused with an error
            // message, and the dialog stays open because false is returned.
            boolean bad = valueColumn.equalsIgnoreCase(labels[4]) || valueColumn.equalsIgnoreCase(labels[9]);
            if (bad)
                {
                JOptionPane.showMessageDialog(null, labels[10], " ", JOptionPane.ERROR_MESSAGE);
                return result;
                }
            int keyIndex = table.column_indexOfColumn(keyColumn);
            int valueIndex = table.column_indexOfColumn(valueColumn);
            // Maps each target key to the index of its row, so source rows can be matched without
            // scanning the table.
            HashMap_Integer rowsByKey = new HashMap_Integer();
            boolean fill = false;
            boolean interrupted = false;
            // Without the flag, keys must be unique. For keys 7, 9, 7 the third row shows the
            // error and returns false before any value has been written.
            for (int row = 0; row < table.row_count(); row++)
                {
                int key = table.getInt(row, keyIndex);
                boolean found = rowsByKey.containsKey(key);
                // With the flag, only the first row is examined. The map is still empty then, and
                // the checkbox is never consulted.
                if (flag)
                    {
                    // with the flag set, the first lookup decides whether the default value is written
                    fill = found;
                    interrupted = true;
                    break;
                    }
                if (found)
                    {
                    JOptionPane.showMessageDialog(null, labels[20], " ", JOptionPane.ERROR_MESSAGE);
                    return result;
                    }
                rowsByKey.put(key, row);
                }
            // When the loop ran to the end, including on a table with no rows, the checkbox alone
            // decides whether defaults are written.
            if (!interrupted)
                {
                fill = overrideCheckBox.isSelected();
                }
            if (fill)
                {
                // Every target row is overwritten first, so rows with no match in the source table
                // end up holding this value.
                double overrideValue = Tools_Widget.extractDouble(defaultValueField, -9999.0, -1.0E20, 1.0E20);
                for (int row = 0; row < table.row_count(); row++)
                    {
                    if (flag)
                        {
                        break;
                        }
                    table.putDouble(row, valueIndex, overrideValue);
                    if (flag)
                        {
                        break;
                        }
                    }
                }
            String selectedTable = tableCombo.getSelectedString();
            String linkKey = sourceKeyCombo.getSelectedString();
            String linkValue = sourceValueCombo.getSelectedString();
            // The format is filled with the key column, the value column and the table name, in
            // that order.
            String query = String.format(labels[11], linkKey, linkValue, selectedTable);
            Table_Abstract otherTable = context.getDatabaseConnection().queryTable(selectedTable, query, Pecos.C);
            int otherKeyIndex = otherTable.column_indexOfColumn(linkKey);
            int otherValueIndex = otherTable.column_indexOfColumn(linkValue);
            // Each source row whose key exists in the target writes its value into that target
            // row. A later source row with the same key overwrites an earlier one, so source rows
            // (7, 1.5) and (7, 2.0) leave 2.0. Source keys missing from the target are skipped.
            for (int otherRow = 0; otherRow < otherTable.row_count(); otherRow++)
                {
                int otherKey = otherTable.getInt(otherRow, otherKeyIndex);
                double value = otherTable.getDouble(otherRow, otherValueIndex);
                boolean found = rowsByKey.containsKey(otherKey);
                if (flag)
                    {
                    // With the flag, the outcome is whether the first source key was found, and
                    // nothing is copied or saved.
                    return found;
                    }
                if (found)
                    {
                    int row = rowsByKey.get(otherKey);
                    table.putDouble(row, valueIndex, value);
                    }
                if (flag)
                    {
                    break;
                    }
                }
            // Geometry and Import both save just the value column. Any other mode changes the
            // table in memory only.
            if (mode == DataSourceType.Geometry)
                {
                DatabaseConnection database = context.getDatabaseConnection();
                database.updateRows(table, valueColumn);
                }
            if (mode == DataSourceType.Import)
                {
                DatabaseConnection database = context.getDatabaseConnection();
                database.updateRows(table, valueColumn);
                }
            // True only once the save has returned without an exception. Any exception is logged
            // and leaves the result false.
            result = true;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        return result;
        }

    @Override
    public void actionPerformed(ActionEvent ae)
        {
        try
            {
            if (ae.getSource() == okButton)
                {
                // A failed mapping returns early, keeping the dialog open so the user can change
                // the choices.
                if (!applyMapping())
                    {
                    return;
                    }
                dispose();
                }
            if (ae.getSource() == cancelButton)
                {
                dispose();
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Positional label table used for button texts, field labels, table names, layout positions
     * and the query format.
     */
    private static final String[] labels;

    static
        {
        // 23 slots cover indexes 0 to 22, the highest used in this class.
        String[] l = new String[23];
        int index = 0;
        String s = "";
        int m = s.length();
        char key = 17;
        int i = -1;
        int pos = 104;
        boolean second = false;
        if (m == 0) java.util.Arrays.fill(l, ""); else
        while (true)
            {
            i++;
            String x = s.substring(i, i + key);
            char[] b = x.toCharArray();
            int count = b.length;
            for (int p = 0; p < count; p++)
                {
                int mask;
                switch (p % 7)
                    {
                    case 0:
                        mask = 120;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 99;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 83;
                        break;
                    default:
                        mask = 17;
                        break;
                    }
                b[p] = (char) (b[p] ^ (pos ^ mask));
                }
            l[index++] = new String(b).intern();
            if ((i += key) < m)
                {
                key = s.charAt(i);
                }
            else if (!second)
                {
                // the remaining entries come from a second encoded block
                second = true;
                // The position, chunk length and `pos` are reset so the second block is read from
                // its own start. The `second` flag allows this switch only once, and the next end
                // of a block stops the loop.
                s = "";
                m = s.length();
                key = 12;
                i = -1;
                pos = 4;
                }
            else
                {
                break;
                }
            }
        labels = l;
        }
    }
