package com.BrasaLin.Action.QC;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.Arrays;

/**
 * Quality check of the picks: the traces are sorted into offset classes of
 * {@link #KEY_CLASS_SIZE}; each pick gets its residual against the median pick of its class
 * in {@link #RESIDUAL_COLUMN}. When {@link #KEY_USE_RANGE} is set, the traces whose residual
 * is larger than {@link #KEY_RANGE} get 1 in {@link #FLAG_COLUMN} (0 otherwise).
 * With {@link #addSources}, each shot gets the mean absolute residual of its traces in the
 * shot table, and 1 in its flag column when that mean is larger than {@link #secondaryValue}.
 * The settings are kept with the project's parameters, so that a later
 * {@link QualityCheckAction} runs with them.
 */
public class QcTask extends ActionBase {

    public static final String KEY_CLASS_SIZE = "qcClassSize";
    public static final String KEY_RANGE = "qcRange";
    public static final String KEY_USE_RANGE = "qcUseRange";
    public static final String KEY_ADD_SOURCES = "qcAddSources";
    public static final String KEY_SECONDARY = "qcSecondaryValue";

    public static final String RESIDUAL_COLUMN = "QC_RESIDUAL";
    public static final String FLAG_COLUMN = "QC_FLAG";

    /** trace column that holds the picks, unless a run names another **/
    public static final String PICK_COLUMN = "PICK";

    /** trace column that holds the picks **/
    public String pickColumnName = PICK_COLUMN;

    /** trace column that holds the offsets **/
    public String offsetColumnName = Tools_Ensemble.OFFSET;

    /** whether the shots get the mean residual of their traces **/
    public boolean addSources = false;

    /** mean absolute residual above which a shot is flagged **/
    public double secondaryValue = 150;

