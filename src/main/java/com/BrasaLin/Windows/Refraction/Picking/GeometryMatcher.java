package com.BrasaLin.Windows.Refraction.Picking;

import com.BrasaLin.Refraction.RefractionSession;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;

import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * Matches the traces of the trace table to the shots of the shot table by one of the keys of
 * {@link MatchBy}.
 * <ul>
 * <li>Forward (reverse false): each trace gets the ID (first column) of its shot in
 * {@link Tools_Ensemble#SOURCE}, and, with <code>copyValues</code>, the shot's coordinates in
 * {@link Tools_Ensemble#SOURCE_X}/{@link Tools_Ensemble#SOURCE_Y}.</li>
 * <li>Reverse: the shot table takes from the traces: each shot gets the number of its traces in
 * {@link Tools_Ensemble#TRACE}, and, with <code>copyValues</code>, the coordinates that its
 * traces carry.</li>
 * </ul>
 * Coordinates match the nearest shot within {@link #tolerance}; the other keys match exactly.
 */
public class GeometryMatcher {

    public enum MatchBy {
        /** source coordinates **/
        Coords,
        /** field file ID **/
        FFID,
        /** field file ID and source point number together **/
        FFIDPointNumber,
        /** line and point number as one number: line * LINE_FACTOR + point **/
        CombinedLinePoint,
        /** source point number **/
        LinePoint
    }

    /** column of the field file ID, in the trace table and the shot table **/
    public static final String FFID = "FFID";
    /** column of the line number, in the trace table and the shot table **/
    public static final String LINE = "LINE";
    /** factor of the line number in a combined line and point number **/
    public static final long LINE_FACTOR = 100000L;

    protected boolean reverse;
    protected MatchBy matchBy;
    protected boolean copyValues;

    /** largest distance between a trace's source and the shot it is matched to **/
    public double tolerance = 50.0;

    /** how many traces found their shot in the last run **/
    public long matchedCount = 0;

    public GeometryMatcher(boolean reverse, MatchBy matchBy, boolean copyValues) {
        this.reverse = reverse;
        this.matchBy = matchBy;
        this.copyValues = copyValues;
    }

    protected String[] keyColumns() {
        switch (matchBy) {
            case Coords:
                return new String[] { Tools_Ensemble.SOURCE_X, Tools_Ensemble.SOURCE_Y };
            case FFID:
                return new String[] { FFID };
            case FFIDPointNumber:
                return new String[] { FFID, Tools_Ensemble.SOURCE_POINT };
            case CombinedLinePoint:
                return new String[] { LINE, Tools_Ensemble.SOURCE_POINT };
            default:
                return new String[] { Tools_Ensemble.SOURCE_POINT };
        }
    }

    protected long key(double first, double second) {
        switch (matchBy) {
            case FFIDPointNumber:
                return (Math.round(first) << 32) ^ (Math.round(second) & 0xffffffffL);
            case CombinedLinePoint:
                return Math.round(first) * LINE_FACTOR + Math.round(second);
            default:
                return Math.round(first);
        }
    }

    /** matches the traces to the shots, see the class comment **/
    public void run() {
        try {
            RefractionSession session = RefractionSession.getInstance();
            Table_Abstract shots = session.shotTable();
            if (shots == null || session.getData() == null) {
                return;
            }
            ITraceTable traces = session.getData().traceTable();
            String[] keys = keyColumns();
            int[] shotKey = new int[keys.length];
            int[] traceKey = new int[keys.length];
            for (int k = 0; k < keys.length; k++) {
                if (!shots.column_exists(keys[k]) || !traces.column_exists(keys[k])) {
                    JOptionPane.showMessageDialog(null, "No column " + keys[k] + " in the " + (shots.column_exists(keys[k]) ? "trace" : "shot") + " table", keys[k], JOptionPane.ERROR_MESSAGE);
                    return;
                }
                shotKey[k] = shots.column_indexOfColumn(keys[k]);
                traceKey[k] = traces.column_indexOfColumn(keys[k]);
            }
            int shotCount = shots.row_count();

            // index of the shots by their key
            HashMap<Long, Integer> index = new HashMap<Long, Integer>();
            double[] xs = new double[shotCount];
            double[] ys = new double[shotCount];
            for (int s = 0; s < shotCount; s++) {
                if (matchBy == MatchBy.Coords) {
                    xs[s] = shots.getDouble(s, shotKey[0]);
                    ys[s] = shots.getDouble(s, shotKey[1]);
                } else {
                    double second = keys.length > 1 ? shots.getDouble(s, shotKey[1]) : 0;
                    index.put(key(shots.getDouble(s, shotKey[0]), second), s);
                }
            }

            int colShotX = shots.column_exists(Tools_Ensemble.SOURCE_X) ? shots.column_indexOfColumn(Tools_Ensemble.SOURCE_X) : -1;
            int colShotY = shots.column_exists(Tools_Ensemble.SOURCE_Y) ? shots.column_indexOfColumn(Tools_Ensemble.SOURCE_Y) : -1;
            int colTraceX = -1, colTraceY = -1, colTraceShot = -1, colShotTraces = -1;
            int[] traceCounts = new int[shotCount];
            if (reverse) {
                if (copyValues) {
                    if (!traces.column_exists(Tools_Ensemble.SOURCE_X) || !traces.column_exists(Tools_Ensemble.SOURCE_Y)) {
                        return;
                    }
                    colTraceX = traces.column_indexOfColumn(Tools_Ensemble.SOURCE_X);
                    colTraceY = traces.column_indexOfColumn(Tools_Ensemble.SOURCE_Y);
                    if (colShotX < 0) {
                        colShotX = shots.column_append(Tools_Ensemble.SOURCE_X, DataType.Double);
                    }
                    if (colShotY < 0) {
                        colShotY = shots.column_append(Tools_Ensemble.SOURCE_Y, DataType.Double);
                    }
                }
                colShotTraces = shots.column_exists(Tools_Ensemble.TRACE) ? shots.column_indexOfColumn(Tools_Ensemble.TRACE)
                        : shots.column_append(Tools_Ensemble.TRACE, DataType.Int);
            } else {
                colTraceShot = traces.column_exists(Tools_Ensemble.SOURCE) ? traces.column_indexOfColumn(Tools_Ensemble.SOURCE)
                        : traces.column_append(Tools_Ensemble.SOURCE, DataType.Int);
                if (copyValues && colShotX >= 0 && colShotY >= 0) {
                    colTraceX = traces.column_exists(Tools_Ensemble.SOURCE_X) ? traces.column_indexOfColumn(Tools_Ensemble.SOURCE_X)
                            : traces.column_append(Tools_Ensemble.SOURCE_X, DataType.Float);
                    colTraceY = traces.column_exists(Tools_Ensemble.SOURCE_Y) ? traces.column_indexOfColumn(Tools_Ensemble.SOURCE_Y)
                            : traces.column_append(Tools_Ensemble.SOURCE_Y, DataType.Float);
                }
            }

            matchedCount = 0;
            long rows = traces.row_count();
            for (long row = 0; row < rows; row++) {
                int shot = -1;
                if (matchBy == MatchBy.Coords) {
                    double x = traces.getFloat(row, traceKey[0]);
                    double y = traces.getFloat(row, traceKey[1]);
                    double best = tolerance * tolerance;
                    for (int s = 0; s < shotCount; s++) {
                        double d = (xs[s] - x) * (xs[s] - x) + (ys[s] - y) * (ys[s] - y);
                        if (d <= best) {
                            best = d;
                            shot = s;
                        }
                    }
                } else {
                    double second = keys.length > 1 ? traces.getFloat(row, traceKey[1]) : 0;
                    Integer s = index.get(key(traces.getFloat(row, traceKey[0]), second));
                    shot = s == null ? -1 : s.intValue();
                }
                if (shot < 0) {
                    if (!reverse) {
                        traces.putInt(row, colTraceShot, (int) RefractionSession.NO_VALUE);
                    }
                    continue;
                }
                matchedCount++;
                if (reverse) {
                    traceCounts[shot]++;
                    if (colTraceX >= 0) {
                        shots.putDouble(shot, colShotX, traces.getFloat(row, colTraceX));
                        shots.putDouble(shot, colShotY, traces.getFloat(row, colTraceY));
                    }
                } else {
                    traces.putInt(row, colTraceShot, shots.getInt(shot, 0));
                    if (colTraceX >= 0) {
                        traces.putFloat(row, colTraceX, (float) shots.getDouble(shot, colShotX));
                        traces.putFloat(row, colTraceY, (float) shots.getDouble(shot, colShotY));
                    }
                }
            }
            if (reverse) {
                for (int s = 0; s < shotCount; s++) {
                    shots.putInt(s, colShotTraces, traceCounts[s]);
                }
                session.writer().save(shots, RefractionSession.SHOT_TABLE_NAME);
                Messenger.broadcast(Messenger.Message.ShotGeometryChanged, this, null);
            } else {
                traces.saveCurrentSection();
                Messenger.broadcast(Messenger.Message.ColumnsModified, this, null);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
}
