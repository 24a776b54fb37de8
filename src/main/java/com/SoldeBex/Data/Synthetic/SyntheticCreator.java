package com.SoldeBex.Data.Synthetic;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;

/**
 * Synthetic model generator.
 *
 * <p>Creates synthetic shot and receiver geometries on regular grids with
 * configurable counts and spacing, and a layered velocity model. Generates:</p>
 * <ul>
 *   <li>Regular grid shot/receiver positions with configurable spacing</li>
 *   <li>Synthetic traces with a direct arrival and head waves from three deeper layers</li>
 *   <li>Shot and receiver geometry tables</li>
 *   <li>Binary pick files</li>
 * </ul>
 *
 * <p><b>Default velocity model:</b></p>
 * <pre>
 * Layer 1: v1 = 3000, thick1 = 300
 * Layer 2: v2 = 5000, thick2 = 300
 * Layer 3: v3 = 7000, thick3 = 300
 * Layer 4: v4 = 9000
 * </pre>
 */
public class SyntheticCreator {

    // Data storage
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    protected HashMap_Integer shotRowMap;
    protected HashMap_Integer receiverRowMap;

    // Grid dimensions
    protected int numShots;
    protected int numReceivers;
    protected int receiversPerShot;
    protected long totalTraces;

    // Spacing parameters
    protected double shotSpacingY;
    protected double shotSpacingX;
    protected double receiverSpacingX;
    protected double receiverSpacingY;

    // Geometry bounds
    protected int shotGridCols;
    protected int receiverGridCols;
    protected int shotGridRows;
    protected int receiverGridRows;
    protected double shotOriginX;
    protected double shotOriginY;
    protected double receiverOriginX;
    protected double receiverOriginY;
    protected double maxOffsetX;
    protected double maxOffsetY;
    protected double shotSpanX;
    protected double shotSpanY;
    protected double receiverSpanX;
    protected double receiverSpanY;

    // Receiver window for each shot
    protected int receiverWindowCols;
    protected int receiverWindowRows;

    // Sample parameters
    protected double sampleLength;

    // Velocity model
    protected double thickness1;
    protected double thickness2;
    protected double thickness3;
    protected double velocity1;
    protected double velocity2;
    protected double velocity3;
    protected double velocity4;

    // Default values
    public static final int defaultShotCount = 1000;
    public static final int defaultReceiverCount = 2000;
    public static final int defaultReceiversPerShot = 500;
    public static final double defaultShotSpacingY = 100.0;
    public static final double defaultShotSpacingX = 800.0;
    public static final double defaultReceiverSpacingX = 100.0;
    public static final double defaultReceiverSpacingY = 800.0;
    public static final double defaultSampleLength = 2000.0;
    public static final double defaultMaxOffsetX = 100000.0;
    public static final double defaultMaxOffsetY = 100000.0;
    public static final double defaultThickness1 = 300.0;
    public static final double defaultThickness2 = 300.0;
    public static final double defaultThickness3 = 300.0;
    public static final double defaultVelocity1 = 3000.0;
    public static final double defaultVelocity2 = 5000.0;
    public static final double defaultVelocity3 = 7000.0;
    public static final double defaultVelocity4 = 9000.0;

    private static boolean debugFlag = false;

    // Decoded string table
    private static final String[] strings;