    public QcTask() {
        try {
            showProgress = true;
            bufferSize = 10000;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /** keeps the settings of this run with the project's parameters **/
    protected void storeSettings(ParameterTree project) {
        try {
            project.double_put(KEY_CLASS_SIZE, parameters.double_get(KEY_CLASS_SIZE, 100));
            project.double_put(KEY_RANGE, parameters.double_get(KEY_RANGE, 5));
            project.bool_put(KEY_USE_RANGE, parameters.bool_get(KEY_USE_RANGE, false));
            project.bool_put(KEY_ADD_SOURCES, addSources);
            project.double_put(KEY_SECONDARY, secondaryValue);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected int floatColumn(ITraceTable table, String name) throws Exception {
        if (table.column_exists(name)) {
            return table.column_indexOfColumn(name);
        }
        return table.column_append(name, DataType.Float);
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (session.getData() == null) {
                hasError = true;
                return false;
            }
            ITraceTable table = session.getData().traceTable();
            if (!table.column_exists(pickColumnName) || !table.column_exists(offsetColumnName)) {
                hasError = true;
                errorMessage = pickColumnName;
                return false;
            }
            double size = Math.max(parameters.double_get(KEY_CLASS_SIZE, 100), 1e-6);
            double range = parameters.double_get(KEY_RANGE, 5);
            boolean useRange = parameters.bool_get(KEY_USE_RANGE, false);
            storeSettings(session.getParameters());
            session.saveParameters();

            int pickColumn = table.column_indexOfColumn(pickColumnName);
            int offsetColumn = table.column_indexOfColumn(offsetColumnName);
            long rows = table.row_count();

            // 1. the picks of each offset class
            int classCount = 1;
            for (long row = 0; row < rows; row++) {
                if (table.getFloat(row, pickColumn) != RefractionSession.NO_VALUE) {
                    int c = (int) (Math.abs(table.getFloat(row, offsetColumn)) / size);
                    classCount = Math.max(classCount, c + 1);
                }
            }
            int[] counts = new int[classCount];
            for (long row = 0; row < rows; row++) {
                if (table.getFloat(row, pickColumn) != RefractionSession.NO_VALUE) {
                    counts[(int) (Math.abs(table.getFloat(row, offsetColumn)) / size)]++;
                }
            }
            float[][] picks = new float[classCount][];
            for (int c = 0; c < classCount; c++) {
                picks[c] = new float[counts[c]];
            }
            Arrays.fill(counts, 0);
            for (long row = 0; row < rows; row++) {
                float pick = table.getFloat(row, pickColumn);
                if (pick != RefractionSession.NO_VALUE) {
                    int c = (int) (Math.abs(table.getFloat(row, offsetColumn)) / size);
                    picks[c][counts[c]++] = pick;
                }
                if (row % 10000 == 0) {
                    monitor.setPercentDone(30.0 * row / Math.max(1, rows));
                }
            }
            float[] medians = new float[classCount];
            for (int c = 0; c < classCount; c++) {
                Arrays.sort(picks[c]);
                medians[c] = picks[c].length == 0 ? 0 : picks[c][picks[c].length / 2];
                picks[c] = null;
            }

            // 2. residual and flag of each trace
            // only a new column needs room: a rerun reuses the two columns of the last run
            if (!(table.column_exists(RESIDUAL_COLUMN) && table.column_exists(FLAG_COLUMN))
                    && table.needToExpandTableMemory(DataType.Float)) {
                hasError = true;
                return false;
            }
            int residualColumn = floatColumn(table, RESIDUAL_COLUMN);
            int flagColumn = floatColumn(table, FLAG_COLUMN);
            for (long row = 0; row < rows; row++) {
                if (cancelled) {
                    table.saveCurrentSection();
                    return false;
                }
                float pick = table.getFloat(row, pickColumn);
                float residual = RefractionSession.NO_VALUE;
                float flag = 0;
                if (pick != RefractionSession.NO_VALUE) {
                    residual = pick - medians[(int) (Math.abs(table.getFloat(row, offsetColumn)) / size)];
                    if (useRange && Math.abs(residual) > range) {
                        flag = 1;
                    }
                }
                table.putFloat(row, residualColumn, residual);
                table.putFloat(row, flagColumn, flag);
                if (row % 10000 == 0) {
                    monitor.setPercentDone(30.0 + 50.0 * row / Math.max(1, rows));
                }
            }
            table.saveCurrentSection();

            // 3. mean residual of each shot
            if (addSources) {
                addShotResiduals(session, table, residualColumn);
            }
            monitor.setPercentDone(100);
            Messenger.broadcast(Messenger.Message.PicksChanged, this, RESIDUAL_COLUMN);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            hasError = true;
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }

    protected void addShotResiduals(RefractionSession session, ITraceTable table, int residualColumn) throws Exception {
        Table_Abstract shots = session.shotTable();
        HashMap_Integer shotRows = session.shotIndexMap();
        if (shots == null || shotRows == null || !table.column_exists(Tools_Ensemble.SOURCE_POINT)) {
            return;
        }
        int shotColumn = table.column_indexOfColumn(Tools_Ensemble.SOURCE_POINT);
        int shotCount = shots.row_count();
        double[] sums = new double[shotCount];
        int[] counts = new int[shotCount];
        for (long row = 0; row < table.row_count(); row++) {
            float residual = table.getFloat(row, residualColumn);
            int shotRow = shotRows.get(table.getInt(row, shotColumn));
            if (residual != RefractionSession.NO_VALUE && shotRow >= 0 && shotRow < shotCount) {
                sums[shotRow] += Math.abs(residual);
                counts[shotRow]++;
            }
        }
        int meanColumn = shots.column_exists(RESIDUAL_COLUMN) ? shots.column_indexOfColumn(RESIDUAL_COLUMN)
                : shots.column_append(RESIDUAL_COLUMN, DataType.Double);
        int flagColumn = shots.column_exists(FLAG_COLUMN) ? shots.column_indexOfColumn(FLAG_COLUMN)
                : shots.column_append(FLAG_COLUMN, DataType.Int);
        for (int s = 0; s < shotCount; s++) {
            double mean = counts[s] == 0 ? RefractionSession.NO_VALUE : sums[s] / counts[s];
            shots.putDouble(s, meanColumn, mean);
            shots.putInt(s, flagColumn, (counts[s] > 0 && mean > secondaryValue) ? 1 : 0);
        }
        session.setModified(true);
        Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, null);
    }
}
