/*
 * Builds synthetic shot and receiver geometry from a velocity model and writes it into an output
 * directory as little-endian binary files, together with a picks file. execute first deletes any
 * earlier picks, shot and receiver files and the directory entry itself. It then has a
 * SyntheticCreator build the geometry, recreates the directory, and writes the shot table, the
 * receiver table and the picks, in that order. writeTable packs every row into a fixed 72-byte
 * record, while writeBinaryPicks hands a buffer and an open channel to the creator that execute
 * set up. Any exception is recorded in ExceptionMonitor and makes execute return false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;

public class SyntheticDataExport extends ActionBase {


    /**
     * File paths are built by appending fixed names straight onto this string with no separator
     * inserted, so it must already end the way the caller wants the paths joined.
     */
    public String outputDir;
    /**
     * Passed to the creator twice in execute: once to build the geometry and once as its velocity
     * model.
     */
    public ParameterTree velocityModel;

    /**
     * Kept as a field because writeBinaryPicks has no parameter for it and reuses the creator that
     * execute built; it is null until execute reaches the build step.
     */
    protected SyntheticCreator syntheticCreator;

    /**
     * Messages, column names and file names used by this class, filled once in the static
     * initializer and read by fixed index.
     */
    private static final String[] lookupStrings;

    // per-position XOR values used to decode the packed strings
    private static final int[] XOR_TABLE = {66, 30, 28, 116, 12, 46, 2};

    static {
        // The 29 slots cover every index used below, up to 28; the second call starts at the count
        // the first one returns, so the two calls fill the array back to back.
        String[] decoded = new String[29];
        int count = decodeStrings(decoded, 0, "", 8, 84);
        decodeStrings(decoded, count, "", 10, 2);
        lookupStrings = decoded;
    }

    // Decodes a packed string made of XOR-encoded chunks, each chunk after
    // the first being preceded by a char holding its length.
    private static int decodeStrings(String[] target, int start, String packed,
                                     int firstLength, int key) {
        int count = start;
        int chunkLength = firstLength;
        // Starts at -1 because each pass increments pos before slicing, which lands on 0 for the
        // first chunk and steps past the length char before every later chunk.
        int pos = -1;
        // An empty packed string fills every slot from start onward and reports the array as full,
        // so a following call that starts at that count writes nothing.
        if (packed.isEmpty()) { java.util.Arrays.fill(target, count, target.length, ""); return target.length; }
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                // Each char is XORed with the key combined with a table entry, and the table index
                // restarts at every chunk and cycles every 7 positions.
                chars[k] = (char) (chars[k] ^ (key ^ XOR_TABLE[k % 7]));
            }
            target[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos >= packed.length()) {
                return count;
            }
            // The char right after a chunk gives the length of the next chunk through its numeric
            // code.
            chunkLength = packed.charAt(pos);
        }
    }

    public SyntheticDataExport() {
        super();
        // Runs without a dialog and non-modal.
        this.showDialog = false;
        this.title = lookupStrings[3];
        this.modal = false;
        this.flags = 512;
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            // outputDir is the export directory
            String shotTableFullPath = this.outputDir + lookupStrings[9];
            String receiverTableFullPath =this.outputDir + lookupStrings[5];
            String picksBinaryFullPath = this.outputDir + lookupStrings[15];

            // check for and remove any existing data
            File pickFile = new File(picksBinaryFullPath);
            // Existing output is removed before anything is rebuilt, and a failed delete aborts
            // the whole export with the path in the message.
            if (pickFile.exists()) {
                boolean deleted = pickFile.delete();
                if (!deleted) {
                    throw new Exception(lookupStrings[23] + picksBinaryFullPath);
                }
            }
            File shotFile = new File(shotTableFullPath);
            if (shotFile.exists()) {
                boolean deleted = shotFile.delete();
                if (!deleted) {
                    throw new Exception(lookupStrings[11] + shotTableFullPath);
                }
            }
            File recFile = new File(receiverTableFullPath);
            if (recFile.exists()) {
                boolean deleted = recFile.delete();
                if (!deleted) {
                    throw new Exception(lookupStrings[11] + receiverTableFullPath);
                }
            }
            File dirFile = new File(outputDir);
            // File.delete removes a directory only when it is empty, so execute gets past this
            // step only if nothing else is left inside the directory.
            if (dirFile.exists()) {
                boolean deleted = dirFile.delete();
                if (!deleted) {
                    throw new Exception(lookupStrings[11] + outputDir);
                }
            }

            // build tables
            this.syntheticCreator = new SyntheticCreator();
            // Geometry must be created before the shot and receiver tables are fetched, because
            // the tables come from the creator afterwards.
            this.syntheticCreator.createGeometry(this.velocityModel);
            this.syntheticCreator.setVelocityModel(this.velocityModel);
            Table_Abstract shotTable = this.syntheticCreator.getShotTable();
            Table_Abstract receiverTable = this.syntheticCreator.getReceiverTable();

            int shotCount = shotTable.row_count();
            int recCount = receiverTable.row_count();
            System.out.println(lookupStrings[19] + Integer.toString(shotCount));
            System.out.println(lookupStrings[0] + Integer.toString(recCount));

            // mkdir fails if the directory already exists or its parent is missing; either case
            // stops the export before any file is written.
            if (!dirFile.mkdir()) {
                throw new Exception(lookupStrings[2] + outputDir);
            }

            System.out.println(lookupStrings[1]);
            writeTable(shotTable, shotFile);
            System.out.println(lookupStrings[4]);
            writeTable(receiverTable, recFile);
            System.out.println(lookupStrings[17]);
            writeBinaryPicks(pickFile);
            System.out.println(lookupStrings[28]);
        }
        catch(Exception e) {
            // Every failure from deleting, building or writing arrives here, so callers see only
            // the false result and the monitor entry.
            ExceptionMonitor.add(e);
            return false;
        }
        return true;
    }

    private void writeTable(Table_Abstract table, File snFile) throws Exception {
        try {
            // Opening the stream already creates the file, so the exists check that follows
            // normally finds it present.
            FileOutputStream fos = new FileOutputStream(snFile);
            try {
                if (!snFile.exists()) {
                    if (!snFile.createNewFile()) {
                        throw new Exception(lookupStrings[6]
                                + snFile.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }

            FileChannel channel = fos.getChannel();
            int numComponents = 1341;
            int numRows = table.row_count();
            int intSize = 4;
            int doubleSize = 8;
            // Each row takes 6 ints and 6 doubles, 24 + 48 = 72 bytes; for example 100 rows
            // allocate 7200 bytes, and the whole table is held in memory before the single write.
            int byteSize = numRows * ((6 * intSize) + (6 * doubleSize));
            ByteBuffer byteBuffer = ByteBuffer.allocate(byteSize);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

            // The ID column name is the table's own name plus a suffix, so the shot and receiver
            // tables each look up their own ID column.
            int idColumn = table.column_indexOfColumn(table.name()
                    + lookupStrings[10]);
            int sxColumn = table.column_indexOfColumn(lookupStrings[14]);
            int syColumn = table.column_indexOfColumn(lookupStrings[25]);
            int rxColumn = table.column_indexOfColumn(lookupStrings[18]);
            int ryColumn = table.column_indexOfColumn(lookupStrings[12]);
            int rzColumn = table.column_indexOfColumn(lookupStrings[24]);
            int uColumn = table.column_indexOfColumn(lookupStrings[16]);
            int vColumn = table.column_indexOfColumn(lookupStrings[21]);
            // -999 marks an optional column that is absent; the loop then writes 0.0 in its place,
            // so the record size stays at 72 bytes.
            int fbColumn = -999;
            if (table.column_exists(lookupStrings[20])) {
                fbColumn = table.column_indexOfColumn(lookupStrings[26]);
            }
            int bxColumn = -999;
            if (table.column_exists(lookupStrings[13])) {
                bxColumn = table.column_indexOfColumn(lookupStrings[22]);
            }
            int byColumn = -999;
            if (table.column_exists(lookupStrings[27])) {
                byColumn = table.column_indexOfColumn(lookupStrings[8]);
            }
            // The field order is marker, ID, SY, RX, RY, SX, then RZ, U, V, FB, BX and BY as
            // doubles; it differs from the lookup order above, and any change alters the file
            // layout.
            for (int row = 0; row < numRows; row++) {

                // record marker (4 BYTES)
                byteBuffer.putInt(90909);
                // ID (32 BITS, INTEGER)
                byteBuffer.putInt(table.getInt(row, idColumn));
                // SY (32 BITS, INTEGER)
                byteBuffer.putInt(table.getInt(row, syColumn));
                // RX (32 BITS, INTEGER)
                byteBuffer.putInt(table.getInt(row, rxColumn));
                // RY (32 BITS, INTEGER)
                byteBuffer.putInt(table.getInt(row, ryColumn));
                // SX (32 BITS, INTEGER)
                byteBuffer.putInt(table.getInt(row, sxColumn));
                // RZ (64 BITS, DOUBLE)
                byteBuffer.putDouble(table.getDouble(row, rzColumn));
                // U  (64 BITS, DOUBLE)
                byteBuffer.putDouble(table.getDouble(row, uColumn));
                // V  (64 BITS, DOUBLE)
                byteBuffer.putDouble(table.getDouble(row, vColumn));
                // FB (64 BITS, DOUBLE)
                try {
                    if (fbColumn < 0) {
                        byteBuffer.putDouble(0.0);
                    } else {
                        byteBuffer.putDouble(table.getDouble(row, fbColumn));
                    }
                } catch (Exception e) {
                    throw unwrap(e);
                }
                // BX (64 BITS, DOUBLE)
                try {
                    if (bxColumn < 0) {
                        byteBuffer.putDouble(0.0);
                    } else {
                        byteBuffer.putDouble(table.getDouble(row, bxColumn));
                    }
                } catch (Exception e) {
                    throw unwrap(e);
                }
                // BY (64 BITS, DOUBLE)
                try {
                    if (byColumn < 0) {
                        byteBuffer.putDouble(0.0);
                    } else {
                        byteBuffer.putDouble(table.getDouble(row, byColumn));
                    }
                } catch (Exception e) {
                    throw unwrap(e);
                }

            }
            // flip sets the limit to the bytes actually written and rewinds to zero, so the
            // channel writes exactly the packed records.
            byteBuffer.flip();
            channel.write(byteBuffer);
            channel.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw unwrap(e);
        }
    }

    private void writeBinaryPicks(File f) throws Exception {
        try {
            FileOutputStream fos = new FileOutputStream(f);
            try {
                if (!f.exists()) {
                    if (!f.createNewFile()) {
                        throw new Exception(lookupStrings[7]
                                + f.getAbsolutePath());
                    }
                }
            } catch (Exception e) {
                throw unwrap(e);
            }
            FileChannel channel = fos.getChannel();
            int intSize = 4;
            // 12 bytes, room for three ints, little-endian like the tables; the creator fills this
            // buffer and writes it through the channel itself.
            ByteBuffer byteBuffer = ByteBuffer.allocate(3 * intSize);
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            this.syntheticCreator.createBinaryPicks(byteBuffer, channel);
            channel.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            throw unwrap(e);
        }
    }

    private static Exception unwrap(Exception e) {
        return e;
    }
}
