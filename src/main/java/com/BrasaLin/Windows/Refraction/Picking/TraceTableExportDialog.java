/*
 * A modal Swing dialog that gathers settings for scanning the session's trace table and passes
 * them to TraceTableScanner2. The constructor builds one of two layouts, chosen by rangeMode:
 * range mode shows lower and upper bound fields, while the other mode shows radio buttons that
 * choose the column list, a blanks checkbox, a three-way picker and a grid of four filter rows.
 * showDialog resets the state and fills every combo before the dialog is shown. The Export click
 * checks the chosen column, asks for confirmation, configures the scanner and runs it inside the
 * click handler, with this dialog receiving its progress. All visible text comes from static label
 * tables that are built when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.TraceTableScanner2;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ChecklistWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * One object fills three listener roles: ActionListener for the radios and buttons, ItemListener
 * for the filter type combos, and scanner monitor for progress updates.
 */
public class TraceTableExportDialog extends JDialog implements ActionListener, ItemListener, ITraceTableScannerMonitor
{
    /**
     * Filter rows in grid order. They are created only when rangeMode is false, so in range mode
     * the list stays empty and the export loop adds no filters.
     */
    protected ArrayList<ColumnFilter> rows = new ArrayList<ColumnFilter>();
    /**
     * These initializers read the static labels array. Class initialization runs the static block
     * at the bottom of the class before any instance exists, so the table is already filled here.
     */
    protected JButton exportButton = new JButton(labels[9]);
    protected JButton cancelButton = new JButton(labels[22]);
    protected JRadioButton allColumnsRadio = new JRadioButton(labels[14]);
    protected JRadioButton selectedColumnsRadio = new JRadioButton(labels[12]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected ComboStringListWrapper columnCombo = new ComboStringListWrapper();
    protected ChecklistWidget colorPicker = new ChecklistWidget();
    protected JCheckBox includeBlanksCheck = new JCheckBox(labels[35]);
    /**
     * The bound fields are laid out only in range mode, but export reads them in both modes.
     */
    protected JTextField lowerBoundField = new JTextField("");
    protected JTextField upperBoundField = new JTextField(labels[32]);
    protected JProgressBar progressBar = new JProgressBar();

    /**
     * Public result flag for callers. showDialog clears it, and it becomes true only after
     * scanner.run returns without throwing.
     */
    public boolean completed = false;
    /**
     * Fixed at construction. It chooses the layout and is copied to the scanner on each export.
     */
    protected boolean rangeMode;

    public TraceTableExportDialog(boolean rangeMode)
    {
        try
        {
            this.rangeMode = rangeMode;
            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            GridLayoutWidget grid = panel.createGridLayoutWidget(3, labels[30], 0);
            grid.addSimple(0, new JLabel(labels[4]), columnCombo);
            columnCombo.setPreferredSelected(labels[0]);

            // Three separate rangeMode checks set the section order: column-list radios, then
            // bounds (range mode only), then blanks, picker and filter grid.
            if (this.rangeMode == false)
            {
                LinearLayoutWidget horiz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[23], 0);
                this.radioGroup.add(this.selectedColumnsRadio);
                this.radioGroup.add(this.allColumnsRadio);
                this.selectedColumnsRadio.addActionListener(this);
                this.allColumnsRadio.addActionListener(this);
                horiz.addComponent(this.selectedColumnsRadio, 0);
                horiz.addComponent(this.allColumnsRadio, 0);
                // Calling setSelected does not fire an ActionEvent, so loadColumns is not
                // triggered here. showDialog loads the columns later.
                this.selectedColumnsRadio.setSelected(true);
            } // ...if (this.rangeMode == false)

            if (this.rangeMode == true)
            {
                grid = panel.createGridLayoutWidget(3, labels[10], 0);
                grid.addSimple(0, new JLabel(labels[28]), lowerBoundField);
                grid.addSimple(1, new JLabel(labels[18]), upperBoundField);
            }

            if (this.rangeMode == false)
            {
                LinearLayoutWidget horiz = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, labels[19], 0);
                horiz.addComponent(this.includeBlanksCheck, 0);
                panel.addComponent(this.colorPicker, 0);

                grid = panel.createGridLayoutWidget(2, labels[27], 0);
                // y counts grid rows. Row 0 holds the warning, row 1 the five headers, and rows 2
                // to 5 the four filter rows, with widgets at columns 0 to 4 matching the headers.
                int y = 0;
                JLabel warningLabel = new JLabel(labels[3]);
                warningLabel.setForeground(Color.blue);
                grid.addComponent(warningLabel, y, 0, 1.0, 1.0, 1, 5);  y++;

                grid.addComponent(new JLabel(labels[25]), y, 0, 1.0, 1.0);
                grid.addComponent(new JLabel(labels[24]), y, 1, 1.0, 1.0);
                grid.addComponent(new JLabel(labels[13]), y, 2, 1.0, 21.0);
                grid.addComponent(new JLabel(labels[33]), y, 3, 1.0, 1.0);
                grid.addComponent(new JLabel(labels[36]), y, 4, 1.0, 1.0);  y++;

                // The number of filter rows is fixed at four.
                for (int i = 0; i < 4; i++)
                {
                    ColumnFilter filter = new ColumnFilter();
                    grid.addComponent(filter.enabledCheck, y, 0, 1.0, 1.0);  
                    grid.addComponent(filter.typeCombo, y, 1, 1.0, 1.0);     
                    grid.addComponent(filter.columnPicker, y, 2, 1.0, 21.0);  
                    grid.addComponent(filter.minValueField, y, 3, 1.0, 1.0); 
                    grid.addComponent(filter.maxValueField, y, 4, 1.0, 1.0); 

                    // The listener is attached after the ColumnFilter constructor has already
                    // selected index 0, so building a row triggers no reload. A JComboBox fires a
                    // deselect and a select event on each change, so reloadColumnLists runs twice
                    // per change.
                    filter.typeCombo.addItemListener(this);

                    this.rows.add(filter);

                    y++;
                } // ...for each filter

            } // ...if (this.rangeMode == false) { ... }

            // A maximum of 1000 gives tenth-of-a-percent steps, matching the multiply-by-10 in
            // setPercentDone.
            this.progressBar.setMaximum(1000);
            panel.addComponent(this.progressBar, 0);

            panel.addStretch(10);

            LinearLayoutWidget horiz = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            horiz.addComponent(this.exportButton, 0);
            horiz.addComponent(this.cancelButton, 0);

            // Register listeners.
            this.exportButton.addActionListener(this);
            this.cancelButton.addActionListener(this);

            horiz.addStretch(10);

            // Add components to the dialog.
            this.getContentPane().add(panel, labels[6]);
            this.getContentPane().add(horiz, labels[34]);

            // Other formatting options.
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            // Closing the window only hides it, so the same instance can be shown again through
            // showDialog.
            this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            this.pack();
            // Widens the packed size by 300 pixels and keeps the packed height.
            this.setSize(this.getSize().width + 300, this.getSize().height);
            this.setTitle(labels[7]);
            this.setLocationRelativeTo(null); // center on screen
        } // ...try
        catch (Exception ex)
        {
            // Constructor failures are only reported, so the caller still gets a dialog, possibly
            // only partly built.
            ExceptionMonitor.add(ex);
        } // ...catch    
    } // ...TraceTableExportDialog(...)

    @Override
    public void setPercentDone(double percent)
    {
        try
        {
            // Clamps before scaling. For example, 45.67 becomes 456.7 and then 456 after the int
            // cast. Minus 5 becomes 0, and 150 is capped at 99.99, giving 999, so this method
            // never fills the bar to 1000.
            percent = Math.max(percent, 0); // be no less than 0
            percent = Math.min(percent, 99.99); // be no more than 99.99
            this.progressBar.setValue((int)(percent * 10));
            // Paints synchronously, because the scan runs inside actionPerformed on the event
            // thread, and a queued repaint would wait until the handler returned.
            this.progressBar.paintImmediately(0, 0, 500, 30);
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        } // ...catch         
    } // ...setPercentDone(...)

    public void setMessage(String string)
    {

    } // ...setMessage(...)

    /**
     * Returns null when the session lookup throws. A caller then fails inside its own try block
     * and reports there.
     */
    protected DatabaseConnection getDatabase()
    {
        try
        {
            return RefractionSession.getInstance().getDatabaseConnection();
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        } // ...catch
    } // ...getDatabase()

    protected void reloadColumnLists()
    {
        try
        {
            DatabaseConnection database = this.getDatabase();

            // Two column-name lists are fetched with different label arguments, plus a one-entry
            // fallback list.
            ArrayList<String> numericColumns = database.getColumnNames(labels[26]);
            ArrayList<String> textColumns = this.getDatabase().getColumnNames(labels[16]);
            ArrayList<String> defaultOnly = new ArrayList<String>();
            defaultOnly.add(labels[37]);

            for (ColumnFilter filter : rows)
            {
                // Type index 0 gets textColumns, index 1 gets numericColumns, and index 2 gets
                // defaultOnly. This follows the item order added in the ColumnFilter constructor.
                if (filter.typeCombo.getSelectedIndex() == 0)
                    filter.columnPicker.setStringArray(textColumns);
                else if (filter.typeCombo.getSelectedIndex() == 1)
                    filter.columnPicker.setStringArray(numericColumns);
                else 
                    filter.columnPicker.setStringArray(defaultOnly);
            } // ...for each filter
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        } // ...catch
    } // ...reloadColumnLists()

    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            // A change on any row's type combo reloads the lists of all rows, not just the changed
            // one.
            this.reloadColumnLists();
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        } // ...catch
    } // ...itemStateChanged()

    protected void loadColumns()
    {
        try
        {
            ITraceTable trace_table = RefractionSession.getInstance().getData().traceTable();
            ArrayList<String> columns = null;

            // In range mode the radios are never added and never selected, so this test is false
            // and the full name list is used.
            if (this.selectedColumnsRadio.isSelected())
                columns = trace_table.columns(labels[21]);
            else 
                columns = trace_table.column_listOfNames();

            this.columnCombo.setStringArray(columns);
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        } // ...catch
    } // ...loadColumns(...)

    /**
     * Order matters here. The flag is cleared and the combos are filled before setVisible, because
     * setVisible blocks on an APPLICATION_MODAL dialog until it is hidden or disposed. When
     * showDialog returns, completed tells the caller whether an export finished.
     */
    public void showDialog()
    {
        try
        {
            this.completed = false;
            this.loadColumns();
            this.colorPicker.updateState();
            this.reloadColumnLists();
            this.progressBar.setValue(0);
            this.setVisible(true);
            this.requestFocus();
        } // ...try
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        } // ...catch
    } // ...showDialog()

    protected boolean isExportEnabled()
    {
        return true;
    } // ...isExportEnabled()

    @Override
    public void actionPerformed(ActionEvent event) 
    {
        try
        {
            // Switching radios only refreshes the column combo and ends handling.
            if (event.getSource() == this.allColumnsRadio || event.getSource() == this.selectedColumnsRadio)
            {
                this.loadColumns();
                return;
            } // ...if

            if (event.getSource() == this.exportButton)
            {
                ITraceTable trace_table = RefractionSession.getInstance().getData().traceTable();
                String selected_column = this.columnCombo.getSelectedString();

                // A case-insensitive match against six reserved names shows an error and stops
                // before any scanner work begins.
                boolean bad_column = selected_column.equalsIgnoreCase(labels[17]) || 
                                     selected_column.equalsIgnoreCase(labels[31]) ||
                                     selected_column.equalsIgnoreCase(labels[5]) ||
                                     selected_column.equalsIgnoreCase(labels[15]) ||
                                     selected_column.equalsIgnoreCase(labels[29]) ||
                                     selected_column.equalsIgnoreCase(labels[11]);

                if (bad_column)
                {
                    JOptionPane.showMessageDialog(null, labels[2], labels[1], JOptionPane.ERROR_MESSAGE);
                    return;
                } // ...if (bad_column)

                int answer = JOptionPane.showConfirmDialog(this, labels[20] + selected_column + "", labels[8],
                                                           JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null);

                // Any answer other than OK, including closing the confirmation box, aborts with
                // nothing changed.
                if (answer != JOptionPane.OK_OPTION)
                    return;

                // Show the hour-glass cursor to indicate that we are busy.
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // Setup the scanner.
                TraceTableScanner2 scanner = new TraceTableScanner2();
                scanner.missingValue = -9999;
                // The scanner addresses the column by its index in the trace table, looked up from
                // the selected name.
                scanner.columnIndex = trace_table.column_indexOfColumn(selected_column);
                scanner.rangeMode = this.rangeMode;
                scanner.lowerBound = Tools_Widget.extractDouble(this.lowerBoundField, 0, 0, 40000);
                scanner.upperBound = Tools_Widget.extractDouble(this.upperBoundField, 20000, 0, 40000);
                // The three picker states and the blanks checkbox are copied in both modes, even
                // though range mode never lays these widgets out.
                scanner.includeThird = this.colorPicker.isThirdSelected();
                scanner.includeSecond = this.colorPicker.isSecondSelected();
                scanner.includeFirst = this.colorPicker.isFirstSelected();
                scanner.includeBlanks = this.includeBlanksCheck.isSelected();

                // Only rows whose checkbox is ticked become filters, each passing its type name,
                // column and numeric bounds.
                for (ColumnFilter filter : rows)
                {
                    if (filter.enabledCheck.isSelected())
                    {
                        scanner.addFilter(filter.getTypeName(), filter.getSelectedColumn(), filter.getMinValue(), filter.getMaxValue());                
                    } // ...if
                } // ...for each filter

                // Run the scanner.
                scanner.run(trace_table, this);

                // Restore the default cursor.
                this.setCursor(Cursor.getDefaultCursor());
                // Reached only if run returns normally. An exception jumps to the catch, which
                // leaves completed false and the progress bar unreset.
                this.progressBar.setValue(0);
                this.completed = true;
                return;
            } // ...if

            if (event.getSource() == this.cancelButton)
            {
                // Cancel disposes the dialog and leaves completed unchanged, so it stays false
                // after showDialog.
                this.dispose();
                return;
            } // ...if

        } // ...try
        catch (Exception ex)
        {
            // Restores the cursor, since a throw during scanning would otherwise leave the wait
            // cursor showing.
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        } // ...catch
    } // ...actionPerformed(...)
    

    /**
     * Table of 38 display strings, indexed throughout the outer class.
     */
    private static final String[] labels;
    // Decodes the dialog's text table.
    static {
        // Builds the table by reading length-prefixed parts from an encoded string. The first part
        // has a fixed length of 8, and each later part is preceded by one character holding its
        // length.
        String[] decoded = new String[38];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = 8;
        int pos = -1;
        // If the encoded data holds no characters, every slot gets an empty string, so all indices
        // stay valid without decoding.
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer: while (true) {
            int key = 107;
            pos++;
            // Tracing the positions: pos starts at -1 and becomes 0, so the first part spans
            // characters 0 to 7. Next, pos moves to 8, where the next length is read, and the loop
            // restarts with pos 9 as the start of the following part.
            String part = data.substring(pos, pos + partLength);
            int phase = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 94;
                            break;
                        case 1:
                            mask = 61;
                            break;
                        case 2:
                            mask = 33;
                            break;
                        case 3:
                            mask = 82;
                            break;
                        case 4:
                            mask = 101;
                            break;
                        case 5:
                            mask = 35;
                            break;
                        default:
                            mask = 95;
                            break;
                    }
                    // Each character is XORed with key ^ mask, and the mask cycles through seven
                    // values by index % 7, so position 7 reuses the mask of position 0.
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                // Phase -1 reads the first data stream with key 107. When that stream runs out, a
                // second string is swapped in with length 7, key 116 and phase 0. Phase 0 fills
                // the remaining entries and is the only place labels gets assigned.
                switch (phase) {
                    case 0:
                        decoded[count++] = text;
                        if ((pos += partLength) < dataLength) {
                            partLength = data.charAt(pos);
                            break;
                        }
                        labels = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((pos += partLength) < dataLength) {
                            partLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = data.length();
                        partLength = 7;
                        pos = -1;
                        break;
                }
                key = 116;
                pos++;
                part = data.substring(pos, pos + partLength);
                phase = 0;
            }
        }
    } 

    /**
     * Widgets and readers for one filter row. Its own static labels table shadows the outer one,
     * so every labels index inside this class refers to its 8-entry table.
     */
    protected class ColumnFilter
    {
        public JCheckBox enabledCheck = new JCheckBox(labels[4]);
        public JComboBox<String> typeCombo = new JComboBox<String>();
        public ComboStringListWrapper columnPicker = new ComboStringListWrapper();
        public JTextField minValueField = new JTextField("");
        public JTextField maxValueField = new JTextField(labels[0]);

        public ColumnFilter()
        {
            // The order of the items defines indices 0, 1 and 2, which both reloadColumnLists and
            // getTypeName depend on. Reordering these calls changes both.
            this.typeCombo.addItem(labels[2]);
            this.typeCombo.addItem(labels[1]);
            this.typeCombo.addItem(labels[5]);
            this.typeCombo.setSelectedIndex(0);
        } // ...ColumnFilter()

        public double getMinValue()
        {
            // getMaxValue passes the same arguments, so both bounds are parsed the same way.
            return Tools_Widget.extractDouble(minValueField, 0, -1.0e30, 1.0e30);
        } // ...getMinValue()

        public double getMaxValue()
        {
            return Tools_Widget.extractDouble(maxValueField, 0, -1.0e30, 1.0e30);
        } // ...getMaxValue()

        /**
         * Returns null when the picker throws, and that null is passed straight to
         * scanner.addFilter.
         */
        public String getSelectedColumn()
        {
            try
            {
                return columnPicker.getSelectedString();
            } // ...try
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
                return null;
            } // ...catch
        } // ...getSelectedColumn()

        /**
         * Maps the type index to the name the scanner receives: 0 gives labels[6], 1 gives
         * labels[7], and any other index gives labels[3].
         */
        public String getTypeName()
        {
            if (this.typeCombo.getSelectedIndex() == 0)
                return labels[6];

            if (this.typeCombo.getSelectedIndex() == 1)
                return labels[7];

            return labels[3];
        } // ...getTypeName()

        private static final String[] labels;
        // Decodes the filter row's text table.
        static {
            // Same part-and-mask scheme as the outer table, with 8 entries, a first length of 4,
            // and keys 93 then 90.
            String[] decoded = new String[8];
            int count = 0;
            String data = "";
            int dataLength = data.length();
            char partLength = 4;
            int pos = -1;
            if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
            outer: while (true) {
                int key = 93;
                pos++;
                String part = data.substring(pos, pos + partLength);
                int phase = -1;
                while (true) {
                    char[] chars = part.toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 50;
                                break;
                            case 1:
                                mask = 111;
                                break;
                            case 2:
                                mask = 97;
                                break;
                            case 3:
                                mask = 67;
                                break;
                            case 4:
                                mask = 14;
                                break;
                            case 5:
                                mask = 107;
                                break;
                            default:
                                mask = 102;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    String text = new String(chars).intern();
                    switch (phase) {
                        case 0:
                            decoded[count++] = text;
                            if ((pos += partLength) < dataLength) {
                                partLength = data.charAt(pos);
                                break;
                            }
                            labels = decoded;
                            break outer;
                        default:
                            decoded[count++] = text;
                            if ((pos += partLength) < dataLength) {
                                partLength = data.charAt(pos);
                                continue outer;
                            }
                            // When the first stream ends, the second string is read from position
                            // 0 with a fresh first length of 4.
                            data = "";
                            dataLength = data.length();
                            partLength = 4;
                            pos = -1;
                            break;
                    }
                    key = 90;
                    pos++;
                    part = data.substring(pos, pos + partLength);
                    phase = 0;
                }
            }
        }
    } // ...class ColumnFilter

} // ...class TraceTableExportDialog
