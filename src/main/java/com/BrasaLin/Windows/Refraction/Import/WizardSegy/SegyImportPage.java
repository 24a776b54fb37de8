/*
 * Builds a wizard page of SEG-Y import options and copies their values into the SegyImportSettings
 * passed to the constructor when the wizard saves. The constructor creates the controls, then
 * stacks a main panel (master enable box, numeric fields and a grid of per-channel rows), a
 * secondary panel and a tertiary panel. The section checkboxes report to actionPerformed, which
 * goes through handleGenericObjectListener to updateEnabledStates, so each click recomputes which
 * fields are editable from the checkbox states and the settings' mode. saveSettings reads the
 * controls back into that same settings object.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class SegyImportPage extends LinearLayoutWidget
        implements WizardPage, ActionListener, GenericObjectListener.Listener {
    /**
     * The object given to the constructor; updateEnabledStates reads its mode and saveSettings
     * writes every option into it.
     */
    protected SegyImportSettings settings;
    protected JCheckBox enableCheckBox;
    protected JTextField sampleIntervalField, spacingField;
    protected JCheckBox offsetCheckBox;
    protected JTextField offsetField, offsetLimitField, gainField, gainLimitField;
    protected JCheckBox gainCheckBox;
    protected JCheckBox muteCheckBox, muteDefaultBox;
    protected JTextField muteField;
    protected JCheckBox secondaryCheckBox;
    protected JTextField secondaryField, secondaryLimitField;
    protected JCheckBox tertiaryCheckBox;
    protected JTextField tertiaryField, tertiaryLimitField;
    /**
     * Per-channel row controls: index i of each of these five arrays belongs to the same grid row,
     * and createMainPanel allocates them all.
     */
    protected JCheckBox[] channelEnableBoxes;
    protected JComboBox[] channelTypeBoxes;
    protected JTextField[] channelFields, channelLimitFields, channelExtraFields;
    protected GridLayoutWidget channelGrid;
    /**
     * Must equal the length of the channel arrays once createMainPanel has allocated them, because
     * the loops in updateEnabledStates and saveSettings run up to this count.
     */
    protected int channelCount = 3;

    public SegyImportPage(final SegyImportSettings value) {
        super(Direction.Vertical, 3, null);

        // The controls are created before the panels are built because each create...Panel method
        // places these instances and sets their starting enabled state.
        this.enableCheckBox = new JCheckBox(SegyImportPage.labels[3]);
        this.sampleIntervalField = new JTextField(SegyImportPage.labels[16]);
        this.spacingField = new JTextField("");
        this.offsetCheckBox = new JCheckBox(SegyImportPage.labels[38]);
        this.offsetField = new JTextField("");
        this.offsetLimitField = new JTextField(SegyImportPage.labels[13]);
        this.gainCheckBox = new JCheckBox(SegyImportPage.labels[10]);
        this.gainField = new JTextField("");
        this.gainLimitField = new JTextField("");
        this.muteCheckBox = new JCheckBox(SegyImportPage.labels[7]);
        this.muteDefaultBox = new JCheckBox(SegyImportPage.labels[12]);
        this.muteField = new JTextField("");
        this.secondaryCheckBox = new JCheckBox(SegyImportPage.labels[4]);
        this.secondaryField = new JTextField(SegyImportPage.labels[29]);
        this.secondaryLimitField = new JTextField(SegyImportPage.labels[35]);
        this.tertiaryCheckBox = new JCheckBox(SegyImportPage.labels[8]);
        this.tertiaryField = new JTextField(SegyImportPage.labels[15]);
        this.tertiaryLimitField = new JTextField(SegyImportPage.labels[6]);

        try {
            this.settings = value;

            // Besides setting the vertical order, createMainPanel allocates the channel arrays
            // that updateEnabledStates and saveSettings loop over, so it has to run before either
            // is called.
            this.addComponent(this.createMainPanel(), 0);
            this.addComponent(this.createSecondaryPanel(), 0);
            this.addComponent(this.createTertiaryPanel(), 0);
            this.addStretch(10);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Shared entry point for checkbox actions and the GenericObjectListener callback; both
     * arguments are ignored and every call simply recomputes the enabled states.
     */
    public void handleGenericObjectListener(final Object source, final Object args) {
        try {
            this.updateEnabledStates();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    protected void updateEnabledStates() {
        try {
            // The secondary options can only be edited when the settings' mode matches label 19,
            // ignoring case, and the master box is checked.
            final boolean replaceHeaders = this.settings.mode.equalsIgnoreCase(SegyImportPage.labels[19]);
            final boolean enabled = this.enableCheckBox.isSelected();

            // Every channel row control follows the master enable box.
            for (int i = 0;
                 i < this.channelCount;
                 ++i) {
                this.channelEnableBoxes[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelTypeBoxes[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelFields[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelLimitFields[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelExtraFields[i].setEnabled(this.enableCheckBox.isSelected());
            }

            this.sampleIntervalField.setEnabled(this.enableCheckBox.isSelected());
            this.spacingField.setEnabled(this.enableCheckBox.isSelected());
            // The mute controls depend only on the mute box, so they stay editable even while the
            // master box is off.
            this.muteField.setEnabled(this.muteCheckBox.isSelected());
            this.muteDefaultBox.setEnabled(this.muteCheckBox.isSelected());
            // Gain and offset fields need both their own box and the master box; for example, a
            // checked gain box with the master box unchecked leaves both gain fields disabled.
            this.gainField.setEnabled(this.gainCheckBox.isSelected() && this.enableCheckBox.isSelected());
            this.gainLimitField.setEnabled(this.gainCheckBox.isSelected() && this.enableCheckBox.isSelected());
            this.offsetField.setEnabled(this.offsetCheckBox.isSelected() && this.enableCheckBox.isSelected());
            this.offsetLimitField.setEnabled(this.offsetCheckBox.isSelected() && this.enableCheckBox.isSelected());

            // The box is cleared as well as disabled because the field states below and the
            // reverse flag in saveSettings read isSelected; a box left checked would otherwise
            // keep the secondary fields editable in the replace mode and save reverse as true.
            if (!replaceHeaders || !enabled) {
                this.secondaryCheckBox.setSelected(false);
                this.secondaryCheckBox.setEnabled(false);
            } else {
                this.secondaryCheckBox.setEnabled(true);
            }

            this.secondaryField.setEnabled(replaceHeaders && this.secondaryCheckBox.isSelected());
            this.secondaryLimitField.setEnabled(replaceHeaders && this.secondaryCheckBox.isSelected());

            this.tertiaryCheckBox.setEnabled(enabled);

            // Deselecting before the field states below are computed turns the tertiary fields off
            // in the same pass and makes saveSettings store sortByOffset as false.
            if (!enabled) {
                this.tertiaryCheckBox.setSelected(false);
            }

            this.tertiaryLimitField.setEnabled(this.tertiaryCheckBox.isSelected());
            this.tertiaryField.setEnabled(this.tertiaryCheckBox.isSelected());

            for (final float[] parameter : new ArrayList<float[]>()) {
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            this.handleGenericObjectListener(null, null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * The tertiary box and fields start disabled and only become editable once updateEnabledStates
     * sees the master box checked.
     */
    protected JComponent createTertiaryPanel() {
        try {
            final JLabel warningLabel = new JLabel(SegyImportPage.labels[32]);

            warningLabel.setForeground(Color.red);

            final LinearLayoutWidget mainContainer = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, SegyImportPage.labels[31]);
            final LinearLayoutWidget c = mainContainer;

            c.addComponent(warningLabel, 0);
            c.addComponent(this.tertiaryCheckBox, 0);
            c.addHorzPair(new JLabel(SegyImportPage.labels[20]), 0, this.tertiaryField, 10);
            c.addHorzPair(new JLabel(SegyImportPage.labels[39]), 0, this.tertiaryLimitField, 10);
            this.tertiaryField.setEnabled(false);
            this.tertiaryLimitField.setEnabled(false);
            this.tertiaryCheckBox.addActionListener(this);
            this.tertiaryCheckBox.setEnabled(false);

            return mainContainer;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }

    /**
     * The secondary box and fields start disabled; they become editable only when the master box
     * is checked and the mode allows replacing headers.
     */
    protected JComponent createSecondaryPanel() {
        try {
            final JLabel warningLabel = new JLabel(SegyImportPage.labels[36]);

            warningLabel.setForeground(Color.red);

            final LinearLayoutWidget mainContainer = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, SegyImportPage.labels[21]);
            final LinearLayoutWidget c = mainContainer;
            final String commentText = SegyImportPage.labels[37];

            c.addComponent(warningLabel, 0);
            c.addComponent(new JLabel(commentText), 0);
            c.addComponent(this.secondaryCheckBox, 0);
            c.addHorzPair(new JLabel(SegyImportPage.labels[2]), 0, this.secondaryField, 10);
            c.addHorzPair(new JLabel(SegyImportPage.labels[22]), 0, this.secondaryLimitField, 10);
            this.secondaryField.setEnabled(false);
            this.secondaryLimitField.setEnabled(false);
            this.secondaryCheckBox.addActionListener(this);
            this.secondaryCheckBox.setEnabled(false);

            return mainContainer;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }

    protected JComponent createMainPanel() {
        try {
            final LinearLayoutWidget mainContainer = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, SegyImportPage.labels[1]);
            LinearLayoutWidget c = mainContainer;

            c.addComponent(new JLabel(SegyImportPage.labels[28]), 0);
            c.addComponent(this.enableCheckBox, 0);

            // Rows are numbered by n in the order they are added, so inserting a control shifts
            // every later row down.
            final GridLayoutWidget basicSettings = c.createGridLayoutWidget(0, 0);
            GridLayoutWidget g = basicSettings;
            int n = 0;

            g.addSimple(n++, new JLabel(SegyImportPage.labels[30]), this.sampleIntervalField);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[33]), this.spacingField);
            g.addSimple(n++, new JLabel(" "), this.offsetCheckBox);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[9]), this.offsetField);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[5]), this.offsetLimitField);
            g.addSimple(n++, new JLabel(" "), this.gainCheckBox);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[24]), this.gainField);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[34]), this.gainLimitField);
            g.addSimple(n++, new JLabel(" "), this.muteCheckBox);
            g.addSimple(n++, new JLabel(SegyImportPage.labels[25]), this.muteField);
            g.addSimple(n++, new JLabel(" "), this.muteDefaultBox);
            // Starts checked, so saveSettings stores hasHeader as true unless the user clears it.
            this.muteDefaultBox.setSelected(true);
            // All checkboxes start unselected, so these evaluate to disabled until the first click
            // triggers updateEnabledStates.
            this.muteField.setEnabled(this.muteCheckBox.isSelected());
            this.muteDefaultBox.setEnabled(this.muteCheckBox.isSelected());
            this.sampleIntervalField.setEnabled(false);
            this.spacingField.setEnabled(false);
            this.offsetField.setEnabled(false);
            this.offsetLimitField.setEnabled(false);
            this.muteCheckBox.addActionListener(this);
            this.enableCheckBox.addActionListener(this);
            this.offsetCheckBox.addActionListener(this);
            this.gainCheckBox.addActionListener(this);
            // The arrays are allocated here rather than at declaration, so their length is
            // whatever channelCount holds when the panel is built.
            this.channelEnableBoxes = new JCheckBox[this.channelCount];
            this.channelTypeBoxes = new JComboBox[this.channelCount];
            this.channelFields = new JTextField[this.channelCount];
            this.channelLimitFields = new JTextField[this.channelCount];
            this.channelExtraFields = new JTextField[this.channelCount];
            this.channelGrid = c.createGridLayoutWidget(0, SegyImportPage.labels[27], 0);
            g = this.channelGrid;
            n = 0;
            // Grid row 0 holds the column headings; channel rows follow starting at row 1.
            g.addSimple(n++, new JLabel(""), new JLabel(SegyImportPage.labels[14]), new JLabel(SegyImportPage.labels[18]), new JLabel(SegyImportPage.labels[11]), new JLabel(SegyImportPage.labels[23]), 0, 1, 2, 2, 2);

            for (int i = 0; i < this.channelCount; ++i) {
                this.channelEnableBoxes[i] = new JCheckBox(SegyImportPage.labels[17]);
                this.channelTypeBoxes[i] = new JComboBox();
                // The combo gets exactly two items, so the selected index that saveSettings stores
                // as field.count is 0 or 1.
                this.channelTypeBoxes[i].addItem(SegyImportPage.labels[0]);
                this.channelTypeBoxes[i].addItem(SegyImportPage.labels[26]);
                this.channelFields[i] = new JTextField("");
                this.channelLimitFields[i] = new JTextField("");
                this.channelExtraFields[i] = new JTextField("");
                g.addSimple(n++, this.channelEnableBoxes[i], this.channelFields[i], this.channelTypeBoxes[i], this.channelLimitFields[i], this.channelExtraFields[i], 0, 1, 2, 2, 2);
            }

            // The master box starts unselected, so every channel control starts disabled.
            for (int i = 0;
                 i < this.channelCount;
                 ++i) {
                this.channelEnableBoxes[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelTypeBoxes[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelFields[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelLimitFields[i].setEnabled(this.enableCheckBox.isSelected());
                this.channelExtraFields[i].setEnabled(this.enableCheckBox.isSelected());
            }

            return mainContainer;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

            return null;
        }
    }

    @Override
    public void onPageShown() {
    }

    @Override
    public GenericObjectListener getListener() {
        return null;
    }

    @Override
    public boolean isPageValid() {
        return true;
    }

    /**
     * Copies every control into the settings with no checks here, since isPageValid always passes.
     */
    @Override
    public void saveSettings() {
        try {
            try {
                // Entries are cleared first so repeated saves replace the list rather than append
                // to it; the inner catch only prints the trace, so a failure keeps the entries
                // added before it and the scalar settings below are still saved.
                this.settings.entries.clear();

                if (this.enableCheckBox.isSelected()) {
                    for (int i = 0; i < this.channelCount; ++i) {
                        if (this.channelEnableBoxes[i].isSelected()) {
                            // Adds one entry per checked channel row and none when the master box
                            // is off; for example, with rows 0 and 2 checked, entries holds two
                            // fields in row order.
                            SegyImportSettings.HeaderField field = null;

                            field = new SegyImportSettings.HeaderField();
                            // count comes from the type combo's index, while width, height and
                            // spacing come from the row's first, second and third text fields.
                            field.count = this.channelTypeBoxes[i].getSelectedIndex();
                            field.width = Tools_Widget.extractInteger(this.channelFields[i], 1, 1, 237);
                            field.height = Tools_Widget.extractInteger(this.channelLimitFields[i], 1, -999999999, 999999999);
                            field.spacing = Tools_Widget.extractInteger(this.channelExtraFields[i], 1, -999999999, 999999999);
                            this.settings.entries.add(field);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Settings and control names do not line up (the mute box feeds loaded, the mute
            // default box feeds hasHeader, the mute field feeds channelCount), so follow this
            // mapping when changing either side.
            this.settings.loaded = this.muteCheckBox.isSelected();
            this.settings.hasHeader = this.muteDefaultBox.isSelected();
            this.settings.channelCount = Tools_Widget.extractInteger(this.muteField, 2, 2, 50);
            this.settings.enabled = this.enableCheckBox.isSelected();
            this.settings.minOffset = (float) Tools_Widget.extractDouble(this.sampleIntervalField, 2000.0, 200.0, 10000.0);
            this.settings.minSpacing = (float) Tools_Widget.extractDouble(this.spacingField, 4.0, 2.0, 8.0);
            this.settings.ignoreErrors = this.gainCheckBox.isSelected();
            this.settings.firstTrace = Tools_Widget.extractInteger(this.gainField, 0, 0, 50000);
            this.settings.traceLimit = Tools_Widget.extractInteger(this.gainLimitField, 0, 0, 510000);
            this.settings.strict = this.offsetCheckBox.isSelected();
            this.settings.startTime = (float) Tools_Widget.extractDouble(this.offsetField, 0.0, 0.0, 50000.0);
            this.settings.endTime = (float) Tools_Widget.extractDouble(this.offsetLimitField, 20000.0, 0.0, 510000.0);
            this.settings.reverse = this.secondaryCheckBox.isSelected();
            // Only half of the parsed secondary limit is stored; a parsed value of 200 gives a
            // maxOffset of 100.
            this.settings.maxOffset = 0.5f * (float) Tools_Widget.extractDouble(this.secondaryLimitField, 200.0, 40.0, 1000.0);
            this.settings.maxSpacing = (float) Tools_Widget.extractDouble(this.secondaryField, 5000.0, 800.0, 10000.0);
            this.settings.sortByOffset = this.tertiaryCheckBox.isSelected();
            this.settings.delay = (float) Tools_Widget.extractDouble(this.tertiaryField, 100.0, 40.0, 1000.0);
            this.settings.timeout = (float) Tools_Widget.extractDouble(this.tertiaryLimitField, 10.0, 1.0, 99.0);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void refresh() {
        try {
            this.updateEnabledStates();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Indexed 0 to 39 by the panel builders and filled once by the static block below.
     */
    private static final String[] labels;

    // Decodes the label strings from two length-prefixed blocks, each with its own key.
    static {
        // Holds one slot for each label index the page uses, 0 to 39.
        final String[] decoded = new String[40];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // The starting value is the length of the first chunk; every later chunk's length is read
        // from the character just before it.
        char chunkLength = '\n';
        int pos = -1;
        int key = 73;
        boolean lastBlock = false;

        if (dataLength == 0) java.util.Arrays.fill(decoded, ""); else
        while (true) {
            // Steps past the length character, so the substring covers only the chunk's own
            // characters.
            ++pos;
            final char[] chars = data.substring(pos, pos + chunkLength).toCharArray();

            for (int i = 0; i < chars.length; ++i) {
                final int mask;

                // The mask cycles with the character index modulo 7, and each character is XORed
                // with key ^ mask.
                switch (i % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    case 4:
                        mask = 66;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 14;
                        break;
                }

                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }

            decoded[count++] = new String(chars).intern();
            pos += chunkLength;

            // More data after this chunk means its first character gives the next chunk's length.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }

            // When the first block runs out, the loop restarts on the second block with its own
            // key and lengths; lastBlock ends the loop once that block is used up as well.
            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\u0018';
            pos = -1;
            key = 80;
            lastBlock = true;
        }

        // Assigned once here, after every block is decoded.
        labels = decoded;
    }
}
