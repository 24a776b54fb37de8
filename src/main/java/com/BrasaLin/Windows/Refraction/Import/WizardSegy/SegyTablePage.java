package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;


public class SegyTablePage extends LinearLayoutWidget implements WizardPage, GenericObjectListener.Listener, ActionListener
{
    protected SegyImportSettings wizard;
    protected String tableName;
    protected ArrayList<String> headerNames;
    protected JButton addButton;
    protected ArrayList<EntryRow> rows;
    protected ArrayList<String> entryNames;

    /* Encoded UI strings, decoded when the class is loaded */
    private static final String[] strings;

    static
    {
        final String[] decoded= new String[21];
        int count= 0;
        String packed= "";
        int packedLength= "".length();
        char chunkLength= '\b';
        int pos= -1;
        int key= 61;
        boolean secondPass= false;
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true)
        {
            pos += 1;
            final char[] chars= packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k= 0; k < chars.length; k += 1)
            {
                int mask;
                switch (k % 7)
                {
                    case 0: mask= 107; break;
                    case 1: mask= 20; break;
                    case 2: mask= 85; break;
                    case 3: mask= 89; break;
                    case 4: mask= 92; break;
                    case 5: mask= 48; break;
                    default: mask= 17; break;
                }
                chars[k]= (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++]= new String(chars).intern();

            if ((pos += chunkLength) < packedLength)
            {
                chunkLength= packed.charAt(pos);
                continue;
            }
            if (secondPass)
                break;

            // switch to the second packed block, which uses another key
            packed= "";
            packedLength= "".length();
            chunkLength= '\u000b';
            pos= -1;
            key= 52;
            secondPass= true;
        }
        strings= decoded;
    }




    // ================================================================================================================================
    //
    //            C O N S T R U C T I O N   A N D   M A N A G E M E N T
    //
    // ================================================================================================================================



    public SegyTablePage(final String _tableName, final SegyImportSettings _wizard)
    {
        super(Direction.Vertical, 3, null);

        wizard= _wizard;
        tableName = _tableName;
        headerNames = new ArrayList<String>();
        rows = new ArrayList<EntryRow>();
        entryNames = new ArrayList<String>();

        try
        {
            final LinearLayoutWidget horiz= createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            addButton= horiz.createButton(strings[15], this, 0);
            horiz.addStretch(10);

            createGapLabel(20);

            headerNames.add(strings[4]);
            headerNames.add(strings[0]);
            headerNames.add(strings[17]);
            headerNames.add(strings[12]);
            headerNames.add(strings[7]);
            headerNames.add(strings[3]);

            final GridLayoutWidget grid= createGridLayoutWidget(0, 0);
            int rowAt= 0;
            grid.addComponent(new JLabel(" "), rowAt, 0, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[10]), rowAt, 1, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[19]), rowAt, 2, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[11]), rowAt, 3, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[2]), rowAt, 4, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[6]), rowAt, 5, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[8]), rowAt, 6, 1.0, 8.0);
            grid.addComponent(new JLabel(strings[16]), rowAt, 7, 1.0, 8.0);

            for (int i = 0; i < 15; i += 1)
            {
                final EntryRow row= new EntryRow();
                rows.add(row);
                rowAt += 1;

                row.removeButton.addActionListener(this);
                grid.addComponent(row.removeButton, rowAt, 0, 1.0, 8.0);
                grid.addComponent(row.nameField, rowAt, 1, 1.0, 8.0);
                grid.addComponent(row.numberField, rowAt, 2, 1.0, 8.0);
                grid.addComponent(row.typeCombo, rowAt, 3, 1.0, 8.0);
                grid.addComponent(row.modificationCombo, rowAt, 4, 1.0, 8.0);
                grid.addComponent(row.valueField, rowAt, 5, 1.0, 8.0);
                grid.addComponent(row.flagCheck, rowAt, 6, 1.0, 8.0);
                grid.addComponent(row.doubleField, rowAt, 7, 1.0, 8.0);
            }
            addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            if (_tableName.equalsIgnoreCase(strings[18]))
            {
                appendEntry(strings[5]);
                appendEntry(strings[1]);
            }

            if (_tableName.equalsIgnoreCase(strings[20]))
                appendEntry(strings[14]);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public void onPageShown()
    {
    }



    protected void appendEntry(final String name)
    {
        try
        {
            final int at= entryNames.size();
            final EntryRow row= rows.get(at);
            row.removeButton.setEnabled(false);
            row.nameField.setText(name);
            entryNames.add(name);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }




    /**
     * An event handler for the "Add" button or one of the rows' "Remove" buttons.
     *
     * @param ae        The event defining which button was pressed.
     */
    @Override
    public void actionPerformed(final ActionEvent ae)
    {
        try
        {
            final Segy_Dictionary dictionary= wizard.dictionary;

            if (ae.getSource() == addButton)
            {
                /*
                 * The user hit the 'Add' key.  Save any old contents from the
                 * table.  This enables the subroutine to add the next row in
                 * the table, and call the reload-subroutine which will reload
                 * the table with the new row.
                 */
                for (EntryRow row : rows)
                    row.saveEntry();

                /*
                 * Ask the user what new MNEMONIC to use.  If the user already typed in a valid mnemonic
                 * which does not yet exist, then create a new dictionary entry in memory.
                 */
                String name= JOptionPane.showInputDialog(null, strings[13], strings[9], JOptionPane.PLAIN_MESSAGE);
                if (name == null) return;
                if (name.length() < 1) return;

                if (dictionary.hasEntry(tableName, name)) return;


                boolean hasName= false;
                for (String headerName : headerNames)
                if (headerName.equalsIgnoreCase(name))
                    hasName= true;

                for (String entryName : entryNames)
                if (entryName.equalsIgnoreCase(name))
                    hasName= true;
                if (hasName) return;


                dictionary.addEntry(
                        tableName, name,
                        DataType.Short,
                        DataType.Double,
                        0, Segy_Dictionary.Modification.None, 1);

                refresh();
                return;
            }


            /*
             * Next step.  If the user hit a 'Remove' button, then remove that entry
             */
            boolean didRemove= false;
            for (EntryRow row : rows)
            {
                if (row.removeButton == ae.getSource())
                {
                    dictionary.removeEntry(tableName, row.entry.name);
                    didRemove= true;
                }
            }


            /*
             * If it came to removing a row, save the rows and reload the table.
             */
            if (didRemove)
            {
                for (EntryRow row : rows)
                    row.saveEntry();
                refresh();
                return;
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    /**
     * Re-checks whether the page is ready when a listened object changes.
     */
    public void handleGenericObjectListener(final Object obj1, final Object obj2)
    {
        try
        {
            isPageValid();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public GenericObjectListener getListener()
    {
        return null;
    }



    @Override
    public boolean isPageValid()
    {
        return true;
    }



    @Override
    public void saveSettings()
    {
        try
        {
            for (EntryRow row : rows)
                row.saveEntry();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }



    @Override
    public void refresh()
    {
        try
        {
            final Segy_Dictionary dictionary= wizard.dictionary;

            for (EntryRow row : rows) row.entry= null;
            ArrayList<String> newMnemonics= dictionary.columns(tableName);

            for (EntryRow row : rows)
                row.setRowVisible(false);

            int at= 0;
            for (int i = 0; i < entryNames.size(); i += 1)
            {
                String entryName= entryNames.get(i);
                EntryRow row= rows.get(at);
                row.setRowVisible(true);
                row.removeButton.setEnabled(false);

                final Segy_Dictionary.Entry entry= dictionary.getEntry_Create(tableName, entryName);
                row.showEntry(entry);
                at += 1;
            }

            for (String newMnemonic: newMnemonics)
            {
                boolean duplicate= false;

                for (String headerName : headerNames)
                    if (headerName.equalsIgnoreCase(newMnemonic))
                        duplicate= true;

                for (String entryName : entryNames)
                    if (entryName.equalsIgnoreCase(newMnemonic))
                        duplicate= true;

                if (!duplicate && at < rows.size())
                {
                    final Segy_Dictionary.Entry entry= dictionary.getEntry(tableName, newMnemonic);
                    EntryRow row= rows.get(at);
                    row.setRowVisible(true);
                    row.showEntry(entry);
                    at += 1;
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }






    /**
     * Defines one row of editable dictionary data.
     */
    protected class EntryRow implements ActionListener
    {
        public Segy_Dictionary.Entry entry;
        public JButton removeButton;
        public JTextField nameField;
        public JTextField numberField;
        public JComboBox<String> typeCombo;
        public JComboBox<String> modificationCombo;
        public JTextField valueField;
        public JCheckBox flagCheck;
        public JTextField doubleField;
        private static final String[] strings;

        static
        {
            final String[] decoded= new String[2];
            int count= 0;
            final String packed= "";
            final int packedLength= "".length();
            char chunkLength= '\u0006';
            int pos= -1;
            if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
            while (true)
            {
                pos += 1;
                final char[] chars= packed.substring(pos, pos + chunkLength).toCharArray();
                for (int k= 0; k < chars.length; k += 1)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0: mask= 31; break;
                        case 1: mask= 117; break;
                        case 2: mask= 19; break;
                        case 3: mask= 19; break;
                        case 4: mask= 11; break;
                        case 5: mask= 11; break;
                        default: mask= 29; break;
                    }
                    chars[k]= (char) (chars[k] ^ (76 ^ mask));
                }
                decoded[count++]= new String(chars).intern();

                if ((pos += chunkLength) < packedLength)
                {
                    chunkLength= packed.charAt(pos);
                    continue;
                }
                break;
            }
            strings= decoded;
        }

        public EntryRow()
        {
            removeButton= new JButton(strings[0]);
            nameField= new JTextField("");
            numberField= new JTextField("");
            typeCombo= new JComboBox<String>();
            modificationCombo= new JComboBox<String>();
            valueField= new JTextField("");
            flagCheck= new JCheckBox(strings[1]);
            doubleField= new JTextField("");

            try
            {
                nameField.setEditable(false);
                typeCombo.addItem(DataType.Short.Description);
                typeCombo.addItem(DataType.Int.Description);
                typeCombo.addItem(DataType.Float.Description);
                for (Segy_Dictionary.Modification modification : Segy_Dictionary.Modification.values())
                    modificationCombo.addItem(modification.Description);
                flagCheck.addActionListener(this);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }



        public void setRowVisible(final boolean flag)
        {
            removeButton.setVisible(flag);
            nameField.setVisible(flag);
            numberField.setVisible(flag);
            typeCombo.setVisible(flag);
            modificationCombo.setVisible(flag);
            valueField.setVisible(flag);
            flagCheck.setVisible(flag);
            doubleField.setVisible(flag);
        }



        public void showEntry(final Segy_Dictionary.Entry _entry)
        {
            entry= _entry;
            nameField.setText(_entry.name);
            numberField.setText(Integer.toString(1 + _entry.byteIndex));
            valueField.setText(Integer.toString(_entry.value));
            typeCombo.setSelectedIndex(_entry.dataType.ordinal());
            modificationCombo.setSelectedIndex(_entry.modification.ordinal());
            flagCheck.setSelected(_entry.flag);
            doubleField.setVisible(!flagCheck.isSelected());
            doubleField.setText(Double.toString(_entry.doubleValue));
        }



        public void saveEntry()
        {
            if (entry == null) return;

            entry.name= nameField.getText();
            entry.byteIndex= Tools_Widget.extractInteger(numberField, 1, 1, 237) - 1;
            entry.value= Tools_Widget.extractInteger(valueField, 0, -1000000, 1000000);
            entry.dataType= DataType.values()[typeCombo.getSelectedIndex()];
            entry.modification= Segy_Dictionary.Modification.values()[modificationCombo.getSelectedIndex()];
            entry.dataType= DataType.values()[typeCombo.getSelectedIndex()];
            entry.flag= flagCheck.isSelected();
            entry.doubleValue= Tools_Widget.extractDouble(doubleField, 0.0, -1E20, 1E20);
        }



        /**
         * When the user clicked on this ROW's checkbox, then hide
         * "doubleField" while the checkbox is selected
         */
        @Override
        public void actionPerformed(final ActionEvent ae)
        {
            try
            {
                if (ae.getSource() == flagCheck)
                {
                    doubleField.setVisible(!flagCheck.isSelected());
                }
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
            }
        }


    }
}
