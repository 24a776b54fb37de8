/*
 * Shows a modal dialog that sets one chosen numeric column to a typed value for every shot and/or
 * receiver row whose x and y position lies inside the session's selected area, then writes that
 * column back to the database. Ticking the checkboxes reloads the combo with the column names of
 * one table, or with the columns two tables have in common. Every reload and combo change runs
 * validateInput, which alone enables the apply button. Applying edits the session's tables in
 * memory, pushes the column to the database and notifies the session; each method reports its
 * exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Windows.Refraction.Database;

public class TableValueDialog extends javax.swing.JDialog implements com.SoldeBex.Shared.GenericObjectListener.Listener, java.awt.event.ActionListener {
    /**
     * Session whose shot and receiver tables and selection area are edited; set first in the
     * constructor, before any widget work.
     */
    protected com.BrasaLin.Refraction.RefractionSession refraction;

    /**
     * These initializers read strings, which the static block has already filled because class
     * initialization runs before any instance is built.
     */
    protected javax.swing.JButton cancelButton = new javax.swing.JButton(strings[1]);
    protected javax.swing.JButton applyButton = new javax.swing.JButton(strings[5]);

    protected javax.swing.JCheckBox shotCheckBox = new javax.swing.JCheckBox(strings[0]);
    protected javax.swing.JCheckBox receiverCheckBox = new javax.swing.JCheckBox(strings[6]);

    protected com.SoldeBex.Windows.Shared.ComboStringListWrapper tableCombo = new com.SoldeBex.Windows.Shared.ComboStringListWrapper();
    protected javax.swing.JTextField valueField = new javax.swing.JTextField(strings[17]);

    protected javax.swing.JLabel statusLabel = new javax.swing.JLabel(strings[2]);

    public TableValueDialog() {
        try {
            this.refraction = com.BrasaLin.Refraction.RefractionSession.getInstance();
            this.getContentPane().setLayout(new java.awt.BorderLayout());

            // The main widget
            final com.SoldeBex.Windows.Shared.LinearLayoutWidget mainSheet = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, null);

            // Table group
            com.SoldeBex.Windows.Shared.LinearLayoutWidget currentGroup = mainSheet.createLinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, strings[15], 0);
            {
                currentGroup.addComponent(this.tableCombo, 0);
                currentGroup.addComponent(this.statusLabel, 0);

                this.tableCombo.listener().addListener(this);
                this.tableCombo.setPreferredSelected(strings[26]);
            }

            // Value group
            currentGroup = mainSheet.createLinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, strings[9], 0);
            {
                final com.SoldeBex.Windows.Shared.GridLayoutWidget gridLayout = currentGroup.createGridLayoutWidget(3, 0);
                gridLayout.addSimple(0, new javax.swing.JLabel(strings[25]), this.valueField);
            }

            // Whom to apply group
            currentGroup = mainSheet.createLinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Vertical, 3, strings[4], 0);
            {
                currentGroup.addComponent(this.shotCheckBox, 0);
                currentGroup.addComponent(this.receiverCheckBox, 0);

                this.shotCheckBox.addActionListener(this);
                this.shotCheckBox.setSelected(true);

                this.receiverCheckBox.addActionListener(this);
                this.receiverCheckBox.setSelected(true);
            }

            // Finishing buttons
            final com.SoldeBex.Windows.Shared.LinearLayoutWidget buttonWidget = new com.SoldeBex.Windows.Shared.LinearLayoutWidget(com.SoldeBex.Windows.Shared.LinearLayoutWidget.Direction.Horizontal, 3, null);
            {
                buttonWidget.addStretch(10);
                buttonWidget.addComponent(this.applyButton, 0);
                buttonWidget.addComponent(this.cancelButton, 0);
                buttonWidget.addStretch(10);

                this.applyButton.addActionListener(this);
                this.cancelButton.addActionListener(this);
            }

            // Adding our widgets
            this.getContentPane().add(mainSheet, strings[7]);
            this.getContentPane().add(buttonWidget, strings[24]);

            // Making the dialog look OK-ish
            this.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
            this.pack();
            this.refreshTableList();
            this.setTitle(strings[18]);
            this.setLocationRelativeTo(null);
            this.setVisible(true);
            this.requestFocus();
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    /**
     * Picks the column list from the checkbox state: one table's columns when only one box is
     * ticked, their common columns when both are. With neither ticked the list stays null, so the
     * combo is disabled and validateInput reports it.
     */
    protected void refreshTableList() {
        try {
            final boolean receiversInclude = this.receiverCheckBox.isSelected();
            final boolean shotsInclude = this.shotCheckBox.isSelected();

            java.util.ArrayList<String> listToUse = null;
            if (shotsInclude && !receiversInclude) {
                listToUse = this.getDatabase().getColumnNames(strings[14]);
            }
            if (!shotsInclude && receiversInclude) {
                listToUse = this.getDatabase().getColumnNames(strings[3]);
            }
            if (shotsInclude && receiversInclude) {
                listToUse = this.getDatabase().commonColumns(strings[22], strings[23]);
            }
            this.tableCombo.setEnabled(listToUse != null);
            if (listToUse != null) {
                this.tableCombo.setStringArray(listToUse);
            }
            // Re-checks the input because both the list and the combo's enabled state may have
            // just changed.
            this.validateInput();
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    protected void applyChanges() {
        try {
            // The input is checked again here, so a stale enabled button cannot apply a reserved
            // or empty selection.
            if (!this.validateInput()) {
                return;
            }
            final String columnName = this.tableCombo.getSelectedString();

            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR));

            // Receivers are handled before shots; each table is first changed in memory by
            // applyValue and then its chosen column is written with updateRows.
            if (this.receiverCheckBox.isSelected()) {
                this.applyValue(this.refraction.receiverTable());
                this.getDatabase().updateRows(this.refraction.receiverTable(), columnName);
            }
            if (this.shotCheckBox.isSelected()) {
                this.applyValue(this.refraction.shotTable());
                this.getDatabase().updateRows(this.refraction.shotTable(), columnName);
            }

            // Listeners are told only once, after both tables are done.
            this.refraction.notifyTablesChanged();
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
        // A separate try lets the cursor go back to normal even when the block above failed
        // partway. The early return above leaves before the wait cursor is set, so it needs no
        // reset.
        try {
            this.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR));
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    /**
     * Changes only the in-memory table passed in; the caller writes it to the database afterwards.
     */
    protected void applyValue(final com.SoldeBex.Data.Table_Abstract tableToUse) {
        final com.BrasaLin.Refraction.RefractionSession[] batchedProjects = com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog.getProjects();

        try {
            final com.BrasaLin.Windows.Java2D.Paintables.AreaShape selectionArea = this.refraction.getArea();
            final String columnName = this.tableCombo.getSelectedString();
            final String internalName = tableToUse.name();
            // Text that is not a number, or lies outside ±1e30, is handled by extractDouble using
            // the default 0.0 and the limits passed here.
            final double valueToSet = com.SoldeBex.Tools.Tools_Widget.extractDouble(this.valueField, 0.0, -1.E30, 1.E30);

            // Column indexes are looked up by name once, before the row loop.
            final int xColumn = tableToUse.column_indexOfColumn(strings[29]);
            final int yColumn = tableToUse.column_indexOfColumn(strings[19]);
            final int valueColumn = tableToUse.column_indexOfColumn(columnName);

            for(int i = 0; i < tableToUse.row_count(); i++) {
                final double currentValue = tableToUse.getDouble(i, valueColumn);
                final double xPosition = tableToUse.getDouble(i, xColumn);
                final double yPosition = tableToUse.getDouble(i, yColumn);

                // When ProjectPathDialog.getProjects() returns non-null, the method returns on the
                // first row, so no row of this table is written.
                if (batchedProjects != null) {
                    return;
                }
                // Only rows inside the area change; for example, with a value of 5.0 a row at (10,
                // 20) inside the area becomes 5.0, while a row outside keeps its old value.
                if (selectionArea.contains(xPosition, yPosition)) {
                    tableToUse.putDouble(i, valueColumn, valueToSet);
                }
            }
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    /**
     * Checks run in a fixed order, and the first failure sets a red message and returns false: no
     * checkbox ticked, then combo disabled, then a reserved column chosen.
     */
    protected boolean validateInput() {
        try {
            final boolean hasSelection = this.receiverCheckBox.isSelected() || this.shotCheckBox.isSelected();
            // The button is disabled up front so that every failing return, and an exception,
            // leaves it disabled; only the success path turns it back on.
            this.applyButton.setEnabled(false);

            if (!hasSelection) {
                this.statusLabel.setText(strings[8]);
                this.statusLabel.setForeground(java.awt.Color.red);
                return false;
            }
            if (!this.tableCombo.isEnabled()) {
                this.statusLabel.setText(strings[27]);
                this.statusLabel.setForeground(java.awt.Color.red);
                return false;
            }

            final String selectedColumn = this.tableCombo.getSelectedString();
            // The comparison ignores case, so every spelling of these seven names is refused.
            if (selectedColumn.equalsIgnoreCase(strings[30]) || selectedColumn.equalsIgnoreCase(strings[20])
                || selectedColumn.equalsIgnoreCase(strings[28]) || selectedColumn.equalsIgnoreCase(strings[12])
                || selectedColumn.equalsIgnoreCase(strings[21]) || selectedColumn.equalsIgnoreCase(strings[13])
                || selectedColumn.equalsIgnoreCase(strings[11])) {
                this.statusLabel.setText(strings[16]);
                this.statusLabel.setForeground(java.awt.Color.red);
                return false;
            }

            this.statusLabel.setText(strings[10]);
            this.statusLabel.setForeground(java.awt.Color.blue);
            this.applyButton.setEnabled(true);
            return true;
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
        return false;
    }

    /**
     * Returns null when the lookup throws; callers then fail inside their own try blocks and
     * report that failure too.
     */
    protected com.BrasaLin.JDBC.DatabaseConnection getDatabase() {
        try {
            return com.BrasaLin.Refraction.RefractionSession.getInstance().getDatabaseConnection();
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
        return null;
    }

    @Override
    public void handleGenericObjectListener(final Object sender, final Object info) {
        try {
            this.validateInput();
        } catch (final Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
    }

    @Override
    public void actionPerformed(final java.awt.event.ActionEvent e) {
        try {
            // The source is matched by identity. The apply button does not close the dialog; only
            // cancel or the window's close button does, through dispose.
            if (e.getSource() == this.shotCheckBox || e.getSource() == this.receiverCheckBox) {
                this.refreshTableList();
            } else

            if (e.getSource() == this.applyButton) {
                this.applyChanges();
            } else

            if (e.getSource() == this.cancelButton) {
                this.dispose();
            }
        } catch (final Exception ex) { com.SoldeBex.Shared.ExceptionMonitor.add(ex); }
    }

    /**
     * Holds every label, table name and column name used above, indexed by position.
     */
    private static final String[] strings;

    static {

// Thirty-one slots, enough for the highest index used, 30.
String[] strs = new String[31];
int strs_index = 0;
String xortedCases = "";
int eol = xortedCases.length();
// Length of the first chunk; each later chunk's length is read from the character that comes right
// before it.
char token = 21;
int eoi = -1;
int key = 81;
boolean secondBlock = false;

// An encoded text of length zero skips the loop, and every slot is filled with an empty string.
if (eol == 0) java.util.Arrays.fill(strs, ""); else
while (true) {
    // Steps past the length character, so the substring starts at the chunk's first encoded
    // character.
    eoi++;
    final char[] xorted_chars = xortedCases.substring(eoi, eoi + token).toCharArray();
    for (int i = 0; i < xorted_chars.length; i++) {
        final int mask;
        // The mask repeats every seven characters, counted from the start of each chunk.
        switch (i % 7) {
            case 0:
                mask = 29;
                break;
            case 1:
                mask = 3;
                break;
            case 2:
                mask = 109;
                break;
            case 3:
                mask = 19;
                break;
            case 4:
                mask = 48;
                break;
            case 5:
                mask = 120;
                break;
            default:
                mask = 24;
                break;
        }
        // Each character is XORed with the block's key combined with the positional mask.
        xorted_chars[i] ^= (key ^ mask);
    }
    // Decoded chunks fill the array in the order they appear, so each index is fixed by a chunk's
    // position in the text.
    strs[strs_index++] = new String(xorted_chars).intern();
    // Moves to the character after the chunk; if one remains, it gives the next chunk's length.
    if ((eoi += token) < eol) {
        token = xortedCases.charAt(eoi);
    } else if (!secondBlock) {
        // The second encoded block starts with its own chunk length and key
        secondBlock = true;
        xortedCases = "";
        // The second block restarts with its own text, first chunk length and key, and it keeps
        // adding to the same array.
        eol = xortedCases.length();
        token = 7;
        eoi = -1;
        key = 5;
    } else {
        break;
    }
}

// Assigned once, after both blocks have been read.
strings = strs;
    }

}
