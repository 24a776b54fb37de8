package com.BrasaLin.Windows.Synthetic;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Export.ShotFileExport;
import com.BrasaLin.Refraction.ChoiceLists;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ExportDialog extends JDialog implements java.awt.event.ActionListener, GenericObjectListener.Listener {

    protected javax.swing.JButton okButton, cancelButton;
    protected JTextField nearOffsetField, midOffsetField, farOffsetField, datumField, datumDepthField, outputPathField;
    protected FileSelectWidget parentState;
    protected javax.swing.JButton browseButton;
    protected Range_Double range;

    public ExportDialog() {
        super();
        okButton = new javax.swing.JButton(labels[0]);
        cancelButton = new javax.swing.JButton(labels[8]);
        nearOffsetField = new JTextField(labels[1]);
        midOffsetField = new JTextField(labels[7]);
        farOffsetField = new JTextField(labels[13]);
        datumField = new JTextField(labels[21]);
        datumDepthField = new JTextField(labels[18]);
        outputPathField = new JTextField("");
        try {
            this.getContentPane().setLayout(new java.awt.BorderLayout());
            range = ChoiceLists.rangeFor(labels[17], true, true);
            double rangeMin = range.rangeMin();

            String rangeMinStr = Integer.toString((int) range.rangeMin());
            String rangeMaxStr = Integer.toString((int) range.rangeMax());
            String rangeStr = rangeMinStr + labels[22] + rangeMaxStr;

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            JLabel titleLabel = mainLayout.createLabel(labels[14], 0, 0);
            titleLabel.setForeground(java.awt.Color.blue);

            GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3, labels[12], 0);
            int row = 0;
            gridLayout.addSimple(row++, new JLabel(labels[9]), nearOffsetField);
            gridLayout.addSimple(row++, new JLabel(labels[15]), new JLabel(rangeStr));
            gridLayout.addSimple(row++, new JLabel(labels[20]), datumField);
            gridLayout.addSimple(row++, new JLabel(labels[10]), midOffsetField);
            gridLayout.addSimple(row++, new JLabel(labels[4]), datumDepthField);
            gridLayout.addSimple(row++, new JLabel(labels[19]), farOffsetField);

            datumField.setText(Double.toString(rangeMin - 200));
            datumDepthField.setText(Double.toString(rangeMin - 800));

            LinearLayoutWidget exportPathLayout = mainLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, labels[5], 0);
            exportPathLayout.addComponent(outputPathField, 10);
            outputPathField.setEnabled(false);
            browseButton = exportPathLayout.createButton(labels[2], this, 0);

            LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            buttonLayout.addComponent(okButton, 0);
            buttonLayout.addComponent(cancelButton, 0);
            okButton.addActionListener(this);
            cancelButton.addActionListener(this);
            buttonLayout.addStretch(10);

            getContentPane().add(mainLayout, labels[3]);
            getContentPane().add(buttonLayout, labels[16]);

            Tools_FontChanger.changeSizeOfFont(buttonLayout, -2, null, true);
            Tools_FontChanger.changeSizeOfFont(mainLayout, -2, null, true);

            this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(400, this.getSize().height);
            setTitle(labels[11]);
            setLocationRelativeTo(null);
            setVisible(true);
            this.requestFocus();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean isInputValid() {
        // validate your gui input here; return true if valid
        return true;
    }

    @Override
    public void handleGenericObjectListener(Object originator, Object data) {
    }

    /**
     * Invoked when an action occurs.
     *
     * @param event - Action Event
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == browseButton) {

                String path = com.SoldeBex.Tools.Tools_Chooser.getSaveFileName(labels[6]);
                if (path == null) {
                    return;
                }
                outputPathField.setText(path);
                return;
            }

            if (event.getSource() == okButton) {
                RefractionSession refractionSession = RefractionSession.getInstance();
                double rangeMin = range.rangeMin();

                ShotFileExport export = new ShotFileExport();
                export.nearOffset = Tools_Widget.extractDouble(nearOffsetField, 3000, 300, 10000);
                export.midOffset = Tools_Widget.extractDouble(midOffsetField, 6000,
                        export.nearOffset + 300, export.nearOffset + 10000);
                export.farOffset = Tools_Widget.extractDouble(farOffsetField, 8000,
                        export.midOffset + 300, export.midOffset + 10000);
                export.datum = Tools_Widget.extractDouble(datumField, -2000, rangeMin - 2000, rangeMin - 100);
                export.datumDepth = Tools_Widget.extractDouble(datumDepthField, -4000,
                        export.datum - 2000, export.datum - 100);
                export.outputPath = outputPathField.getText();
                if (export.outputPath.isEmpty()) {
                    return;
                }

                refractionSession.execute(export);
                dispose();
            }
            if (event.getSource() != cancelButton) {
                return;
            }
            dispose();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private final static String labels[];

    // Labels are kept as XOR-masked chunks in two packed strings, each chunk after the first prefixed by its length
    static {
        String[] unpacked = new String[23];
        int count = unpackLabels(unpacked, 0, "", '\u000b', 46);
        unpackLabels(unpacked, count, "", '\u0004', 73);
        labels = unpacked;
    }

    private static int unpackLabels(String[] target, int index, String packed, int length, int key) {
        int position = 0;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
        while (true) {
            char[] chars = packed.substring(position, position + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ labelMask(i)));
            }
            target[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position++);
        }
    }

    private static int labelMask(int position) {
        switch (position % 7) {
            case 0:
                return 65;
            case 1:
                return 79;
            case 2:
                return 71;
            case 3:
                return 53;
            case 4:
                return 11;
            case 5:
                return 83;
            default:
                return 41;
        }
    }
}
