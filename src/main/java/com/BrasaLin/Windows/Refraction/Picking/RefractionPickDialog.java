package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TraceTable.LogDecayColumn;
import com.BrasaLin.Data.TraceTable.RefractionTask;
import com.BrasaLin.Refraction.PecosHost;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.ChecklistWidget;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.BorderLayout;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RefractionPickDialog extends JDialog implements ActionListener, ITraceTableScannerMonitor {
    protected JButton expandButton = new JButton(dialogStrings[4]);
    protected JButton gridParamsButton;
    protected JButton runButton = new JButton(dialogStrings[9]);
    protected JButton closeButton = new JButton(dialogStrings[28]);
    protected JRadioButton unfilteredRadio = new JRadioButton(dialogStrings[27]);
    protected JRadioButton filteredRadio = new JRadioButton(dialogStrings[33]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    protected JCheckBox optionCheckBox = new JCheckBox(dialogStrings[55]);
    protected JCheckBox secondOptionCheckBox = new JCheckBox(dialogStrings[2]);
    protected ChecklistWidget columnOptions = new ChecklistWidget();
    protected JCheckBox enabledCheckBox = new JCheckBox(dialogStrings[21]);
    protected JTextField valueField = new JTextField("");
    protected JCheckBox limitCheckBox = new JCheckBox(dialogStrings[38]);
    protected JComboBox<String> limitCombo = new JComboBox<>();
    protected ComboStringListWrapper firstColumnCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondColumnCombo = new ComboStringListWrapper();
    protected JProgressBar progressBar = new JProgressBar();
    public boolean completed = false;
    protected ArrayList<PickRow> rows = new ArrayList<>();
    protected ArrayList<String> textColumns;
    protected ArrayList<String> numericColumns;
    protected ArrayList<String> columnsWithNone;
    protected ArrayList<String> allColumns = new ArrayList<>();
    InputDialog parametersDialog;
    protected ColumnNameDialog columnNameDialog = new ColumnNameDialog();
    protected boolean rebuildNeeded = false;
    protected static RefractionPickDialog instance;
    private static final String[] dialogStrings;

    // Decodes the dialog's string table.
    static {
        String[] decoded = new String[58];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u0005';
        int pos = -1;
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); dialogStrings = decoded; instance = null; } else
        decode: while (true) {
            int key = 8;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    break;
                                }
                                dialogStrings = decoded;
                                instance = null;
                                break decode;
                            default:
                                decoded[count++] = value;
                                if ((pos += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(pos);
                                    continue decode;
                                }
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\u0006';
                                pos = -1;
                                break;
                        }
                        key = 86;
                        pos++;
                        chunk = data.substring(pos, pos + chunkLength);
                        stage = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 23;
                            break;
                        case 1:
                            mask = 88;
                            break;
                        case 2:
                            mask = 18;
                            break;
                        case 3:
                            mask = 45;
                            break;
                        case 4:
                            mask = 47;
                            break;
                        case 5:
                            mask = 20;
                            break;
                        default:
                            mask = 43;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public static RefractionPickDialog getInstance() {
        try {
            if (instance == null) {
                instance = new RefractionPickDialog();
            }
            return instance;
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    protected RefractionPickDialog() {
        {
            try {
                this.getContentPane().setLayout(new BorderLayout());
                final LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                final GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3, dialogStrings[7], 0);
                gridLayout.addSimple(0, new JLabel(dialogStrings[1]), this.firstColumnCombo);
                gridLayout.addSimple(1, new JLabel(dialogStrings[52]), this.secondColumnCombo);
                this.firstColumnCombo.setPreferredSelected(dialogStrings[17]);
                this.secondColumnCombo.setPreferredSelected(dialogStrings[34]);
                LinearLayoutWidget rowLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, dialogStrings[13], 0);
                this.radioGroup.add(this.filteredRadio);
                this.radioGroup.add(this.unfilteredRadio);
                this.filteredRadio.addActionListener(this);
                this.unfilteredRadio.addActionListener(this);
                rowLayout.addComponent(this.filteredRadio, 0);
                rowLayout.addComponent(this.unfilteredRadio, 0);
                this.filteredRadio.setSelected(true);
                rowLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, dialogStrings[37], 0);
                rowLayout.addComponent(this.enabledCheckBox, 0);
                final JLabel valueLabel = new JLabel(dialogStrings[31]);
                rowLayout.addHorzPair(valueLabel, 0, this.valueField, 9);
                rowLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, dialogStrings[5], 0);
                rowLayout.addComponent(this.optionCheckBox, 0);
                this.secondOptionCheckBox.setSelected(true);
                rowLayout.addComponent(this.secondOptionCheckBox, 0);
                this.limitCombo.addItem(dialogStrings[39]);
                for (int i = 1; i < 10; ++i) {
                    this.limitCombo.addItem(String.format(dialogStrings[22], i));
                }
                this.limitCombo.setSelectedIndex(0);
                this.limitCombo.setEnabled(this.limitCheckBox.isSelected());
                rowLayout.addHorzPair(this.limitCheckBox, 0, this.limitCombo, 10);
                this.limitCheckBox.addActionListener(this);
                mainLayout.addComponent(this.buildTablePanel(), 0);
                mainLayout.addComponent(this.columnOptions, 0);
                this.progressBar.setMaximum(1000);
                mainLayout.addComponent(this.progressBar, 0);
                mainLayout.addStretch(10);
                final LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
                buttonLayout.addComponent(this.runButton, 0);
                buttonLayout.addComponent(this.closeButton, 0);
                this.runButton.addActionListener(this);
                this.closeButton.addActionListener(this);
                buttonLayout.addStretch(10);
                buttonLayout.addComponent(this.expandButton, 0);
                this.expandButton.addActionListener(this);
                this.getContentPane().add(mainLayout, dialogStrings[56]);
                this.getContentPane().add(buttonLayout, dialogStrings[0]);
                this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                this.setDefaultCloseOperation(1);
                this.pack();
                this.setSize(this.getSize().width + 100, this.getSize().height);
                this.setTitle(dialogStrings[43]);
                this.setLocationRelativeTo(null);
            } catch (Exception ex2) {
                ExceptionMonitor.add(ex2);
            }
        }
    }

    public JComponent buildTablePanel() {
        try {
            final GridLayoutWidget grid = new GridLayoutWidget(0, dialogStrings[30]);
            grid.addSimple(0, new JLabel(dialogStrings[23]), new JLabel(dialogStrings[50]), new JLabel(dialogStrings[54]), new JLabel(dialogStrings[11]));
            for (int i = 0; i < 4; ++i) {
                final PickRow pickRow = new PickRow();
                this.rows.add(pickRow);
                grid.addSimple(i + 1, pickRow.typeCombo, pickRow.valueList, pickRow.minField, pickRow.maxField);
            }
            return grid;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    @Override
    public void setPercentDone(double p) {
        try {
            p = Math.max(p, 0.0);
            p = Math.min(p, 99.99);
            this.progressBar.setValue((int) (10.0 * p));
            this.progressBar.paintImmediately(0, 0, 500, 30);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setMessage(final String message) {
    }

    protected void refreshColumnLists() {
        try {
            final ITraceTable table = RefractionSession.getInstance().getData().traceTable();
            ArrayList<String> columnNames = null;
            if (this.filteredRadio.isSelected()) {
                columnNames = table.columns(dialogStrings[51]);
            } else {
                columnNames = table.column_listOfNames();
            }
            this.firstColumnCombo.setStringArray(columnNames);
            this.secondColumnCombo.setStringArray(columnNames);
            this.textColumns = RefractionSession.getInstance().getDatabaseConnection().getColumnNames(dialogStrings[15]);
            this.numericColumns = RefractionSession.getInstance().getDatabaseConnection().getColumnNames(dialogStrings[48]);
            (this.columnsWithNone = table.column_listOfNames()).add(0, dialogStrings[46]);
            for (final PickRow pickRow : this.rows) {
                pickRow.refreshValues();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog(final String selectedStr) {
        try {
            this.rebuildNeeded = false;
            this.completed = false;
            this.refreshColumnLists();
            try {
                if (selectedStr != null && selectedStr.length() >= 1) {
                    this.firstColumnCombo.setPreferredSelected(selectedStr);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.progressBar.setValue(0);
            this.columnOptions.updateState();
            this.setVisible(true);
            this.requestFocus();
        } catch (Exception ex2) {
            ExceptionMonitor.add(ex2);
        }
    }

    protected boolean isRunAllowed() {
        return true;
    }

    protected void promptAndRunSweep() {
        try {
            final int selection = JOptionPane.showConfirmDialog(this, dialogStrings[18], dialogStrings[20], 2, 2, null);
            if (selection != 0) {
                return;
            }
            if (this.parametersDialog == null) {
                this.parametersDialog = new InputDialog(null, dialogStrings[36], dialogStrings[3], dialogStrings[40], dialogStrings[12]);
            }
            this.parametersDialog.show();
            if (!this.parametersDialog.confirmed) {
                return;
            }
            final double decayConstant = this.parametersDialog.getDouble(0, 3000.0, 500.0, 10000.0);
            final double pointCount = this.parametersDialog.getDouble(1, 500.0, 100.0, 2000.0);
            final double maxValue = this.parametersDialog.getDouble(2, decayConstant + 100.0, decayConstant + 50.0, 30000.0);
            final double exponent = (maxValue - decayConstant) / pointCount;
            final LogDecayColumn column = new LogDecayColumn();

            column.exponent = exponent;
            column.decayConstant = decayConstant;
            final ITraceTable table = RefractionSession.getInstance().getData().traceTable();
            column.scan(table, this);
            this.setCursor(Cursor.getDefaultCursor());
            this.progressBar.setValue(0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            final RefractionSession session = RefractionSession.getInstance();
            if (e.getSource() == this.unfilteredRadio || e.getSource() == this.filteredRadio) {
                this.refreshColumnLists();
            } else if (e.getSource() == this.gridParamsButton) {
                this.promptAndRunSweep();
            } else if (e.getSource() == this.expandButton) {
                if (session.getData().traceTable().needToExpandTableMemory(DataType.Float)) {
                    JOptionPane.showMessageDialog(null, dialogStrings[10], dialogStrings[44], 0);
                    return;
                }
                this.columnNameDialog.showDialog();
                if (this.columnNameDialog.accepted) {
                    this.refreshColumnLists();
                    Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
                }
            } else if (e.getSource() == this.limitCheckBox) {
                this.limitCombo.setEnabled(this.limitCheckBox.isSelected());
            } else if (e.getSource() == this.runButton) {
                final ITraceTable table = RefractionSession.getInstance().getData().traceTable();
                final String newColName = this.firstColumnCombo.getSelectedString();
                final String firstActive = this.secondColumnCombo.getSelectedString();
                boolean isReservedColumn = false;
                if (firstActive.equalsIgnoreCase(dialogStrings[19]) || firstActive.equalsIgnoreCase(dialogStrings[42]) || firstActive.equalsIgnoreCase(dialogStrings[6]) || firstActive.equalsIgnoreCase(dialogStrings[14]) || firstActive.equalsIgnoreCase(dialogStrings[29]) || firstActive.equalsIgnoreCase(dialogStrings[35])) {
                    isReservedColumn = true;
                }
                if (isReservedColumn) {
                    JOptionPane.showMessageDialog(null, dialogStrings[49], dialogStrings[25], 0);
                } else if (JOptionPane.showConfirmDialog(this, dialogStrings[57] + firstActive + "", dialogStrings[24], 2, 2, null) == 0) {
                    this.setCursor(Cursor.getPredefinedCursor(3));
                    final int index = this.limitCombo.getSelectedIndex();
                    float threshold = -1.0E30f;
                    if (this.optionCheckBox.isSelected()) {
                        threshold = 0.0f;
                    }
                    final RefractionTask task = new RefractionTask(table, newColName, firstActive, this.limitCheckBox.isSelected(), index, this.secondOptionCheckBox.isSelected(), -1.0f, threshold);
                    task.valueEnabled = this.enabledCheckBox.isSelected();
                    task.value = (float) Tools_Widget.extractDouble(this.valueField, 0.0, -20000.0, 20000.0);
                    task.useThirdOption = this.columnOptions.isThirdSelected();
                    task.useSecondOption = this.columnOptions.isSecondSelected();
                    task.useFirstOption = this.columnOptions.isFirstSelected();
                    for (final PickRow pickRow : this.rows) {
                        final double minVal = Tools_Widget.extractDouble(pickRow.minField, 0.0, -1.0E20, 1.0E20);
                        final double maxVal = Tools_Widget.extractDouble(pickRow.maxField, 0.0, -1.0E20, 1.0E20);
                        final double eps = 1.0E-8;
                        if (pickRow.typeCombo.getSelectedIndex() == 1) {
                            task.addBinding(dialogStrings[47], pickRow.valueList.getSelectedString(), minVal - eps, maxVal + eps);
                        }
                        if (pickRow.typeCombo.getSelectedIndex() == 2) {
                            task.addBinding(dialogStrings[26], pickRow.valueList.getSelectedString(), minVal - eps, maxVal + eps);
                        }
                        if (pickRow.typeCombo.getSelectedIndex() == 3) {
                            task.addBinding(dialogStrings[45], pickRow.valueList.getSelectedString(), minVal - eps, maxVal + eps);
                        }
                    }
                    final long then = System.currentTimeMillis();
                    task.scan(table, this);
                    final long now = System.currentTimeMillis();
                    final double delta = now - then;
                    final double mseconds = 0.001 * delta;
                    final double mins = mseconds / 60.0;
                    final double cost = table.row_count() / (1.0E-5 + mins);
                    final double million = cost * 1.0E-6;
                    System.out.println(dialogStrings[32] + Double.toString(million) + dialogStrings[8]);
                    this.rebuildNeeded = firstActive.equalsIgnoreCase(dialogStrings[34]);
                    this.setCursor(Cursor.getDefaultCursor());
                    this.progressBar.setValue(0);
                    JOptionPane.showMessageDialog(null, dialogStrings[41] + newColName + dialogStrings[53] + firstActive, dialogStrings[16], 0);
                    this.completed = true;
                }
            } else if (e.getSource() == this.closeButton) {
                if (this.rebuildNeeded) {
                    PecosHost.getInstance().checkPickStatus();
                }
                this.rebuildNeeded = false;
                this.dispose();
            }
        }
        catch (Exception ex) {
            this.setCursor(Cursor.getDefaultCursor());
            ExceptionMonitor.add(ex);
        }
    }

    protected class PickRow implements ItemListener {
        public JComboBox<String> typeCombo;
        public ComboStringListWrapper valueList;
        public JTextField minField;
        public JTextField maxField;

        public PickRow() {
            this.typeCombo = new JComboBox<>();
            this.valueList = new ComboStringListWrapper();
            this.minField = new JTextField("");
            this.maxField = new JTextField("");
            try {
                this.typeCombo.addItem(encodedStrings[3]);
                this.typeCombo.addItem(encodedStrings[0]);
                this.typeCombo.addItem(encodedStrings[1]);
                this.typeCombo.addItem(encodedStrings[2]);
                this.typeCombo.addItemListener(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void itemStateChanged(final ItemEvent e) {
            try {
                this.refreshValues();
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        public void refreshValues() {
            try {
                if (this.typeCombo.getSelectedIndex() == 0) {
                    this.valueList.setStringArray(RefractionPickDialog.this.allColumns);
                }
                if (this.typeCombo.getSelectedIndex() == 1) {
                    this.valueList.setStringArray(RefractionPickDialog.this.columnsWithNone);
                }
                if (this.typeCombo.getSelectedIndex() == 2) {
                    this.valueList.setStringArray(RefractionPickDialog.this.textColumns);
                }
                if (this.typeCombo.getSelectedIndex() == 3) {
                    this.valueList.setStringArray(RefractionPickDialog.this.numericColumns);
                }
            } catch (Exception ex) {
                ExceptionMonitor.add(ex);
            }
        }

        private static final String[] encodedStrings;

        // Decodes the row's string table.
        static {
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0005';
            int pos = -1;
            if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); encodedStrings = decoded; } else
            decode: while (true) {
                int key = 6;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int stage = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    int charCount = chars.length;
                    int index = 0;
                    while (true) {
                        if (charCount <= index) {
                            String value = new String(chars).intern();
                            switch (stage) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        break;
                                    }
                                    encodedStrings = decoded;
                                    break decode;
                                default:
                                    decoded[count++] = value;
                                    if ((pos += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(pos);
                                        continue decode;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\b';
                                    pos = -1;
                                    break;
                            }
                            key = 70;
                            pos++;
                            chunk = data.substring(pos, pos + chunkLength);
                            stage = 0;
                            break;
                        }
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 99;
                                break;
                            case 1:
                                mask = 62;
                                break;
                            case 2:
                                mask = 121;
                                break;
                            case 3:
                                mask = 86;
                                break;
                            case 4:
                                mask = 36;
                                break;
                            case 5:
                                mask = 56;
                                break;
                            default:
                                mask = 95;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                        index++;
                    }
                }
            }
        }
    }
}
