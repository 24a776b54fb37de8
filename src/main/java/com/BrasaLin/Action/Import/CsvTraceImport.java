/*
 * Imports a CSV file into the session's trace table, replacing whatever trace data the project
 * held before. The base file name comes from the action parameters, and the file is looked up in a
 * project subdirectory. The first line supplies column names, and a suffix on each header picks
 * the column type. Data lines go into an in-memory table that is flushed in batches into a
 * TraceTable_Huge. After the last batch the session reloads the trace table and a broadcast tells
 * listeners about the new data.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class CsvTraceImport
    extends ActionBase {

@Override
protected void reset () {
}

/**
 * Runs with a progress monitor and without a parameter dialog; the title and flags are the same
 * for every instance.
 */
public CsvTraceImport() {
    showProgress = true;
    title = strings[15];
    showDialog = false;
    flags = 512;// 0x0200
}

@Override
public boolean execute(IProgressMonitor monitor) {
    try {
        // The path is built from the project subdirectory, then the base name (from parameters,
        // with a default), then a fixed suffix string.
        String baseName = this.parameters.string_get(strings[3], strings[5]);
        RefractionSession refraction = RefractionSession.getInstance();
        String directory = Tools_FileSystem.confirmSubDirectoryExists(refraction.projectPath(), strings[12]);
        String path = directory + "" + baseName + strings[6];
        // A missing file returns false with errorMessage set but hasError left unset, unlike the
        // exception path below.
        if (!Tools_FileSystem.exists_file(path)) {
            this.errorMessage = strings[2];
            return false;
        }
        monitor.setMessage_Level1(strings[13]);
        BufferedReader reader = new BufferedReader(new FileReader(path));
        String line = reader.readLine();
        // A file without even a header line shows an error dialog and returns before the existing
        // trace data is touched.
        if (line == null) {
            reader.close();
            JOptionPane.showMessageDialog(null, strings[7], strings[10], 0);
            return false;
        }
        String traceDirectory = refraction.projectPath();
        traceDirectory += strings[9];
        // The old table is closed before its directory is deleted. From here on the previous trace
        // data is gone, so a failure later leaves no trace table from before.
        refraction.closeTraceTable();
        Tools_FileSystem.deletePathIfExists(traceDirectory);
        traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(refraction.projectPath(), strings[1]);
        String tableName = strings[18];
        Table_Abstract table = new Table_Memory();
        table.setName(tableName);
        ArrayList<String> headers = Tools_Strings.tokenizer_comma(line, true);
        DataType[] columnTypes = new DataType[headers.size()];
        int column = 0;
        // a column's type comes from the suffix of its header
        for (String header : headers) {
            DataType dataType = DataType.Float;
            String name = header;
            if (header.endsWith(strings[4])) {
                dataType = DataType.Double;
                name = header.substring(0, header.length() - 2);
            }
            if (header.endsWith(strings[8])) {
                dataType = DataType.Float;
                name = header.substring(0, header.length() - 2);
            }
            if (header.endsWith(strings[16])) {
                dataType = DataType.Int;
                name = header.substring(0, header.length() - 2);
            }
            if (header.endsWith(strings[11])) {
                dataType = DataType.Long;
                name = header.substring(0, header.length() - 2);
            }
            table.column_append(name, dataType);
            columnTypes[column++] = dataType;
        }
        // The huge table is created from the fresh directory, the table name and the memory table
        // whose columns were just appended.
        TraceTable_Huge traceTable = new TraceTable_Huge(traceDirectory, tableName, table, 8);
        line = reader.readLine();
        int lineCount = 0;
        while (line != null) {
            // Each data line gets one new row, and null and empty tokens are each replaced by
            // their own fixed string before storing.
            ArrayList<String> values = Tools_Strings.tokenizer_improved(line, ',');
            int row = table.row_increment();
            for (int cell = 0; cell < values.size(); ++cell) {
                String value = values.get(cell);
                if (value == null) {
                    table.putString(row, cell, strings[14]);
                } else if (value.isEmpty()) {
                    table.putString(row, cell, strings[0]);
                } else {
                    table.putString(row, cell, value);
                }
            }
            line = reader.readLine();
            // Batches are flushed once 1000 rows are buffered; with 2500 data lines, flushes
            // happen at 1000 and 2000, and the last 500 are written after the loop.
            if (table.row_count() >= 1000) {
                traceTable.appendTable(table);
                table.row_clear(false);
            }
            // lineCount counts data lines only, so the progress message updates after every 10000
            // of them.
            if (++lineCount % 10000 == 0) {
                String count = Integer.toString(lineCount);
                monitor.setMessage_Level1(strings[17] + count);
            }
        }
        if (table.row_count() >= 1) {
            traceTable.appendTable(table);
            table.row_clear(false);
        }
        // Appending is finished only after the final partial batch, so no rows are lost before the
        // session reloads the table.
        traceTable.finishedAppending(null);
        reader.close();
        refraction.reloadTraceTable();
        Messenger.broadcast(Messenger.Message.TraceTableReloaded, null, null);
        return true;
    }
    catch (Exception exception) {
        // Any failure is recorded in ExceptionMonitor, its message is copied to errorMessage and
        // hasError is set.
        ExceptionMonitor.add(exception);
        this.errorMessage = exception.getMessage();
        this.hasError = true;
        return false;
    }
}

private static final String[] strings;

static {
    String[] decoded = new String[19];
    // The second call continues at the index the first call returned, so together they fill the
    // 19-slot array in order.
    int count = decodeStrings(decoded, 0, "", 5, 121);
    decodeStrings(decoded, count, "", 13, 117);
    strings = decoded;
}

// Each packed string holds XOR-masked segments; every segment after the first is preceded by its length.
private static int decodeStrings(String[] target, int index, String packed, int firstLength, int key) {
    int length = firstLength;
    // Starting at -1 lets the increment at the top of the loop land on 0 for the first segment,
    // and later on the character just after each length character.
    int position = -1;
    if (packed.isEmpty()) { java.util.Arrays.fill(target, index, target.length, ""); return target.length; }
    while (true) {
        ++position;
        char[] chars = packed.substring(position, position + length).toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 125;
                    break;
                case 1:
                    mask = 91;
                    break;
                case 2:
                    mask = 109;
                    break;
                case 3:
                    mask = 3;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 74;
                    break;
                default:
                    mask = 92;
                    break;
            }
            // The mask cycles every 7 characters and is combined with the per-call key before each
            // character is XORed.
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        target[index++] = new String(chars).intern();
        position += length;
        if (position >= packed.length()) {
            return index;
        }
        // The character after a segment is read as its numeric value and becomes the length of the
        // next segment.
        length = packed.charAt(position);
    }
}
}
