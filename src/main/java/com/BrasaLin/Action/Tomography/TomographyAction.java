package com.BrasaLin.Action.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.QC.QcTask;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.Tomography.RayPath;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ComponentRegistry;

import java.util.ArrayList;
import java.util.Iterator;

public class TomographyAction extends ActionBase {
    public int minStackCount = 2;
    public int maxStackCount = 10;
    public double maxOffset = 12000.0;
    public double minOffset = 0.0;
    public double damping = 1000.0;
    public int smoothingOrder = 3;
    public boolean useSmoothing = false;
    public String logTag = decodedStrings[1];
    public double startTime = 0.0;
    public TomographyModel velocityModel;
    public boolean verbose = false;
    public double lastMisfit = 0.0;
    public double rayAngle = 0.7853981633974483;
    public boolean useDistanceWeight = false;
    public double distanceScale = 20000.0;
    public double distanceOffset = 200.0;
    public boolean usePriorModel = false;
    public int passCount = 1;
    public boolean trackStatistics = false;
    public String inputTableName = "";
    public String receiverTableName = "";
    public String shotTableName = "";
    public String receiverTableNameAlt = "";
    public String modelName = "";
    private static final String[] decodedStrings;

    public TomographyAction() {
        ComponentRegistry.getSessions();
        enabled = true;
        title = decodedStrings[0];
        modal = false;
        bufferSize = 512;
        showProgress = true;
        showDialog = false;
        if (RefractionSession.getFlags() != null) {
            ComponentRegistry.setSessionSlots(new RefractionSession[5]);
        }
    }

