package com.BrasaLin.Windows.Spreadsheet;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrameListener;
import com.BrasaLin.Windows.Shared.FileSelectWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class SpreadsheetSplitPane extends JSplitPane implements ActionListener, GenericObjectListener.Listener, ApplicationFrameListener {
    private static final String[] strings;
    private static int[] sharedKeys;
    /**
     * Decode internal strings.
     */
    static {
        String[] decoded = new String[7];
        int[] keys = new int[1];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        setSharedKeys(keys);
        char partLength = '&';
        int position = -1;
        int salt = 21;
        boolean lastBlock = false;
        if (length == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // each character is XORed with the block salt and a position-dependent mask
                int mask;
                switch (index % 7) {
                    case 0 : mask = 57; break;
                    case 1 : mask = 77; break;
                    case 2 : mask = 88; break;
                    case 3 : mask = 107; break;
                    case 4 : mask = 60; break;
                    case 5 : mask = 5; break;
                    default : mask = 3;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += partLength;
            if (position < length) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            length = "".length();
            partLength = '\u000b';
            position = -1;
            salt = 23;
            lastBlock = true;
        }
        strings = decoded;
    }


    protected FileSelectWidget fileView;

    protected JButton runButton;

    /**
    * title
    */
    @Override
    public String getFrameTitle() { return strings[0]; }

    /**
    * helpText
    */
    @Override
    public String getFrameDescription() { return strings[5]; }



    /**
    * iconName
    */
    @Override
    public String getFrameName() { return strings[1]; }

    @Override
    public boolean isFrameEnabled() { return false; }





    public SpreadsheetSplitPane() {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            setLeftComponent(createLeftPanel());
            setRightComponent(createRightPanel());
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createLeftPanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            fileView = new FileSelectWidget(false, false, 0, strings[3], this);
            panel.addComponent(fileView, 0);
            runButton = panel.createButton(strings[6], this, 0);
            panel.addStretch(10);
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createRightPanel() {
        try {
            LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            Tools_FontChanger.changeSizeOfFont(panel, -2, null, true);
            return panel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    public boolean isAutoRefresh() { return true; }

    public boolean isSaveEnabled() { return true; }

    public void refresh() {
        try {
            String absoluteFileName = fileView.getPath();
            boolean refreshEnabled = false;
            if (absoluteFileName.endsWith(strings[2])) {
                refreshEnabled = isAutoRefresh();
            }
            if (absoluteFileName.endsWith(strings[4])) {
                refreshEnabled = isSaveEnabled();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }


    public void handleGenericObjectListener(Object source, Object extra) {
        try {
            if (source == fileView) {
                refresh();
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }




    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            if (e.getSource() == runButton) {
                refresh();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }











    public static void setSharedKeys(int[] sharedKeys) { SpreadsheetSplitPane.sharedKeys = sharedKeys; }
    public static int[] getSharedKeys() { return sharedKeys; }}
