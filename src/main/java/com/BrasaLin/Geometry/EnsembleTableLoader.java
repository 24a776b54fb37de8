package com.BrasaLin.Geometry;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashKey_Integer;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

public class EnsembleTableLoader {
    public Table_Abstract table;
    public int rowCount = 1000;
    public int idColumn;
    public int sourceColumn;
    protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<>();
    protected HashKey_Integer hashKey = new HashKey_Integer(1);
    protected HashMap_Integer integerMap = new HashMap_Integer();
    protected boolean ensembleMode;
    protected HashMap_Integers<Integer> pairIndex = new HashMap_Integers<Integer>();
    protected int nextPairId = 1;
    protected int[] targetColumns = new int[60];
    protected int[] sourceIndices = new int[60];
    protected DataType[] dataTypes = new DataType[60];
    public boolean includeAll = false;
    private static final String[] strings;

    // Decodes the packed string table when the class is loaded.
    static {
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\u0005';
        int offset = -1;
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); strings = decoded; } else
        outer:
        while (true) {
            int key = 68;
            offset++;
            String part = packed.substring(offset, offset + partLength);
            int pass = -1;
            while (true) {
                char[] chars = part.toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int mask;
                    switch (pos % 7) {
                        case 0:
                            mask = 111;
                            break;
                        case 1:
                            mask = 94;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 124;
                            break;
                        case 4:
                            mask = 45;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 86;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                offset += partLength;
                if (pass == 0) {
                    if (offset >= packedLength) {
                        strings = decoded;
                        break outer;
                    }
                    partLength = packed.charAt(offset);
                } else {
                    if (offset < packedLength) {
                        partLength = packed.charAt(offset);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    partLength = '\u0006';
                    offset = -1;
                }
                key = 126;
                offset++;
                part = packed.substring(offset, offset + partLength);
                pass = 0;
            }
        }
    }

    public EnsembleTableLoader(Table_Abstract table, boolean useEnsembleSpace) {
        try {
            this.ensembleMode = useEnsembleSpace;
            this.table = table;
            this.idColumn = table.column_append(strings[0], DataType.Int);
            this.sourceColumn = table.column_append(strings[9], DataType.Int);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadEnsemble(Ensemble ensemble) {
        String[] flags = Environment.getControlFlags();
        try {
            int i;
            int pairKey;
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();
            int shotSourceXIdx = -9999;
            int shotSourceYIdx = -9999;
            if (this.ensembleMode) {
                if (!dictionary.containsEntry(strings[11], strings[11])) {
                    return;
                }
            } else {
                shotSourceXIdx = dictionary.getEntryIndex(strings[11], strings[5]);
                shotSourceYIdx = dictionary.getEntryIndex(strings[11], strings[4]);
            }
            dictionary.getEntryIndex(strings[7], strings[10]);
            dictionary.getEntryIndex(strings[2], strings[1]);
            int glbSourceNodeIdx = -9999;
            if (ensemble.dictionary().containsEntry(strings[2], strings[3])) {
                glbSourceNodeIdx = ensemble.dictionary().getEntryIndex(strings[2], strings[8]);
            }
            int sourcePointIdx = dictionary.addEntry(strings[11], strings[11], DataType.Int);
            int groupIdx = dictionary.addEntry(strings[11], strings[6], DataType.Int);
            int recordIdx = dictionary.addEntry(strings[2], strings[6], DataType.Int);
            if (this.targetColumns.length < dictionary.size()) {
                this.targetColumns = new int[dictionary.size() + 10];
                this.sourceIndices = new int[dictionary.size() + 10];
                this.dataTypes = new DataType[dictionary.size() + 10];
            }
            int targetIndex = 0;
            int firstTrace = 0;
            for (i = 0; i < dictionary.size(); ++i) {
                EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
                boolean useColumn = entry.group.equalsIgnoreCase(strings[11]);
                if (flags != null) {
                    firstTrace = useColumn ? 1 : 0;
                    break;
                }
                if (!useColumn) continue;
                this.sourceIndices[targetIndex] = entry.index;
                this.dataTypes[targetIndex] = entry.preferredType;
                this.targetColumns[targetIndex] = table.column_append(entry.name, entry.preferredType);
                ++targetIndex;
            }
            for (int iTrace = firstTrace; iTrace < ensemble.traceCount(); ++iTrace) {
                Column_Abstract traceHeader = ensemble.trace(iTrace).header();
                if (flags != null) {
                    return;
                }
                if (this.ensembleMode) {
                    pairKey = traceHeader.getInt(sourcePointIdx);
                } else {
                    int sourceX = traceHeader.getInt(shotSourceXIdx);
                    int sourceY = traceHeader.getInt(shotSourceYIdx);
                    if (this.pairIndex.containsKey(sourceX, sourceY)) {
                        pairKey = (int)this.pairIndex.get(sourceX, sourceY);
                    } else {
                        pairKey = this.nextPairId;
                        this.pairIndex.put(new Integer(pairKey), sourceX, sourceY);
                        ++this.nextPairId;
                    }
                    traceHeader.putInt(sourcePointIdx, pairKey);
                }
                int shotNodeId = 1;
                if (glbSourceNodeIdx >= 0) {
                    shotNodeId = traceHeader.getInt(glbSourceNodeIdx);
                }
                int traceParentNodeId = -9999;
                if (this.includeAll || shotNodeId == 1) {
                    if (this.rowByKey.containsKey(pairKey)) {
                        int tableRowId = this.rowByKey.get(pairKey);
                        traceParentNodeId = table.getInt(tableRowId, this.idColumn);
                        traceHeader.putInt(recordIdx, traceParentNodeId);
                    } else {
                        traceParentNodeId = pairKey;
                        int tableRowId = table.row_increment();
                        for (i = 0; i < targetIndex; ++i) {
                            if (this.dataTypes[i] == DataType.Int || this.dataTypes[i] == DataType.Short) {
                                int sourceValue = traceHeader.getInt(this.sourceIndices[i]);
                                table.putInt(tableRowId, this.targetColumns[i], sourceValue);
                                continue;
                            }
                            double sourceValue = traceHeader.getDouble(this.sourceIndices[i]);
                            table.putDouble(tableRowId, this.targetColumns[i], sourceValue);
                        }
                        table.putInt(tableRowId, this.idColumn, traceParentNodeId);
                        table.putInt(tableRowId, this.sourceColumn, pairKey);
                        this.rowByKey.put(new Integer(tableRowId), pairKey);
                        ++this.rowCount;
                    }
                }
                traceHeader.putInt(recordIdx, traceParentNodeId);
                traceHeader.putInt(groupIdx, traceParentNodeId);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
