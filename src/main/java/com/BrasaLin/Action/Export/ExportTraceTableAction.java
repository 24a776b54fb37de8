/*
 * Writes the open project's trace table into outputDir as a text file: first a tab-separated line
 * of column names, then one tab-separated line per trace. With filtering on, the shot position of
 * each trace comes from the trace table's own source columns or, if those are missing, from the
 * shot table row found through the session's shot index map. Traces whose shot position lies
 * outside the selection are skipped. Every failure sets hasError and returns false, and progress
 * is reported every 1000 rows.
 */
package com.BrasaLin.Action.Export;

import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Java2D.Paintables.AreaShape;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Writes the trace table of the open project as a text file into {@link #outputDir}: a line
 * of column names, then one line per trace with its values separated by tabs. With
 * {@link #useFilter}, only the traces whose shot lies inside {@link #selection} are written.
 */
public class ExportTraceTableAction extends ActionBase {

    /** folder that receives the file **/
    public String outputDir = null;

    /** whether only the traces of the shots inside {@link #selection} are written **/
    public boolean useFilter = false;

    /** the area whose shots are written when {@link #useFilter} is set **/
    public AreaShape selection = null;

    public ExportTraceTableAction() {
        try {
            showProgress = true;
            bufferSize = 1000;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            // This early failure sets hasError but leaves errorMessage unchanged.
            if (outputDir == null || session.getData() == null) {
                hasError = true;
                return false;
            }
            ITraceTable table = session.getData().traceTable();
            // Filtering happens only when useFilter is set and the selection actually has a shape;
            // otherwise every trace is written, even with useFilter set.
            boolean filter = useFilter && selection != null && selection.hasShape();

            // shot coordinates of a trace: its own source columns, else its shot's row
            int colSourceX = -1, colSourceY = -1, colShot = -1;
            int colShotX = -1, colShotY = -1;
            HashMap_Integer shotRows = null;
            Table_Abstract shots = session.shotTable();
            if (filter) {
                // The trace's own coordinates take priority; the shot table is used only when the
                // trace table lacks SOURCE_X or SOURCE_Y.
                if (table.column_exists(Tools_Ensemble.SOURCE_X) && table.column_exists(Tools_Ensemble.SOURCE_Y)) {
                    colSourceX = table.column_indexOfColumn(Tools_Ensemble.SOURCE_X);
                    colSourceY = table.column_indexOfColumn(Tools_Ensemble.SOURCE_Y);
                } else if (shots != null && table.column_exists(Tools_Ensemble.SOURCE_POINT)
                        && shots.column_exists(Tools_Ensemble.SOURCE_X) && shots.column_exists(Tools_Ensemble.SOURCE_Y)) {
                    colShot = table.column_indexOfColumn(Tools_Ensemble.SOURCE_POINT);
                    colShotX = shots.column_indexOfColumn(Tools_Ensemble.SOURCE_X);
                    colShotY = shots.column_indexOfColumn(Tools_Ensemble.SOURCE_Y);
                    shotRows = session.shotIndexMap();
                } else {
                    // Without either source of coordinates, the run fails before any file is
                    // created.
                    hasError = true;
                    errorMessage = "No source coordinates: the trace table needs " + Tools_Ensemble.SOURCE_X + " and " + Tools_Ensemble.SOURCE_Y
                            + ", or " + Tools_Ensemble.SOURCE_POINT + " with the shot table's " + Tools_Ensemble.SOURCE_X + " and " + Tools_Ensemble.SOURCE_Y;
                    return false;
                }
            }

            String name = table.name();
            // An unnamed table falls back to the TRACE_FOLDER name, so the file becomes that name
            // plus ".txt".
            if (name == null || name.length() == 0) {
                name = RefractionSession.TRACE_FOLDER;
            }
            File file = new File(outputDir, name + ".txt");
            // FileWriter overwrites any existing file of the same name.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            // The finally block closes the writer on every exit from this block, including the
            // return on cancel.
            try {
                int columns = table.column_count();
                for (int c = 0; c < columns; c++) {
                    if (c > 0) {
                        writer.write('\t');
                    }
                    writer.write(table.column_name(c));
                }
                writer.newLine();

                long rows = table.row_count();
                for (long row = 0; row < rows; row++) {
                    if (cancelled) {
                        // A cancel returns false without setting hasError, and the rows written so
                        // far stay in the file.
                        return false;
                    }
                    if (filter) {
                        double x, y;
                        if (colSourceX >= 0) {
                            x = table.getFloat(row, colSourceX);
                            y = table.getFloat(row, colSourceY);
                        } else {
                            // If a trace's shot ID is not in the map, or there is no map, the
                            // index is negative and the trace is skipped rather than written.
                            int shotRow = shotRows == null ? -1 : shotRows.get(table.getInt(row, colShot));
                            if (shotRow < 0) {
                                continue;
                            }
                            x = shots.getDouble(shotRow, colShotX);
                            y = shots.getDouble(shotRow, colShotY);
                        }
                        if (!selection.contains(x, y)) {
                            continue;
                        }
                    }
                    for (int c = 0; c < columns; c++) {
                        if (c > 0) {
                            writer.write('\t');
                        }
                        writer.write(table.getString(row, c));
                    }
                    writer.newLine();
                    // Progress is reported at rows 0, 1000, 2000 and so on; for example, with 5000
                    // rows, row 2000 gives 40 percent.
                    if (row % 1000 == 0) {
                        monitor.setPercentDone(100.0 * row / Math.max(1, rows));
                    }
                }
            } finally {
                writer.close();
            }
            // 100 percent is set only after the writer has been closed.
            monitor.setPercentDone(100);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            hasError = true;
            // String.valueOf turns a missing exception message into the text "null" rather than a
            // null reference.
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
    }
}
