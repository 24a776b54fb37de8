package com.BrasaLin.Windows.Segy;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyCompressDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
    protected FileSelectWidget inputPath;
    protected FileSelectWidget outputPath;
    protected JTextField windowField;
    protected JLabel statusLabel;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton checkButton;
    protected JCheckBox windowedCheckBox;
    protected boolean enabled;

    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] decoded = new String[23];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 36;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 73;
                            break;
                        case 1:
                            mask = 76;
                            break;
                        case 2:
                            mask = 3;
                            break;
                        case 3:
                            mask = 66;
                            break;
                        case 4:
                            mask = 34;
                            break;
                        case 5:
                            mask = 44;
                            break;
                        default:
                            mask = 73;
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
                    chunkLength = '\u0003';
                    position = -1;
                }
                key = 61;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
    }

    public SegyCompressDialog()
    {
        String[] strs = strings;
        
        windowField = new JTextField(strs[21]);
        statusLabel = new JLabel("");
        windowedCheckBox = new JCheckBox(strs[19]);
        
        try
        {
            inputPath = new FileSelectWidget(true, 3, strs[20], this);
            outputPath = new FileSelectWidget(true, 3, strs[17], this);

            LinearLayoutWidget view_input = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            view_input.addComponent(inputPath, 0);
            view_input.addComponent(outputPath, 0);

            GridLayoutWidget view_converter = view_input.createGridLayoutWidget(3, strs[15],
                    0);
            view_converter.addSimple(0, new JLabel(strs[6]), windowField);

            enabled = RefractionSession.getInstance().isEnabled();

            LinearLayoutWidget view_buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,
                    3, null);

            okButton = view_buttons.createButton(strs[1], this, 0);
            cancelButton = view_buttons.createButton(strs[7], this, 0);
            checkButton = view_buttons.createButton(strs[18], this, 0);
            view_buttons.addComponent(statusLabel, 10);
            view_buttons.addComponent(windowedCheckBox, 0);

            getContentPane().add(view_input, strs[12]);
            getContentPane().add(view_buttons, strs[3]);

            setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            pack();
            setSize(850, getSize().height);
            setTitle(strs[5]);

            setLocationRelativeTo(null);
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

    protected void processFile(String file)
    {
        int flags = RunFlags.getConvertFlag();
        
        try
        {
            boolean ok = false;

            if (file.endsWith(strings[11]) ||
                    file.endsWith(strings[0]) ||
                    file.endsWith(strings[14]) ||
                    file.endsWith(strings[16]))
            {
                ok = true;
            }
            if (!ok)
                return;

            int windowSize = Tools_Widget.extractInteger(windowField, 100, 10, 100000);
            String baseinput = inputPath.getPath();
            String baseoutput = outputPath.getPath();

            String inputFile = baseinput + "" + file;
            String outputFile = baseoutput + "" + file;

            Segy seg = new Segy();
            seg.setFileName(inputFile);
            if (!seg.isFileOK())
                return;

            if (windowedCheckBox.isSelected())
            {
                String ext = "";
                String strs[] = strings;
                if (outputFile.endsWith(strs[9]))
                {
                    ext = outputFile.substring(0, outputFile.length() - strs[22].length());
                    if (flags != 0) {
                        String s = outputFile;
                    }
                }
                
                outputFile = outputFile + strings[10];
                seg.outputWindowedCompression(outputFile, windowSize);
                if (flags == 0)
                    return;
            }

            seg.outputCompressedVersion(outputFile, windowSize);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean convertAll()
    {
        int flags = RunFlags.getConvertFlag();
        
        try
        {
            String baseinput = inputPath.getPath();
            String baseoutput = outputPath.getPath();

            statusLabel.setForeground(java.awt.Color.RED);

            if (!Tools_FileSystem.exists_path(baseinput))
            {
                statusLabel.setText(strings[13]);
                return false;
            }

            if (!Tools_FileSystem.exists_path(baseoutput))
            {
                statusLabel.setText(strings[8]);
                return false;
            }

            if (baseoutput.equalsIgnoreCase(baseinput))
            {
                statusLabel.setText(strings[2]);
                return false;
            }

            statusLabel.setForeground(java.awt.Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0, 1000, 30);

            ArrayList<String> files = Tools_FileSystem.files(baseinput, false, false);
            for (String file : files)
            {
                statusLabel.setText(file);
                statusLabel.paintImmediately(0, 0, 1000, 30);
                processFile(file);
                if (flags != 0)
                    return true;
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public boolean checkFiles()
    {
        int flags = RunFlags.getCheckFlag();
        
        try
        {
            String baseinput = inputPath.getPath();

            statusLabel.setForeground(java.awt.Color.RED);

            if (!Tools_FileSystem.exists_path(baseinput))
            {
                statusLabel.setText(strings[4]);
                return false;
            }

            statusLabel.setForeground(java.awt.Color.BLUE);
            statusLabel.setText("");
            statusLabel.paintImmediately(0, 0, 1000, 30);

            ArrayList<String> files = Tools_FileSystem.files(baseinput, false, false);
            for (String file : files)
            {
                String path = baseinput + "" + file;
                statusLabel.setText(path);
                statusLabel.paintImmediately(0, 0, 1000, 30);

                Segy segy = new Segy();
                segy.setFileName(path);

                boolean ok = segy.isFileOK();
                if (flags == 0)
                    return ok;
                if (ok)
                {
                    segy.changeSampleInterval(4000);
                }
                if (flags == 0)
                    break;
            }

            return true;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            if (e.getSource() == checkButton)
            {
                checkFiles();
                return;
            }

            if (e.getSource() == okButton)
            {
                boolean done = convertAll();
                if (!done)
                    return;
                dispose();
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
