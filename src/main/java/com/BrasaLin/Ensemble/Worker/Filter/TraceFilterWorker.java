package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Math.Filter.FilterStage;
import com.BrasaLin.Math.Filter.TraceFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class TraceFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener {

    //////////////////////////////////////////////////////////////////////////
    /// members
    protected TraceFilter filter          = new TraceFilter();
    protected FilterStage filterSettings  = new FilterStage();
    protected Ensemble    outputEnsemble  = null;
    protected float[]     buffer          = null;

    //////////////////////////////////////////////////////////////////////////
    /// ui members
    protected LinearLayoutWidget    editorPanel;
    protected SliderWidget          slider;
    protected JTextField            averageCountField;
    protected JTextField            windowSizeField;

    //////////////////////////////////////////////////////////////////////////
    /// construction
    public TraceFilterWorker() {
        try {
            title = strings[4];
            category = strings[12];
            description = strings[8];
            filter.setStage(filterSettings);
            enabled = true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //////////////////////////////////////////////////////////////////////////
    /// accessors
    @Override
    public String uniqueID() {
        return strings[9];
    }

    //////////////////////////////////////////////////////////////////////////
    /// parameter editor
    public void handleParameterWidgetChanged(Object parent) {
        try {
            storeParameters(true);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            try {
                if (event.getSource() == windowSizeField) storeParameters(true);
            } catch (Exception e) { throw unwrapException(e); }
            try {
                if (event.getSource() == averageCountField) storeParameters(true);
            } catch (Exception e) { throw unwrapException(e); }
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    protected void storeParameters(boolean reportParameterUpdate) { try {
        if (editorPanel == null) return;

        // window size
        int windowSize = Tools_Widget.extractInteger(windowSizeField, 21, 11, 121);
        parameters.int_put(strings[0], windowSize);

        // average count
        int averageCount = Tools_Widget.extractInteger(averageCountField, 4, 1, 20);
        try {
            parameters.int_put(strings[10], averageCount);
            parameters.double_put(strings[13], slider.getDoubleValue());

            if (reportParameterUpdate)broadcast(this, strings[14]);
        } catch (Exception e) { throw unwrapException(e); }
    } catch (Exception e) { ExceptionMonitor.add(e); } }
    @Override
    public void getParametersFromWidget() { try {
        if (editorPanel == null) return;
        storeParameters(false);
    } catch (Exception e) { ExceptionMonitor.add(e); } }

    //////////////////////////////////////////////////////////////////////////
    /// editor widget
    @Override
    public boolean hasEditorWidget() {
        return true;
    }
    @Override
    public JComponent editorWidget() throws Exception { try {
        if (editorPanel == null) {
            editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
            double value = parameters.double_get(strings[13], 35.0);
            slider = new SliderWidget(this, null,
                    strings[6],
                    0, value, 1.0, 100.0);
            slider.setRangeLocked(false);
            Tools_FontChanger.changeSizeOfFont(slider, -1, null, true);
            editorPanel.addComponent(slider, 0);

            GridLayoutWidget gridPanel = editorPanel.createGridLayoutWidget(3, 0);
            int windowSize = parameters.int_get(strings[0], 21);
            int averageCount = parameters.int_get(strings[10], 4);
            windowSizeField = new JTextField(Integer.toString(windowSize));
            averageCountField = new JTextField(Integer.toString(averageCount));
            windowSizeField.addActionListener(this);
            averageCountField.addActionListener(this);
            gridPanel.addSimple(0, new JLabel(strings[2]), windowSizeField);
            gridPanel.addSimple(1, new JLabel(strings[15]), averageCountField);
            editorPanel.addStretch(10);
        }
        return editorPanel;
    } catch (Exception e) { ExceptionMonitor.add(e); throw e; } }

    //////////////////////////////////////////////////////////////////////////
    /// parameter setters
    public void setSliderValue(double value) {
        try { parameters.double_put(strings[7], value);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    public void setWindowSize(int value) {
        try { parameters.int_put(strings[1], value);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
    public void setAverageCount(int value) {
        try { parameters.int_put(strings[10], value);
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }

    //////////////////////////////////////////////////////////////////////////
    /// work.
    protected void work(Ensemble ensemble) throws Exception {
        boolean notAborted = isNotAborted();
        try {
            EnsembleTrace trace;
            FloatArrayWrapper data;

            // prep output
            this.outputEnsemble = ensemble;

            // settings
            int windowSize = parameters.int_get(strings[0], 21);
            int averageCount = parameters.int_get(strings[11], 4);
            double fValue = parameters.double_get(strings[13], 35.0);
            filterSettings.setLevel((float)fValue);
            filterSettings.setAverageCount(averageCount);

            // work
            filter.setWindowSize(windowSize);
            for (int trace_i = 0; trace_i < ensemble.traceCount(); ++trace_i) {
                trace = ensemble.trace(trace_i);
                try { if (notAborted) return;
                    if (trace.hasData()) {
                        // data
                        data = trace.data();
                        try { if (this.buffer == null)         this.buffer = new float[data.length()];
                        } catch (Exception e) { throw unwrapException(e); }
                        try { if (this.buffer.length != data.length())  this.buffer = new float[data.length()];
                        } catch (Exception e) { throw unwrapException(e); }

                        // buffer
                        data.copyToArray(this.buffer);

                        // filter
                        filter.setSampleInterval(data.getSampleInterval());
                        filter.apply(this.buffer, this.buffer.length);

                        // restore
                        data.insertArray(this.buffer, this.buffer.length);
                    }
                } catch (Exception e) { throw unwrapException(e); }
                if (notAborted) break;
            }
        } catch (Exception e) { ExceptionMonitor.add(e); this.workSucceeded = false; this.errorMessage = e.getMessage(); }
    }

    //////////////////////////////////////////////////////////////////////////
    /// outputs
    public int outputCount() {
        return 1;
    }
    public boolean outputValid(int output) throws Exception { try {
        if (output == 0) return (this.outputEnsemble != null);
        else return false;
    } catch (Exception e) { throw unwrapException(e); } }
    public String outputName(int output) throws Exception { try {
        if (output == 0) return strings[5];
        else return strings[3];
    } catch (Exception e) { throw unwrapException(e); } }
    @Override
    public Ensemble output(int output) throws Exception { try {
        if (output == 0) return this.outputEnsemble;
        return null;
    } catch (Exception e) { throw unwrapException(e); } }

    public void reloadEditorWidgetFromParams() {
        // do nothing ...
    }

    private static boolean abortRequested;
    public static void setAbortRequested(boolean requested)
    {
        abortRequested = requested;
    }
    public static boolean isAbortRequested()
    {
        return abortRequested;
    }
    public static boolean isNotAborted()
    {
        if (!isAbortRequested()) return true;
        return false;
    }

    private static Exception unwrapException(Exception e) { return e; }

    private static final String[] strings;

    // decodes the string table
    static {
        String[] decoded = new String[16];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char segmentLength = '\u0006';
        setAbortRequested(true);
        int position = -1;
        if (encodedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer: while (true) {
            int key = 97;
            position++;
            String segment = encoded.substring(position, position + segmentLength);
            int mode = -1;
            while (true) {
                char[] chars = segment.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0: mask = 75; break;
                        case 1: mask = 124; break;
                        case 2: mask = 122; break;
                        case 3: mask = 48; break;
                        case 4: mask = 2; break;
                        case 5: mask = 11; break;
                        default: mask = 63; break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((position += segmentLength) < encodedLength) {
                            segmentLength = encoded.charAt(position);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += segmentLength) < encodedLength) {
                            segmentLength = encoded.charAt(position);
                            continue outer;
                        }
                        encoded = "";
                        encodedLength = ""
                                .length();
                        segmentLength = '\b';
                        position = -1;
                        break;
                }
                key = 82;
                position++;
                segment = encoded.substring(position, position + segmentLength);
                mode = 0;
            }
        }
    }
}
