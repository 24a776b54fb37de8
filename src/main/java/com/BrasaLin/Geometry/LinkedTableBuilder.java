package com.BrasaLin.Geometry;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

public class LinkedTableBuilder {
    private static final String[] columnNames;

    static {
        // Decodes the column identifiers from the packed string literals.
        String[] table = new String[24];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000e';
        int pos = -1;
        if (packedLength == 0) java.util.Arrays.fill(table, ""); else
        decode:
        while (true) {
            int key = 98;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 117;
                            break;
                        case 1:
                            mask = 100;
                            break;
                        case 2:
                            mask = 124;
                            break;
                        case 3:
                            mask = 39;
                            break;
                        case 4:
                            mask = 18;
                            break;
                        case 5:
                            mask = 95;
                            break;
                        default:
                            mask = 36;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        table[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        break decode;
                    default:
                        table[count++] = value;
                        if ((pos += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(pos);
                            continue decode;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u000e';
                        pos = -1;
                        break;
                }
                key = 120;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
        columnNames = table;
    }

    protected boolean built = false;
    protected String error = "";
    protected Table_Abstract result;
    protected Table_Abstract sourceTable;
    protected Table_Abstract otherTable;
    protected int sourceIdIndex = -9999;
    protected int sourceParentIndex = -9999;
    protected int sourceSubIndex = -9999;
    protected int otherIdIndex = -9999;
    protected int otherSubIndex = -9999;
    protected int otherParentIndex = -9999;
    protected HashMap_Integers<GroupNode> groupMap = new HashMap_Integers<GroupNode>();
    protected HashMap_Integers<String> names;
    protected HashMap_Integers<Integer> rowLookup = new HashMap_Integers<Integer>();

    public LinkedTableBuilder(final Table_Abstract sourceTable, final Table_Abstract otherTable, final HashMap_Integers<String> names) {
        final String[] checkpoint = Environment.getControlFlags();
        try {
            this.names = names;
            this.sourceTable = sourceTable;
            this.otherTable = otherTable;
            this.result = new Table_Memory();
            this.result.setName(columnNames[3]);
            final int outputSourceIdIndex = this.result.column_append(columnNames[6], DataType.Int);
            final int outputSourceSubIndex = this.result.column_append(columnNames[7], DataType.Int);
            final int outputSourceParentIndex = this.result.column_append(columnNames[15], DataType.Int);
            final int outputSourceNameIndex = this.result.column_append(columnNames[21], DataType.Text);
            final int outputOtherSubIndex = this.result.column_append(columnNames[16], DataType.Int);
            final int outputOtherNameIndex = this.result.column_append(columnNames[18], DataType.Text);
            final int outputOtherParentIndex = this.result.column_append(columnNames[4], DataType.Int);
            if (!this.sourceTable.column_exists(columnNames[5])) {
                this.error = columnNames[10];
                return;
            }
            if (!this.otherTable.column_exists(columnNames[23])) {
                this.error = columnNames[11];
                return;
            }
            try {
                this.sourceIdIndex = this.sourceTable.column_indexOfColumn(columnNames[5]);
                this.otherIdIndex = this.otherTable.column_indexOfColumn(columnNames[12]);
                this.sourceParentIndex = -9999;
                this.otherParentIndex = -9999;
                if (this.sourceTable.column_exists(columnNames[1])) {
                    if (!this.otherTable.column_exists(columnNames[0])) {
                        this.error = columnNames[13];
                        return;
                    }
                    this.sourceParentIndex = this.sourceTable.column_indexOfColumn(columnNames[1]);
                    this.otherParentIndex = this.otherTable.column_indexOfColumn(columnNames[22]);
                }
                this.sourceSubIndex = -9999;
                this.otherSubIndex = -9999;
                if (this.sourceTable.column_exists(columnNames[17])) {
                    if (!this.otherTable.column_exists(columnNames[19])) {
                        this.error = columnNames[14];
                        return;
                    }
                    this.sourceSubIndex = this.sourceTable.column_indexOfColumn(columnNames[17]);
                    this.otherSubIndex = this.otherTable.column_indexOfColumn(columnNames[9]);
                }
            }
            catch (Exception ex) {
                throw wrapException(ex);
            }
            final int sourceIdColumn = this.sourceTable.column_indexOfColumn(columnNames[2]);
            final int sourceNameColumn = this.sourceTable.column_indexOfColumn(columnNames[20]);
            int i = 0;
            int otherGroupColumn;
            int start;
            scan:
            {
                while (i < this.sourceTable.row_count()) {
                    int sourceSubId = 0;
                    final int sourceId = this.sourceTable.getInt(i, this.sourceIdIndex);
                    int sourceParentId = 0;
                    if (checkpoint != null) {
                        otherGroupColumn = 0;
                        start = this.sourceParentIndex;
                        break scan;
                    }
                    if (this.sourceParentIndex >= 0) {
                        sourceParentId = this.sourceTable.getInt(i, this.sourceParentIndex);
                    }
                    if (this.sourceSubIndex >= 0) {
                        sourceSubId = this.sourceTable.getInt(i, this.sourceSubIndex);
                    }
                    if (this.rowLookup.containsKey(sourceSubId, sourceId, sourceParentId)) {
                        // Row with the same key seen before: record the pair.
                        final int otherRow = this.rowLookup.get(sourceSubId, sourceId, sourceParentId);
                        final int otherNameKey = this.sourceTable.getInt(otherRow, sourceNameColumn);
                        final int otherValue = this.sourceTable.getInt(otherRow, sourceIdColumn);
                        final String otherName = this.names.get(otherNameKey);
                        final int nameKey = this.sourceTable.getInt(i, sourceNameColumn);
                        final int value = this.sourceTable.getInt(i, sourceIdColumn);
                        final String name = this.names.get(nameKey);
                        final int outputRow = this.result.row_increment();
                        this.result.putInt(outputRow, outputSourceIdIndex, sourceSubId);
                        this.result.putInt(outputRow, outputSourceSubIndex, sourceId);
                        this.result.putInt(outputRow, outputSourceParentIndex, sourceParentId);
                        this.result.putString(outputRow, outputSourceNameIndex, name);
                        this.result.putInt(outputRow, outputOtherSubIndex, value);
                        this.result.putString(outputRow, outputOtherNameIndex, otherName);
                        this.result.putInt(outputRow, outputOtherParentIndex, otherValue);
                    }
                    else {
                        try {
                            this.rowLookup.put(new Integer(i), sourceSubId, sourceId, sourceParentId);
                        }
                        catch (Exception ex) {
                            throw wrapException(ex);
                        }
                    }
                    i++;
                }
                i = 0;
                otherGroupColumn = this.otherTable.column_indexOfColumn(columnNames[8]);
                start = 0;
            }
            int j = start;
            while (j < this.otherTable.row_count()) {
                final int groupKey = this.otherTable.getInt(j, otherGroupColumn);
                if (checkpoint != null) {
                    break;
                }
                if (!this.groupMap.containsKey(groupKey)) {
                    final GroupNode group = new GroupNode(groupKey);
                    this.groupMap.put(group, groupKey);
                }
                int otherSubId = 0;
                final int otherId = this.otherTable.getInt(j, this.otherIdIndex);
                int otherParentId = 0;
                if (this.otherParentIndex >= 0) {
                    otherParentId = this.otherTable.getInt(j, this.otherParentIndex);
                }
                if (this.otherSubIndex >= 0) {
                    otherSubId = this.otherTable.getInt(j, this.otherSubIndex);
                }
                if (this.rowLookup.containsKey(otherSubId, otherId, otherParentId)) {
                    final GroupNode group = this.groupMap.get(groupKey);
                    group.children.add(Integer.valueOf(j));
                    group.parent = this.rowLookup.get(otherSubId, otherId, otherParentId);
                }
                else {
                    i++;
                }
                j++;
            }
            this.built = true;
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    private static Exception wrapException(final Exception ex) {
        return ex;
    }

    public boolean isBuilt() {
        return this.built;
    }

    public String getError() {
        return this.error;
    }

    public Table_Abstract getResult() {
        return this.result;
    }

    public HashMap_Integers<GroupNode> getGroups() {
        return this.groupMap;
    }

    public static class GroupNode
    {
        public int key;
        public ArrayList<Integer> children;
        public int parent;
        
        public GroupNode(final int key) {
            this.children = new ArrayList<Integer>();
            this.parent = 0;
            this.key = key;
        }
    }
}
