package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class PathPromptDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected JButton okButton;
    protected JButton cancelButton;
    protected FileSelectWidget pathField;
    public String selectedPath;
    public boolean confirmed;

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int position = -1;
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 8;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 22;
                            break;
                        case 1:
                            mask = 4;
                            break;
                        case 2:
                            mask = 56;
                            break;
                        case 3:
                            mask = 90;
                            break;
                        case 4:
                            mask = 56;
                            break;
                        case 5:
                            mask = 38;
                            break;
                        default:
                            mask = 29;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += chunkLength;
                if (stage == 0) {
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                    } else {
                        strings = decoded;
                        break outer;
                    }
                } else {
                    if (position < dataLength) {
                        chunkLength = data.charAt(position);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0017';
                    position = -1;
                }
                key = 102;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public PathPromptDialog()
    {
        String[] strs = strings;
        
        okButton = new JButton(strs[3]);
        cancelButton = new JButton(strs[5]);
        confirmed = false;

        try
        {
            getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget view_input = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            pathField = new FileSelectWidget(false, 3, strs[4], this);
            pathField.fileMode = true;
            view_input.addComponent(pathField, 0);

            LinearLayoutWidget view_buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    3, null);
            view_buttons.addComponent(okButton, 0);
            view_buttons.addComponent(cancelButton, 0);
            view_buttons.addStretch(10);

            getContentPane().add(view_input, strs[0]);
            getContentPane().add(view_buttons, strs[1]);

            okButton.addActionListener(this);
            cancelButton.addActionListener(this);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
            pack();
            setSize(new Dimension(300, 200));
            setTitle(strs[2]);
            setLocationRelativeTo(null);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void showDialog()
    {
        try
        {
            confirmed = false;
            setVisible(true);
            requestFocus();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void handleGenericObjectListener(Object originator, Object data)
    {
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == okButton)
            {
                if (pathField.getPath() == null)
                {
                    confirmed = false;
                    return;
                }
                selectedPath = pathField.getPath();
                confirmed = true;
                dispose();
                return;
            }
            if (e.getSource() == cancelButton)
            {
                dispose();
                return;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
