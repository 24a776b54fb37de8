/*
 * Shows a modal dialog that takes an input SEG-Y path, an output path, a one-based header index
 * and a value range, then writes a filtered copy through Segy.outputHeaderFilteredVersion. The
 * constructor builds the layout and opens the dialog. The OK button calls runFilter, and the
 * dialog closes only if runFilter succeeds. Cancel always closes it. Every exception goes to
 * ExceptionMonitor and is not rethrown, so a failure leaves the dialog in its current state.
 */
package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyFilterDialog extends JDialog implements ActionListener,
        GenericObjectListener.Listener {

    protected FileSelectWidget          inputFile;
    protected FileSelectWidget          outputFile;
    /**
     * These initializers can index strings because the static initializer fills the table when the
     * class loads, before any instance exists.
     */
    protected JTextField                filterIndexField = new JTextField(strings[11]);
    protected JTextField                firstValueField  = new JTextField(strings[12]);
    protected JTextField                lastValueField   = new JTextField(strings[10]);
    protected JLabel                    statusLabel      = new JLabel("");
    protected JButton                   okButton;
    protected JButton                   cancelButton;

    public SegyFilterDialog() {

        try {

            inputFile = new FileSelectWidget(false, 3, strings[4], this);
            outputFile = new FileSelectWidget(false, 3, strings[5], this);
            outputFile.enableEditing();

            LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            mainLayout.addComponent(inputFile, 0);
            mainLayout.addComponent(outputFile, 0);
            GridLayoutWidget filterGrid = mainLayout.createGridLayoutWidget(3, strings[6], 0);

            filterGrid.addSimple(0, new JLabel(strings[7]), filterIndexField);
            filterGrid.addSimple(1, new JLabel(strings[16]), firstValueField);
            filterGrid.addSimple(2, new JLabel(strings[17]), lastValueField);

            LinearLayoutWidget buttonRow = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            okButton = buttonRow.createButton(strings[13], this, 0);
            cancelButton = buttonRow.createButton(strings[8], this, 0);
            buttonRow.addComponent(statusLabel, 10);

            getContentPane().add(mainLayout, strings[14]);
            getContentPane().add(buttonRow, strings[15]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(DISPOSE_ON_CLOSE);
            pack();
            // pack sets the height to fit the content, and the width is then fixed at 850.
            setSize(850, getSize().height);
            setTitle(strings[2]);
            setLocationRelativeTo(null);
            // With application modality, setVisible blocks until the dialog is disposed, so the
            // constructor returns only after the dialog closes.
            setVisible(true);
            requestFocus();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Any notification received here is ignored, and runFilter reads both paths directly when OK
     * is pressed.
     */
    @Override
    public void handleGenericObjectListener(Object sender, Object message) {

    }

    /**
     * Checks run in a fixed order: the input exists, the input reads as SEG-Y, the output does not
     * exist yet, and the two paths differ. The first failed check shows a red message and returns
     * false without writing anything.
     */
    public boolean runFilter() {

        try {

            String inputFileName = inputFile.getPath();
            String outputFileName = outputFile.getPath();

            statusLabel.setForeground(Color.RED);

            if (!Tools_FileSystem.exists_file(inputFileName)) {
                statusLabel.setText(strings[1]);
                return false;
            }

            Segy segy = new Segy();
            segy.setFileName(inputFileName);

            if (!segy.isFileOK()) {
                statusLabel.setText(strings[9]);
                return false;
            }

            if (Tools_FileSystem.exists_file(outputFileName)) {
                statusLabel.setText(strings[0]);
                return false;
            }

            // The comparison ignores case, so "Data.sgy" and "data.SGY" count as the same file.
            if (inputFileName.equalsIgnoreCase(outputFileName)) {
                statusLabel.setText(strings[3]);
                return false;
            }

            statusLabel.setForeground(Color.BLUE);
            statusLabel.setText("");
            // The filter runs on the event thread, so the cleared label is repainted now instead
            // of after the work finishes.
            statusLabel.paintImmediately(0, 0, 1000, 30);

            // run filter; the index field is one-based, so subtract one

            int filterIndex = Tools_Widget.extractInteger(filterIndexField, 1, 1, 237);
            // Both range bounds are read with the same limits, and their order is not checked
            // here.
            int firstValue = Tools_Widget.extractInteger(firstValueField, 1, -9999999, 999999999);
            int lastValue = Tools_Widget.extractInteger(lastValueField, 1, -9999999, 999999999);

            // The index is converted to zero-based, so a field value of 5 is passed as 4.
            segy.outputHeaderFilteredVersion(outputFileName, filterIndex - 1, firstValue, lastValue);

            return true;
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        try {

            // A false result returns without disposing, which keeps the dialog open with its
            // status message visible.
            if (e.getSource() == okButton) {
                if (!runFilter())
                    return;
                dispose();
            }
            if (e.getSource() == cancelButton) {
                dispose();
            }
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    /**
     * One table shared by all instances. Each index from 0 to 17 is read somewhere in the class.
     */
    private static final String[] strings;

    // decodes the encoded string table: chunks are length-prefixed and XOR-masked
    static {
        String[] decoded = new String[18];
        int count = 0;
        String data = "";
        int length = '\u001a';
        int key = 123;
        int position = 0;
        boolean secondPart = false;
        // An empty data string skips the loop and fills every slot, so no entry stays null.
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int offset = 0; offset < chars.length; offset++) {
                int mask;
                switch (offset % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 77;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 96;
                    break;
                case 4:
                    mask = 121;
                    break;
                case 5:
                    mask = 122;
                    break;
                default:
                    mask = 61;
                    break;
                }
                chars[offset] = (char) (chars[offset] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += length;
            // The character after each chunk gives the length of the next chunk, and position
            // moves past it.
            if (position < data.length()) {
                length = data.charAt(position);
                position++;
            } else if (!secondPart) {
                data = "";
                length = '\u0012';
                key = 97;
                position = 0;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
