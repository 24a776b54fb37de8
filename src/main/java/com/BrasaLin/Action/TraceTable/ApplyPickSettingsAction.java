/*
 * Reads the pick range (start, end and an optional step) from the session parameters and writes a
 * float class value into each trace row, reusing the class column or appending it. Each row's
 * absolute offset is binned by the step, and the bin centre is written, or NO_VALUE when the
 * offset lies outside the range. The table section is saved before returning, whether it finishes
 * or is cancelled. After a full run, listeners get PicksChanged with the column name.
 */
package com.BrasaLin.Action.TraceTable;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

/**
 * Applies the pick range of the project (see RefractionSession.setPickRange) to the trace table:
 * each trace whose offset lies in the range gets the centre of its offset class in the column
 * {@link #columnName}; the traces outside the range get RefractionSession.NO_VALUE there.
 */
public class ApplyPickSettingsAction extends ActionBase {

    /** trace column that holds the offset of each trace **/
    public String offsetColumnName = Tools_Ensemble.OFFSET;

    /** trace column that receives the offset class of each trace **/
    public String columnName = "PICK_CLASS";

    public ApplyPickSettingsAction() {
        try {
            showProgress = true;
            bufferSize = 10000;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            if (session.getData() == null) {
                hasError = true;
                errorMessage = "";
                return false;
            }
            ParameterTree pt = session.getParameters();
            // Start and end are required, but the step is optional.
            if (!pt.double_exists(RefractionSession.KEY_PICK_RANGE_START) || !pt.double_exists(RefractionSession.KEY_PICK_RANGE_END)) {
                hasError = true;
                return false;
            }
            double start = pt.double_get(RefractionSession.KEY_PICK_RANGE_START);
            double end = pt.double_get(RefractionSession.KEY_PICK_RANGE_END);
            // With no stored step, the whole range is one class, whose centre is (start + end) /
            // 2.
            double step = pt.double_get(RefractionSession.KEY_PICK_RANGE_STEP, end - start);
            if (step <= 0) {
                step = Math.max(end - start, 1);
            }

            ITraceTable table = session.getData().traceTable();
            if (!table.column_exists(offsetColumnName)) {
                hasError = true;
                return false;
            }
            int offsetColumn = table.column_indexOfColumn(offsetColumnName);
            int classColumn;
            if (table.column_exists(columnName)) {
                classColumn = table.column_indexOfColumn(columnName);
            } else {
                // When the table reports that a new float column needs more memory, the action
                // fails rather than appending.
                if (table.needToExpandTableMemory(DataType.Float)) {
                    hasError = true;
                    return false;
                }
                classColumn = table.column_append(columnName, DataType.Float);
            }
            long rows = table.row_count();
            for (long row = 0; row < rows; row++) {
                // On cancel, the rows already written are saved and the later rows are left as
                // they were.
                if (cancelled) {
                    table.saveCurrentSection();
                    return false;
                }
                // The absolute value puts negative offsets in the same classes as positive ones.
                double offset = Math.abs(table.getFloat(row, offsetColumn));
                float value = RefractionSession.NO_VALUE;
                if (offset >= start && offset <= end) {
                    long bin = (long) Math.floor((offset - start) / step);
                    // The clamp keeps offset == end in the last class. For start 100, end 400,
                    // step 100: offset 400 gives floor(3) = 3, clamped to ceil(3) - 1 = 2, value
                    // 350. Offset 250 gives bin 1, value 250.
                    bin = Math.min(bin, Math.max((long) Math.ceil((end - start) / step) - 1, 0));
                    value = (float) (start + (bin + 0.5) * step);
                }
                table.putFloat(row, classColumn, value);
                // Progress is updated at rows 0, 10000, 20000 and so on.
                if (row % 10000 == 0) {
                    monitor.setPercentDone(100.0 * row / Math.max(1, rows));
                }
            }
            table.saveCurrentSection();
            monitor.setPercentDone(100);
            Messenger.broadcast(Messenger.Message.PicksChanged, this, columnName);
            return true;
        } catch (Exception e) {
            // Any exception marks the action as failed, with the exception's message, or "null"
            // when it has none.
            ExceptionMonitor.add(e);
            hasError = true;
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }
}
