/*
 * Groups an ensemble through EnsembleGroupManager and fills two in-memory tables for display. The
 * group table has one row per group, holding the smallest and largest value of one header field
 * across that group's traces; the trace table has one row per trace of the selected group. load
 * must run first: it builds the groups, sets ready and fills both tables. Until load finds at
 * least one group, each fill method clears its table and stops. setGroupIndex refills only the
 * trace table, and the index is clamped into range before each use.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;

import javax.swing.JLabel;

public class GroupTableBuilder
{
    /**
     * Source ensemble; it is not read until load passes it to the group manager.
     */
    protected Ensemble ensemble;

    protected EnsembleGroupManager groupManager = new EnsembleGroupManager();

    /**
     * Position in groupManager.groups of the group whose traces fill traceTable; it may be set out
     * of range and is clamped when used.
     */
    protected int groupIndex;

    /**
     * True only after load finds at least one group; every method that reads groups checks it
     * first.
     */
    protected boolean ready = false;

    protected Table_Abstract groupTable;
    /**
     * Column indices returned by column_append, valid only for the table they were appended to.
     */
    protected int groupColumn;
    protected int minColumn;
    protected int maxColumn;

    protected Table_Abstract traceTable;

    protected int sourceColumn;
    protected int peakColumn;
    protected int countColumn;
    protected int phaseColumn;
    protected int rangeColumn;
    protected int timeColumn;
    protected int offsetColumn;

    /**
     * Number of traces in the selected group at the last trace fill; only this many leading
     * entries of the two arrays below are current.
     */
    protected int traceCount = 0;
    /**
     * Per-trace copies of two header values for the selected group, indexed in trace order; the
     * arrays are replaced with larger ones when a group outgrows them.
     */
    protected int[] firstValues = new int[1000];
    protected int[] secondValues = new int[1000];

    private static final String[] strings;

    /**
     * Builds the empty column layout of both tables.
     */
    public GroupTableBuilder(Ensemble ensemble)
    {
        try
        {
            this.ensemble = ensemble;

            this.traceTable = new Table_Memory();
            this.traceTable.setName(strings[2]);

            this.sourceColumn = this.traceTable.
                    column_append(strings[3], DataType.Int);
            this.peakColumn = this.traceTable.
                    column_append(strings[11], DataType.Int);
            this.countColumn = this.traceTable.
                    column_append(strings[12], DataType.Int);
            this.phaseColumn = this.traceTable.
                    column_append(strings[8], DataType.Int);
            this.rangeColumn = this.traceTable.
                    column_append(strings[23], DataType.Int);
            this.timeColumn = this.traceTable.
                    column_append(strings[18], DataType.Long);
            this.offsetColumn = this.traceTable.
                    column_append(strings[21], DataType.Int);

            this.groupTable = new Table_Memory();
            this.groupTable.setName(strings[4]);
            this.groupColumn = this.groupTable.
                    column_append(strings[7], DataType.Int);
            this.minColumn = this.groupTable.
                    column_append(strings[9], DataType.Int);
            this.maxColumn = this.groupTable.
                    column_append(strings[20], DataType.Int);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public Table_Abstract getTraceTable()
    {
        return this.traceTable;
    }

    public Table_Abstract getGroupTable()
    {
        return this.groupTable;
    }

    public int getGroupIndex()
    {
        return this.groupIndex;
    }

    /**
     * Accepts any value; fillTraceTable clamps it and rewrites the trace rows for the new group.
     */
    public void setGroupIndex(int groupIndex)
    {
        this.groupIndex = groupIndex;
        this.fillTraceTable();
    }

    public boolean isReady()
    {
        return this.ready;
    }

    /**
     * Shows a red message until load has found groups; after that, the value of the clamped group
     * is formatted into the label in blue.
     */
    public void showGroupLabel(JLabel label)
    {
        try
        {
            if(!this.ready)
            {
                label.setText(strings[16]);
                label.setForeground(Color.red);
            }
            else
            {
                this.clampGroupIndex();
                EnsembleGroupManager.GroupInfo
                        info = this.groupManager.groups.get(this.
                        groupIndex);
                label.setForeground(Color.blue);
                label.setText(String.format(strings[17], info.groupValue));
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Keeps the index between 0 and size - 1: with three groups, 7 becomes 2 and -1 becomes 0. It
     * is skipped when not ready, because an empty group list would give an upper bound of -1.
     */
    protected void clampGroupIndex()
    {
        try
        {
            if(!this.ready)
            {
                return;
            }

            this.groupIndex = Math.max(this.groupIndex, 0);
            this.groupIndex = Math.min(this.groupIndex,
                    this.groupManager.groups.size() - 1);
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Resets the selection to the first group, rebuilds the groups from the ensemble and sets
     * ready according to whether any exist. The tables are refilled only when ready, so with no
     * groups they keep their previous rows.
     */
    public void load()
    {
        try
        {
            try
            {
                this.groupIndex = 0;
                this.groupManager.setParentEnsemble(this.ensemble);
                this.groupManager.
                        prepareGroupsBasedOnInteger(strings[24], strings[7]);
                this.ready = this.groupManager.groups.size() > 0;
            }
            catch(Exception ex)
            {
                // wrapException returns the same exception, so this passes it on to the outer
                // catch.
                throw wrapException(ex);
            }

            if(!this.ready)
            {
                return;
            }

            this.fillGroupTable();
            this.fillTraceTable();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Clears the group table and, when ready, adds one row per group holding the group value and
     * the range of one header field across its traces.
     */
    public void fillGroupTable()
    {
        int flag = GeometryTabbedPane.getNestLevel();
        try
        {
            this.groupTable.row_clear(false);
            if(!this.ready)
            {
                return;
            }

            int g = 0;

            while(g < this.groupManager.groups.size())
            {
                EnsembleGroupManager.GroupInfo groupInfo = this.groupManager.groups.
                        get(g);
                int groupValue = groupInfo.groupValue;
                Ensemble groupEnsemble = groupInfo.ensemble;
                EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
                int fieldIndex = dictionary.getEntryIndex(strings[24], strings[13]);
                // Starting at the opposite extremes lets the first trace set both values: for 5, 2
                // and 9 the row gets min 2 and max 9, while a group with no traces keeps MAX_VALUE
                // and MIN_VALUE.
                int minVal = Integer.MAX_VALUE;
                int maxVal = Integer.MIN_VALUE;
                if(flag == 0)
                {
                    return;
                }

                int t = 0;

                while(true)
                {
                    if(t < groupEnsemble.traceCount())
                    {
                        EnsembleTrace trace = groupEnsemble.trace(t);
                        int val = trace.header().getInt(fieldIndex);
                        minVal = Math.min(minVal, val);
                        maxVal = Math.max(maxVal, val);

                        try
                        {
                            ++t;
                            if(flag == 0)
                            {
                                break;
                            }

                            if(flag != 0)
                            {
                                continue;
                            }
                        }
                        catch(Exception ex)
                        {
                            throw wrapException(ex);
                        }
                    }

                    // Reached after the group's trace scan; the row is written and the outer loop
                    // moves to the next group.
                    int row = this.groupTable.row_increment();
                    this.groupTable.putInt(row, this.groupColumn, groupValue);
                    this.groupTable.putInt(row, this.minColumn, minVal);
                    this.groupTable.putInt(row, this.maxColumn, maxVal);
                    ++g;
                    break;
                }

                if(flag == 0)
                {
                    return;
                }
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Clears the trace table and refills it from the selected group. It calls sortInt on that
     * group, looks up seven header field indices, then writes one row per trace and copies two of
     * its values into firstValues and secondValues.
     */
    public void fillTraceTable()
    {
        int flag = GeometryTabbedPane.getNestLevel();

        int t;
        try
        {
            this.traceTable.row_clear(false);
            if(!this.ready)
            {
                return;
            }

            this.clampGroupIndex();
            EnsembleGroupManager.GroupInfo
                    groupInfo = this.groupManager.groups.get(this.
                    groupIndex);
            Ensemble groupEnsemble = groupInfo.ensemble;

            try
            {
                // sortInt runs before traceCount is read and before any trace is read, so rows and
                // array entries follow the resulting trace order.
                groupEnsemble.sortInt(0, strings[1], strings[13], strings[24], strings[19]);
                this.traceCount = groupEnsemble.traceCount();
                // The arrays grow only when too small, with 200 spare slots: 1500 traces against a
                // length of 1000 give arrays of 1700. Old contents are dropped, and the loop below
                // rewrites every index below traceCount.
                if(this.traceCount > this.firstValues.length)
                {
                    this.firstValues = new int[this.traceCount + 200];
                    this.secondValues = new int[this.traceCount + 200];
                }
            }
            catch(Exception ex)
            {
                throw wrapException(ex);
            }

            EnsembleHeaderDictionary dictionary = groupEnsemble.dictionary();
            int srcFieldIndex = dictionary.getEntryIndex(strings[24], strings[13]);
            int peakFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[24], strings[19]);
            int countFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[24], strings[14]);
            int phaseFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[24], strings[6]);
            int rangeFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[22], strings[5]);
            int timeFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[10], strings[0]);
            int offsetFieldIndex = groupEnsemble.dictionary().
                    getEntryIndex(strings[10], strings[15]);
            t = 0;

            while(true)
            {
                if(t < this.traceCount)
                {
                    // One row per trace, each filled from that trace's header through the field
                    // indices looked up above.
                    int row = this.traceTable.row_increment();
                    Column_Abstract header = groupEnsemble.trace(t).header();
                    int s = header.getInt(srcFieldIndex);
                    int i = header.getInt(peakFieldIndex);

                    try
                    {
                        this.firstValues[t] = s;
                        this.secondValues[t] = i;
                    }
                    catch(Exception ex)
                    {
                        throw wrapException(ex);
                    }

                    this.traceTable.
                            putInt(row, this.sourceColumn, header.getInt(srcFieldIndex));
                    this.traceTable.
                            putInt(row, this.peakColumn, header.getInt(peakFieldIndex));
                    this.traceTable.
                            putInt(row, this.countColumn, header.getInt(countFieldIndex));
                    this.traceTable.
                            putInt(row, this.phaseColumn, header.getInt(phaseFieldIndex));
                    this.traceTable.
                            putInt(row, this.rangeColumn, header.getInt(rangeFieldIndex));
                    // Time is read from the header and stored as a long.
                    this.traceTable.
                            putLong(row, this.timeColumn, header.getLong(timeFieldIndex));
                    this.traceTable.
                            putLong(row, this.offsetColumn, header.getLong(offsetFieldIndex));
                    ++t;
                    if(flag != 0)
                    {
                        continue;
                    }
                }

                if(flag != 0)
                {
                    break;
                }

                return;
            }
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Returns its argument unchanged; callers rethrow it to the surrounding catch.
     */
    private static Exception wrapException(Exception e)
    {
        return e;
    }

    // Decodes the packed string table.
    static
    {
        // Twenty-five slots, one for each index from 0 to 24 used in this class.
        String[] decoded = new String[25];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = 11;
        int position = -1;

        // When there is no packed text, every slot is filled, so no lookup sees null.
        if (packedLength == 0) java.util.Arrays.fill(decoded, ""); else
        outer:
        while(true)
        {
            // The first chunk's length of 11 is preset; after each chunk, the next character gives
            // the following length, and the chunk after that starts one character past it.
            int key = 54;
            ++position;
            String chunk = packed.substring(position, position + chunkLength);
            int stage = -1;

            while(true)
            {
                char[] chars = chunk.toCharArray();

                for(int index = 0; index < chars.length; ++index)
                {
                    int mask;
                    switch(index % 7)
                    {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 121;
                        break;
                    case 2:
                        mask = 58;
                        break;
                    case 3:
                        mask = 65;
                        break;
                    case 4:
                        mask = 110;
                        break;
                    case 5:
                        mask = 96;
                        break;
                    default:
                        mask = 33;
                        break;
                    }

                    // XOR with the key and a mask that cycles through seven values.
                    chars[index] = (char)(chars[index] ^ (key ^ mask));
                }

                String value = new String(chars).intern();
                // Stage -1 reads the first source with key 54. When that source runs out, the
                // second is loaded with key 73 and a first length of 6, and stage 0 reads it until
                // it also runs out, which ends the loop.
                switch(stage)
                {
                case 0:
                    decoded[count++] = value;
                    position += chunkLength;
                    if(position < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        break;
                    }

                    break outer;
                default:
                    decoded[count++] = value;
                    position += chunkLength;
                    if(position < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }

                    packed = "";
                    packedLength = "".length();
                    chunkLength = 6;
                    position = -1;
                    break;
                }

                key = 73;
                ++position;
                chunk = packed.substring(position, position + chunkLength);
                stage = 0;
            }
        }

        strings = decoded;
    }
}
