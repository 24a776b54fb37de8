package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.SegyTraceWriter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class RefractionDatabaseDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ITraceTableScannerMonitor
{
    private static final String[] strings;

    // Decodes the obfuscated string table in two parts.
    static
    {
        final String[] decoded = new String[34];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunk = '\u0006';
        int pos = -1;
        int key = 124;
        boolean secondPart = false;
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            ++pos;
            final char[] chars = data.substring(pos, pos + chunk).toCharArray();
            for (int index = 0; index < chars.length; ++index) {
                int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 94;
                        break;
                    }
                    case 1: {
                        mask = 7;
                        break;
                    }
                    case 2: {
                        mask = 11;
                        break;
                    }
                    case 3: {
                        mask = 92;
                        break;
                    }
                    case 4: {
                        mask = 125;
                        break;
                    }
                    case 5: {
                        mask = 80;
                        break;
                    }
                    default: {
                        mask = 3;
                        break;
                    }
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunk;
            if (pos < length) {
                chunk = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            data = "";
            length = "".length();
            chunk = '1';
            pos = -1;
            key = 104;
            secondPart = true;
        }
        strings = decoded;
    }
    
    protected FileSelectWidget pathWidget;
    protected JButton saveButton;
    protected JButton saveAsButton;
    protected JButton openButton;
    protected JTextField pathField;
    protected RefractionSession session;
    protected JButton addRowButton;
    protected JButton closeButton;
    protected JButton exportButton;
    public ArrayList<ColumnSpec> entries;
    protected ArrayList<ColumnRow> rows;
    protected ArrayList<String> textColumns;
    protected ArrayList<String> numericColumns;
    protected ArrayList<String> allColumns;
    
    public RefractionDatabaseDialog() {
        super();
        this.pathField = new JTextField("");
        this.entries = new ArrayList<ColumnSpec>();
        this.rows = new ArrayList<ColumnRow>();
        this.addRowButton = new JButton(RefractionDatabaseDialog.strings[6]);
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        this.closeButton = new JButton(RefractionDatabaseDialog.strings[20]);
        this.exportButton = new JButton(RefractionDatabaseDialog.strings[7]);
        try {
            this.session = RefractionSession.getInstance();
            this.getContentPane().setLayout(new BorderLayout());
            final LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            this.pathWidget = new FileSelectWidget(true, false, 0, RefractionDatabaseDialog.strings[32], this);
            linearLayoutWidget.addComponent(this.pathWidget, 0);
            LinearLayoutWidget linearLayoutWidget2 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, RefractionDatabaseDialog.strings[24], 0);
            linearLayoutWidget2.addComponent(this.pathField, 10);
            this.pathField.setEditable(false);
            this.saveButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[17], this, 0);
            this.saveAsButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[25], this, 0);
            this.openButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[1], this, 0);
            String string = SharedApplicationData.singleton().homeDirectory() + RefractionDatabaseDialog.strings[12];
            string = SharedApplicationData.singleton().getParameterTree().string_get(RefractionDatabaseDialog.strings[30], string);
            this.pathField.setText(string);
            string = "";
            string = SharedApplicationData.singleton().getParameterTree().string_get(RefractionDatabaseDialog.strings[18], string);
            this.pathWidget.setPath(string);
            linearLayoutWidget2 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            this.addRowButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[31], this, 0);
            linearLayoutWidget2.addStretch(10);
            this.closeButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[15], this, 0);
            this.exportButton = linearLayoutWidget2.createButton(RefractionDatabaseDialog.strings[21], this, 0);
            final GridLayoutWidget gridLayoutWidget = linearLayoutWidget.createGridLayoutWidget(0, "", 0);
            final ArrayList<String> list = new ArrayList<String>();
            list.add(DataType.Int.Description);
            list.add(DataType.Short.Description);
            list.add(DataType.Float.Description);
            final ArrayList<String> list2 = new ArrayList<String>();
            list2.add(RefractionDatabaseDialog.strings[28]);
            list2.add(RefractionDatabaseDialog.strings[23]);
            list2.add(RefractionDatabaseDialog.strings[13]);
            int i = 0;
            gridLayoutWidget.addComponent(new JLabel(" "), i, 0, 0.0, 0.0);
            gridLayoutWidget.addComponent(new JLabel(RefractionDatabaseDialog.strings[10]), i, 1, 0.0, 1.0);
            gridLayoutWidget.addComponent(new JLabel(RefractionDatabaseDialog.strings[4]), i, 2, 0.0, 3.0);
            gridLayoutWidget.addComponent(new JLabel(RefractionDatabaseDialog.strings[16]), i, 3, 0.0, 1.0);
            gridLayoutWidget.addComponent(new JLabel(RefractionDatabaseDialog.strings[9]), i, 4, 0.0, 1.0);
            ++i;
            for (int n = 0; n < 25; ++n) {
                final ColumnRow columnRow = new ColumnRow();
                this.rows.add(columnRow);
                gridLayoutWidget.addComponent(columnRow.removeButton, i, 0, 0.0, 0.0);
                gridLayoutWidget.addComponent(columnRow.nameCombo, i, 1, 0.0, 1.0);
                gridLayoutWidget.addComponent(columnRow.aliasCombo, i, 2, 0.0, 3.0);
                gridLayoutWidget.addComponent(columnRow.precisionField, i, 3, 0.0, 1.0);
                gridLayoutWidget.addComponent(columnRow.typeCombo, i, 4, 0.0, 1.0);
                columnRow.precisionField.addActionListener(this);
                columnRow.removeButton.addActionListener(this);
                columnRow.nameCombo.listener().addListener(this);
                columnRow.aliasCombo.listener().addListener(this);
                columnRow.typeCombo.listener().addListener(this);
                columnRow.nameCombo.setStringArray(list2);
                columnRow.typeCombo.setStringArray(list);
                ++i;
                if (projects != null) {
                    return;
                }
            }
            linearLayoutWidget2 = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 10);
            this.getContentPane().add(linearLayoutWidget, RefractionDatabaseDialog.strings[0]);
            Tools_FontChanger.changeSizeOfFont(linearLayoutWidget, -2, null, true);
            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(1);
            this.pack();
            this.setSize(this.getWidth() + 300, 600);
            this.setTitle(RefractionDatabaseDialog.strings[11]);
            this.setLocationRelativeTo(null);
            this.loadFromFile();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void showDialog() {
        try {
            this.session = RefractionSession.getInstance();
            if (!this.session.isConfigured(RefractionDatabaseDialog.strings[5])) {
                JOptionPane.showMessageDialog(null, RefractionDatabaseDialog.strings[8], "", 0);
                return;
            }
            this.numericColumns = this.getDatabaseConnection().getColumnNames(RefractionDatabaseDialog.strings[23]);
            this.textColumns = this.getDatabaseConnection().getColumnNames(RefractionDatabaseDialog.strings[28]);
            this.allColumns = this.session.getData().traceTable().column_listOfNames();
            this.refreshColumnCombos();
            this.populateRows();
            this.setVisible(true);
            this.requestFocus();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void setMessage(final String s) {
    }
    
    @Override
    public void setPercentDone(final double n) {
        try {
            System.out.println(RefractionDatabaseDialog.strings[26] + n);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void updateRowVisibility() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            final int size = this.entries.size();
            for (int i = 0; i < this.rows.size(); ++i) {
                final ColumnRow columnRow = this.rows.get(i);
                if (projects != null) {
                    return;
                }
                columnRow.setRowVisible(i < size);
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void refreshColumnCombos() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            for (final ColumnRow columnRow : this.rows) {
                this.fillComboValues(columnRow.nameCombo, columnRow.aliasCombo);
                if (projects != null) {
                    return;
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void fillComboValues(final ComboStringListWrapper comboStringListWrapper, final ComboStringListWrapper comboStringListWrapper2) {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            final String selectedString = comboStringListWrapper.getSelectedString();
            if (selectedString.equalsIgnoreCase(RefractionDatabaseDialog.strings[19])) {
                comboStringListWrapper2.setStringArray(this.textColumns);
                if (projects == null) {
                    return;
                }
            }
            if (selectedString.equalsIgnoreCase(RefractionDatabaseDialog.strings[22])) {
                comboStringListWrapper2.setStringArray(this.numericColumns);
                if (projects == null) {
                    return;
                }
            }
            comboStringListWrapper2.setStringArray(this.allColumns);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected DatabaseConnection getDatabaseConnection() {
        try {
            return RefractionSession.getInstance().getDatabaseConnection();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    
    protected void collectRows() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            for (int i = 0; i < this.entries.size(); ++i) {
                final ColumnRow columnRow = this.rows.get(i);
                final ColumnSpec columnSpec = this.entries.get(i);
                columnSpec.name = columnRow.nameCombo.getSelectedString();
                columnSpec.alias = columnRow.aliasCombo.getSelectedString();
                try {
                    columnSpec.precision = Integer.parseInt(columnRow.precisionField.getText());
                    if (projects != null) {
                        return;
                    }
                }
                catch (Exception ex) {
                    columnSpec.precision = -9999;
                }
                columnSpec.dataType = DataType.typeFromDescription(columnRow.typeCombo.getSelectedString());
                if (projects != null) {
                    return;
                }
            }
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    protected void populateRows() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            int n = 0;
            while (n < this.entries.size()) {
                final ColumnRow columnRow = this.rows.get(n);
                columnRow.nameCombo.setPreferredSelected(this.entries.get(n).name);
                this.fillComboValues(columnRow.nameCombo, columnRow.aliasCombo);
                columnRow.aliasCombo.setPreferredSelected(this.entries.get(n).alias);
                columnRow.typeCombo.setPreferredSelected(this.entries.get(n).dataType.Description);
                columnRow.precisionField.setText(Integer.toString(this.entries.get(n).precision));
                ++n;
                if (projects != null) {
                    return;
                }
            }
            this.updateRowVisibility();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void writeCsv() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(this.pathField.getText()));
            String s = String.format(RefractionDatabaseDialog.strings[27], this.entries.size(), 4);
            bufferedWriter.write(s);
            bufferedWriter.newLine();
            for (int i = 0; i < this.entries.size(); ++i) {
                final ColumnSpec columnSpec = this.entries.get(i);
                s = String.format(RefractionDatabaseDialog.strings[2], columnSpec.name, columnSpec.alias, columnSpec.precision, columnSpec.dataType.Description);
                bufferedWriter.write(s);
                bufferedWriter.newLine();
                if (projects != null) {
                    return;
                }
            }
            bufferedWriter.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    protected void loadFromFile() {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            this.entries.clear();
            if (!Tools_FileSystem.exists_file(this.pathField.getText())) {
                this.populateRows();
                this.writeCsv();
                return;
            }
            final BufferedReader bufferedReader = new BufferedReader(new FileReader(this.pathField.getText()));
            String line = bufferedReader.readLine();
            ArrayList<String> tokens = Tools_Strings.tokenizer_improved(line, ',');
            final int count = Integer.parseInt(tokens.get(0));
            Integer.parseInt(tokens.get(1));
            for (int i = 0; i < count; ++i) {
                line = bufferedReader.readLine();
                tokens = Tools_Strings.tokenizer_improved(line, ',');
                final ColumnSpec columnSpec = new ColumnSpec();
                columnSpec.name = tokens.get(0);
                columnSpec.alias = tokens.get(1);
                columnSpec.precision = Integer.parseInt(tokens.get(2));
                columnSpec.dataType = DataType.typeFromDescription(tokens.get(3));
                this.entries.add(columnSpec);
                if (projects != null) {
                    break;
                }
            }
            bufferedReader.close();
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        try {
            this.populateRows();
            this.writeCsv();
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    protected void exportTraceTable() {
        try {
            final String path = this.pathWidget.getPath();
            if (!Tools_FileSystem.exists_path(path)) {
                JOptionPane.showMessageDialog(null, RefractionDatabaseDialog.strings[14], "", 0);
                return;
            }
            SharedApplicationData.singleton().getParameterTree().string_put(RefractionDatabaseDialog.strings[33], path);
            SharedApplicationData.singleton().saveParameterTree();
            new SegyTraceWriter(path, this.entries).scan(this.session.getData().traceTable(), this);
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    
    public void handleGenericObjectListener(final Object source, final Object value) {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            for (int i = 0; i < this.rows.size(); ++i) {
                final ColumnRow columnRow = this.rows.get(i);
                if (projects != null) {
                    return;
                }
                if (source == columnRow.nameCombo) {
                    this.fillComboValues(columnRow.nameCombo, columnRow.aliasCombo);
                    this.entries.get(i).name = columnRow.nameCombo.getSelectedString();
                    this.entries.get(i).alias = columnRow.aliasCombo.getSelectedString();
                }
                if (source == columnRow.aliasCombo) {
                    this.entries.get(i).alias = columnRow.aliasCombo.getSelectedString();
                }
                if (source == columnRow.typeCombo) {
                    this.entries.get(i).dataType = DataType.typeFromDescription(columnRow.typeCombo.getSelectedString());
                }
            }
            this.writeCsv();
        }
        catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }
    
    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final RefractionSession[] projects = ProjectPathDialog.getProjects();
        try {
            if (actionEvent.getSource() == this.saveButton) {
                this.writeCsv();
                return;
            }
            if (actionEvent.getSource() == this.saveAsButton) {
                final String saveFileName = Tools_Chooser.getSaveFileName(RefractionDatabaseDialog.strings[29]);
                if (saveFileName == null) {
                    return;
                }
                this.pathField.setText(saveFileName);
                this.writeCsv();
                SharedApplicationData.singleton().getParameterTree().string_put(RefractionDatabaseDialog.strings[3], saveFileName);
                SharedApplicationData.singleton().saveParameterTree();
            }
            if (actionEvent.getSource() == this.openButton) {
                final String fileName = Tools_Chooser.getFileName();
                if (fileName == null) {
                    return;
                }
                this.pathField.setText(fileName);
                this.loadFromFile();
                SharedApplicationData.singleton().getParameterTree().string_put(RefractionDatabaseDialog.strings[3], fileName);
                SharedApplicationData.singleton().saveParameterTree();
            }
            for (int index = 0; index < this.rows.size(); ++index) {
                final ColumnRow columnRow = this.rows.get(index);
                if (projects != null) {
                    break;
                }
                if (actionEvent.getSource() == columnRow.removeButton) {
                    this.entries.remove(index);
                    this.writeCsv();
                    this.populateRows();
                }
            }
            for (int index2 = 0; index2 < this.rows.size(); ++index2) {
                final ColumnRow columnRow2 = this.rows.get(index2);
                if (projects != null) {
                    break;
                }
                if (actionEvent.getSource() == columnRow2.precisionField) {
                    this.entries.get(index2).precision = Integer.parseInt(columnRow2.precisionField.getText());
                    this.writeCsv();
                    return;
                }
            }
            if (actionEvent.getSource() == this.addRowButton) {
                this.entries.add(new ColumnSpec());
                this.writeCsv();
                this.populateRows();
                return;
            }
            if (actionEvent.getSource() == this.exportButton) {
                this.exportTraceTable();
                this.dispose();
                return;
            }
            if (actionEvent.getSource() == this.closeButton) {
                this.dispose();
            }
        }
        catch (Exception ex3) {
            ExceptionMonitor.add(ex3);
        }
    }
    
    public static class ColumnSpec
    {
        public String name;
        public String alias;
        public int precision;
        public DataType dataType;
        public boolean ascending;
        public boolean primaryKey;
        public boolean unique;
        public boolean indexed;
        public int scale;
        public DataType sqlType;
        public boolean hidden;
        public boolean readOnly;
        private static final String[] defaultStrings;
        
        // Decodes the obfuscated string table.
        static {
            final String[] decoded = new String[2];
            int count = 0;
            final String data = "";
            final int length = "".length();
            char chunk = '\u0007';
            int pos = -1;
            if (length == 0) java.util.Arrays.fill(decoded, ""); else
            while (true) {
                ++pos;
                final char[] chars = data.substring(pos, pos + chunk).toCharArray();
                for (int index = 0; index < chars.length; ++index) {
                    int mask;
                    switch (index % 7) {
                        case 0: {
                            mask = 19;
                            break;
                        }
                        case 1: {
                            mask = 106;
                            break;
                        }
                        case 2: {
                            mask = 24;
                            break;
                        }
                        case 3: {
                            mask = 13;
                            break;
                        }
                        case 4: {
                            mask = 106;
                            break;
                        }
                        case 5: {
                            mask = 75;
                            break;
                        }
                        default: {
                            mask = 12;
                            break;
                        }
                    }
                    chars[index] = (char)(chars[index] ^ (23 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunk;
                if (pos >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
            defaultStrings = decoded;
        }
        
        public ColumnSpec() {
            final RefractionSession[] projects = ProjectPathDialog.getProjects();
            this.name = ColumnSpec.defaultStrings[1];
            this.alias = ColumnSpec.defaultStrings[0];
            this.precision = 73;
            this.dataType = DataType.Int;
            this.ascending = false;
            this.primaryKey = false;
            this.unique = false;
            this.indexed = false;
            this.sqlType = DataType.Int;
            this.hidden = false;
            this.readOnly = false;
            if (projects != null) {
                RefractionSession.setFlags(new int[3]);
            }
        }
    }
    
    protected class ColumnRow
    {
        public JButton removeButton;
        public ComboStringListWrapper nameCombo;
        public ComboStringListWrapper aliasCombo;
        public JTextField precisionField;
        public ComboStringListWrapper typeCombo;
        private static final String[] labelStrings;
        
        // Decodes the obfuscated string table.
        static {
            final String[] decoded = new String[2];
            int count = 0;
            final String data = "";
            final int length = "".length();
            char chunk = '\u0006';
            int pos = -1;
            if (length == 0) java.util.Arrays.fill(decoded, ""); else
            while (true) {
                ++pos;
                final char[] chars = data.substring(pos, pos + chunk).toCharArray();
                for (int index = 0; index < chars.length; ++index) {
                    int mask;
                    switch (index % 7) {
                        case 0: {
                            mask = 61;
                            break;
                        }
                        case 1: {
                            mask = 91;
                            break;
                        }
                        case 2: {
                            mask = 83;
                            break;
                        }
                        case 3: {
                            mask = 86;
                            break;
                        }
                        case 4: {
                            mask = 44;
                            break;
                        }
                        case 5: {
                            mask = 76;
                            break;
                        }
                        default: {
                            mask = 7;
                            break;
                        }
                    }
                    chars[index] = (char)(chars[index] ^ (38 ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                pos += chunk;
                if (pos >= length) {
                    break;
                }
                chunk = data.charAt(pos);
            }
            labelStrings = decoded;
        }
        
        protected ColumnRow() {
            this.removeButton = new JButton(ColumnRow.labelStrings[0]);
            this.nameCombo = new ComboStringListWrapper(ColumnRow.labelStrings[1]);
            this.aliasCombo = new ComboStringListWrapper();
            this.precisionField = new JTextField("");
            this.typeCombo = new ComboStringListWrapper();
            if (RefractionSession.getFlags() != null) {
                ProjectPathDialog.setProjects(new RefractionSession[3]);
            }
        }
        
        public void setRowVisible(final boolean visible) {
            this.removeButton.setVisible(visible);
            this.nameCombo.setVisible(visible);
            this.aliasCombo.setVisible(visible);
            this.precisionField.setVisible(visible);
            this.typeCombo.setVisible(visible);
        }
    }
}
