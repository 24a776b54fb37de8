/*
 * Represents one editable parameter as a Swing tree node that is bound to a ParameterTree entry
 * under its key. Each constructor fills the display texts, value and flags, then immediately calls
 * initializeFromParameterTree. That call adopts any value and activated flag already stored in the
 * tree, or else seeds the tree with the node's defaults. Editors change the node through its
 * setters, and writeToParameterTree pushes the activated flag and the typed value back. All text
 * snippets and key suffixes come from the STRINGS table built once in the static initializer.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Everything is held as a string, and the numeric or boolean form is produced only when the value
 * is read from or written to the ParameterTree according to dataType.
 */
public class ParameterTreeModelNode extends DefaultMutableTreeNode {

    /**
     * Only type stays mutable; identity fields such as key and dataType are fixed at construction.
     */
    public ParameterTreeModelNodeType type;
    public final String name;
    public final String key;
    public final boolean readOnly;
    public final DataType dataType;
    public final List<String> options;

    /**
     * These fields are package-visible, so classes in this package can change them without going
     * through the setters.
     */
    String helpMessage;
    String errorMessage;
    String stringValue;
    String defaultValue;
    boolean activated;
    String deactivatedText;

    /**
     * Variant for parameters with a fixed choice list. Here the default seeds both the current
     * value and the remembered default before the tree is consulted.
     */
    public ParameterTreeModelNode(ParameterTree pt,
            ParameterTreeModelNodeType type,
            String xPath,
            String name,
            DataType dataType,
            boolean readOnly,
            boolean activated,
            List<String> options, String defaultValue) {
        this.helpMessage = STRINGS[4];
        this.errorMessage = STRINGS[2];
        this.deactivatedText = STRINGS[6];
        this.type = type;
        this.name = name;
        this.key = xPath;
        this.dataType = dataType;
        this.readOnly = readOnly;
        this.stringValue = defaultValue;
        this.defaultValue = this.stringValue;
        this.options = options;
        this.activated = activated;

        // Must run last, because it reads key, dataType and stringValue and may overwrite
        // stringValue and activated.
        initializeFromParameterTree(pt);
    }

    /**
     * Variant without options, which leaves options null and uses different help, error and
     * deactivated texts from the table.
     */
    public ParameterTreeModelNode(ParameterTree pt,
            ParameterTreeModelNodeType type,
            String xPath,
            String name,
            DataType dataType,
            boolean readOnly,
            boolean activated,
            String defaultValue) {
        this.helpMessage = STRINGS[1];
        this.errorMessage = STRINGS[3];
        this.deactivatedText = STRINGS[7];
        this.type = type;
        this.name = name;
        this.key = xPath;
        this.dataType = dataType;
        this.readOnly = readOnly;
        this.stringValue = defaultValue;
        this.defaultValue = defaultValue;
        this.options = null;
        this.activated = activated;

        initializeFromParameterTree(pt);
    }

    /**
     * Same as the previous constructor, but the caller supplies the deactivated text instead of
     * taking it from the table.
     */
    public ParameterTreeModelNode(ParameterTree pt,
            ParameterTreeModelNodeType type,
            String xPath,
            String name,
            DataType dataType,
            boolean readOnly,
            boolean activated,
            String defaultValue,
            String offText) {
        this.helpMessage = STRINGS[1];
        this.errorMessage = STRINGS[3];
        this.type = type;
        this.name = name;
        this.key = xPath;
        this.dataType = dataType;
        this.readOnly = readOnly;
        this.stringValue = defaultValue;
        this.defaultValue = defaultValue;
        this.options = null;
        this.activated = activated;
        this.deactivatedText = offText;

        initializeFromParameterTree(pt);
    }

