package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Geometry.GeometryFile;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Date;

public class SegyImport3 extends ActionBase {

    protected String baseDirectory = "";
    protected String subDirectoryName = "";
    protected String outputDirectory = "";
    protected String workDirectory = "";
    protected String sortOrder = lookupStrings[44];
    protected boolean postStack = true;
    protected String segyFileName;
    protected Segy segy = new Segy();
    protected long totalTraces = 0;
    protected long tracesProcessed = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected GeometryFile geometry = new GeometryFile();
    protected long tracesWritten = 0;

    protected String tableDirectory;

    protected String databasePath;
    protected DatabaseConnection database;
    protected Table_Abstract table;
    protected long sequenceNumber = 1;

    public SegyImport3() {
        title = lookupStrings[51];
        bufferSize = 1024;
    }

    @Override
    protected void initialize() {
    }


    protected boolean createWorkDirectory() {
        try {
            workDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[46]);
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    protected boolean checkSegyFile() {
        try {
            if (!parameters.string_exists(lookupStrings[5])) {
                errorMessage = lookupStrings[33];
                hasError = true;
                return false;
            }
            segyFileName = parameters.string_get(lookupStrings[10]);
            segy.setFileName(segyFileName);
            if (!segy.isFileOK()) {
                errorMessage = lookupStrings[19];
                hasError = true;
                return false;
            }
            totalTraces = segy.traceCount();
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    protected boolean checkOutputDirectory() {
        try {
            if (!parameters.string_exists(lookupStrings[2])) {
                errorMessage = lookupStrings[30];
                hasError = true;
                return false;
            }
            baseDirectory = parameters.string_get(lookupStrings[12]);
            if (!Tools_FileSystem.exists_path(baseDirectory)) {
                errorMessage = lookupStrings[50];
                hasError = true;
                return false;
            }
            outputDirectory = baseDirectory + "" + subDirectoryName;
            if (Tools_FileSystem.exists_path(outputDirectory)) {
                errorMessage = lookupStrings[14];
                hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    protected boolean checkDictionary() {
        try {
            if (!parameters.string_exists(lookupStrings[28])) {
                errorMessage = lookupStrings[45];
                hasError = true;
                return false;
            }
            sortOrder = parameters.string_get(lookupStrings[1]);
            postStack = sortOrder.equalsIgnoreCase(lookupStrings[11]);

            if (!parameters.string_exists(lookupStrings[37])) {
                errorMessage = lookupStrings[13];
                hasError = true;
                return false;
            }
            String dictionaryFileName = parameters.string_get(lookupStrings[8]);
            segyDictionary.setOpenFileName(dictionaryFileName);
            if (!segyDictionary.isFileNameValid()) {
                errorMessage = lookupStrings[27];
                hasError = true;
                return false;
            }

            if (!segyDictionary.isValidPostStack(postStack)) {
                errorMessage = lookupStrings[31];
                hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }

    protected boolean checkSubDirectoryName() {
        try {
            if (!parameters.string_exists(lookupStrings[24])) {
                errorMessage = lookupStrings[32];
                hasError = true;
                return false;
            }
            subDirectoryName = parameters.string_get(lookupStrings[42]);
            if (subDirectoryName.length() <= 1) {
                errorMessage = lookupStrings[40];
                hasError = true;
                return false;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
    }


    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        try {
            if (!checkDictionary())
                return false;
            if (!checkSegyFile())
                return false;
            if (!checkSubDirectoryName())
                return false;
            if (!checkOutputDirectory())
                return false;

            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, subDirectoryName);
            if (!createWorkDirectory())
                return false;

            try {
                geometry.allocate((int) totalTraces);
                processSegy(segy, progressMonitor);
                if (postStack) {
                    geometry.finish();
                }
            } catch (Exception ex) {
                throw wrapException(ex);
            }

            if (cancelled) {
                Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = lookupStrings[52];
                hasError = true;
                return false;
            }

            progressMonitor.setMessage_Level1(lookupStrings[16]);
            if (postStack) {
                String geometryFileName = outputDirectory + lookupStrings[4];
                geometry.save(geometryFileName);
            }

            String mappingFileName = outputDirectory + lookupStrings[38] + Segy_Dictionary.FILE_SUFFIX;
            segyDictionary.setFileName(mappingFileName);

            ParameterTree parameters = new ParameterTree();

            Date now = new Date();
            String sNow = now.toString();

            parameters.long_put(lookupStrings[22], tracesWritten);
            parameters.string_put(lookupStrings[18], lookupStrings[10]);
            parameters.string_put(lookupStrings[8], mappingFileName);
            parameters.string_put(lookupStrings[48], sNow);
            parameters.string_put(lookupStrings[1], sortOrder);
            parameters.string_put(lookupStrings[10], segyFileName);
            parameters.int_put(lookupStrings[20], segy.samplesPerTrace());
            parameters.double_put(lookupStrings[25], segy.sampleInterval());

            String parmFileName = outputDirectory + lookupStrings[17];
            parameters.save(parmFileName);

        } catch (Exception e) {
            ExceptionMonitor.add(e);
            errorMessage = e.getMessage();
            hasError = true;
            return false;
        }
        return true;

    }


    protected void writeEnsemble(long traceNumber, Ensemble ensemble) {
        try {
            Tools_Ensemble.setHeaderLong(ensemble, lookupStrings[36], lookupStrings[3], 0, traceNumber, 1);
            Tools_Ensemble.setHeaderLong(ensemble, lookupStrings[39], lookupStrings[23], 0, sequenceNumber, 1);
            sequenceNumber += ensemble.traceCount();

            if (database == null) {
                try {
                    table = Tools_Ensemble.createEmptyTable(ensemble, lookupStrings[39]);
                    tableDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, lookupStrings[49]);
                    databasePath = tableDirectory + lookupStrings[9];
                    database = JdbcHelper.createForDefaultDriver(false, databasePath);
                    database.createTable(table);

                    if (postStack) {
                        try {
                            database.createIndex(lookupStrings[39], lookupStrings[47]);
                            database.createIndex(lookupStrings[39], lookupStrings[26]);
                        } catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    } else {
                        database.createIndex(lookupStrings[39], lookupStrings[0]);
                    }
                } catch (Exception ex) {
                    throw wrapException(ex);
                }
            }
            table.populateFromEnsemble(ensemble);
            database.exportInsertStatements(table, 0);

            if (postStack) {
                int iInLine = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[34]);
                int iXLine = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[29]);
                int iX = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[6]);
                int iY = ensemble.dictionary().getEntryIndex(lookupStrings[39], lookupStrings[7]);

                for (int i = 0; i < ensemble.traceCount(); ++i) {
                    com.SoldeBex.Data.Column_Abstract header = ensemble.trace(i).header();

                    double x = header.getDouble(iInLine);
                    double y = header.getDouble(iXLine);
                    int inLine = header.getInt(iX);
                    int xLine = header.getInt(iY);

                    try {
                        geometry.addTrace(inLine, xLine, x, y);
                    } catch (Exception ex) {
                        throw wrapException(ex);
                    }
                }
            }
            tracesWritten += ensemble.traceCount();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void processSegy(Segy segy, IProgressMonitor progressMonitor) {
        try {

            if (cancelled)
                return;

            this.segy.setSegyDictionary(segyDictionary);

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(lookupStrings[39], lookupStrings[21], DataType.Int);

            int traceNumber = 0;
            final int TRACES_PER_BATCH = 2000;
            long[] documentTraceNumbers = new long[TRACES_PER_BATCH];

            int headerBytes = segy.bytesPerTrace();
            int bufferBytes = headerBytes * TRACES_PER_BATCH;

            ByteBuffer segyBuffer = ByteBuffer_Shared.buffer(0, bufferBytes);
            segyBuffer.order(segy.binaryHeader().byteOrder);
            RandomAccessFile file = null;
            file = new RandomAccessFile(segy.fileName(), "");

            while (traceNumber < segy.traceCount()) {

                if (cancelled)
                    break;

                for (int i = 0; i < TRACES_PER_BATCH; ++i) {
                    documentTraceNumbers[i] = i + traceNumber;
                }

                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, documentTraceNumbers, TRACES_PER_BATCH, true, true);
                com.SoldeBex.Ensemble.Tools_Ensemble.computeMaximumAmplitude(ensemble, lookupStrings[35]);
                com.SoldeBex.Ensemble.Tools_Ensemble.computeAverageAmplitude(ensemble, lookupStrings[43]);
                writeEnsemble(traceNumber, ensemble);
                tracesProcessed += ensemble.traceCount();

                String message = String.format(lookupStrings[15], tracesProcessed);
                progressMonitor.setMessage_Level1(message);
                double percentage = 100.0 * tracesProcessed / totalTraces;
                progressMonitor.setPercentDone(percentage);
                traceNumber += TRACES_PER_BATCH;
            }
            file.close();

            System.out.println(String.format(lookupStrings[41], tracesProcessed));
            System.gc();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    private static final String[] lookupStrings;

    // Decodes the packed string table used throughout this class.
    static {
        String[] decoded = new String[53];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0003';
        int offset = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); lookupStrings = decoded; } else
        decode:
        while (true) {
            int key = 87;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 127;
                            break;
                        case 2:
                            mask = 54;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 16;
                            break;
                        case 5:
                            mask = 13;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        lookupStrings = decoded;
                        break decode;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue decode;
                        }
                        packed = "";
                        packedLength = ""
                                .length();
                        chunkLength = '\u001d';
                        offset = -1;
                        break;
                }
                key = 100;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }

    private static Exception wrapException(Exception cause) {
        return cause;
    }
}
