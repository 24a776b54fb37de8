package com.BrasaLin.Ensemble.Worker.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Stack.CancelCheck;
import com.BrasaLin.Stack.StackCatalog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class GridImportWorker extends EnsembleWorker_Base implements ItemListener {
    protected Ensemble inputEnsemble = null;
    protected long ensemblesDone = 0;
    protected long totalEnsembles = 0;
    protected long[] valueBuffer = new long[1000];
    protected Ensemble outputEnsemble = new Ensemble();
    protected int minIndex = Integer.MAX_VALUE;
    protected int maxIndex = Integer.MIN_VALUE;
    protected int currentIndex;
    protected int minInline = Integer.MAX_VALUE;
    protected int maxInline = Integer.MIN_VALUE;
    protected int minCrossline = Integer.MAX_VALUE;
    protected int maxCrossline = Integer.MIN_VALUE;
    protected int currentInline;
    protected int currentCrossline;
    protected RefractionSession inputSource;
    protected CancelCheck sliceGenerator;
    protected float sampleInterval = 4.0F;
    protected int sampleCount = 500;
    protected LinearLayoutWidget editorPanel = null;
    protected JTextField sampleIntervalField;
    protected JTextField sampleCountField;
    private static final String[] lookupKeys;

    // Decodes the packed lookup key table chunk by chunk.
    static {
        String[] array = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\t';
        int pos = -1;
        if (packedLength == 0) java.util.Arrays.fill(array, ""); else
        label69:
        while (true) {
            int key = 51;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int length = chars.length;
                int index = 0;
                while (true) {
                    if (length <= index) {
                        String string = new String(chars).intern();
                        switch (pass) {
                            case 0:
                                array[count++] = string;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    break;
                                }
                                break label69;
                            default:
                                array[count++] = string;
                                if ((pos += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(pos);
                                    continue label69;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\u0005';
                                pos = -1;
                                break;
                        }
                        key = 48;
                        pos++;
                        chunk = packed.substring(pos, pos + chunkLength);
                        pass = 0;
                        break;
                    }
                    char c = chars[index];
                    int n;
                    switch (index % 7) {
                        case 0:
                            n = 110;
                            break;
                        case 1:
                            n = 119;
                            break;
                        case 2:
                            n = 105;
                            break;
                        case 3:
                            n = 50;
                            break;
                        case 4:
                            n = 82;
                            break;
                        case 5:
                            n = 99;
                            break;
                        default:
                            n = 104;
                            break;
                    }
                    chars[index] = (char) (c ^ (key ^ n));
                    index++;
                }
            }
        }
        lookupKeys = array;
    }

    public GridImportWorker() {
        try {
            this.title = lookupKeys[11];
            this.category = lookupKeys[19];
            this.description = lookupKeys[5];
            this.acceptsInput = false;
            this.isSource = true;
            this.enabled = true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    @Override
    public String uniqueID() {
        return lookupKeys[17];
    }

    @Override
    public boolean prepareSource() {
        try {
            this.inputSource = RefractionSession.getInstance();
            this.ensemblesDone = 0;
            return this.inputSource.is3D() ? prepareGridRange() : prepareIndexRange();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    protected boolean prepareIndexRange() {
        RefractionSession[] arrayOfRefractionSession = ImportStep.getSessions();
        try {
            this.minIndex = Integer.MAX_VALUE;
            this.maxIndex = Integer.MIN_VALUE;
            ITraceTable table = this.inputSource.getData().traceTable();
            int col = table.column_indexOfColumn(lookupKeys[6]);
            long b = 0L;
            while (true) {
                if (b < table.row_count()) {
                    int index = table.getInt(b, col);
                    this.maxIndex = Math.max(this.maxIndex, index);
                    this.minIndex = Math.min(this.minIndex, index);
                    b++;
                    try {
                        if (arrayOfRefractionSession != null)
                            break;
                        if (arrayOfRefractionSession == null)
                            continue;
                    } catch (Exception exception) {
                        throw wrapException(exception);
                    }
                }
                this.currentIndex = this.minIndex;
                this.totalEnsembles = (this.maxIndex - this.minIndex + 1);
                break;
            }
            try {
                return (this.minIndex < this.maxIndex);
            } catch (Exception exception) {
                throw wrapException(exception);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    protected boolean prepareGridRange() {
        RefractionSession[] arrayOfRefractionSession = ImportStep.getSessions();
        try {
            this.minInline = Integer.MAX_VALUE;
            this.maxInline = Integer.MIN_VALUE;
            this.minCrossline = Integer.MAX_VALUE;
            this.maxCrossline = Integer.MIN_VALUE;
            ITraceTable table = this.inputSource.getData().traceTable();
            int iCol = table.column_indexOfColumn(lookupKeys[3]);
            int xCol = table.column_indexOfColumn(lookupKeys[15]);
            long b = 0L;
            while (true) {
                if (b < table.row_count()) {
                    int iVal = table.getInt(b, iCol);
                    int xVal = table.getInt(b, xCol);
                    this.maxInline = Math.max(this.maxInline, iVal);
                    this.minInline = Math.min(this.minInline, iVal);
                    this.maxCrossline = Math.max(this.maxCrossline, xVal);
                    this.minCrossline = Math.min(this.minCrossline, xVal);
                    b++;
                    try {
                        if (arrayOfRefractionSession != null)
                            break;
                        if (arrayOfRefractionSession == null)
                            continue;
                    } catch (Exception exception) {
                        throw wrapException(exception);
                    }
                }
                this.currentInline = this.minInline - 1;
                this.currentCrossline = this.minCrossline;
                this.totalEnsembles = ((long) (this.maxInline - this.minInline + 1) * (this.maxCrossline - this.minCrossline + 1));
                break;
            }
            try {
                return (this.minInline < this.maxInline);
            } catch (Exception exception) {
                throw wrapException(exception);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    @Override
    public boolean hasMoreEnsembles() {
        RefractionSession[] arrayOfRefractionSession = ImportStep.getSessions();
        try {
            boolean realOutput = this.parameters.bool_get(lookupKeys[1], false);
            this.inputSource.setRealOutput(realOutput);
            this.outputEnsemble.clearTraces(false);
            RefractionSession refrSess = RefractionSession.getInstance();
            if (this.sliceGenerator == null) {
                this.sampleCount = this.parameters.int_get(lookupKeys[21], 500);
                this.sampleInterval = (float) this.parameters.double_get(lookupKeys[14], 4.0D);
                StackCatalog catalog = refrSess.getStackCatalog();
                String stackName = catalog.getNames().get(0);
                this.sliceGenerator = catalog.getStackFile(stackName);
                this.sliceGenerator.setSampling(0.0F, this.sampleInterval, this.sampleCount);
            }
            advance:
            {
                if (this.inputSource.is3D()) {
                    if (this.currentInline >= this.maxInline) {
                        this.currentInline = this.minInline - 1;
                        this.currentCrossline++;
                    }
                    if (this.currentCrossline > this.maxCrossline)
                        return false;
                    this.currentInline++;
                    refrSess.gridConversion().setInlineCrossline(this.currentInline, this.currentCrossline);
                    double x = refrSess.gridConversion().worldXCoord;
                    double y = refrSess.gridConversion().worldYCoord;
                    float[] vals = this.sliceGenerator.traceAt(x, y);
                    this.outputEnsemble.clearTraces(false);
                    int ilinecol = this.outputEnsemble.dictionary().addEntry(lookupKeys[4], lookupKeys[22], DataType.Int);
                    int xlinecol = this.outputEnsemble.dictionary().addEntry(lookupKeys[10], lookupKeys[0], DataType.Int);
                    int xcol = this.outputEnsemble.dictionary().addEntry(lookupKeys[10], lookupKeys[12], DataType.Double);
                    int ycol = this.outputEnsemble.dictionary().addEntry(lookupKeys[10], lookupKeys[13], DataType.Double);
                    EnsembleTrace trc = this.outputEnsemble.addTrace();
                    try {
                        trc.data().insertArray(vals, this.sampleCount);
                        trc.data().setFirstSampleCoord(0.0F);
                        trc.data().setSampleInterval(this.sampleInterval);
                        trc.header().putInt(ilinecol, this.currentInline);
                        trc.header().putInt(xlinecol, this.currentCrossline);
                        trc.header().putDouble(xcol, x);
                        trc.header().putDouble(ycol, y);
                        if (arrayOfRefractionSession == null)
                            break advance;
                    } catch (Exception exception) {
                        throw wrapException(exception);
                    }
                }
                try {
                    if (this.currentIndex >= this.maxIndex)
                        return false;
                } catch (Exception exception) {
                    throw wrapException(exception);
                }
                this.currentIndex++;
            }
            this.inputSource.setRealOutput(false);
            this.ensemblesDone++;
            return true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public long getTotalEnsembles() {
        return this.totalEnsembles;
    }

    public long getEnsemblesDone() {
        return this.ensemblesDone;
    }

    @Override
    public double percentDone() {
        return (this.totalEnsembles > 0L) ? (100.0D * this.ensemblesDone / this.totalEnsembles) : 0.0D;
    }

    @Override
    public Ensemble nextEnsemble() {
        return this.outputEnsemble;
    }

    @Override
    public void getParametersFromWidget() {
        try {
            if (this.editorPanel == null)
                return;
            double interval = Tools_Widget.extractDouble(this.sampleIntervalField, 4.0D, 1.0D, 0.0D);
            int samples = Tools_Widget.extractInteger(this.sampleCountField, 500, 5, 5000);
            this.parameters.double_put(lookupKeys[8], interval);
            this.parameters.int_put(lookupKeys[7], samples);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean hasEditorWidget() {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception {
        try {
            if (this.editorPanel == null) {
                this.editorPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                this.sampleCountField = new JTextField(this.parameters.string_get(lookupKeys[7], lookupKeys[20]));
                this.sampleIntervalField = new JTextField(this.parameters.string_get(lookupKeys[8], ""));
                GridLayoutWidget grid = this.editorPanel.createGridLayoutWidget(0, 0);
                grid.addSimple(0, new JLabel(lookupKeys[9]), this.sampleIntervalField);
                grid.addSimple(0, new JLabel(lookupKeys[16]), this.sampleCountField);
                this.editorPanel.addStretch(10);
                getParametersFromWidget();
            }
            return this.editorPanel;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            getParametersFromWidget();
        } catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }
    }

    protected void work(Ensemble input) throws Exception {
        try {
            this.inputEnsemble = input;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            this.workSucceeded = false;
            this.errorMessage = exception.getMessage();
        }
    }

    public int outputCount() {
        return 1;
    }

    public boolean outputValid(int zeroBasedIndex) throws Exception {
        try {
            if (zeroBasedIndex != 0)
                return false;
            return (this.inputEnsemble != null);
        } catch (Exception exception) {
            try {
                throw wrapException(exception);
            } catch (Exception exception1) {
                throw wrapException(exception1);
            }
        }
    }

    public String outputName(int zeroBasedIndex) throws Exception {
        try {
            if (zeroBasedIndex == 0)
                return lookupKeys[18];
        } catch (Exception exception) {
            throw wrapException(exception);
        }
        return lookupKeys[2];
    }

    @Override
    public Ensemble output(int zeroBasedIndex) throws Exception {
        try {
            if (zeroBasedIndex == 0)
                return this.inputEnsemble;
            return null;
        } catch (Exception exception) {
            throw wrapException(exception);
        }
    }

    public void reloadEditorWidgetFromParams() {}

    private static Exception wrapException(Exception t) {
        return t;
    }
}