    protected HashMap_Integers<TomographyModel.Bin> mapShotBins(Table_Abstract table, String columnName, HashMap_Integers<TomographyModel.Bin> bins) {
        RefractionSession[] guard = ComponentRegistry.getSessions();
        try {
            HashMap_Integers<TomographyModel.Bin> mapped = new HashMap_Integers<>();
            int column = table.column_indexOfColumn(columnName);
            Iterator<TomographyModel.Bin> it = ((ArrayList<TomographyModel.Bin>) (ArrayList) bins.getValues()).iterator();
            while (it.hasNext()) {
                TomographyModel.Bin next = it.next();
                next.id = table.getInt(next.id, column);
                next.sum /= next.count;
                next.sumSquares /= next.count;
                next.mean = next.sum;
                if (guard == null) {
                    return mapped;
                }
                mapped.put(next, next.id);
            }
            return mapped;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }

    protected class TomographyUpdater {
        public int shotIndex;
        public TomographyModel model;
        public RayPath rayPath;
        public long sampleCount = 0;
        public Table_Abstract shotTable;
        public int shotXColumn;
        public int shotYColumn;
        public int shotZColumn;
        public int shotDelayColumn = -9999;
        public Table_Abstract receiverTable;
        public int receiverXColumn;
        public int receiverYColumn;
        public int receiverZColumn;
        public long[] timeStamps;
        public short[] residualCodes;
        public int[] shotRows;
        public int[] receiverRows;
        public float[] picks;
        public int pickCount = 0;
        public HashMap_Integers<TomographyModel.Bin> shotBins = new HashMap_Integers<>();
        public HashMap_Integers<TomographyModel.Bin> receiverBins = new HashMap_Integers<>();
        public int iteration;
        public int maxIteration;
        public double residualSum;
        public double residualMean;
        public double residualCount;
        private static final String[] updaterStrings;

        public TomographyUpdater(int index, TomographyModel template, int capacity) {
            try {
                this.shotIndex = index;
                this.model = new TomographyModel(template);
                this.rayPath = this.model.createRayPath();
                capacity = 100 + Math.max(capacity, 1000);
                this.shotRows = new int[capacity];
                this.receiverRows = new int[capacity];
                this.timeStamps = new long[capacity];
                this.residualCodes = new short[capacity];
                this.picks = new float[capacity];
                RefractionSession session = RefractionSession.getInstance();
                this.receiverTable = session.receiverTable();
                this.receiverXColumn = this.receiverTable.column_indexOfColumn(updaterStrings[6]);
                this.receiverYColumn = this.receiverTable.column_indexOfColumn(updaterStrings[3]);
                this.receiverZColumn = this.receiverTable.column_indexOfColumn(updaterStrings[5]);
                this.shotTable = session.shotTable();
                this.shotXColumn = this.shotTable.column_indexOfColumn(updaterStrings[0]);
                this.shotYColumn = this.shotTable.column_indexOfColumn(updaterStrings[2]);
                this.shotZColumn = this.shotTable.column_indexOfColumn(updaterStrings[7]);
                if (this.shotTable.column_exists(updaterStrings[4])) {
                    this.shotDelayColumn = this.shotTable.column_indexOfColumn(updaterStrings[9]);
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        public void addPick(float pickTime, int shotRow, int receiverRow, long timeStamp) {
            try {
                if (this.pickCount >= this.shotRows.length) {
                    return;
                }
                this.timeStamps[this.pickCount] = timeStamp;
                this.picks[this.pickCount] = pickTime;
                this.receiverRows[this.pickCount] = receiverRow;
                this.shotRows[this.pickCount] = shotRow;
                this.pickCount++;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        protected void accumulateBin(HashMap_Integers<TomographyModel.Bin> bins, int key, float value) {
            try {
                if (!bins.containsKey(key)) {
                    bins.put(new TomographyModel.Bin(key), key);
                }
                bins.get(key).add(value);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        public void mergeBins(HashMap_Integers<TomographyModel.Bin> target, HashMap_Integers<TomographyModel.Bin> source) {
            RefractionSession[] guard = ComponentRegistry.getSessions();
            try {
                Iterator it = source.getValues().iterator();
                while (it.hasNext()) {
                    TomographyModel.Bin next = (TomographyModel.Bin) it.next();
                    int key = next.id;
                    if (guard == null) {
                        return;
                    }
                    if (!target.containsKey(key)) {
                        target.put(new TomographyModel.Bin(key), key);
                    }
                    TomographyModel.Bin bin = target.get(key);
                    bin.count += next.count;
                    bin.sumSquares += next.sumSquares;
                    bin.sum += next.sum;
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }

        public void processShots() {
            RefractionSession[] guard = ComponentRegistry.getSessions();
            try {
                this.shotBins.clear();
                this.receiverBins.clear();
                System.out.println(updaterStrings[1] + this.shotIndex);
                int pathOrder = this.iteration < 4 ? 3 : 2;
                float pathFactor = this.iteration < 4 ? 0.5f : 0.3f;
                this.residualMean = 0.0;
                this.residualSum = 0.0;
                this.residualCount = 1.0E-10d;
                double maxStraightDistance = 5.0d * Math.max(this.model.getCellSizeX(), this.model.getCellSizeY());
                for (int pick = 0; pick < this.pickCount && !TomographyAction.this.cancelled; pick++) {
                    this.sampleCount++;
                    int shotRow = this.shotRows[pick];
                    int receiverRow = this.receiverRows[pick];
                    float pickTime = this.picks[pick];
                    double shotX = this.shotTable.getDouble(shotRow, this.shotXColumn);
                    double shotY = this.shotTable.getDouble(shotRow, this.shotYColumn);
                    double shotZ = this.shotTable.getDouble(shotRow, this.shotZColumn);
                    double shotDelay = 0.0d;
                    if (this.shotDelayColumn >= 0) {
                        shotDelay = this.shotTable.getDouble(shotRow, this.shotDelayColumn);
                    }
                    double receiverX = this.receiverTable.getDouble(receiverRow, this.receiverXColumn);
                    double receiverY = this.receiverTable.getDouble(receiverRow, this.receiverYColumn);
                    double receiverZ = this.receiverTable.getDouble(receiverRow, this.receiverZColumn);
                    double dx = shotX - receiverX;
                    double dy = shotY - receiverY;
                    double distance = Math.sqrt((dx * dx) + (dy * dy) + 0.01d);
                    double weight = TomographyAction.this.damping / (TomographyAction.this.damping + distance);
                    weight = 100.0d * weight * weight;
                    if (weight < 0.01d) {
                        weight = 0.01d;
                    }
                    // Short offsets use a straight ray; longer ones are traced through the model.
                    boolean tracePath = !(distance < maxStraightDistance);
                    if (distance < maxStraightDistance) {
                        this.model.traceStraight(shotX, shotY, shotZ - shotDelay, receiverX, receiverY, receiverZ);
                        if (this.iteration < this.maxIteration) {
                            this.model.applyStraight(pickTime, (float) weight);
                            if (guard == null) {
                                tracePath = true;
                            }
                        }
                    }
                    if (tracePath) {
                        this.model.tracePath(this.rayPath, shotX, shotY, receiverX, receiverY);
                        this.rayPath.setSourceElevation((float) (shotZ - shotDelay));
                        this.rayPath.setReceiver((float) receiverZ, pickTime);
                        if (this.iteration < this.maxIteration && this.rayPath.segmentCount > 0) {
                            this.model.applyPath(this.rayPath, pickTime, (float) weight, pathOrder, pathFactor);
                        }
                    }
                    double residual = (tracePath ? this.rayPath.travelTime : this.model.rayResult) - pickTime;
                    if (this.iteration == this.maxIteration) {
                        accumulateBin(this.shotBins, shotRow, (float) residual);
                        accumulateBin(this.receiverBins, receiverRow, (float) residual);
                    }
                    if (TomographyAction.this.useDistanceWeight) {
                        this.residualCodes[pick] = (short) (TomographyAction.this.distanceOffset + ((1000.0d * distance) / TomographyAction.this.distanceScale) + residual);
                    }
                    residual = Math.abs(residual);
                    this.residualSum += residual;
                    this.residualCount += 1.0d;
                    this.residualMean = this.residualSum / this.residualCount;
                    if (guard == null) {
                        break;
                    }
                }
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            System.out.println(updaterStrings[8] + this.shotIndex);
        }

        static {
            String[] strings = new String[10];
            int count = 0;
            String packed = "";
            int packedLength = "".length();
            char chunkLength = '\u0007';
            int seed = 57;
            boolean secondPart = false;
            int offset = -1;
            if (packedLength == 0) { java.util.Arrays.fill(strings, ""); updaterStrings = strings; } else
            while (true) {
                offset++;
                char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int key;
                    switch (pos % 7) {
                        case 0:
                            key = 97;
                            break;
                        case 1:
                            key = 108;
                            break;
                        case 2:
                            key = 30;
                            break;
                        case 3:
                            key = 9;
                            break;
                        case 4:
                            key = 6;
                            break;
                        case 5:
                            key = 13;
                            break;
                        default:
                            key = 18;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                }
                strings[count++] = new String(chars).intern();
                if ((offset += chunkLength) < packedLength) {
                    chunkLength = packed.charAt(offset);
                } else if (!secondPart) {
                    // The remaining strings come from a second packed block with its own seed.
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0016';
                    offset = -1;
                    seed = 108;
                    secondPart = true;
                } else {
                    updaterStrings = strings;
                    break;
                }
            }
        }
    }

    protected class UpdaterThread extends Thread {
        protected TomographyUpdater worker;

        public UpdaterThread(TomographyUpdater tomographyUpdater) {
            this.worker = tomographyUpdater;
        }

        @Override
        public void run() {
            try {
                this.worker.processShots();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
        }
    }

    /** the station bins become the residuals of the entries (the corrections already applied are kept) **/
    protected void putEntries(HashMap_Integers<TomographyModel.Entry> entries, HashMap_Integers<TomographyModel.Bin> bins) {
        for (TomographyModel.Bin bin : bins.getValues()) {
            TomographyModel.Entry entry = entries.containsKey(bin.id) ? entries.get(bin.id) : new TomographyModel.Entry(bin.id);
            entry.count = bin.count;
            entry.sum = bin.sum;
            entry.sumSquares = bin.sumSquares;
            entry.mean = bin.mean;
            entries.put(entry, bin.id);
        }
    }

    /**
     * The picked traces of the open project (by the rows of their shot and receiver), bufferSize to an
     * updater, update velocityModel in passCount passes; a last pass takes the residuals by station.
     */
    @Override
    public boolean execute(IProgressMonitor monitor) {
        try {
            RefractionSession session = RefractionSession.getInstance();
            DelayTimeData.Picks picked = session.getData() == null ? null : DelayTimeData.readTraces(session.getData().traceTable(), true);
            if (picked == null || picked.count() == 0) {
                errorMessage = "No picked traces (trace columns " + RefractionSession.TRACE_SHOT_COLUMN + ", " + RefractionSession.TRACE_RECEIVER_COLUMN
                        + ", " + Tools_Ensemble.OFFSET + " and " + QcTask.PICK_COLUMN + "): the tomography model is not updated.";
                return false;
            }
            HashMap_Integer shotRows = session.shotIndexMap();
            HashMap_Integer receiverRows = session.receiverIndexMap();
            ArrayList<TomographyUpdater> updaters = new ArrayList<>();
            TomographyUpdater current = null;
            for (int p = 0; p < picked.count(); p++) {
                if (p % bufferSize == 0) {
                    current = new TomographyUpdater(updaters.size(), velocityModel, bufferSize);
                    // the updaters update the model itself, one after the other
                    current.model = velocityModel;
                    current.rayPath = velocityModel.createRayPath();
                    updaters.add(current);
                }
                DelayTimeData.Pick pick = picked.get(p);
                current.addPick((float) pick.time, shotRows.get(pick.shot), receiverRows.get(pick.receiver), p);
            }
            for (int pass = 0; pass <= passCount && !cancelled; pass++) {
                for (TomographyUpdater updater : updaters) {
                    updater.iteration = pass;
                    updater.maxIteration = passCount;
                    UpdaterThread thread = new UpdaterThread(updater);
                    thread.start();
                    thread.join();
                }
                monitor.setPercentDone(100.0 * (pass + 1) / (passCount + 1));
            }
            HashMap_Integers<TomographyModel.Bin> shotBins = new HashMap_Integers<>();
            HashMap_Integers<TomographyModel.Bin> receiverBins = new HashMap_Integers<>();
            double residualSum = 0.0, residualCount = 0.0;
            for (TomographyUpdater updater : updaters) {
                updater.mergeBins(shotBins, updater.shotBins);
                updater.mergeBins(receiverBins, updater.receiverBins);
                residualSum += updater.residualSum;
                residualCount += updater.residualCount;
            }
            lastMisfit = residualSum / residualCount;
            putEntries(velocityModel.shotEntries, mapShotBins(session.shotTable(), session.shotTable().column_name(0), shotBins));
            putEntries(velocityModel.receiverEntries, mapShotBins(session.receiverTable(), session.receiverTable().column_name(0), receiverBins));
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0017';
        int offset = -1;
        if (packedLength == 0) { java.util.Arrays.fill(strings, ""); decodedStrings = strings; } else
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 45;
                        break;
                    case 1:
                        key = 18;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 95;
                        break;
                    case 4:
                        key = 99;
                        break;
                    case 5:
                        key = 68;
                        break;
                    default:
                        key = 90;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (125 ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
            } else {
                decodedStrings = strings;
                break;
            }
        }
    }
}
