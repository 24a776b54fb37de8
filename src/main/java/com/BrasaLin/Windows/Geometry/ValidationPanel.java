package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.ASCII.AsciiFileLayout;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

/**
 * Split pane with two option toggles and grids of field checks.
 */
public class ValidationPanel extends JSplitPane implements GenericObjectListener.Listener, ActionListener {

    protected GeometryIndex source;
    protected JButton button;
    protected LinearLayoutWidget leftPanel, rightPanel;
    protected RadioGroupWidget firstToggle, secondToggle;
    protected Color okColor = new Color(200, 255, 200);
    protected Color failColor = new Color(255, 200, 200);
    protected Color idleColor = Color.LIGHT_GRAY;
    protected ArrayList<CheckRow> rows = new ArrayList<CheckRow>();

    public ValidationPanel(GeometryIndex source) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        try {
            this.source = source;

            leftPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            rightPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);

            buildUi();

            setLeftComponent(leftPanel);
            setRightComponent(rightPanel);

            validateFirst();
            validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected JComponent createSplitPane() {
        try {
            return new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected JComponent createSpacer(LinearLayoutWidget panel) {
        try {
            LinearLayoutWidget spacer = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            spacer.addStretch(10);
            return spacer;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected class CheckRow {
        public AsciiFileLayout source;
        public JLabel valueLabel;
        public JLabel stateLabel;
        public String group, key;
        private static final String[] stateTexts;

        static {
            String[] decoded = new String[4];
            int count = 0;
            String data = "";
            int dataLength = "".length();
            char chunkLength = '\u0002';
            int pos = -1;
            if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
            outer: while (true) {
                int key = 30;
                pos++;
                String chunk = data.substring(pos, pos + chunkLength);
                int mode = -1;
                while (true) {
                    char[] chars = chunk.toCharArray();
                    for (int index = 0; index < chars.length; index++) {
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 84;
                                break;
                            case 1:
                                mask = 28;
                                break;
                            case 2:
                                mask = 37;
                                break;
                            case 3:
                                mask = 43;
                                break;
                            case 4:
                                mask = 36;
                                break;
                            case 5:
                                mask = 43;
                                break;
                            default:
                                mask = 119;
                                break;
                        }
                        chars[index] = (char) (chars[index] ^ (key ^ mask));
                    }
                    String text = new String(chars).intern();
                    switch (mode) {
                        case 0:
                            decoded[count++] = text;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                break;
                            }
                            break outer;
                        default:
                            decoded[count++] = text;
                            if ((pos += chunkLength) < dataLength) {
                                chunkLength = data.charAt(pos);
                                continue outer;
                            }
                            data = "";
                            dataLength = "".length();
                            chunkLength = '\u0003';
                            pos = -1;
                            break;
                    }
                    key = 25;
                    pos++;
                    chunk = data.substring(pos, pos + chunkLength);
                    mode = 0;
                }
            }
            stateTexts = decoded;
        }

        public CheckRow(AsciiFileLayout source, String group, String key, GridLayoutWidget gridWidget, int rowOrder, ArrayList<CheckRow> parentList) {
            this.source = source;
            int nestLevel = GeometryTabbedPane.getNestLevel();
            this.group = group;
            this.key = key;
            valueLabel = new JLabel("", JLabel.CENTER);
            stateLabel = new JLabel("", JLabel.CENTER);
            stateLabel.setOpaque(true);
            JLabel keyLabel = new JLabel(this.key, JLabel.RIGHT);
            gridWidget.addSimple(rowOrder, keyLabel, valueLabel, stateLabel);
            parentList.add(this);
            if (nestLevel != 0) {
                RefractionSession.setFlags(new int[4]);
            }
        }
        public boolean refresh(boolean showValues) {
            try {
                if(!showValues) {
                    valueLabel.setText(stateTexts[1]);
                    stateLabel.setText("");
                    stateLabel.setBackground(idleColor);
                    return true;
                }
                valueLabel.setText(stateTexts[2]);
                if(source.hasField(key) == true) {
                    stateLabel.setText(stateTexts[0]);
                    stateLabel.setBackground(okColor);
                    return true;
                }
                stateLabel.setText(stateTexts[3]);
                stateLabel.setBackground(failColor);
                return false;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return false;
            }
        }
    }

    protected CheckRow findRow(String group, String fieldName) {
        int nestLevel = GeometryTabbedPane.getNestLevel();
        try {
            Iterator<CheckRow> iterator = rows.iterator();
            do {
                if (!iterator.hasNext()) {
                    return null;
                }
                CheckRow row = iterator.next();
                if(row.group.equalsIgnoreCase(group) && row.key.equalsIgnoreCase(fieldName)) {
                    return row;
                }
            } while (nestLevel == 0);
            return null;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected void addFirstToggle() {
        try {
            firstToggle = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[12], strings[13], strings[20], strings[10]);
            firstToggle.getListener().addListener(this);
            leftPanel.addComponent(firstToggle, 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void addSecondToggle() {
        try {
            secondToggle = new RadioGroupWidget(LinearLayoutWidget.Direction.Vertical, strings[30], strings[43], strings[7], strings[38]);
            secondToggle.getListener().addListener(this);
            leftPanel.addComponent(secondToggle, 0);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected boolean validateSecond() {
        int failCount = 0;
        try {
            boolean isSiemens = secondToggle.getSelectedIndex() == 0;
            boolean hasVariance = secondToggle.getSelectedIndex() == 0 || secondToggle.getSelectedIndex() == 1;
            if(!findRow(strings[5], strings[10]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[5], strings[0]).refresh(hasVariance)) {
                failCount += 1;
            }
            if(!findRow(strings[5], strings[24]).refresh(isSiemens)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[1]).refresh(hasVariance)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[18]).refresh(isSiemens)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[46]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[40]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[3]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[25]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[37]).refresh(true)) {
                failCount += 1;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return failCount == 0;
    }

    protected boolean validateFirst() {
        int failCount = 0;
        try {
            boolean isFirstSiemens = firstToggle.getSelectedIndex() == 0;
            boolean hasFirstVariance = firstToggle.getSelectedIndex() == 0 || firstToggle.getSelectedIndex() == 1;
            if(!findRow(strings[6], strings[10]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[6], strings[0]).refresh(hasFirstVariance)) {
                failCount += 1;
            }
            if(!findRow(strings[6], strings[24]).refresh(isFirstSiemens)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[27]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[35]).refresh(true)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[16]).refresh(hasFirstVariance)) {
                failCount += 1;
            }
            if(!findRow(strings[41], strings[44]).refresh(isFirstSiemens)) {
                failCount += 1;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
        return failCount == 0;
    }

    protected void buildRows() {
        try {
            AsciiFileLayout sourceFields = source.getLayout(GeometryIndex.SOURCE_FIELDS);
            AsciiFileLayout sourceFailures = source.getLayout(GeometryIndex.SOURCE_FAILURES);
            AsciiFileLayout detectorFields = source.getLayout(GeometryIndex.DETECTOR_FIELDS);
            GridLayoutWidget sourceWidget;
            GridLayoutWidget detectorWidget;
            GridLayoutWidget firstPointGrid;
            int rowCount;
            CheckRow row;
            rowCount = 0;
            sourceWidget = leftPanel.createGridLayoutWidget(0, strings[33], 0);
            sourceWidget.addSimple(rowCount++, new JLabel(" "), new JLabel(strings[9], JLabel.CENTER), new JLabel(strings[21], JLabel.CENTER));
            row = new CheckRow(sourceFailures, strings[47], strings[26], sourceWidget, rowCount++, rows);
            row = new CheckRow(sourceFailures, strings[6], strings[10], sourceWidget, rowCount++, rows);
            row = new CheckRow(sourceFailures, strings[6], strings[34], sourceWidget, rowCount++, rows);
            detectorWidget = leftPanel.createGridLayoutWidget(0, strings[19], 0);
            rowCount = 0;
            detectorWidget.addSimple(rowCount++, new JLabel(" "), new JLabel(strings[29], JLabel.CENTER), new JLabel(strings[14], JLabel.CENTER));
            row = new CheckRow(detectorFields, strings[28], strings[0], detectorWidget, rowCount++, rows);
            row = new CheckRow(detectorFields, strings[5], strings[10], detectorWidget, rowCount++, rows);
            row = new CheckRow(detectorFields, strings[5], strings[24], detectorWidget, rowCount++, rows);
            firstPointGrid = leftPanel.createGridLayoutWidget(0, strings[45], 0);
            rowCount = 0;
            firstPointGrid.addSimple(rowCount++, new JLabel(" "), new JLabel(strings[29], JLabel.CENTER), new JLabel(strings[14], JLabel.CENTER));
            row = new CheckRow(sourceFields, strings[31], strings[39], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[11], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[2], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[22], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[23], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[15], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[32], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[4], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[42], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[17], firstPointGrid, rowCount++, rows);
            row = new CheckRow(sourceFields, strings[41], strings[36], firstPointGrid, rowCount++, rows);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void buildUi() {
        try {
            button = leftPanel.createButton(strings[8], this, 0);
            addFirstToggle();
            addSecondToggle();
            buildRows();
            leftPanel.addStretch(11);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object source, Object value) {
        try {
            validateFirst();
            validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            validateFirst();
            validateSecond();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    private static final String[] strings;
    static {
        String[] decoded = new String[48];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        outer: while (true) {
            int key = 80;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 1;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 71;
                            break;
                        case 3:
                            mask = 32;
                            break;
                        case 4:
                            mask = 27;
                            break;
                        case 5:
                            mask = 106;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = text;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0017';
                        pos = -1;
                        break;
                }
                key = 71;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }
}
