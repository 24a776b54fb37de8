package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.FileWriter;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DifferenceStatsWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener {

    GridLayoutWidget editorWidget = null;

    Ensemble outputEnsemble;

    JLabel inputLabel;
    JTextField outputPathField;
    JButton browseButton;
    JButton optionButton;
    JLabel column1Label;
    JLabel column2Label;
    JTextField column1Field;
    JTextField column2Field;

    static final String outputPathKey;
    static final String column1Key;
    static final String column2Key;

    private static final String[] stringTable;


    public DifferenceStatsWorker() {
        int[] flowState = RefractionPickWorker.getSharedState();
        isSource = false;
        title = stringTable[20];
        category = stringTable[17];
        description = stringTable[10];
        enabled = true;
        if(flowState == null) {
            RefractionSession.setFlags(new int[ 4 ]);
        }
    }
    
    public String uniqueID() {
        return stringTable[6];
    }

    public boolean hasEditorWidget() {
        return true;
    }

    public JComponent editorWidget() throws Exception {
        if(editorWidget == null) {
            editorWidget = new GridLayoutWidget(3);
            inputLabel = editorWidget.createLabel(stringTable[23], 0, 0);
            outputPathField = editorWidget.createTextField("", 0, 1, 1.0, 1.0, 1, 1);
            browseButton = editorWidget.createButton(stringTable[16], this, 0, 2);
            column1Label = editorWidget.createLabel(stringTable[29], 1, 0);
            column1Field = editorWidget.createTextField(stringTable[28], 1, 1, 1.0, 1.0, 1, 1);
            column2Label = editorWidget.createLabel(stringTable[7], 2, 0);
            column2Field = editorWidget.createTextField(stringTable[27], 2, 1, 1.0, 1.0, 1, 1);
            optionButton = editorWidget.createButton(stringTable[19], this, 3, 0);
            String rootDir = System.getProperty(stringTable[ 5 ]);
            String outputPath = rootDir + stringTable[ 2 ];
            outputPathField.setText(outputPath);
            saveParameters(false);
        }
        return editorWidget;
    }

    protected void saveParameters(boolean reportChange) {
        try {
            parameters.string_put(stringTable[8], outputPathField.getText());
            parameters.string_put(stringTable[1], column1Field.getText());
            parameters.string_put(stringTable[25], column2Field.getText());
            if(reportChange) {
                broadcast(this, stringTable[15]);
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    public void getParametersFromWidget() {
        try {
            if(editorWidget == null) {return;}
            saveParameters(false);
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void work(Ensemble iEnsemble) throws Exception {
        int[] flowState = RefractionPickWorker.getSharedState();
        try {
            int maskIndex = iEnsemble.dictionary().getEntryIndex(stringTable[4], stringTable[0]);
            int lowSNIndex = iEnsemble.dictionary().getEntryIndex(stringTable[12], stringTable[9]);
            int slopeFailedIndex = iEnsemble.dictionary().getEntryIndex(stringTable[18], stringTable[9]);

            String column1Name = parameters.string_get(column1Key);
            String column2Name = parameters.string_get(stringTable[26]);
            String outputPath  = parameters.string_get(stringTable[13]);

            int firstColumnIndex  = iEnsemble.dictionary().getEntryIndex(stringTable[21], column1Name);
            int secondColumnIndex = iEnsemble.dictionary().getEntryIndex(stringTable[21], column2Name);

            float max = -Float.MAX_VALUE;
            float min = Float.MAX_VALUE;
            double count = 0.0;
            double mean;
            double total = 0.0;

            int traceCount = iEnsemble.traceCount();
            boolean writeResults = false;
            boolean stoppedEarly = false;
            for(int channelNumber = 0; channelNumber < traceCount; channelNumber++) {
                EnsembleTrace trace = iEnsemble.trace(channelNumber);
                Column_Abstract traceHeader = trace.header();
                boolean traceMaskFlag = traceHeader.getBool(maskIndex);
                boolean snFlag = traceHeader.getBool(lowSNIndex);
                boolean slopeFlag = traceHeader.getBool(slopeFailedIndex);

                // Without the shared state only the first trace is examined and its mask flag decides the output
                if(flowState == null) {
                    writeResults = traceMaskFlag;
                    stoppedEarly = true;
                    break;
                }

                // Traces with any of the three flags set are left out of the statistics
                if(!(traceMaskFlag || snFlag || slopeFlag)) {
                    float c1 = traceHeader.getFloat(firstColumnIndex);
                    float c2 = traceHeader.getFloat(secondColumnIndex);
                    float t = c1 - c2;
                    float absT = Math.abs(t);

                    // Compute the statistics of the data
                    if(absT < min) {
                        min = absT;
                    }
                    if(absT > max) {
                        max = absT;
                    }
                    total += absT;
                    count += 1.0;
                }
            }
            if(!stoppedEarly) {
                writeResults = count > 0.0;
            }
            if(writeResults) {
                mean = total / count;

                // Write the results to the output file
                FileWriter fw = new FileWriter(outputPath, false);
                PrintWriter pw = new PrintWriter(fw);
                pw.printf(stringTable[3], min, max, mean);
                pw.close();
                fw.close();
            }
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            workSucceeded = false;
            errorMessage = e.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int index) throws Exception {
        try {
            return index == 0 ? outputEnsemble != null : false;
        }
        catch(Exception e) {
            throw passException(e);
        }
    }

    public String outputName(int index) throws Exception {
        try {
            return index == 0 ? stringTable[11] : stringTable[22];
        }
        catch(Exception e) {
            throw passException(e);
        }
    }

    public Ensemble output(int index) throws Exception {
        try {
            return index == 0 ? outputEnsemble : null;
        }
        catch(Exception e) {
            throw passException(e);
        }
    }

    public void handleGenericObjectListener(Object caller, Object message) {
    }

    public void handleParameterWidgetChanged(Object o) {
    }

    public void actionPerformed(ActionEvent e) {
        try {
            if(e.getSource() == browseButton) {
                String saveFilePath = Tools_Chooser.getSaveFileName(stringTable[24]);
                outputPathField.setText(saveFilePath);
                saveParameters(true);
            }
            if(e.getSource() == optionButton) {
            }
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void itemStateChanged(ItemEvent e) {
    }

    public void reloadEditorWidgetFromParams() {

    }

    private static Exception passException(Exception ex) { return ex; }

    static {
        String[] table = new String[30];
        int i = 0;
        String s = "";
        int length = "".length();
        char segmentLength = '\u0006';
        int j = -1;
        int key = 114;
        boolean secondPart = false;
        if (length == 0) java.util.Arrays.fill(table, ""); else
        while(true) {
            j++;
            char[] y = s.substring(j, j + segmentLength).toCharArray();
            for(int l = 0; l < y.length; l++) {
                int mask;
                switch(l % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 90;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 98;
                        break;
                    case 5:
                        mask = 121;
                        break;
                    default:
                        mask = 33;
                        break;
                }
                y[l] = (char) (y[l] ^ (key ^ mask));
            }
            table[i++] = new String(y).intern();
            j += segmentLength;
            if(j < length) {
                // The next segment's length is stored in front of it
                segmentLength = s.charAt(j);
                continue;
            }
            if(secondPart) {
                break;
            }
            s = "";
            length = "".length();
            segmentLength = '\b';
            j = -1;
            key = 50;
            secondPart = true;
        }
        stringTable = table;
        column2Key = stringTable[26];
        column1Key = stringTable[14];
        outputPathKey = stringTable[13];
    }
}
