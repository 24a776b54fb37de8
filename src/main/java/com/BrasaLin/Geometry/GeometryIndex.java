package com.BrasaLin.Geometry;

import com.BrasaLin.Windows.ASCII.AsciiFileLayout;
import com.SoldeBex.Application.Environment;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GeometryIndex extends Checkpoint {

    public static String primaryTableName;
    public static String secondaryTableName;
    public static String cacheFileName;
    protected HashMap_Integers<KeyEntry> entriesByKey = new HashMap_Integers();
    protected HashMap_Integers<Integer> rowIndexByKey = new HashMap_Integers();
    protected Table_Abstract primaryTable = null;
    protected Table_Abstract auxTable = null;
    protected Table_Abstract geometryTable = null;
    public String errorMessage = "";
    protected boolean hasSecondaryColumn = false;
    protected boolean hasPrimaryColumn = false;
    protected boolean isLoaded = false;
    protected boolean isValid = false;
    protected int sourceKeyColumn;
    protected int sourceSecondaryColumn;
    protected int sourceTertiaryColumn;
    protected int geometryKeyColumn;
    protected int geometrySecondaryColumn;
    protected int geometryTertiaryColumn;
    protected int rangeStartColumn;
    protected int rangeEndColumn;
    protected int rangeExtraColumn;
    protected int missCount = 0;
    private static final String[] lookupStrings;

    // Decodes the lookup strings chunk by chunk with a rotating XOR mask.
    static {
        String[] strings = new String[31];
        int index = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u000f';
        int position = -1;
        if (encodedLength == 0) { java.util.Arrays.fill(strings, ""); lookupStrings = strings; String[] strings1 = com.BrasaLin.Geometry.GeometryIndex.lookupStrings; primaryTableName = strings1[15]; secondaryTableName = strings1[27]; cacheFileName = strings1[1]; } else
        l1: while (true) {
            int operator = 18;
            position++;
            String chunk = encoded.substring(position, position + chunkLength);
            int chunkIndex = -1;
            while (true) {
                int state = chunkIndex;
                int operatorState = chunkIndex;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                char[] chars2 = chars;
                int min = operator;
                int currentIndex = 0;
                while (true) {
                    int endIndex = charCount;
                    char[] nextChars = chars2;
                    int nextMin = min;
                    charCount = endIndex;
                    if (endIndex <= currentIndex) {
                        String joinedString = new String(chars2).intern();
                        int relatedPosition = charCount;
                        switch (state) {
                            case 0:
                                strings[index++] = joinedString;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    break;
                                }
                                lookupStrings = strings;
                                String[] strings1 = com.BrasaLin.Geometry.GeometryIndex.lookupStrings;
                                primaryTableName = strings1[15];
                                secondaryTableName = strings1[27];
                                cacheFileName = strings1[1];
                                break l1;
                            default:
                                strings[index++] = joinedString;
                                if ((position += chunkLength) < encodedLength) {
                                    chunkLength = encoded.charAt(position);
                                    continue l1;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\n';
                                position = -1;
                                break;
                        }
                        operator = 4;
                        position++;
                        chunk = encoded.substring(position, position + chunkLength);
                        chunkIndex = 0;
                        break;
                    }
                    char[] nextChars2 = chars2;
                    int nextIndex = min;
                    int currentChar = currentIndex;
                    char charAtIndex = nextChars2[currentChar];
                    int mask;
                    switch (currentIndex % 7) {
                        case 0:
                            mask = 24;
                            break;
                        case 1:
                            mask = 92;
                            break;
                        case 2:
                            mask = 58;
                            break;
                        case 3:
                            mask = 67;
                            break;
                        case 4:
                            mask = 22;
                            break;
                        case 5:
                            mask = 103;
                            break;
                        default:
                            mask = 99;
                            break;
                    }
                    nextChars2[currentChar] = (char) (charAtIndex ^ (nextIndex ^ mask));
                    currentIndex++;
                }
            }
        }
    }

    public GeometryIndex(String subDirectory) throws Exception {
        try {
            subDirectoryName = subDirectory;
            String projectPath = SharedApplicationData.geometryProjectPath();
            directoryPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, subDirectoryName);
            filePath = directoryPath + lookupStrings[24];
            geometryFile.read(filePath);
            isReady = true;
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    protected boolean validateRangeColumns() {
        try {
            if (!this.geometryTable.column_exists(lookupStrings[8])) {
                this.errorMessage = lookupStrings[13];
                return false;
            } else if (!this.geometryTable.column_exists(lookupStrings[28])) {
                this.errorMessage = lookupStrings[17];
                return false;
            } else if (!this.geometryTable.column_exists(lookupStrings[3])) {
                this.errorMessage = lookupStrings[16];
                return false;
            } else {
                this.rangeStartColumn = this.geometryTable.column_indexOfColumn(lookupStrings[21]);
                this.rangeEndColumn = this.geometryTable.column_indexOfColumn(lookupStrings[2]);
                this.rangeExtraColumn = this.geometryTable.column_indexOfColumn(lookupStrings[26]);
                return true;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    protected boolean loadIndexes() {
        String[] stringsArray = Environment.getControlFlags();
        try {
            this.entriesByKey.clear();
            this.rowIndexByKey.clear();
            this.sourceTertiaryColumn = this.geometryTertiaryColumn = this.sourceSecondaryColumn = this.geometrySecondaryColumn = -1;
            if (!this.primaryTable.column_exists(lookupStrings[5])) {
                this.errorMessage = lookupStrings[4];
                return false;
            } else if (!this.geometryTable.column_exists(lookupStrings[19])) {
                this.errorMessage = lookupStrings[20];
                return false;
            } else {
                l1:
                {
                    l2:
                    {
                        try {
                            this.sourceKeyColumn = this.primaryTable.column_indexOfColumn(lookupStrings[6]);
                            this.geometryKeyColumn = this.geometryTable.column_indexOfColumn(lookupStrings[0]);
                            this.hasPrimaryColumn = this.primaryTable.column_exists(lookupStrings[14]);
                            if (!this.hasPrimaryColumn) {
                                break l1;
                            }
                            if (this.geometryTable.column_exists(lookupStrings[23])) {
                                break l2;
                            }
                        } catch (Exception exception) {
                            throw asException(exception);
                        }

                        this.errorMessage = lookupStrings[22];
                        return false;
                    }

                    this.sourceTertiaryColumn = this.primaryTable.column_indexOfColumn(lookupStrings[29]);
                    this.geometryTertiaryColumn = this.geometryTable.column_indexOfColumn(lookupStrings[9]);
                }

                l3:
                {
                    l4:
                    {
                        try {
                            this.hasSecondaryColumn = this.primaryTable.column_exists(lookupStrings[11]);
                            if (!this.hasSecondaryColumn) {
                                break l3;
                            }
                            if (this.geometryTable.column_exists(lookupStrings[30])) {
                                break l4;
                            }
                        } catch (Exception exception) {
                            throw asException(exception);
                        }

                        this.errorMessage = lookupStrings[10];
                        return false;
                    }

                    this.sourceSecondaryColumn = this.primaryTable.column_indexOfColumn(lookupStrings[18]);
                    this.geometrySecondaryColumn = this.geometryTable.column_indexOfColumn(lookupStrings[7]);
                }

                int index = 0;
                int keyColumn;
                int startRow;
                while (true) {
                    if (index < this.primaryTable.row_count()) {
                        int secondaryValue = -9999;
                        int keyValue = this.primaryTable.getInt(index, this.sourceKeyColumn);
                        int tertiaryValue = -9999;
                        if (stringsArray != null) {
                            keyColumn = secondaryValue;
                            startRow = this.sourceTertiaryColumn;
                            break;
                        }

                        if (this.sourceTertiaryColumn >= 0) {
                            tertiaryValue = this.primaryTable.getInt(index, this.sourceTertiaryColumn);
                        }

                        if (this.sourceSecondaryColumn >= 0) {
                            secondaryValue = this.primaryTable.getInt(index, this.sourceSecondaryColumn);
                        }

                        if (this.rowIndexByKey.containsKey(secondaryValue, keyValue, tertiaryValue)) {
                            this.errorMessage = lookupStrings[12];
                            return false;
                        }

                        this.rowIndexByKey.put(new Integer(index), secondaryValue, keyValue, tertiaryValue);
                        ++index;
                        if (stringsArray == null) {
                            continue;
                        }
                    }
                    keyColumn = this.geometryTable.column_indexOfColumn(lookupStrings[25]);
                    startRow = 0;
                    break;
                }

                // Counts geometry rows without a matching primary row.
                int unmatchedRows = 0;
                int row = startRow;

                while (row < this.geometryTable.row_count()) {
                    int key = this.geometryTable.getInt(row, keyColumn);

                    boolean containsKey;
                    try {
                        containsKey = this.entriesByKey.containsKey(key);
                        if (stringsArray != null) {
                            return containsKey;
                        }

                        if (!containsKey) {
                            this.entriesByKey.put(new KeyEntry(key), key);
                        }
                    } catch (Exception exception) {
                        throw asException(exception);
                    }

                    int secondaryValue = -9999;
                    int keyValue = this.geometryTable.getInt(row, this.geometryKeyColumn);
                    int tertiaryValue = -9999;
                    if (this.geometryTertiaryColumn >= 0) {
                        tertiaryValue = this.geometryTable.getInt(row, this.geometryTertiaryColumn);
                    }

                    if (this.geometrySecondaryColumn >= 0) {
                        secondaryValue = this.geometryTable.getInt(row, this.geometrySecondaryColumn);
                    }

                    label104:
                    {
                        try {
                            if (this.rowIndexByKey.containsKey(secondaryValue, keyValue, tertiaryValue)) {
                                KeyEntry keyEntry = this.entriesByKey.get(key);
                                keyEntry.rowIndices.add(Integer.valueOf(row));
                                keyEntry.rowIndex = this.rowIndexByKey.get(secondaryValue, keyValue, tertiaryValue);
                                if (stringsArray == null) {
                                    break label104;
                                }
                            }

                            ++unmatchedRows;
                        } catch (Exception exception) {
                            throw asException(exception);
                        }
                    }

                    ++row;

                    if (stringsArray != null) {
                        break;
                    }
                }

                return true;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    public void checkRangeForKey(int key, int value, ByteBuffer buffer, int offset) {
        String[] stringsArray = Environment.getControlFlags();

        try {
            if (!this.entriesByKey.containsKey(key)) {
                ++this.missCount;
            } else {
                KeyEntry keyEntry = this.entriesByKey.get(key);
                Iterator iterator = keyEntry.rowIndices.iterator();

                while (iterator.hasNext()) {
                    int row = (Integer) iterator.next();
                    int rangeStart = this.geometryTable.getInt(row, this.rangeStartColumn);
                    int rangeEnd = this.geometryTable.getInt(row, this.rangeEndColumn);
                    int rangeExtra = this.geometryTable.getInt(row, this.rangeExtraColumn);

                    boolean inRange;
                    try {
                        inRange = value >= rangeStart && value <= rangeEnd;
                        if (stringsArray != null) {
                            return;
                        }
                    } catch (Exception exception) {
                        throw asException(exception);
                    }

                    if (inRange) {
                        return;
                    }

                    if (stringsArray != null) {
                        break;
                    }
                }

                ++this.missCount;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public boolean openTables() {
        try {
            this.missCount = 0;
            this.primaryTable = tables.get(primaryKey);
            this.auxTable = tables.get(auxKey);
            this.geometryTable = tables.get(geometryKey);
            if (!this.validateRangeColumns()) {
                return false;
            } else if (!this.loadIndexes()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
            return false;
        }
    }

    private static Exception asException(Exception e) {
        return e;
    }

    /** names of the three input files of the geometry; each names a layout and the table read with it */
    public static final String SOURCE_TABLE = "sources";
    public static final String RECEIVER_TABLE = "receivers";
    public static final String AUX_TABLE = "relations";
    /** the datasets edited in the tabs of the geometry window are the input files of the import */
    public static final String FIRST_DATASET = SOURCE_TABLE;
    public static final String SECOND_DATASET = RECEIVER_TABLE;
    public static final String THIRD_DATASET = AUX_TABLE;
    /** layouts whose fields are checked before an import */
    public static final String SOURCE_FIELDS = "sourceFields";
    public static final String SOURCE_FAILURES = "sourceFailures";
    public static final String DETECTOR_FIELDS = "detectorFields";
    /** texts describing the geometry, kept in its settings */
    public static final String NAME_ENTRY = "name";
    public static final String DESCRIPTION_ENTRY = "description";
    public static final String THIRD_ENTRY = "comment";
    /** settings key of a layout is this prefix and the layout's name */
    protected static final String LAYOUT_PREFIX = "layout.";

    /** layouts by name, read from the settings on first use */
    protected HashMap<String, AsciiFileLayout> layouts = new HashMap<String, AsciiFileLayout>();

    /**
     * @return the layout of that name, read from the settings the first time it is asked for.
     */
    public AsciiFileLayout getLayout(String key) {
        AsciiFileLayout layout = layouts.get(key);
        try {
            if (layout == null) {
                layout = new AsciiFileLayout();
                layout.setText(getParameters().string_get(LAYOUT_PREFIX + key, ""));
                layouts.put(key, layout);
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
        return layout;
    }

    /**
     * Keeps the text of a layout (see {@link AsciiFileLayout#getText()}) in the settings and saves them.
     */
    public void setDefinition(String key, String text) {
        try {
            getParameters().string_put(LAYOUT_PREFIX + key, text);
            save();
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Keeps a text in the settings.
     */
    public void putText(String key, String text) {
        try {
            getParameters().string_put(key, text);
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Puts the columns of every layout in use into the settings.
     */
    public void updateColumns() {
        try {
            for (Map.Entry<String, AsciiFileLayout> entry : layouts.entrySet()) {
                getParameters().string_put(LAYOUT_PREFIX + entry.getKey(), entry.getValue().getText());
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    /**
     * Tells the listeners of every layout in use that it changed.
     */
    public void refresh() {
        try {
            for (AsciiFileLayout layout : new ArrayList<AsciiFileLayout>(layouts.values())) {
                layout.apply();
            }
        } catch (Exception exception) {
            ExceptionMonitor.add(exception);
        }
    }

    public class KeyEntry {
        public int key;
        public ArrayList<Integer> rowIndices = new ArrayList();
        public int rowIndex = 0;

        public KeyEntry(int key) {
            this.key = key;
        }
    }
}