    // Decodes the string table
    static {
        String[] decoded = new String[52];
        int count = 0;
        setDebugFlag(false);
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int seed = 96;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int charIndex = 0;
                while (true) {
                    if (chars.length <= charIndex) {
                        String value = new String(chars).intern();
                        switch (stage) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                strings = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = "".length();
                                chunkLength = '\t';
                                position = -1;
                                break;
                        }
                        seed = 30;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        stage = 0;
                        break;
                    }
                    int key;
                    switch (charIndex % 7) {
                        case 0:
                            key = 43;
                            break;
                        case 1:
                            key = 59;
                            break;
                        case 2:
                            key = 113;
                            break;
                        case 3:
                            key = 69;
                            break;
                        case 4:
                            key = 89;
                            break;
                        case 5:
                            key = 14;
                            break;
                        default:
                            key = 40;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (seed ^ key));
                    charIndex++;
                }
            }
        }
    }

    /**
     * Constructor.
     */
    public SyntheticCreator() {
        boolean debugFlag = getDebugFlag();
        boolean priorDebugFlag = debugFlag;

        shotTable = new Table_Memory();
        receiverTable = new Table_Memory();

        if (ExceptionMonitor.getControlFlags() != null) {
            debugFlag = ! priorDebugFlag;
            setDebugFlag(debugFlag);
        }
    }

    /**
     * Create a synthetic ensemble.
     * @param ensemble the ensemble to fill in
     * @param shotIndex the id of the shot
     * @param addData if true, add synthetic samples; otherwise each trace gets a single empty sample.
     */
    public void createEnsemble(Ensemble ensemble, int shotIndex, boolean addData) {
        int looped = isRelease() ? 1 : 0;  // 1 in release mode, 0 in debug mode

        try {
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int shotPointEntry = dictionary.addEntry(strings[39], strings[7], DataType.Int);
            int shotLineEntry = ensemble.dictionary().addEntry(strings[23], strings[35], DataType.Int);
            int shotSubPointEntry = ensemble.dictionary().addEntry(strings[23], strings[37], DataType.Int);
            int shotXEntry = ensemble.dictionary().addEntry(strings[23], strings[8], DataType.Double);
            int shotYEntry = ensemble.dictionary().addEntry(strings[23], strings[20], DataType.Double);
            int shotZEntry = ensemble.dictionary().addEntry(strings[23], strings[45], DataType.Double);
            int shotSourceEntry = ensemble.dictionary().addEntry(strings[23], strings[22], DataType.Int);
            int shotReleaseEntry = ensemble.dictionary().addEntry(strings[23], strings[32], DataType.Bool);

            int receiverPointEntry = ensemble.dictionary().addEntry(strings[43], strings[14], DataType.Int);
            int recLineEntry = ensemble.dictionary().addEntry(strings[25], strings[3], DataType.Int);
            int recSubPointEntry = ensemble.dictionary().addEntry(strings[25], strings[16], DataType.Int);
            int recXEntry = ensemble.dictionary().addEntry(strings[25], strings[8], DataType.Double);
            int recYEntry = ensemble.dictionary().addEntry(strings[25], strings[20], DataType.Double);
            int recZEntry = ensemble.dictionary().addEntry(strings[25], strings[11], DataType.Double);
            int recReleaseEntry = ensemble.dictionary().addEntry(strings[25], strings[42], DataType.Bool);
            int TraceTypeIndex = ensemble.dictionary().addEntry(strings[29], strings[10], DataType.Int);

            int midpointXEntry = ensemble.dictionary().addEntry(strings[19], strings[18], DataType.Double);
            int midpointYEntry = ensemble.dictionary().addEntry(strings[19], strings[48], DataType.Double);
            int midpointXCellsEntry = ensemble.dictionary().addEntry(strings[19], strings[21], DataType.Int);
            int midpointYCellsEntry = ensemble.dictionary().addEntry(strings[19], strings[27], DataType.Int);
            int minSampleEntry = ensemble.dictionary().addEntry(strings[19], strings[4], DataType.Int);

            int shotRow = shotRowMap.get(shotIndex);

            int shotPointCol = shotTable.column_indexOfColumn(strings[14]);
            int shotLineCol = shotTable.column_indexOfColumn(strings[3]);
            int shotSubPointCol = shotTable.column_indexOfColumn(strings[16]);
            int shotXCol = shotTable.column_indexOfColumn(strings[8]);
            int shotYCol = shotTable.column_indexOfColumn(strings[20]);
            int shotSourceCol = shotTable.column_indexOfColumn(strings[44]);
            int shotReleaseCol = shotTable.column_indexOfColumn(strings[42]);

            int recPointCol = receiverTable.column_indexOfColumn(strings[14]);
            int recLineCol = receiverTable.column_indexOfColumn(strings[3]);
            int recSubPointCol = receiverTable.column_indexOfColumn(strings[16]);
            int recXCol = receiverTable.column_indexOfColumn(strings[8]);
            int recYCol = receiverTable.column_indexOfColumn(strings[20]);
            int recReleaseCol = receiverTable.column_indexOfColumn(strings[42]);

            int shotPoint = shotTable.getInt(shotRow, shotPointCol);
            int shotLine = shotTable.getInt(shotRow, shotLineCol);
            int shotSubPoint = shotTable.getInt(shotRow, shotSubPointCol);
            double xPos = shotTable.getDouble(shotRow, shotXCol);
            double yPos = shotTable.getDouble(shotRow, shotYCol);
            int shotSource = shotTable.getInt(shotRow, shotSourceCol);
            boolean skip = shotTable.getBool(shotRow, shotReleaseCol);

            int[] recEnsIndexes = findReceivers(shotIndex);

            receivers:
            {
                for (int receiverId : recEnsIndexes) {
                    EnsembleTrace ensTrace = ensemble.addTrace();

                    int receiverRow = receiverRowMap.get(receiverId);
                    int recPoint = receiverTable.getInt(receiverRow, recPointCol);
                    int recLine = receiverTable.getInt(receiverRow, recLineCol);
                    int recSubPoint = receiverTable.getInt(receiverRow, recSubPointCol);
                    double recEntryX = receiverTable.getDouble(receiverRow, recXCol);
                    double recEntryY = receiverTable.getDouble(receiverRow, recYCol);
                    boolean skipRecEntry = receiverTable.getBool(receiverRow, recReleaseCol);

                    ensTrace.header().putInt(TraceTypeIndex, 1);

                    ensTrace.header().putInt(shotPointEntry, shotPoint);
                    ensTrace.header().putInt(shotLineEntry, shotLine);
                    ensTrace.header().putInt(shotSubPointEntry, shotSubPoint);
                    ensTrace.header().putDouble(shotXEntry, xPos);
                    ensTrace.header().putDouble(shotYEntry, yPos);
                    ensTrace.header().putDouble(shotZEntry, 100.0);
                    ensTrace.header().putInt(shotSourceEntry, shotSource);
                    ensTrace.header().putBool(shotReleaseEntry, skip);

                    ensTrace.header().putInt(receiverPointEntry, recPoint);
                    ensTrace.header().putInt(recLineEntry, recLine);
                    ensTrace.header().putInt(recSubPointEntry, recSubPoint);
                    ensTrace.header().putDouble(recXEntry, recEntryX);
                    ensTrace.header().putDouble(recYEntry, recEntryY);
                    ensTrace.header().putDouble(recZEntry, 100.0);
                    ensTrace.header().putBool(recReleaseEntry, skipRecEntry);

                    double xx = (xPos + recEntryX) / 2.0;
                    double yy = (yPos + recEntryY) / 2.0;
                    int midPointXCells = (int) (xx / 100.0);
                    int midPointYCells = (int) (yy / 100.0);
                    try {
                        ensTrace.header().putDouble(midpointXEntry, xx);
                        ensTrace.header().putDouble(midpointYEntry, yy);
                        ensTrace.header().putInt(midpointXCellsEntry, midPointXCells);
                        ensTrace.header().putInt(midpointYCellsEntry, midPointYCells);
                    } catch (Exception ex) {
                        throw passException(ex);
                    }

                    if (looped == 0) break receivers;
                }  // end of receivers loop
                Tools_Ensemble.computeAzimuthAndOffset(ensemble);
            }

            int offsetEntry = ensemble.dictionary().getEntryIndex(strings[19], strings[34]);
            if (addData) {  // create samples
                double sampleInterval = 4.0;
                int sampleCt = (int) (0.5 + sampleLength / sampleInterval);
                float[] samples = new float[sampleCt];

                int ii = 0;
                traces:
                while (ii < ensemble.traceCount()) {
                    EnsembleTrace ensTrace = ensemble.trace(ii);
                    double offset = ensTrace.header().getDouble(offsetEntry);

                    Arrays.fill(samples, 0.0F);

                    // direct arrival
                    double time1 = 1000.0 * offset / velocity1;
                    if (looped == 0) return;
                    for (int i = 0; i < samples.length; i++) {
                        float lag = (float) Math.abs(0.001 * (time1 - i * sampleInterval));
                        float wavelet = (float) (Math.cos(lag / 0.007F) * Math.exp(0.0 - lag / 0.012F));
                        samples[i] += 100.0F * wavelet;
                        if (looped == 0) continue traces;
                    }

                    // head wave from layer 2
                    double delay2 = 1000.0 * thickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double time2 = 2.0 * delay2 + 1000.0 * offset / velocity2;
                    for (int i = 0; i < samples.length; i++) {
                        float lag = (float) Math.abs(0.001 * (time2 - i * sampleInterval));
                        float wavelet = (float) (Math.cos(lag / 0.007F) * Math.exp(0.0 - lag / 0.012F));
                        samples[i] += 100.0F * wavelet;
                        if (looped == 0) continue traces;
                    }

                    // head wave from layer 3
                    double delay3 = 1000.0 * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1)
                            + 1000.0 * thickness2 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double time3 = 2.0 * delay3 + 1000.0 * offset / velocity3;
                    for (int i = 0; i < samples.length; i++) {
                        float lag = (float) Math.abs(0.001 * (time3 - i * sampleInterval));
                        float wavelet = (float) (Math.cos(lag / 0.007F) * Math.exp(0.0 - lag / 0.012F));
                        samples[i] += 100.0F * wavelet;
                        if (looped == 0) continue traces;
                    }

                    // head wave from layer 4
                    double delay4 = 1000.0 * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1)
                            + 1000.0 * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2)
                            + 1000.0 * thickness3 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double time4 = 2.0 * delay4 + 1000.0 * offset / velocity4;
                    for (int i = 0; i < samples.length; i++) {
                        float lag = (float) Math.abs(0.001 * (time4 - i * sampleInterval));
                        float wavelet = (float) (Math.cos(lag / 0.007F) * Math.exp(0.0 - lag / 0.012F));
                        samples[i] += 100.0F * wavelet;
                        if (looped == 0) continue traces;
                    }

                    double pick1 = Math.min(time1, time2);
                    double pick2 = Math.min(time3, time4);
                    double firstArrival = Math.min(pick1, pick2);
                    ensTrace.header().putInt(minSampleEntry, (int) firstArrival);
                    ensTrace.data().insertArray(samples, sampleCt);
                    ensTrace.data().setSampleInterval((float) sampleInterval);
                    ensTrace.data().setFirstSampleCoord(0.0F);
                    ii++;
                    if (looped == 0) return;
                } // go on to next trace
                return;
            }
            else {
                for (int ii = 0; ii < ensemble.traceCount(); ii++) {
                    EnsembleTrace ensTrace = ensemble.trace(ii);
                    float[] samples = new float[1];

                    double offset = ensTrace.header().getDouble(offsetEntry);

                    // direct arrival
                    double time1 = 1000.0 * offset / velocity1;

                    // head waves from the deeper layers
                    double delay2 = 1000.0 * thickness1 * Math.sqrt(velocity2 * velocity2 - velocity1 * velocity1) / (velocity2 * velocity1);
                    double time2 = 2.0 * delay2 + 1000.0 * offset / velocity2;

                    double delay3 = 1000.0 * thickness1 * Math.sqrt(velocity3 * velocity3 - velocity1 * velocity1) / (velocity3 * velocity1)
                            + 1000.0 * thickness2 * Math.sqrt(velocity3 * velocity3 - velocity2 * velocity2) / (velocity3 * velocity2);
                    double time3 = 2.0 * delay3 + 1000.0 * offset / velocity3;

                    double delay4 = 1000.0 * thickness1 * Math.sqrt(velocity4 * velocity4 - velocity1 * velocity1) / (velocity4 * velocity1)
                            + 1000.0 * thickness2 * Math.sqrt(velocity4 * velocity4 - velocity2 * velocity2) / (velocity4 * velocity2)
                            + 1000.0 * thickness3 * Math.sqrt(velocity4 * velocity4 - velocity3 * velocity3) / (velocity4 * velocity3);
                    double time4 = 2.0 * delay4 + 1000.0 * offset / velocity4;

                    double pick1 = Math.min(time1, time2);
                    double pick2 = Math.min(time3, time4);
                    double firstArrival = Math.min(pick1, pick2);
                    try {
                        ensTrace.header().putInt(minSampleEntry, (int) firstArrival);
                        ensTrace.data().insertArray(samples, 1);
                        ensTrace.data().setSampleInterval(4.0F);
                        ensTrace.data().setFirstSampleCoord(0.0F);
                    } catch (Exception ex) {
                        throw passException(ex);
                    }
                    if (looped == 0) return;
                } // go on to next trace
            } // end of either / or
            return;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    } // endcreateEnsemble


    /**
     * Creates shot and receiver geometry.
     */
    public void createGeometry(ParameterTree parameterTree) {
        int looped = isRelease() ? 1 : 0;  // 1 in release mode, 0 in debug mode

        try {
            numShots = parameterTree.int_get(  strings[24], defaultShotCount );
            numReceivers = parameterTree.int_get(  strings[30],  defaultReceiverCount );
            receiversPerShot = parameterTree.int_get(  strings[31], defaultReceiversPerShot );
            shotSpacingY = parameterTree.double_get(  strings[28], defaultShotSpacingY );
            shotSpacingX = parameterTree.double_get(  strings[40], defaultShotSpacingX );
            receiverSpacingX = parameterTree.double_get(  strings[0],  defaultReceiverSpacingX );
            receiverSpacingY = parameterTree.double_get(  strings[47], defaultReceiverSpacingY );
            maxOffsetX = parameterTree.double_get(  strings[50], defaultMaxOffsetX );
            maxOffsetY = parameterTree.double_get(  strings[5],  defaultMaxOffsetY );
            totalTraces =  numShots * receiversPerShot;
            sampleLength = parameterTree.double_get(  strings[26], 3000.0 );

            shotTable.setName( strings[23] );
            receiverTable.setName( strings[25] );

            int SHOTS_ID_COL = shotTable.column_append(strings[33], DataType.Int );
            int SHOTS_ROW_COL = shotTable.column_append(strings[3], DataType.Int );
            int SHOTS_COL_COL = shotTable.column_append(strings[14], DataType.Int );
            int shotSubLocCol = shotTable.column_append(strings[16], DataType.Int );
            int shotXCol = shotTable.column_append(strings[8], DataType.Double );
            int shotYCol = shotTable.column_append(strings[20], DataType.Double );
            int shotZCol = shotTable.column_append(strings[11], DataType.Double );
            int shotSourceCol = shotTable.column_append(strings[44], DataType.Int );
            int releaseFlagCol = shotTable.column_append(strings[42], DataType.Bool );

            int RECEIVERS_ID_COL = receiverTable.column_append(strings[36], DataType.Int );
            int RECEIVERS_ROW_COL = receiverTable.column_append(strings[3], DataType.Int );
            int RECEIVERS_COL_COL = receiverTable.column_append(strings[14], DataType.Int );
            int recSbLocCol = receiverTable.column_append(strings[16], DataType.Int );
            int recXCol = receiverTable.column_append(strings[8], DataType.Double );
            int RECEIVERS_Y_COL = receiverTable.column_append(strings[20], DataType.Double );
            int recZCol = receiverTable.column_append(strings[11], DataType.Double );
            int recReleaseFlagCol = receiverTable.column_append(strings[42], DataType.Bool );

            shotGridCols = (int)java.lang.Math.sqrt((double)numShots*(shotSpacingX/shotSpacingY));
            receiverGridCols = (int)java.lang.Math.sqrt((double)numReceivers*(receiverSpacingY/receiverSpacingX));
            shotGridRows = (int)java.lang.Math.ceil((double)numShots/java.lang.Math.sqrt((double)numShots*(shotSpacingX/shotSpacingY)));
            receiverGridRows = (int)java.lang.Math.ceil((double)numReceivers/java.lang.Math.sqrt((double)numReceivers*(receiverSpacingY/receiverSpacingX)));
            shotSpanX = (shotGridRows-1)*shotSpacingX;
            shotSpanY = (shotGridCols-1)*shotSpacingY;
            receiverSpanX = (receiverGridCols-1)*receiverSpacingX;
            receiverSpanY = (receiverGridRows-1)*receiverSpacingY;
            double xx = java.lang.Math.max(shotSpanX,receiverSpanX);
            double yy = java.lang.Math.max(shotSpanY,receiverSpanY);
            try {
                if (xx/2.0 >= maxOffsetX) {
                    maxOffsetX = xx/2.0 + maxOffsetX;
                }
            } catch(Exception ex) {
                throw passException(ex);
            }

            try {
                if (yy/2.0 >= maxOffsetY) {
                    maxOffsetY = yy/2.0 + maxOffsetY;
                }
            } catch(Exception ex) {
                throw passException(ex);
            }

            shotOriginX = maxOffsetX - shotSpanX/2.0;
            shotOriginY = maxOffsetY - shotSpanY/2.0;
            receiverOriginX = maxOffsetX - receiverSpanX/2.0;
            receiverOriginY = maxOffsetY - receiverSpanY/2.0;

            shots:
            {
                for (int i = 0; i < numShots; i++) {
                    int shotId = i + 1000;
                    int k = i / shotGridCols;
                    int j = i % shotGridCols;
                    int m = k + 100;
                    int n = j + 100;
                    double shotX = k*shotSpacingX + shotOriginX;
                    double shotY = j*shotSpacingY + shotOriginY;
                    double shotZ = 100.0;
                    int shotSource = i+1;
                    int row = shotTable.row_increment();
                    try
                    {
                        shotTable.putInt( row, SHOTS_ID_COL, shotId);
                        shotTable.putInt( row, SHOTS_ROW_COL, m);
                        shotTable.putInt( row, SHOTS_COL_COL, n);
                        shotTable.putInt( row, shotSubLocCol, 1);
                        shotTable.putDouble( row, shotXCol, shotX);
                        shotTable.putDouble( row, shotYCol, shotY);
                        shotTable.putDouble( row, shotZCol, shotZ);
                        shotTable.putInt( row, shotSourceCol, shotSource);
                        shotTable.putBool( row, releaseFlagCol, false);
                    } catch(Exception ex) {
                        throw passException(ex);
                    }
                    if (looped == 0) break shots;
                } // endfor

                // MAP IT!!!!!!
                shotRowMap = shotTable.createMapID();
            }

            for (int i = 0; i < numReceivers; i++) {
                int receiverId = i + 1000;
                int k = i / receiverGridCols;
                int j = i % receiverGridCols;
                int m = k + 100;
                int n = j + 100;
                double recX = j*receiverSpacingX + receiverOriginX;
                double recY = k*receiverSpacingY + receiverOriginY;
                double recZ = 100.0;
                int row = receiverTable.row_increment();
                try
                {
                    receiverTable.putInt( row, RECEIVERS_ID_COL, receiverId);
                    receiverTable.putInt( row, RECEIVERS_ROW_COL, m);
                    receiverTable.putInt( row, RECEIVERS_COL_COL, n);
                    receiverTable.putInt( row, recSbLocCol, 1);
                    receiverTable.putDouble( row, recXCol, recX);
                    receiverTable.putDouble( row, RECEIVERS_Y_COL, recY);
                    receiverTable.putDouble( row, recZCol, recZ);
                    receiverTable.putBool( row, recReleaseFlagCol, false);
                } catch(Exception ex) {
                    throw passException(ex);
                }
                if (looped == 0) return;
            } // endfor


            // MAP IT!!!!!!
            receiverRowMap = receiverTable.createMapID();

        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return;
    }

    /**
     * Return a list of receiver ids for the given shot.
     * @param shotIndex the shot id
     * @return the receiver ids, one per receiver, or null on error
     */
    public int[] findReceivers(int shotIndex) {
        int looped = isRelease() ? 1 : 0;  // 1 in release mode, 0 in debug mode
        // Select a window of receivers around each shot on the receiver grid.

        try
        {
            double fold = receiversPerShot*(receiverSpacingY/receiverSpacingX);
            receiverWindowCols = (int)java.lang.Math.sqrt(fold);
            fold = receiversPerShot*(receiverSpacingX/receiverSpacingY);
            receiverWindowRows = (int)java.lang.Math.sqrt(fold);
            int[] arrayOfRecIndex = new int[receiversPerShot];
            int shotTableIndex = shotRowMap.get(shotIndex);
            int shotXColumn =  shotTable.column_indexOfColumn(strings[8]);
            int shotYColumn =  shotTable.column_indexOfColumn(strings[20]);

            double shotXValue =  shotTable.getDouble(shotTableIndex, shotXColumn);
            double shotYValue =  shotTable.getDouble(shotTableIndex, shotYColumn);

            int shotRowIndex = (int)((shotYValue - receiverOriginY)/receiverSpacingY);
            int shotColIndex = (int)((shotXValue - receiverOriginX)/receiverSpacingX);

            int lowerRow = shotRowIndex - receiverWindowRows/2;
            int upperRow = shotRowIndex + receiverWindowRows/2;
            int lowerCol = shotColIndex - receiverWindowCols/2;
            int upperCol = shotColIndex + receiverWindowCols/2;

            // avoid boundary problems
            if (upperRow >= receiverGridRows) {
                lowerRow = receiverGridRows-(receiverWindowRows)-1;
                upperRow = receiverGridRows-1;
            }
            if (upperCol >= receiverGridCols) {
                lowerCol = receiverGridCols-(receiverWindowCols)-1;
                upperCol = receiverGridCols-1;
            }

            if (lowerRow < 0) {
                lowerRow = 0;
            }
            if (lowerCol < 0) {
                lowerCol = 0;
            }

            if (receiversPerShot > numReceivers) {
                // restrict to maximum available
                receiversPerShot = numReceivers;
                receiverWindowCols = receiverGridCols;
                receiverWindowRows = receiverGridRows;
                lowerCol = 0;
                lowerRow = 0;
            }

            int index = 0;
            for (int i = 0; i < receiversPerShot; i++) {
                int m = lowerRow + i/receiverWindowCols;
                int n = lowerCol + i%receiverWindowCols;
                int receiverIndex = n+m*receiverGridCols;
                try
                {
                    if (receiverIndex < 0) throw new Exception( strings[46] +receiverIndex);
                } catch(Exception ex) {
                    throw passException(ex);
                }

                if (receiverIndex >= (numReceivers)) {
                    // outside the receiver grid: take a neighbouring receiver instead
                    search:
                    {
                        // row just below the window
                        if (lowerRow > 0) {
                            arrayOfRecIndex[i] = (lowerCol+index) + (lowerRow-1)*receiverGridCols + 1000;
                            index++;
                            if (looped != 0) break search;
                        }

                        // column just left of the window
                        if (lowerCol > 0) {
                            int row = lowerRow+index;
                            column:
                            {
                                if (row < receiverGridRows) {
                                    arrayOfRecIndex[i] = (lowerCol-1) + row*receiverGridCols + 1000;
                                    index++;
                                    if (looped != 0) break column;
                                }
                                arrayOfRecIndex[i] = (upperCol+1) + (lowerRow+index-receiverGridRows)*receiverGridCols + 1000;
                                index++;
                            }
                            if (looped != 0) break search;
                        }

                        // column just right of the window
                        arrayOfRecIndex[i] = (upperCol+1) + (lowerRow+index)*receiverGridCols + 1000;
                        index++;
                    }
                    if (looped == 0) {
                        arrayOfRecIndex[i] = receiverIndex+1000;
                    }
                } else {
                    arrayOfRecIndex[i] = receiverIndex+1000;
                }
                if (looped == 0) break;
            } // go on to next grid range
            return arrayOfRecIndex;
        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    } // end findReceivers


    /**
     * Create binary picks for every shot and its receivers.
     * @param buffer an output buffer to write on.
     * @param fileChannel an output file to write on.
     */
    public void createBinaryPicks(ByteBuffer buffer, FileChannel fileChannel) throws Exception {
        int looped = getDebugFlag() ? 1 : 0; // 1 in debug mode, 0 in release mode
        long v2n = 0;
        long over1200 = 0;
        long reported = 0;

        try
        {
            int i = 0;
            while (i < shotTable.row_count()) {
                int shotTableIndex =  shotTable.column_indexOfColumn(strings[41]);
                int shotXColumn =  shotTable.column_indexOfColumn(strings[6]);
                int shotYColumn =  shotTable.column_indexOfColumn(strings[17]);
                int receiverXColumn =  receiverTable.column_indexOfColumn(strings[8]);
                int receiverYColumn =  receiverTable.column_indexOfColumn(strings[20]);
                int shotColumn =  shotTable.getInt(i, shotTableIndex);
                double shotX =  shotTable.getDouble(i, shotXColumn);
                double shotY =  shotTable.getDouble(i, shotYColumn);
                int[] receiverIDsArray = findReceivers(shotColumn);
                int receiverCount = receiverIDsArray.length;
                if (looped != 0) return;

                for (int r = 0; r < receiverCount; r++) {
                    int x = receiverIDsArray[r];
                    int rowReceiverTable = receiverRowMap.get(x);
                    double firstReceiverColumn =  receiverTable.getDouble(rowReceiverTable, receiverXColumn);
                    double firstReceiverRow =  receiverTable.getDouble(rowReceiverTable, receiverYColumn);

                    // direct arrival
                    double dist = java.lang.Math.sqrt((shotX-firstReceiverColumn)*(shotX-firstReceiverColumn)
                            + (shotY-firstReceiverRow)*(shotY-firstReceiverRow));
                    double time1 = 1000.0*dist/velocity1;

                    // head waves from the deeper layers
                    double delay2 = 1000.0*thickness1*java.lang.Math.sqrt(velocity2*velocity2-velocity1*velocity1)/(velocity2*velocity1);
                    double time2 = 2.0*delay2 + 1000.0*dist/velocity2;

                    double delay3 = 1000.0*thickness1*java.lang.Math.sqrt(velocity3*velocity3-velocity1*velocity1)/(velocity3*velocity1)
                            + 1000.0*thickness2*java.lang.Math.sqrt(velocity3*velocity3-velocity2*velocity2)/(velocity3*velocity2);
                    double time3 = 2.0*delay3 + 1000.0*dist/velocity3;

                    double delay4 = 1000.0*thickness1*java.lang.Math.sqrt(velocity4*velocity4-velocity1*velocity1)/(velocity4*velocity1)
                            + 1000.0*thickness2*java.lang.Math.sqrt(velocity4*velocity4-velocity2*velocity2)/(velocity4*velocity2)
                            + 1000.0*thickness3*java.lang.Math.sqrt(velocity4*velocity4-velocity3*velocity3)/(velocity4*velocity3);
                    double time4 = 2.0*delay4 + 1000.0*dist/velocity4;

                    double ffy = java.lang.Math.min(java.lang.Math.min(time1,time2), java.lang.Math.min(time3,time4));
                    if (ffy > 0) {
                        try {
                            buffer.putInt(shotColumn);
                            buffer.putInt(x);
                            buffer.putFloat( (float)ffy);
                            if (ffy > 1200) over1200++;
                        } catch(Exception ex) {
                            throw passException(ex);
                        }
                        v2n++;
                        if (v2n > 5000000) {
                            reported += 5000000;
                            System.out.println(strings[1] + reported);
                            v2n -= 5000000;
                        }
                        buffer.flip();
                        // Write to disk
                        fileChannel.write(buffer);
                        // Clear buffer for next batch write
                        buffer.clear();
                    }
                    if (looped != 0) {
                        ExceptionMonitor.setControlFlags(new int[4]);
                        break;
                    }
                } // finish receivers
                i++;
            }
            System.out.println(strings[2] + over1200);
        }
        catch(Exception ex) {
            throw ex;
        }
        return;
    } // end createBinaryPicks


    /**
     * Sets the velocity model.
     */
    public void setVelocityModel(ParameterTree parameterTree) {
        try {
            thickness1 = parameterTree.double_get(  strings[12],  defaultThickness1 );
            thickness2 = parameterTree.double_get(  strings[49], defaultThickness2 );
            thickness3 = parameterTree.double_get(  strings[13],  defaultThickness3 );

            velocity1 = parameterTree.double_get(  strings[51], defaultVelocity1 );
            velocity2 = parameterTree.double_get( strings[38], defaultVelocity2 );
            velocity3 = parameterTree.double_get(  strings[15],  defaultVelocity3 );
            velocity4 = parameterTree.double_get(  strings[9],  defaultVelocity4 );
        }
        catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the number of shots.
     * @return the number of shots.
     */
    public int shotCount() {
        return numShots;
    }

    /**
     * Returns the shot table.
     * @return the shot table.
     */
    public Table_Abstract getShotTable() {
        return shotTable;
    }

    /**
     * Returns the receiver table.
     * @return the receiver table.
     */
    public Table_Abstract getReceiverTable() {
        return receiverTable;
    }

    /**
     * Set the debug flag to true or false.
     * @param b boolean to set the debug flag.
     */
    public static void setDebugFlag(boolean b) {
        SyntheticCreator.debugFlag = b;
    }

    /**
     * Returns the debug flag.
     * @return true if debugging, false otherwise.
     */
    public static boolean getDebugFlag() {
        return debugFlag;
    }

    /**
     * Returns true if we're in the "release" mode, i.e. not a debugging mode.
     * @return true if not debugging.
     */
    public static boolean isRelease() {
        return ! getDebugFlag();
    }

    private static Exception passException(Exception ex)
    {
        return ex;
    }
}
