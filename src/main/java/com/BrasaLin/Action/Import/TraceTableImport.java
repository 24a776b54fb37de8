package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

public class TraceTableImport extends ActionBase {

    protected String sourceDir = "";
    protected String runName = "";
    protected String outputDir = "";
    protected String traceDir = "";

    // The path of the input file to read
    protected String inputFile = null;

    // Name of the grid size used for the bins
    protected String gridSizeName = "";
    protected String coordSystem = "";

    // The Grid3D_Conversion object converts coordinates to bins
    protected Grid3D_Conversion gridConverter = new Grid3D_Conversion();

    protected Table_Abstract nodeTable = new Table_Memory();
    protected int nodeIdCol, nodeXCol, nodeYCol, nodeValueCol, nodeModeCol;

    protected Table_Abstract segmentTable = new Table_Memory();
    protected int segIdCol, segStartCol, segEndCol, segWeightCol, segModeCol, segLabelCol;

    protected Table_Abstract lineTable = new Table_Memory();
    protected int lineIdCol, lineFromCol, lineToCol, lineStepCol, lineWeightCol;

    protected Table_Abstract blockTable = new Table_Memory();
    protected int blockIdCol, blockMinCol, blockMaxCol, blockStepCol, blockWeightCol;

    // Points along the first paths read from the input file
    protected Table_Abstract firstPathTable = new Table_Memory();
    protected HashMap_Integer firstIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> firstPairIndex = new HashMap_Integers<>();
    protected int firstIdCol, firstRowCol, firstLinkCol, firstFlagCol, firstLonCol, firstLatCol, firstDistCol;

    // Points along the second paths read from the input file
    protected Table_Abstract secondPathTable = new Table_Memory();
    protected HashMap_Integer secondIndex = new HashMap_Integer();
    protected HashMap_Integers<Integer> secondPairIndex = new HashMap_Integers<>();
    protected int secondIdCol, secondRowCol, secondLinkCol, secondFlagCol, secondLonCol, secondLatCol, secondDistCol;

    // The trace table is populated with trace records, generated from the path points
    protected Table_Abstract traceBuffer = new Table_Memory();
    protected int traceIdCol, traceValueACol, traceValueBCol, traceXCol, traceYCol, traceDistCol;
    protected int recordCount = 0;
    protected int traceIdCounter = 999;
    protected TraceTable_Huge traceWriter;

    // Encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[91];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '\u0003';
        int position = -1;
        int key = 8;
        boolean secondPart = false;
        if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            position++;
            char[] chars = source.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 117;
                        break;
                    case 1:
                        mask = 38;
                        break;
                    case 2:
                        mask = 61;
                        break;
                    case 3:
                        mask = 52;
                        break;
                    case 4:
                        mask = 41;
                        break;
                    case 5:
                        mask = 125;
                        break;
                    default:
                        mask = 44;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < sourceLength) {
                chunkLength = source.charAt(position);
                if (!secondPart) {
                    key = 8;
                }
                continue;
            }
            if (secondPart) {
                break;
            }
            // Switch to the second encoded block
            source = "";
            sourceLength = "".length();
            chunkLength = '\u0007';
            position = -1;
            key = 42;
            secondPart = true;
        }
        STRINGS = decoded;
    }

    public TraceTableImport() {
        this.title = STRINGS[51];
        this.flags = 1024;
    }

    @Override
    protected void initialize() {
    }

    protected boolean createTables() {

        try {

            this.segmentTable.setName(STRINGS[10]);
            this.segIdCol = this.segmentTable.column_append(STRINGS[19], DataType.Int);
            this.segStartCol = this.segmentTable.column_append(STRINGS[74], DataType.Int);
            this.segEndCol = this.segmentTable.column_append(STRINGS[65], DataType.Int);
            this.segWeightCol = this.segmentTable.column_append(STRINGS[52], DataType.Float);
            this.segModeCol = this.segmentTable.column_append(STRINGS[21], DataType.Int);
            this.segLabelCol = this.segmentTable.column_append(STRINGS[22], DataType.Text);

            this.nodeTable.setName(STRINGS[30]);
            this.nodeIdCol = this.nodeTable.column_append(STRINGS[41], DataType.Int);
            this.nodeXCol = this.nodeTable.column_append(STRINGS[83], DataType.Int);
            this.nodeYCol = this.nodeTable.column_append(STRINGS[47], DataType.Int);
            this.nodeValueCol = this.nodeTable.column_append(STRINGS[86], DataType.Float);
            this.nodeModeCol = this.nodeTable.column_append(STRINGS[9], DataType.Int);

            this.lineTable.setName(STRINGS[23]);
            this.lineIdCol = this.lineTable.column_append(STRINGS[32], DataType.Int);
            this.lineFromCol = this.lineTable.column_append(STRINGS[41], DataType.Int);
            this.lineToCol = this.lineTable.column_append(STRINGS[83], DataType.Int);
            this.lineStepCol = this.lineTable.column_append(STRINGS[47], DataType.Int);
            this.lineWeightCol = this.lineTable.column_append(STRINGS[86], DataType.Float);

            this.blockTable.setName(STRINGS[72]);
            this.blockIdCol = this.blockTable.column_append(STRINGS[32], DataType.Int);
            this.blockMinCol = this.blockTable.column_append(STRINGS[41], DataType.Int);
            this.blockMaxCol = this.blockTable.column_append(STRINGS[83], DataType.Int);
            this.blockStepCol = this.blockTable.column_append(STRINGS[47], DataType.Int);
            this.blockWeightCol = this.blockTable.column_append(STRINGS[86], DataType.Float);

            this.traceBuffer.setName(STRINGS[2]);
            this.traceIdCol = this.traceBuffer.column_append(STRINGS[4], DataType.Int);
            this.traceValueACol = this.traceBuffer.column_append(STRINGS[29], DataType.Int);
            this.traceValueBCol = this.traceBuffer.column_append(STRINGS[87], DataType.Int);
            this.traceXCol = this.traceBuffer.column_append(STRINGS[11], DataType.Int);
            this.traceYCol = this.traceBuffer.column_append(STRINGS[45], DataType.Int);
            this.traceDistCol = this.traceBuffer.column_append(STRINGS[42], DataType.Float);
            this.traceDir = Tools_FileSystem.confirmSubDirectoryExists(this.outputDir, STRINGS[61]);
            this.traceWriter = new TraceTable_Huge(this.traceDir, STRINGS[75], this.traceBuffer, 8);

            this.secondPathTable.setName(STRINGS[71]);
            this.secondIdCol = this.secondPathTable.column_append(STRINGS[16], DataType.Int);
            this.secondRowCol = this.secondPathTable.column_append(STRINGS[54], DataType.Int);
            this.secondLinkCol = this.secondPathTable.column_append(STRINGS[7], DataType.Int);
            this.secondFlagCol = this.secondPathTable.column_append(STRINGS[68], DataType.Int);
            this.secondLonCol = this.secondPathTable.column_append(STRINGS[24], DataType.Double);
            this.secondLatCol = this.secondPathTable.column_append(STRINGS[82], DataType.Double);
            this.secondDistCol = this.secondPathTable.column_append(STRINGS[46], DataType.Double);

            this.firstPathTable.setName(STRINGS[31]);
            this.firstIdCol = this.firstPathTable.column_append(STRINGS[25], DataType.Int);
            this.firstRowCol = this.firstPathTable.column_append(STRINGS[35], DataType.Int);
            this.firstLinkCol = this.firstPathTable.column_append(STRINGS[62], DataType.Int);
            this.firstFlagCol = this.firstPathTable.column_append(STRINGS[78], DataType.Int);
            this.firstLonCol = this.firstPathTable.column_append(STRINGS[89], DataType.Double);
            this.firstLatCol = this.firstPathTable.column_append(STRINGS[33], DataType.Double);
            this.firstDistCol = this.firstPathTable.column_append(STRINGS[59], DataType.Double);

            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    // This method verifies the input paths
    protected boolean checkInputPaths() {
        try {
            if (!parameters.string_exists(STRINGS[36])) {
                this.errorMessage = STRINGS[18];
                this.hasError = true;
                return false;
            }
            this.sourceDir = parameters.string_get(STRINGS[85]);
            if (!Tools_FileSystem.exists_path(this.sourceDir)) {
                this.errorMessage = STRINGS[64];
                this.hasError = true;
                return false;
            }
            this.outputDir = this.sourceDir + "" + this.runName;
            if (Tools_FileSystem.exists_path(this.outputDir)) {
                this.errorMessage = STRINGS[38];
                this.hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    protected boolean readCoordSystem() {
        try {
            if (!parameters.string_exists(STRINGS[48])) {
                this.errorMessage = STRINGS[55];
                this.hasError = true;
                return false;
            }
            try {
                this.coordSystem = parameters.string_get(STRINGS[13]);
                if (!this.coordSystem.equalsIgnoreCase(STRINGS[49])) {
                    this.coordSystem = STRINGS[84];
                }
                return true;
            }
            catch (Exception e) {
                throw e;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    protected boolean readGridSize() {
        try {
            if (!parameters.string_exists(STRINGS[50])) {
                this.errorMessage = STRINGS[15];
                this.hasError = true;
                return false;
            }
            try {
                this.gridSizeName = parameters.string_get(STRINGS[50]);
                if (!this.gridSizeName.equalsIgnoreCase(STRINGS[12])) {
                    this.gridSizeName = STRINGS[6];
                }
            }
            catch (Exception e) {
                throw e;
            }
            double binSize = Pecos.gridSize(this.gridSizeName);
            this.gridConverter.setBinSize(binSize, binSize);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    // Read the name of the input file
    protected boolean readInputFile() {

        try {
            if (!parameters.string_exists(STRINGS[3])) {
                this.errorMessage = STRINGS[28];
                this.hasError = true;
                return false;
            }
            this.inputFile = parameters.string_get(STRINGS[20]);
            if (!Tools_FileSystem.exists_file(this.inputFile)) {
                this.errorMessage = STRINGS[67];
                this.hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    // Read the name of the model run that will create the sub-directory for the import results.
    protected boolean readRunName() {

        try {
            if (!parameters.string_exists(STRINGS[44])) {
                this.errorMessage = STRINGS[60];
                this.hasError = true;
                return false;
            }
            this.runName = parameters.string_get(STRINGS[77]);
            if (runName.length() > 1) {
                return true;
            }
            this.errorMessage = STRINGS[53];
            this.hasError = true;
            return false;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor) {

        try {
            // Get the grid size to be used to create the "bins" to create trace records ...
            if (!readGridSize()) return false;

            // Get the coordinate system used for the input paths ...
            if (!readCoordSystem()) return false;

            // Get the path of the input file to be read ...
            if (!readInputFile()) return false;

            // Get the name assigned to this import run ...
            if (!readRunName()) return false;

            // Verify the input path(s) ...
            if (!checkInputPaths()) return false;

            if (!createTables()) return false;

            // Read all of the records from the input file
            this.readFileRecords(monitor);
            if (this.hasError) return false;

            String networkDir = Tools_FileSystem.confirmSubDirectoryExists(this.outputDir, STRINGS[37]);
            String pathDir = Tools_FileSystem.confirmSubDirectoryExists(networkDir, STRINGS[57]);

            this.blockTable.saveToPath(this.outputDir);
            this.lineTable.saveToPath(this.outputDir);
            this.nodeTable.saveToPath(this.outputDir);
            this.segmentTable.saveToPath(this.outputDir);
            this.firstPathTable.saveToPath(pathDir);
            this.secondPathTable.saveToPath(pathDir);

            String databaseFile = this.outputDir + STRINGS[34];
            DatabaseConnection connection = JdbcHelper.createForDefaultDriver(false, databaseFile);
            connection.createTable(blockTable);
            connection.exportInsertStatements(blockTable, 0);
            connection.createTable(lineTable);
            connection.exportInsertStatements(lineTable, 0);
            connection.createTable(nodeTable);
            connection.exportInsertStatements(nodeTable, 0);
            connection.createTable(segmentTable);
            connection.exportInsertStatements(segmentTable, 0);

            databaseFile = pathDir + STRINGS[88];
            connection = JdbcHelper.createForDefaultDriver(false, databaseFile);
            long startTime = System.currentTimeMillis();
            connection.createTable(firstPathTable);
            connection.exportInsertStatements(firstPathTable, 0);
            connection.createTable(secondPathTable);
            connection.exportInsertStatements(secondPathTable, 0);

            long endTime = System.currentTimeMillis();
            System.out.println(STRINGS[40] + Long.toString(endTime - startTime));

            this.buildTraceTable(monitor);
            String gridFile = this.outputDir + STRINGS[26];
            gridConverter.save(gridFile);

            ParameterTree parameters = new ParameterTree();
            Date today = new Date();
            String creationDate = today.toString();

            parameters.string_put(STRINGS[66], this.gridSizeName);
            parameters.string_put(STRINGS[13], this.coordSystem);
            parameters.bool_put(STRINGS[63], false);
            parameters.bool_put(STRINGS[14], true);
            parameters.bool_put(STRINGS[76], true);
            parameters.int_put(STRINGS[79], this.firstPathTable.row_count());
            parameters.int_put(STRINGS[1], this.secondPathTable.row_count());
            parameters.int_put(STRINGS[70], this.recordCount);
            parameters.string_put(STRINGS[27], STRINGS[17]);
            parameters.string_put(STRINGS[39], creationDate);

            String parameterFile = this.outputDir + STRINGS[69];
            parameters.save(parameterFile);

            return true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }

    }

    protected void writeTraceRow(int segIdA, int offsetA, int segIdB, int offsetB) {

        try {
            // Both path points must exist, otherwise no trace record is written
            if (!this.firstPairIndex.containsKey(segIdA, offsetA)) return;
            if (!this.secondPairIndex.containsKey(segIdB, offsetB)) return;
            // Get the table rows of both path points
            int firstRow = this.firstPairIndex.get(segIdA, offsetA);
            int secondRow = this.secondPairIndex.get(segIdB, offsetB);

            // Get the IDs of both path points
            int ixA = this.firstPathTable.getInt(firstRow, this.firstIdCol);
            int ixB = this.secondPathTable.getInt(secondRow, this.secondIdCol);

            // Get the geographic coordinate ...
            double xA = this.firstPathTable.getDouble(firstRow, this.firstLonCol);
            double yA = this.firstPathTable.getDouble(firstRow, this.firstLatCol);

            double xB = this.secondPathTable.getDouble(secondRow, this.secondLonCol);
            double yB = this.secondPathTable.getDouble(secondRow, this.secondLatCol);

            double xC = 0.5 * (xA + xB);
            double yC = 0.5 * (yA + yB);

            this.gridConverter.setWorldLocation(xC, yC);

            // Get the integer bins containing the mid-way point ...
            int xBin = this.gridConverter.inlineIndex;
            int yBin = this.gridConverter.crosslineIndex;

            // Write the trace results to the trace table ...
            this.traceIdCounter++;
            this.recordCount++; // Count the number of trace records that were written.

            int tableRow = this.traceBuffer.row_increment();
            try {
                this.traceBuffer.putInt(tableRow, this.traceIdCol, this.traceIdCounter);
                this.traceBuffer.putInt(tableRow, this.traceValueACol, ixA);
                this.traceBuffer.putInt(tableRow, this.traceValueBCol, ixB);
                this.traceBuffer.putInt(tableRow, this.traceXCol, xBin);
                this.traceBuffer.putInt(tableRow, this.traceYCol, yBin);
                this.traceBuffer.putFloat(tableRow, this.traceDistCol, (float) -9999.0);

                // If the trace table exceeds 5,000 records, write them to disk
                if (this.traceBuffer.row_count() > 5000) {
                    this.traceWriter.appendTable(this.traceBuffer);
                    this.traceBuffer.row_clear(false);
                }
            }
            catch (Exception e) {
                throw e;
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    // This method will construct the trace table from the currently loaded block, line and path tables.
    protected void buildTraceTable(IProgressMonitor monitor) {

        try {
            monitor.setMessage_Level1(STRINGS[80]);

            // The first trace ID is 1,000 ...
            this.traceIdCounter = 999;
            this.recordCount = 0; // Count the number of trace records written

            int tableRow = 0;

            // Load the first path hash map
            try {
                for (tableRow = 0; tableRow < this.firstPathTable.row_count(); tableRow++) {
                    int pathId = this.firstPathTable.getInt(tableRow, this.firstLinkCol);
                    int rowIx = this.firstPathTable.getInt(tableRow, this.firstRowCol);
                    try {
                        this.firstPairIndex.put(tableRow, pathId, rowIx);
                    }
                    catch (Exception e) {
                        throw e;
                    }
                }
            }
            catch (Exception e) {
                throw e;
            }

            // Build the second path hash map
            try {
                for (tableRow = 0; tableRow < this.secondPathTable.row_count(); tableRow++) {
                    int id = this.secondPathTable.getInt(tableRow, this.secondLinkCol);
                    int rowIx = this.secondPathTable.getInt(tableRow, this.secondRowCol);
                    try {
                        this.secondPairIndex.put(tableRow, id, rowIx);
                    }
                    catch (Exception e) {
                        throw e;
                    }
                }
            }
            catch (Exception e) {
                throw e;
            }

            // Each block is paired with every line that carries the same ID
            for (tableRow = 0; tableRow < this.blockTable.row_count(); tableRow++) {

                double prctDone = (100.0 * (double) tableRow) / (double) this.blockTable.row_count();
                monitor.setPercentDone(prctDone);

                int blockId = this.blockTable.getInt(tableRow, this.blockIdCol);
                int firstId = this.blockTable.getInt(tableRow, this.blockMinCol);  // Path ID on the first path side
                int lastId = this.blockTable.getInt(tableRow, this.blockMaxCol);   // First row of the range

                int blockIncrementA = this.blockTable.getInt(tableRow, this.blockStepCol);  // Last row of the range
                float blockWeightB = this.blockTable.getFloat(tableRow, this.blockWeightCol);
                int factor = Math.round(blockWeightB);
                factor = Math.max(factor, 1);

                // Now we step through every LINE in the LINE table and produce a record for the trace table.
                for (int lineRow = 0; lineRow < this.lineTable.row_count(); lineRow++) {
                    int lineBlockId = this.lineTable.getInt(lineRow, this.lineIdCol);
                    if (lineBlockId != blockId) continue;
                    int from = this.lineTable.getInt(lineRow, this.lineFromCol);  // Path ID on the second path side
                    int to = this.lineTable.getInt(lineRow, this.lineToCol);
                    int incrementB = this.lineTable.getInt(lineRow, this.lineStepCol);

                    // Line weight is the step along the second path's rows.
                    float lineWeightB = this.lineTable.getFloat(lineRow, this.lineWeightCol);
                    int lineF = Math.round(lineWeightB);
                    lineF = Math.max(lineF, 1);

                    for (int xAxis = lastId; xAxis <= blockIncrementA; xAxis = xAxis + factor) {

                        for (int yAxis = to; yAxis <= incrementB; yAxis = yAxis + lineF) {
                            this.writeTraceRow(firstId, xAxis, from, yAxis);
                        }
                    }

                }

                // Report the number of trace records written so far
                String msg = String.format(STRINGS[8], this.traceIdCounter - 999);
                System.out.println(msg);
                monitor.setMessage_Level2(msg);
            }

            // After all of the trace records are generated, append any remaining records to the trace file.
            try {
                if (this.traceBuffer.row_count() > 0) {
                    this.traceWriter.appendTable(this.traceBuffer);
                    this.traceBuffer.row_clear(false);
                }
            }
            catch (Exception e) {
                throw e;
            }

            this.traceWriter.finishedAppending(null);
            this.traceWriter = null;
            monitor.setMessage_Level1(STRINGS[56]);

            new TraceTable_Huge_Wrapper(this.traceDir);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void readFileRecords(IProgressMonitor monitor) {
        try {

            // Open the file for reading ...
            BufferedReader txtFile = new BufferedReader(new FileReader((this.inputFile)));
            String inputLine = txtFile.readLine();

            ArrayList<String> recordColumns;
            int line = -9999;
            int block = -9999;
            int firstPathId = 999;
            int secondPathId = 999;

            // Read until the end of the file is reached or the operation is cancelled ...
            while (inputLine != null && !cancelled) {

                // Parse the input record ...
                recordColumns = Tools_Strings.tokenizer(inputLine);

                // Node record: id, x, y, value, mode
                if (recordColumns.size() >= 6) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[73])) {
                        int id = Integer.parseInt(recordColumns.get(1));
                        int xCoord = Integer.parseInt(recordColumns.get(2));
                        int yCoord = Integer.parseInt(recordColumns.get(3));
                        float cost = Float.parseFloat(recordColumns.get(4));
                        int mode = Integer.parseInt(recordColumns.get(5));

                        int tableRow = this.nodeTable.row_increment();
                        this.nodeTable.putInt(tableRow, nodeIdCol, id);
                        this.nodeTable.putInt(tableRow, nodeXCol, xCoord);
                        this.nodeTable.putInt(tableRow, nodeYCol, yCoord);
                        this.nodeTable.putFloat(tableRow, nodeValueCol, cost);
                        this.nodeTable.putInt(tableRow, nodeModeCol, mode);
                    }
                }

                // Segment record: id, from, to, weight, mode, label
                if (recordColumns.size() >= 7) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[81])) {
                        int id = Integer.parseInt(recordColumns.get(1));
                        int from = Integer.parseInt(recordColumns.get(2));
                        int to = Integer.parseInt(recordColumns.get(3));
                        float weightB = Float.parseFloat(recordColumns.get(4));
                        int modeB = Integer.parseInt(recordColumns.get(5));
                        String labelB = recordColumns.get(6);

                        int tableRow = this.segmentTable.row_increment();
                        this.segmentTable.putInt(tableRow, segIdCol, id);
                        this.segmentTable.putInt(tableRow, segStartCol, from);
                        this.segmentTable.putInt(tableRow, segEndCol, to);
                        this.segmentTable.putFloat(tableRow, segWeightCol, weightB);
                        this.segmentTable.putInt(tableRow, segModeCol, modeB);
                        this.segmentTable.putString(tableRow, segLabelCol, labelB);
                    }
                }

                // Block ID record: id
                if (recordColumns.size() >= 2) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[5])) {
                        block = Integer.parseInt(recordColumns.get(1));
                    }
                }

                // Block record: four values, stored under the current block ID
                if (recordColumns.size() >= 5) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[58])) {
                        int minValue = Integer.parseInt(recordColumns.get(1));
                        int maxValue = Integer.parseInt(recordColumns.get(2));
                        int step = Integer.parseInt(recordColumns.get(3));
                        float weight = Float.parseFloat(recordColumns.get(4));

                        int tableRow = this.blockTable.row_increment();
                        this.blockTable.putInt(tableRow, blockIdCol, block);
                        this.blockTable.putInt(tableRow, blockMinCol, minValue);
                        this.blockTable.putInt(tableRow, blockMaxCol, maxValue);
                        this.blockTable.putInt(tableRow, blockStepCol, step);
                        this.blockTable.putFloat(tableRow, blockWeightCol, weight);
                    }
                }

                // Line ID record: id
                if (recordColumns.size() >= 2) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[32])) {
                        line = Integer.parseInt(recordColumns.get(1));
                    }
                }

                // Line record: four values, stored under the current line ID
                if (recordColumns.size() >= 5) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[43])) {
                        int fromA = Integer.parseInt(recordColumns.get(1));
                        int toB = Integer.parseInt(recordColumns.get(2));
                        int incrementA = Integer.parseInt(recordColumns.get(3));
                        float weightA = Float.parseFloat(recordColumns.get(4));

                        int tableRow = this.lineTable.row_increment();
                        this.lineTable.putInt(tableRow, lineIdCol, line);
                        this.lineTable.putInt(tableRow, lineFromCol, fromA);
                        this.lineTable.putInt(tableRow, lineToCol, toB);
                        this.lineTable.putInt(tableRow, lineStepCol, incrementA);
                        this.lineTable.putFloat(tableRow, lineWeightCol, weightA);
                    }
                }

                // Second path record: path id, from row, to row, row step, start x, start y, end x, end y, distance
                if (recordColumns.size() >= 10) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[0])) {
                        int pathId = Integer.parseInt(recordColumns.get(1));
                        int fromRow = Integer.parseInt(recordColumns.get(2));
                        int toRow = Integer.parseInt(recordColumns.get(3));

                        float rowStepFloat = Float.parseFloat(recordColumns.get(4));
                        int rowStep = Math.round(rowStepFloat);
                        rowStep = Math.max(rowStep, 1);

                        double fromLon = Double.parseDouble(recordColumns.get(5));
                        double fromLat = Double.parseDouble(recordColumns.get(6));
                        double toLon = Double.parseDouble(recordColumns.get(7));
                        double toLat = Double.parseDouble(recordColumns.get(8));
                        double totalDist = Double.parseDouble(recordColumns.get(9));

                        double xPerRow = 0;
                        double yPerRow = 0;

                        if (toRow > fromRow) {
                            xPerRow = (toLon - fromLon) / (double) (toRow - fromRow);
                            yPerRow = (toLat - fromLat) / (double) (toRow - fromRow);
                        }

                        int pathStepCount = 1 + (toRow - fromRow) / rowStep;

                        for (int i = 0; i < pathStepCount; ++i) {

                            // Each step along the path gets its own record
                            secondPathId++;

                            int rowIx = fromRow + (i * rowStep);
                            double longitude = fromLon + (xPerRow * (rowIx - fromRow));
                            double latitude = fromLat + (yPerRow * (rowIx - fromRow));
                            int tripRow = this.secondPathTable.row_increment();
                            try {
                                this.secondPathTable.putInt(tripRow, this.secondIdCol, secondPathId);
                                this.secondPathTable.putInt(tripRow, this.secondRowCol, rowIx);
                                this.secondPathTable.putInt(tripRow, this.secondLinkCol, pathId);
                                this.secondPathTable.putInt(tripRow, this.secondFlagCol, 1);
                                this.secondPathTable.putDouble(tripRow, this.secondLonCol, longitude);
                                this.secondPathTable.putDouble(tripRow, this.secondLatCol, latitude);
                                this.secondPathTable.putDouble(tripRow, this.secondDistCol, totalDist);
                            }
                            catch (Exception e) {
                                throw e;
                            }
                        }

                    }
                }

                // First path record: same layout as the second path record
                if (recordColumns.size() >= 10) {
                    if (recordColumns.get(0).equalsIgnoreCase(STRINGS[90])) {
                        int pathId = Integer.parseInt(recordColumns.get(1));
                        int fromRow = Integer.parseInt(recordColumns.get(2));
                        int toRow = Integer.parseInt(recordColumns.get(3));

                        float rowStepFloat = Float.parseFloat(recordColumns.get(4));
                        int rowStep = Math.round(rowStepFloat);
                        rowStep = Math.max(rowStep, 1);

                        double fromLon = Double.parseDouble(recordColumns.get(5));
                        double fromLat = Double.parseDouble(recordColumns.get(6));
                        double toLon = Double.parseDouble(recordColumns.get(7));
                        double toLat = Double.parseDouble(recordColumns.get(8));
                        double totalDist = Double.parseDouble(recordColumns.get(9));

                        double xPerRow = 0;
                        double yPerRow = 0;

                        if (toRow > fromRow) {
                            xPerRow = (toLon - fromLon) / (double) (toRow - fromRow);
                            yPerRow = (toLat - fromLat) / (double) (toRow - fromRow);
                        }

                        int pathStepCount = 1 + (toRow - fromRow) / rowStep;

                        for (int i = 0; i < pathStepCount; ++i) {

                            // Each step along the path gets its own record
                            firstPathId++;

                            int rowIx = fromRow + (i * rowStep);
                            double longitude = fromLon + (xPerRow * (rowIx - fromRow));
                            double latitude = fromLat + (yPerRow * (rowIx - fromRow));
                            int tripRow = this.firstPathTable.row_increment();
                            try {
                                this.firstPathTable.putInt(tripRow, this.firstIdCol, firstPathId);
                                this.firstPathTable.putInt(tripRow, this.firstRowCol, rowIx);
                                this.firstPathTable.putInt(tripRow, this.firstLinkCol, pathId);
                                this.firstPathTable.putInt(tripRow, this.firstFlagCol, 1);
                                this.firstPathTable.putDouble(tripRow, this.firstLonCol, longitude);
                                this.firstPathTable.putDouble(tripRow, this.firstLatCol, latitude);
                                this.firstPathTable.putDouble(tripRow, this.firstDistCol, totalDist);
                            }
                            catch (Exception e) {
                                throw e;
                            }
                        }
                    }
                }

                // Read the next line from the input file ...
                inputLine = txtFile.readLine();
            }

            // The file was read successfully ...
            txtFile.close();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
        }
    }

}
