/*
 * Adds a Float column to the session's trace table and fills it from a text file. First every row
 * of the column gets RefractionSession.NO_VALUE. Then three-token lines choose an ensemble by
 * looking it up in the shot table, and the value lines after each one are matched to that
 * ensemble's traces by their running position. execute must set table, the key columns, traceTable
 * and valueColumn before selectEnsemble and putTraceValue run. The two helpers share ensemble,
 * shotIndex and channelIndex.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

public class TraceFloatImport
    extends ActionBase {

/**
 * ensemble is null when no shot-table row matched the last selection, and then values are dropped
 * until the next selection.
 */
protected Ensemble
    ensemble;
protected int
    shotIndex;
protected int
    channelIndex;
/**
 * The shot table and its three column indices are all set by execute.
 */
protected Table_Abstract
    table;
protected int
    firstKeyColumn;
protected int
    secondKeyColumn;
protected int
    ensembleColumn;
protected ITraceTable
    traceTable;
protected int
    valueColumn;
/**
 * columnName, filePath and offset are public settings read by execute; offset is added to every
 * imported value.
 */
public String
    columnName = strings[7];
public String
    filePath = "";
public double
    offset = 0.0;

@Override
protected void reset () {
}

public TraceFloatImport() {
    title = strings[4];
    showProgress = true;
    showDialog = false;
    flags = 512;// 0x0200
}

/**
 * The shot table is scanned row by row, comparing rp with the first key column and sp with the
 * second. The first matching row loads its ensemble and looks up two header indices. With no
 * match, ensemble stays null. Exceptions are logged and rethrown to the caller.
 */
protected void selectEnsemble (int sp, int rp) throws Exception {
    try {
        this.ensemble = null;
        RefractionSession refraction = RefractionSession.getInstance();
        int row = 0;
        while (row < this.table.row_count()) {
            int firstKey = this.table.getInt(row, this.firstKeyColumn);
            int secondKey = this.table.getInt(row, this.secondKeyColumn);
            if (firstKey == rp && secondKey == sp) {
                int ensembleId = this.table.getInt(row, this.ensembleColumn);
                this.ensemble = new Ensemble();
                refraction.ensemble_Shot(this.ensemble, ensembleId, false);
                EnsembleHeaderDictionary ensembleHeaderDictionary = this.ensemble.dictionary();
                this.shotIndex = ensembleHeaderDictionary.getEntryIndex(strings[8], strings[2]);
                this.channelIndex = this.ensemble.dictionary().getEntryIndex(strings[1], strings[3]);
                return;
            }
            ++row;
        }
    }
    catch (Exception exception) {
        ExceptionMonitor.add(exception);
        throw exception;
    }
}

/**
 * offset is added first, so with offset 0.5 a value of 12.0 is stored as 12.5. The first trace
 * whose shotIndex header equals index is written, using its channelIndex header as the trace-table
 * row. If no trace matches, the row keeps its initial value.
 */
protected void putTraceValue (int index, float value) throws Exception {
    try {
        if (this.ensemble == null) {
            return;
        }
        value += (float) this.offset;
        int trace = 0;
        while (trace < this.ensemble.traceCount()) {
            int key = this.ensemble.trace(trace).header().getInt(this.shotIndex);
            if (key == index) {
                long traceRow = this.ensemble.trace(trace).header().getInt(this.channelIndex);
                this.traceTable.putFloat(traceRow, this.valueColumn, value);
                return;
            }
            ++trace;
        }
    }
    catch (Exception exception) {
        ExceptionMonitor.add(exception);
        throw exception;
    }
}

@Override
public boolean execute(IProgressMonitor monitor) {
    try {
        // A missing file returns false without setting errorMessage or hasError.
        if (!Tools_FileSystem.exists_file(this.filePath)) {
            return false;
        }
        RefractionSession refraction = RefractionSession.getInstance();
        this.table = refraction.shotTable();
        this.firstKeyColumn = this.table.column_indexOfColumn(strings[9]);
        this.secondKeyColumn = this.table.column_indexOfColumn(strings[6]);
        this.ensembleColumn = this.table.column_indexOfColumn(strings[0]);
        this.traceTable = refraction.getData().traceTable();
        this.valueColumn = this.traceTable.column_append(this.columnName, DataType.Float);
        iProgressMonitorMessage(monitor, strings[10]);
        // every trace starts with -9999 until a value is imported for it
        long row = 0L;
        // Progress updates every 10000 rows; at row 20000 of 80000 it shows 25 percent.
        while (row < this.traceTable.row_count()) {
            this.traceTable.putFloat(row, this.valueColumn, RefractionSession.NO_VALUE);
            if (row % 10000L == 0L) {
                monitor.setPercentDone(100.0 * (double)row / (double)this.traceTable.row_count());
            }
            ++row;
        }
        // The percentage is reset because the reading phase below reports only a message.
        monitor.setPercentDone(0.0);
        monitor.setMessage_Level1(strings[5]);
        BufferedReader reader = new BufferedReader(new FileReader(this.filePath));
        String line = reader.readLine();
        int lastSp = -9999;
        int lastRp = -9999;
        // Positions start at 1 after each selection line. A value line advances position even when
        // it lacks the value token, so positions count lines, not values.
        int position = 1;
        while (line != null) {
            // Cancelling stops reading, but the reader is still closed, the section saved and true
            // returned.
            if (this.cancelled) {
                break;
            }
            if (!line.startsWith("")) {
                ArrayList<String> tokens = Tools_Strings.tokenizer(line);
                if (tokens.size() >= 1) {
                    if (tokens.get(0).equalsIgnoreCase("")) {
                        if (tokens.size() == 2) {
                            float value = Float.parseFloat(tokens.get(1));
                            this.putTraceValue(position, value);
                        }
                        ++position;
                    }
                    // A three-token selection line resets position and switches the target
                    // ensemble for the lines that follow.
                    if (tokens.size() == 3 && tokens.get(0).equalsIgnoreCase("")) {
                        position = 1;
                        int sp = Integer.parseInt(tokens.get(1));
                        int rp = Integer.parseInt(tokens.get(2));
                        this.selectEnsemble(sp, rp);
                    }
                }
            }
            line = reader.readLine();
        }
        reader.close();
        // The current section is saved after reading so the values written through putFloat are
        // kept.
        this.traceTable.saveCurrentSection();
        return true;
    }
    catch (Exception exception) {
        ExceptionMonitor.add(exception);
        this.errorMessage = exception.getMessage();
        this.hasError = true;
        return false;
    }
}

private static void iProgressMonitorMessage(IProgressMonitor monitor, String message) {
    monitor.setMessage_Level1(message);
}

private static final String[] strings;

static {
    // The two calls fill the 11 slots in order, the second starting where the first stopped.
    String[] decoded = new String[11];
    int count = decodeStrings(decoded, 0, "", 6, 11);
    decodeStrings(decoded, count, "", 4, 124);
    strings = decoded;
}

// Each packed string holds XOR-masked segments; every segment after the first is preceded by its length.
private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key) {
    int length = firstLength;
    // Segment layout and masking work as in the decoder of the CSV import action, with a different
    // mask cycle.
    int position = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
    while (true) {
        ++position;
        char[] chars = packed.substring(position, position + length).toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 68;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 81;
                    break;
                case 3:
                    mask = 40;
                    break;
                case 4:
                    mask = 8;
                    break;
                case 5:
                    mask = 32;
                    break;
                default:
                    mask = 53;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        target[index++] = new String(chars).intern();
        position += length;
        if (position >= packed.length()) {
            return index;
        }
        length = packed.charAt(position);
    }
}
}
