/*
 * Shows a modal dialog for quality-check settings and, separately, turns the entered values into a
 * task run on the shared refraction session. The constructor lays out a size field, a range field
 * switched on by a check box, and a secondary value field switched on by a second check box.
 * actionPerformed keeps those fields' enabled state in step with their boxes, relabels the confirm
 * button, and closes the dialog on confirm or cancel. submitSettings reads the widgets at the
 * moment it is called, so it can run after open() returns. Labels and parameter keys come from a
 * static string table built at class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcTask;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class QcSettingsDialog extends JDialog implements ActionListener {
    private static final String[] stringTable;
    protected JButton confirmButton = new JButton(stringTable[4]);
    protected JButton cancelButton = new JButton(stringTable[19]);
    protected JTextField sizeField = new JTextField(stringTable[15]);
    protected JTextField rangeField = new JTextField("");
    protected JCheckBox enableRangeBox = new JCheckBox(stringTable[1]);
    protected JCheckBox enableSecondaryBox = new JCheckBox(stringTable[18]);
    protected JTextField secondaryField = new JTextField(stringTable[17]);
    public boolean confirmed = false;

    static {
        // The table is built by the same two-source scheme as the sibling dialog, here with keys
        // 30 and 107 and initial chunk lengths 23 and 42.
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 23;
        int pos = -1;
        // With a zero-length source, substring would throw during class initialization, so every
        // slot is filled with one constant instead.
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
        outer:
        while (true) {
            int key = 30;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // The mask repeats every 7 characters, e.g. index 15 uses the case 1 mask
                    // because 15 % 7 = 1.
                    switch (index % 7) {
                        case 0:
                            mask = 36;
                            break;
                        case 1:
                            mask = 39;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 7;
                            break;
                        case 4:
                            mask = 28;
                            break;
                        case 5:
                            mask = 43;
                            break;
                        default:
                            mask = 85;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                    } else {
                        stringTable = decoded;
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = ""
                            .length();
                    chunkLength = 42;
                    pos = -1;
                }
                key = 107;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    public QcSettingsDialog() {
        super();
        try {
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            layout.createLabel(stringTable[9], 0, 0);
            GridLayoutWidget grid = layout.createGridLayoutWidget(3, stringTable[7], 0);
            grid.addSimple(0, new JLabel(stringTable[5]), sizeField);
            grid.addSimple(1, new JLabel(""), enableRangeBox);
            grid.addSimple(2, new JLabel(stringTable[2]), rangeField);
            // The range box starts cleared, so the range field starts disabled; the listener below
            // re-syncs it on every toggle.
            enableRangeBox.setSelected(false);
            enableRangeBox.addActionListener(this);
            rangeField.setEnabled(enableRangeBox.isSelected());
            grid = layout.createGridLayoutWidget(3, stringTable[21], 0);
            grid.addSimple(0, new JLabel(""), enableSecondaryBox);
            grid.addSimple(1, new JLabel(stringTable[6]), secondaryField);
            enableSecondaryBox.addActionListener(this);
            // No explicit selection is set for the secondary box, so its field starts in whatever
            // enabled state the box's default selection gives.
            secondaryField.setEnabled(enableSecondaryBox.isSelected());
            layout.addStretch(10);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            cancelButton = buttons.createButton(stringTable[10], this, 0);
            // Both buttons are replaced by widget-created ones registered with this listener, and
            // actionPerformed identifies them by these references.
            confirmButton = buttons.createButton(stringTable[8], this, 0);
            buttons.addStretch(10);
            getContentPane().add(layout, stringTable[11]);
            getContentPane().add(buttons, stringTable[16]);
            setModalityType(ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            // After pack computes the preferred size, the width is widened by 100 pixels and the
            // height is kept.
            setSize(getSize().width + 100, getSize().height);
            setTitle(stringTable[0]);
            setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void open() {
        try {
            confirmed = false;
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * This is protected and returns true unconditionally; nothing in this class reads it.
     */
    protected boolean isAccepted() {
        return true;
    }

    public void submitSettings() {
        try {
            // Each field is parsed by Tools_Widget.extractDouble with three numeric arguments
            // specific to that field.
            double size = Tools_Widget.extractDouble(sizeField, 100, 20, 1000);
            double range = Tools_Widget.extractDouble(rangeField, 5, 1, 50);
            QcTask task = new QcTask();
            task.addSources = enableSecondaryBox.isSelected();
            task.secondaryValue = Tools_Widget.extractDouble(secondaryField, 150, 50, 2000);
            // Values are stored under string-table keys, so the keys the task sees depend on the
            // table entries at these indices.
            task.parameters.double_put(stringTable[12], size);
            task.parameters.double_put(stringTable[13], range);
            // The range flag is passed on even when disabled, so the task receives both the range
            // value and whether it applies.
            task.parameters.bool_put(stringTable[3], enableRangeBox.isSelected());
            // The task is handed to the session singleton only after all of its fields and
            // parameters are set.
            RefractionSession.getInstance().execute(task);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The sessions are fetched on every event, before the try block, whichever control fired.
        RefractionSession[] sessions = ModuleRegistry.getSessions();
        try {
            // Both fields are re-synced on any event, so toggling either box updates its field
            // before the source-specific branches run.
            rangeField.setEnabled(enableRangeBox.isSelected());
            secondaryField.setEnabled(enableSecondaryBox.isSelected());
            // Only the range box changes the confirm label: selecting it with sessions available
            // picks one label, while clearing it or having null sessions picks the other.
            if (event.getSource() == enableRangeBox) {
                if (enableRangeBox.isSelected()) {
                    this.confirmButton.setText(stringTable[20]);
                    // without sessions the default label is restored
                    if (sessions == null) {
                        this.confirmButton.setText(stringTable[14]);
                    }
                } else {
                    this.confirmButton.setText(stringTable[14]);
                }
            }
            if (event.getSource() == confirmButton) {
                // Only confirm sets the flag; cancel and closing the window leave it false after
                // open() reset it.
                confirmed = true;
                this.dispose();
            }
            if (event.getSource() == cancelButton) {
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
