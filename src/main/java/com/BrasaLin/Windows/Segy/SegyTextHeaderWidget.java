package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class SegyTextHeaderWidget extends LinearLayoutWidget implements ItemListener, GenericObjectListener.Listener {

    protected Segy                  segy;
    protected JComboBox<String>     encodingCombo = new JComboBox<String>();
    protected JList<String>         textList      = new JList<String>();

    public SegyTextHeaderWidget(Segy segy) {

        super(LinearLayoutWidget.Direction.Vertical, 3, null);

        try {
            this.segy = segy;
            this.segy.getListener().addListener(this);
            LinearLayoutWidget encodingRow = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
            encodingRow.addComponent(new JLabel(strings[3]), 0);
            encodingRow.addComponent(encodingCombo, 10);
            encodingCombo.addItem(strings[7]);
            encodingCombo.addItem(strings[5]);
            encodingCombo.addItem(strings[6]);
            encodingCombo.addItem(strings[4]);
            encodingCombo.setSelectedIndex(3);
            encodingCombo.addItemListener(this);
            textList.setFont(new Font(strings[1], Font.PLAIN, 12));
            addComponent(new JScrollPane(textList), 10);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void refreshLines() {

        try {

            DefaultListModel<String> model = new DefaultListModel<String>();

            if (!segy.isFileOK()) {
                textList.setModel(model);
                return;
            }

            byte[] headerBytes = segy.ebcdicBytes();

            // platform default character set

            if (encodingCombo.getSelectedIndex() == 0) {
                for (int i = 0; i < 40; i++)
                    model.addElement(new String(headerBytes, i * 80, 80));
            }

            // other character sets

            else {

                String encoding = "";

                if (encodingCombo.getSelectedIndex() == 1)
                    encoding = strings[8];
                if (encodingCombo.getSelectedIndex() == 2)
                    encoding = strings[2];
                if (encodingCombo.getSelectedIndex() == 3)
                    encoding = strings[0];
                for (int i = 0; i < 40; i++)
                    model.addElement(new String(headerBytes, i * 80, 80, encoding));
            }

            textList.setModel(model);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object message) {

        try {

            if (sender != segy)
                return;
            refreshLines();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {

        try {
            refreshLines();
        }
        catch (Exception err) {
            ExceptionMonitor.add(err);
        }
    }

    private static final String[] strings;

    // decodes the encoded string table: chunks are length-prefixed and XOR-masked
    static {
        String[] decoded = new String[9];
        int count = 0;
        String data = "";
        int length = '\u0006';
        int key = 121;
        int position = 0;
        boolean secondPart = false;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            char[] chars = data.substring(position, position + length).toCharArray();
            for (int offset = 0; offset < chars.length; offset++) {
                int mask;
                switch (offset % 7) {
                case 0:
                    mask = 123;
                    break;
                case 1:
                    mask = 65;
                    break;
                case 2:
                    mask = 68;
                    break;
                case 3:
                    mask = 24;
                    break;
                case 4:
                    mask = 27;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 54;
                    break;
                }
                chars[offset] = (char) (chars[offset] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += length;
            if (position < data.length()) {
                length = data.charAt(position);
                position++;
            } else if (!secondPart) {
                data = "";
                length = '\u0013';
                key = 86;
                position = 0;
                secondPart = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }
}
