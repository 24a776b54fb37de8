package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.FFT.FFT_2D_Wrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Ensemble.Worker.QC.QualityCheckWorker;
import com.BrasaLin.Refraction.RefractionSession;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class FftNoiseFilterWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener
{
    QualityCheckWorker qualityChecker = new QualityCheckWorker();
    protected FFT_2D_Wrapper fft = new FFT_2D_Wrapper();
    protected ArrayRenormalization renormalizer = new ArrayRenormalization();
    protected ArrayList<TraceState> traceStates = new ArrayList<TraceState>();
    protected Ensemble ensemble = null;
    protected float[] resampleBuffer = null;

    // editor widgets
    protected LinearLayoutWidget editorPanel;
    protected SliderWidget taperSlider;
    protected SliderWidget filterSlider;
    protected JTextField gateField;
    protected JTextField thresholdField;
    protected JTextField startField;
    protected JTextField endField;

    protected float[] traceBuffer = new float[20];

    protected int validTraceCount = 0;

    double taperFraction = 0.2;
    double filterFraction = 0.2;
    double startTime = 0.2;
    double endTime = 0.2;
    int sampleCount = 100;
    double windowLength = 0.2;
    double noiseThreshold = 0.2;

    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] table = new String[33];
        int index = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u00a8';
        int pos = -1;
        if (packedLength == 0) { java.util.Arrays.fill(table, ""); STRINGS = table; } else
        outer: while (true) {
            int key = 47;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int seed = key;
                int k = 0;
                while (true) {
                    if (charCount <= k) {
                        String decoded = new String(chars).intern();
                        switch (currentMode) {
                            case 0:
                                table[index++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                STRINGS = table;
                                break outer;
                            default:
                                table[index++] = decoded;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 13;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 59;
                            break;
                        case 1:
                            mask = 45;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 26;
                            break;
                        case 5:
                            mask = 55;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ mask));
                    k++;
                }
            }
        }
    }

    protected class TraceState
    {
        public boolean active = false;
        public float sampleInterval;
        public float firstSample;
        public float noiseLevel;
        public float gainFactor;
        public float lowGain = 1.0f;
        public float highGain = 1.0f;
        public CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
        public float[] interpolated;

        protected TraceState()
        {
            boolean abort = TraceFilterWorker.isNotAborted();
            if (abort)
                RefractionSession.setFlags(new int[2]);
        }
    }

    public FftNoiseFilterWorker()
    {
        try {
            enabled = true;
            title = STRINGS[31];
            category = STRINGS[22];
            description = STRINGS[2];
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String uniqueID()
    {
        return STRINGS[25];
    }

    @Override
    public void handleParameterWidgetChanged(Object widget)
    {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void getParametersFromWidget()
    {
        try {
            if (editorPanel == null)
                return;
            applyParameters(false);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        try {
            if (editorPanel == null) {
                editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
                RefractionSession session = RefractionSession.getInstance();
                session.refresh();
                JLabel label = new JLabel(STRINGS[0]);
                label.setForeground(Color.blue);
                label.setBorder(BorderFactory.createRaisedBevelBorder());
                editorPanel.addComponent(label, 0);
                int value = (int) parameters.double_get(STRINGS[4], 20.0);
                taperSlider = new SliderWidget(this, null, STRINGS[29], 0, value, 1.0, 99.0);
                taperSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(taperSlider, 0, null, true);
                editorPanel.addComponent(taperSlider, 0);
                value = (int) parameters.double_get(STRINGS[23], 20.0);
                filterSlider = new SliderWidget(this, null, STRINGS[8], 0, value, 1.0, 99.0);
                filterSlider.setRangeLocked(true);
                Tools_FontChanger.changeSizeOfFont(filterSlider, 0, null, true);
                editorPanel.addComponent(filterSlider, 0);
                GridLayoutWidget grid = editorPanel.createGridLayoutWidget(3, 0);
                int gridRow = 0;
                double v = parameters.double_get_range(STRINGS[19], -300.0, -2000.0, 0.0);
                startField = new JTextField(Double.toString(v));
                startField.addActionListener(this);
                grid.addComponent(new JLabel(STRINGS[18]), gridRow, 0);
                grid.addComponent(startField, gridRow++, 1, 0.0, 10.0, 1, 1);
                v = parameters.double_get_range(STRINGS[32], 500.0, 200.0, 2000.0);
                endField = new JTextField(Double.toString(v));
                endField.addActionListener(this);
                grid.addComponent(new JLabel(STRINGS[30]), gridRow, 0);
                grid.addComponent(endField, gridRow++, 1, 0.0, 10.0, 1, 1);
                v = parameters.double_get_range(STRINGS[5], 200.0, 50.0, 2000.0);
                gateField = new JTextField(Double.toString(v));
                gateField.addActionListener(this);
                grid.addComponent(new JLabel(STRINGS[3]), gridRow, 0);
                grid.addComponent(gateField, gridRow++, 1, 0.0, 10.0, 1, 1);
                v = parameters.double_get_range(STRINGS[10], 0.7, 0.01, 0.99);
                thresholdField = new JTextField(Double.toString(v));
                thresholdField.addActionListener(this);
                grid.addComponent(new JLabel(STRINGS[16]), gridRow, 0);
                grid.addComponent(thresholdField, gridRow++, 1, 0.0, 10.0, 1, 1);
                editorPanel.addStretch(10);
            }
            return editorPanel;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    protected void applyParameters(boolean broadcast)
    {
        try {
            parameters.double_put(STRINGS[14], filterSlider.getDoubleValue());
            parameters.double_put(STRINGS[26], taperSlider.getDoubleValue());
            double value = Tools_Widget.extractDouble(startField, -300.0, -2000.0, 0.0);
            parameters.double_put(STRINGS[15], value);
            value = Tools_Widget.extractDouble(endField, 500.0, 200.0, 2000.0);
            parameters.double_put(STRINGS[20], value);
            value = Tools_Widget.extractDouble(gateField, 200.0, 50.0, 2000.0);
            parameters.double_put(STRINGS[1], value);
            value = Tools_Widget.extractDouble(thresholdField, 0.2, 0.01, 0.99);
            try {
                parameters.double_put(STRINGS[9], value);
                if (broadcast)
                    broadcast(this, STRINGS[11]);
            } catch (Exception ex) {
                throw wrapException(ex);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public String getColumnName()
    {
        try {
            String sensorName = parameters.string_get(STRINGS[28], "");
            return STRINGS[24] + sensorName;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return "";
        }
    }

    @Override
    public void itemStateChanged(ItemEvent evt)
    {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        try {
            applyParameters(true);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void resampleTraces(Ensemble ensembleIn)
    {
        boolean abort = !TraceFilterWorker.isAbortRequested();
        try {
            for (int i = 0; i < ensembleIn.traceCount(); i++) {
                EnsembleTrace trace = ensembleIn.trace(i);
                TraceState state = traceStates.get(i);
                FloatArrayWrapper data = trace.data();
                try {
                    if (abort)
                        return;
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                try {
                    if (resampleBuffer == null)
                        resampleBuffer = new float[data.length()];
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                try {
                    if (resampleBuffer.length != data.length())
                        resampleBuffer = new float[data.length()];
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                data.copyToArray(resampleBuffer);
                state.interpolator.prepareInput(state.interpolated,
                        (float) startTime, 4.0F);
                for (int j = 0; j < data.length(); j++) {
                    float coord = state.firstSample + j * state.sampleInterval;
                    try {
                        resampleBuffer[j] = state.interpolator.interpolate(coord);
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                    if (abort)
                        break;
                }
                data.insertArray(resampleBuffer, resampleBuffer.length);
                if (abort)
                    return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void computeNoiseLevels(Ensemble ensembleIn)
    {
        boolean abort = TraceFilterWorker.isNotAborted();
        try {
            while (traceStates.size() < ensembleIn.traceCount()) {
                try {
                    traceStates.add(new TraceState());
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                if (abort)
                    return;
            }
            int winTrSamples = (int) (0.5 + windowLength / 4.0);
            validTraceCount = 0;
            for (int i = 0; i < ensembleIn.traceCount(); i++) {
                EnsembleTrace trace = ensembleIn.trace(i);
                TraceState state = traceStates.get(i);
                FloatArrayWrapper data = trace.data();
                try {
                    state.active = false;
                    state.sampleInterval = data.getSampleInterval();
                    state.firstSample = data.getFirstSampleCoord_WithShifts();
                    state.noiseLevel = 1.0f;
                    state.gainFactor = 1.0f;
                    state.lowGain = 1.0f;
                    state.highGain = 1.0f;
                    if (abort)
                        return;
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                try {
                    if (state.interpolated == null)
                        state.interpolated = new float[sampleCount];
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                try {
                    if (state.interpolated.length != sampleCount)
                        state.interpolated = new float[sampleCount];
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                try {
                    if (data.length() > 10) {
                        try {
                            if (trace.hasData()) {
                                try {
                                    validTraceCount++;
                                    state.active = true;
                                } catch (Exception ex) {
                                    throw wrapException(ex);
                                }
                                try {
                                    if (traceBuffer.length <= data.length())
                                        traceBuffer = new float[data.length() + 100];
                                } catch (Exception ex) {
                                    throw wrapException(ex);
                                }
                                data.copyToArray(traceBuffer);
                                state.interpolator.prepareInput(traceBuffer, state.firstSample,
                                        state.sampleInterval);
                                for (int j = 0; j < sampleCount; j++) {
                                    float coord = (float) (startTime + j * 4.0F);
                                    try {
                                        state.interpolated[j] = state.interpolator
                                                .interpolate(coord);
                                    } catch (Exception ex) {
                                        throw wrapException(ex);
                                    }
                                    if (abort)
                                        break;
                                }
                                state.noiseLevel = renormalizer.computeNoiseLevel(
                                        state.interpolated, winTrSamples);
                                if (state.noiseLevel > noiseThreshold) {
                                    for (int j = 0; j < sampleCount; j++) {
                                        try {
                                            state.interpolated[j] = 0.0f;
                                        } catch (Exception ex) {
                                            throw wrapException(ex);
                                        }
                                        if (abort)
                                            break;
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
                if (abort)
                    return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    protected void work(Ensemble ensembleIn) throws Exception
    {
        boolean abort = !TraceFilterWorker.isAbortRequested();
        try {
            this.ensemble = ensembleIn;
            taperFraction = 0.01 * parameters.double_get(STRINGS[4], 20.0);
            filterFraction = 0.01 * parameters.double_get(STRINGS[23], 35.0);
            startTime = parameters.double_get_range(STRINGS[19], -300.0, -2000.0, 0.0);
            endTime = parameters.double_get_range(STRINGS[32], 500.0, 200.0, 2000.0);
            sampleCount = (int) (0.5 + (endTime / 4.0));
            windowLength = parameters.double_get_range(STRINGS[5], 200.0, 50.0, 2000.0);
            noiseThreshold = parameters.double_get_range(STRINGS[10], 0.2, 0.01, 0.99);
            EnsembleGroupManager groups = new EnsembleGroupManager();
            groups.setParentEnsemble(ensemble);
            groups.prepareGroupsBasedOnInteger(STRINGS[27], STRINGS[13]);
            for (int g = 0; g < groups.groups.size(); g++) {
                Ensemble group = groups.groups.get(g).ensemble;
                group.sortInt(0, STRINGS[6], STRINGS[12], STRINGS[6], STRINGS[17]);
                if (abort)
                    return;
                if (group.traceCount() >= 5) {
                    computeNoiseLevels(group);
                    FFT_2D_Wrapper fft2d = new FFT_2D_Wrapper();
                    if (validTraceCount == group.traceCount()) {
                        fft2d.setExternalDimensions(sampleCount, validTraceCount);
                        for (int k = 0; k < validTraceCount; k++) {
                            TraceState state = traceStates.get(k);
                            try {
                                fft2d.insertColumn_Float(k, state.interpolated);
                            } catch (Exception ex) {
                                throw wrapException(ex);
                            }
                            if (abort)
                                break;
                        }
                        fft2d.forward();
                        fft2d.filter(filterFraction, taperFraction);
                        fft2d.inverse();
                        for (int k = 0; k < validTraceCount; k++) {
                            TraceState state = traceStates.get(k);
                            try {
                                fft2d.getColumn_Float(k, state.interpolated);
                            } catch (Exception ex) {
                                throw wrapException(ex);
                            }
                            if (abort)
                                break;
                        }
                        resampleTraces(group);
                    }
                }
                if (abort)
                    return;
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            workSucceeded = false;
            errorMessage = ex.getMessage();
        }
        return;
    }

    @Override
    public int outputCount()
    {
        return 1;
    }

    @Override
    public boolean outputValid(int index) throws Exception
    {
        try {
            if (index != 0)
                return false;
            return (ensemble != null);
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public String outputName(int index) throws Exception
    {
        try {
            if (index == 0)
                return STRINGS[21];
        } catch (Exception ex) {
            throw wrapException(ex);
        }
        return STRINGS[7];
    }

    @Override
    public Ensemble output(int index) throws Exception
    {
        try {
            if (index == 0)
                return ensemble;
            return null;
        } catch (Exception ex) {
            throw wrapException(ex);
        }
    }

    @Override
    public void reloadEditorWidgetFromParams()
    {}

    private static Exception wrapException(Exception ex)
    {
        return ex;
    }
}
