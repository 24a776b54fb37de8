/*
 * Shows a modal options dialog with three check boxes and, when the constructor flag is set, a
 * pair of mutually exclusive radio buttons above them. A caller builds the dialog, calls open(),
 * and after the modal call returns reads the public confirmed flag and the public widgets' states.
 * Confirmation happens only through the OK button, whose handler sets confirmed and disposes the
 * dialog. All user-visible text and layout keys come from a static string table filled once at
 * class load.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickingOptionsDialog extends JDialog implements ActionListener {
    /**
     * The static block below fills this table before any instance exists, which is why the field
     * initializers on the next lines can index into it.
     */
    private static final String[] stringTable;
    protected JButton okButton = new JButton(stringTable[11]);
    public JCheckBox firstCheckBox = new JCheckBox(stringTable[0]);
    public JCheckBox secondCheckBox = new JCheckBox(stringTable[3]);
    public JCheckBox thirdCheckBox = new JCheckBox(stringTable[4]);
    public JRadioButton firstRadio = new JRadioButton(stringTable[7]);
    public JRadioButton secondRadio = new JRadioButton(stringTable[5]);
    protected ButtonGroup radioGroup = new ButtonGroup();
    public boolean confirmed = false;

    static {
        String[] decoded = new String[14];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        int chunkLength = 33;
        int pos = -1;
        // substring on a zero-length source would throw during class initialization, so in that
        // case the loop is skipped and every slot gets the same constant.
        if (packedLength == 0) { java.util.Arrays.fill(decoded, ""); stringTable = decoded; } else
        outer:
        while (true) {
            int key = 16;
            pos++;
            String chunk = packed.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    // Each character is XORed with key XOR a mask that repeats every 7 positions,
                    // e.g. index 9 uses the case 2 mask because 9 % 7 = 2.
                    switch (index % 7) {
                        case 0:
                            mask = 72;
                            break;
                        case 1:
                            mask = 66;
                            break;
                        case 2:
                            mask = 43;
                            break;
                        case 3:
                            mask = 7;
                            break;
                        case 4:
                            mask = 65;
                            break;
                        case 5:
                            mask = 37;
                            break;
                        default:
                            mask = 108;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                // Stage -1 decodes the first source with key 16; when it runs out, the second
                // source is decoded with key 93 under stage 0, which ends the whole loop once that
                // source is used up.
                if (stage == 0) {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        // The character right after each chunk holds the length of the next chunk.
                        chunkLength = packed.charAt(pos);
                    } else {
                        stringTable = decoded;
                        break outer;
                    }
                } else {
                    decoded[count++] = value;
                    if ((pos += chunkLength) < packedLength) {
                        chunkLength = packed.charAt(pos);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = 6;
                    pos = -1;
                }
                key = 93;
                pos++;
                chunk = packed.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    public PickingOptionsDialog(boolean showRadio) {
        super();
        try {
            getContentPane().setLayout(new BorderLayout());
            if (showRadio) {
                LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                layout.addComponent(firstRadio, 0);
                layout.addComponent(secondRadio, 0);
                layout.addComponent(new JLabel(" "), 0);
                radioGroup.add(firstRadio);
                radioGroup.add(secondRadio);
                firstRadio.setSelected(true);
                // These replacements happen before the check boxes are added to the layout below,
                // so the layout and the public fields hold the same new instances, and the
                // initializer-built boxes are discarded.
                firstCheckBox = new JCheckBox(stringTable[1]);
                secondCheckBox = new JCheckBox(stringTable[9]);
                thirdCheckBox = new JCheckBox(stringTable[10]);
                // Table entries serve as BorderLayout constraint strings here and at the two adds
                // further down.
                getContentPane().add(layout, stringTable[2]);
            }
            LinearLayoutWidget layout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
            layout.addComponent(firstCheckBox, 0);
            layout.addComponent(secondCheckBox, 0);
            layout.addComponent(thirdCheckBox, 0);
            LinearLayoutWidget buttons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
            // okButton is replaced by the button the widget creates, with this dialog registered
            // as its listener; actionPerformed compares against this instance, so the
            // initializer-built button is never checked.
            okButton = buttons.createButton(stringTable[6], this, 0);
            buttons.addStretch(10);
            getContentPane().add(layout, stringTable[12]);
            getContentPane().add(buttons, stringTable[13]);
            setModalityType(ModalityType.APPLICATION_MODAL);
            // Closing through the window frame only hides the dialog and leaves confirmed false.
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            pack();
            setTitle(stringTable[8]);
            setLocationRelativeTo(null);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void open() {
        try {
            // Reset so that a reused dialog does not report an earlier confirmation.
            confirmed = false;
            setVisible(true);
            requestFocus();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        try {
            if (event.getSource() == okButton) {
                confirmed = true;
                this.dispose();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
}
