/*
 * Writes the current session's trace table to a text file in a project subdirectory. The file has
 * one header line of column names, each given a suffix by data type, followed by one line per row
 * made from each cell's string form. The file name comes from the action's parameters, and the
 * subdirectory is created if it is missing. Progress is reported every 1000 rows. A failure is
 * recorded in ExceptionMonitor, errorMessage and hasError before execute returns false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionSession;

import java.io.BufferedWriter;
import java.io.FileWriter;

public class TraceTableTextExport extends ActionBase {

    /**
     * Static, so one array is shared by every instance; execute only tests it for null.
     */
    private static int[] indexTable = new int[5];

    private static final String[] lookupStrings;

    // per-position XOR values used to decode the packed strings
    private static final int[] XOR_TABLE = {21, 97, 47, 54, 93, 15, 28};

    static {
        // Ten slots cover indexes 0 to 9; the second call continues from the count the first
        // returns.
        String[] decoded = new String[10];
        int count = decodeStrings(decoded, 0, "", 15, 122);
        decodeStrings(decoded, count, "", 2, 81);
        lookupStrings = decoded;
    }

    // Decodes a packed string made of XOR-encoded chunks, each chunk after
    // the first being preceded by a char holding its length.
    private static int decodeStrings(String[] target, int start, String packed,
                                     int firstLength, int key) {
        int count = start;
        int chunkLength = firstLength;
        int pos = -1;
        if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ (key ^ XOR_TABLE[k % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
                return count;
            }
            chunkLength = packed.charAt(pos);
        }
    }

    public static void setIndexTable(int[] table) {
        // Stores the caller's array reference itself, so later changes by the caller are seen
        // here.
        TraceTableTextExport.indexTable = table;
    }
    public static int[] getIndexTable() {
        return TraceTableTextExport.indexTable;
    }

    public TraceTableTextExport() {
        super();
        // Unlike the synthetic export, this action shows its dialog.
        this.showDialog = true;
        this.title = lookupStrings[2];
        this.modal = false;
        this.flags = 512;
    }

    @Override
    protected void reset() { }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        // Read once, so a setIndexTable call during the export does not change this run.
        int[] indexTable = getIndexTable();
        try {
            String fileName = parameters.string_get(lookupStrings[1], lookupStrings[4]);
            RefractionSession session = RefractionSession.getInstance();
            ITraceTable traceTable = session.getData().traceTable();
            // The returned directory string is prefixed directly to the file name, followed by a
            // fixed extension string.
            String dir = Tools_FileSystem.confirmSubDirectoryExists(
                    session.projectPath(), lookupStrings[7]);
            fileName = dir + "" + fileName + lookupStrings[6];
            monitor.setMessage_Level1(lookupStrings[0]);

            BufferedWriter bufferedWriter = new BufferedWriter(
                    new FileWriter(fileName));
            for (int colIndex = 0; colIndex < traceTable.column_count(); colIndex++) {
                try {
                    if (indexTable != null) {
                        // The extra write before every column after the first happens only when
                        // indexTable is not null, in both the header and the data rows.
                        if (colIndex >= 1) {
                            bufferedWriter.write("");
                        }
                    }
                } catch(Exception e) {
                    throw unwrap(e);
                }
                String columnName = traceTable.column_name(colIndex);
                // Only Int, Float, Double and Long columns get a type suffix; columns of any other
                // type keep their bare name.
                if (traceTable.column_type(colIndex) == DataType.Int) {
                    columnName += lookupStrings[5];
                }
                if (traceTable.column_type(colIndex) == DataType.Float) {
                    columnName += lookupStrings[9];
                }
                if (traceTable.column_type(colIndex) == DataType.Double) {
                    columnName += lookupStrings[8];
                }
                if (traceTable.column_type(colIndex) == DataType.Long) {
                    columnName += lookupStrings[3];
                }
                bufferedWriter.write(columnName);
            }
            bufferedWriter.newLine();
            // Row indexes are long because the table's row_count is compared as a long.
            for (long rowIndex = 0; rowIndex < traceTable.row_count(); rowIndex++) {
                for (int colIndex = 0; colIndex < traceTable.column_count(); colIndex++) {
                    String fieldData = "";
                    try {
                        if (indexTable != null) {
                            if (colIndex >= 1) {
                                bufferedWriter.write("");
                            }
                        }
                    } catch (Exception e) {
                        throw unwrap(e);
                    }
                    fieldData = traceTable.getString(rowIndex, colIndex);
                    bufferedWriter.write(fieldData);
                }
                bufferedWriter.newLine();
                // Updates progress at row 0 and then every 1000 rows; the divisor is row_count +
                // 1, so for 5000 rows, row 4000 reports 100 * 4000 / 5001, about 79.98 percent.
                if (rowIndex % 1000 == 0) {
                    double percent = 100.0 * rowIndex / (traceTable.row_count() + 1);
                    monitor.setPercentDone(percent);
                }
            }
            // Closing flushes the buffered text; on an exception the writer is left open and any
            // unflushed text is lost.
            bufferedWriter.close();
        }
        catch(Exception e) {
            ExceptionMonitor.add(e);
            // The message is stored as well as logged, so the caller can show it; hasError marks
            // the action as failed.
            this.errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
        return true;
    }

    private static Exception unwrap(Exception e) {
        return e;
    }
}