    /**
     * Two-way sync. An entry already present in the tree wins over the node's state, and an absent
     * entry is created from the node's state.
     */
    void initializeFromParameterTree(ParameterTree pt) {
        try {
            // The activated flag is stored as a separate boolean entry whose key is the parameter
            // key plus a suffix from the table.
            String activatedKey = key + STRINGS[5];
            if (pt.bool_exists(activatedKey)) {
                activated = pt.bool_get(activatedKey);
            } else {
                // Writing the constructor's flag here means later reads find an entry and stop
                // falling back.
                pt.bool_put(activatedKey, activated);
            }

            // Now get the thing itself
            if (dataType == DataType.Bool) {
                if (pt.bool_exists(key)) {
                    // Stored values come back in Java's canonical form, so a stored double 5
                    // becomes "5.0".
                    this.stringValue = Boolean.toString(pt.bool_get(key));
                } else {
                    pt.bool_put(key, Boolean.parseBoolean(this.stringValue));
                }
            } else if (dataType == DataType.Double) {
                if (pt.double_exists(key)) {
                    this.stringValue = Double.toString(pt.double_get(key));
                } else {
                    pt.double_put(key, Double.parseDouble(this.stringValue));
                }
            } else if (dataType == DataType.Int) {
                if (pt.int_exists(key)) {
                    this.stringValue = Integer.toString(pt.int_get(key));
                } else {
                    // A default that is not a plain integer, for example "2.5", throws here. The
                    // catch then records it, and the activated flag above has already been
                    // handled.
                    pt.int_put(key, Integer.parseInt(this.stringValue));
                }
            } else if (dataType == DataType.Long) {
                if (pt.long_exists(key)) {
                    this.stringValue = Long.toString(pt.long_get(key));
                } else {
                    pt.long_put(key, Long.parseLong(this.stringValue));
                }
            } else if (dataType == DataType.Text) {
                if (pt.string_exists(key)) {
                    this.stringValue = pt.string_get(key);
                } else {
                    pt.string_put(key, this.stringValue);
                }
            }
        } catch (Exception ex) {
            // Failures are reported to ExceptionMonitor and swallowed, so construction never fails
            // because of the tree.
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Answers without a node instance and defaults to active when no flag entry exists. It builds
     * the flag key with the suffix at index 0, while the instance methods use index 5.
     */
    public static boolean getIsParameterActive(String key, ParameterTree pt) throws Exception {
        try {
            String activatedKey = key + STRINGS[0];
            boolean activated = true;
            if (pt.bool_exists(activatedKey)) {
                activated = pt.bool_get(activatedKey);
            }

            return activated;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Unlike the sync methods, this rethrows after recording, so callers must handle the
            // exception.
            throw ex;
        }
    }

    /**
     * Instance form that reads the flag under the same key that initializeFromParameterTree and
     * writeToParameterTree use, and is true when the entry is absent.
     */
    public boolean getIsParameterActive(ParameterTree pt) throws Exception {
        try {
            String activatedKey = key + STRINGS[5];
            boolean activated = true;
            if (pt.bool_exists(activatedKey)) {
                activated = pt.bool_get(activatedKey);
            }

            return activated;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    public void writeToParameterTree(ParameterTree pt) {
        try {
            // Write activated state to ParameterTree
            String activatedKey = key + STRINGS[5];
            // The flag is written first, so it is saved even when the value itself is skipped or
            // fails to parse.
            pt.bool_put(activatedKey, activated);

            // Skip writing the value while it shows the deactivated text
            if (this.stringValue.equals(getDeactivatedText())) {
                return;
            }

            // Write to ParameterTree
            if (this.dataType == DataType.Bool) {
                pt.bool_put(key, Boolean.parseBoolean(this.stringValue));
            } else if (this.dataType == DataType.Double) {
                pt.double_put(key, Double.parseDouble(this.stringValue));
            } else if (this.dataType == DataType.Int) {
                // Int and Long values are parsed as double and then cast, which truncates toward
                // zero: "3.7" stores 3 and "-2.9" stores -2.
                pt.int_put(key, (int) Double.parseDouble(this.stringValue));
            } else if (this.dataType == DataType.Long) {
                pt.long_put(key, (long) Double.parseDouble(this.stringValue));
            } else if (this.dataType == DataType.Text) {
                pt.string_put(key, this.stringValue);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public boolean getActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public String getDeactivatedText() {
        return deactivatedText;
    }

    public String getHelpMessage() {
        return helpMessage;
    }

    public void setHelpMessage(String helpMessage) {
        this.helpMessage = helpMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    /**
     * Eight text entries indexed directly above: help texts at 1 and 4, error texts at 2 and 3,
     * deactivated texts at 6 and 7, and activated-flag key suffixes at 0 and 5.
     */
    private static final String[] STRINGS;

    static {
        // count advances by one for each segment produced, across both blocks, into this array.
        String[] strings = new String[8];
        int count = 0;
        // Two encoded blocks of length-prefixed segments, each decoded with its own seed
        String encoded = "";
        int encodedLength = "".length();
        // The first segment length starts from this constant. Each later length is read from the
        // character that follows the previous segment.
        char segmentLength = '\n';
        int position = -1;
        int seed = 10;
        boolean lastBlock = false;
        // When the first block has zero length, filling every entry replaces the segment walk
        // entirely.
        if (encodedLength == 0) java.util.Arrays.fill(strings, ""); else
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // Each character is XORed with seed ^ mask, where the mask cycles through seven
                // constants by position within the segment.
                switch (j % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 87;
                        break;
                    case 2:
                        mask = 73;
                        break;
                    case 3:
                        mask = 43;
                        break;
                    case 4:
                        mask = 20;
                        break;
                    case 5:
                        mask = 48;
                        break;
                    default:
                        mask = 74;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (seed ^ mask));
            }
            strings[count++] = new String(chars).intern();
            // After skipping past the segment, a position still inside the block points at the
            // next length character.
            if ((position += segmentLength) < encodedLength) {
                segmentLength = encoded.charAt(position);
                continue;
            }
            // The second block ends the loop. Otherwise the state below switches to it with a new
            // seed and first segment length.
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            segmentLength = '\b';
            position = -1;
            seed = 33;
            lastBlock = true;
        }
        // Assigned only after both blocks are processed, so instances never see a partly built
        // table.
        STRINGS = strings;
    }
}
