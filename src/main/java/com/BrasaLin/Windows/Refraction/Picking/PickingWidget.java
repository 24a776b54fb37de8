/*
 * Builds a vertical panel holding a radio group of four settings, followed by two blue-headed
 * sections, each containing an empty panel. isStateOne and isStateTwo report whether the radio
 * group's selected index is 1 or 2, so indices 0 and 3 make both false. setTrace stores the
 * current trace in a protected field for other code to read. All visible text comes from the
 * labels table, which the static initializer fills once.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Windows.Shared.RadioGroupWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PickingWidget extends LinearLayoutWidget {

    /**
     * One empty JPanel subclass serves as the component for both the upper and the lower area.
     */
    protected class UpperPanel extends JPanel {

    }

    protected UpperPanel upperPanel;
    protected UpperPanel lowerPanel;

    protected RadioGroupWidget settingsWidget;

        
    /**
     * True only for index 1, so any other index, including 0 and 3, returns false.
     */
    public boolean isStateOne() { 

        if ( settingsWidget.getSelectedIndex() == 1 )
            return true;

        return false;
    }


    public boolean isStateTwo() { 

        if ( settingsWidget.getSelectedIndex() == 2 )
            return true;

        return false;
    }

    protected EnsembleTrace trace;

    public void setTrace( EnsembleTrace trace_ ) {

        try {

            // Stores the reference as given and does nothing else, such as repainting.
            trace = trace_;
        }
        catch ( Exception e ) {

            ExceptionMonitor.add(e);
        }
    }

    public PickingWidget() {

        super( Direction.Vertical,0,null);

        // Both panels are created before the try block, so they exist even if building the rest of
        // the layout fails.
        upperPanel = new UpperPanel();
        lowerPanel = new UpperPanel();

        try {

            // The options are passed in the order labels[5], labels[4], labels[2], labels[3],
            // which differs from the table's own order.
            settingsWidget = new RadioGroupWidget( Direction.Vertical,
                                                   labels[5],
                                                   labels[4],
                                                   labels[2],
                                                   labels[3]);

            this.addComponent( settingsWidget, 0);

            JLabel label = null;

            // Each section heading is a blue label added directly above its panel, first for the
            // upper panel and then for the lower one.
            label = new JLabel( labels[1]);
            Tools_FontChanger.changeSizeOfFont( label, 3 );
            label.setForeground( Color.blue );
            this.addComponent( label, 0);

            this.addComponent( upperPanel, 10);


            label = new JLabel( labels[0]);
            Tools_FontChanger.changeSizeOfFont( label, 3 );
            label.setForeground( Color.blue );
            this.addComponent( label, 0);


            this.addComponent( lowerPanel, 10);
        }
        catch ( Exception e ) {

            // A failure here is recorded, and construction continues with whatever components were
            // already added.
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Assigned exactly once in the static block below and read by the constructor.
     */
    private static final String[] labels;

    // Decodes the encoded string table in chunks.
    static {
        // The table has six slots, one for each label the constructor uses (indices 0 through 5).
        String[] decoded = new String[6];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = ' ';
        int position = -1;
        // With no data the loop is skipped and every slot receives the same value through
        // Arrays.fill.
        if (dataLength == 0) { java.util.Arrays.fill(decoded, ""); labels = decoded; } else
        outer: while (true) {
            int seed = 25;
            position++;
            // A chunk starts just past its length character and covers chunkLength characters.
            String chunk = data.substring(position, position + chunkLength);
            int phase = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (phase) {
                            case 0:
                                decoded[count++] = value;
                                // After each chunk the position moves to the next length
                                // character. In phase 0, running off the end publishes the table.
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    break;
                                }
                                labels = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(position);
                                    continue outer;
                                }
                                // When the first source is used up, decoding switches to a second
                                // source with seed 98 and phase 0.
                                data = "";
                                dataLength = ""
                                        .length();
                                chunkLength = '\u001d';
                                position = -1;
                                break;
                        }
                        seed = 98;
                        position++;
                        chunk = data.substring(position, position + chunkLength);
                        phase = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 112;
                            break;
                        case 1:
                            mask = 86;
                            break;
                        case 2:
                            mask = 25;
                            break;
                        case 3:
                            mask = 119;
                            break;
                        case 4:
                            mask = 60;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 32;
                            break;
                    }
                    // Each character is XORed with the seed combined with one of seven masks
                    // chosen by its index modulo 7.
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                    index++;
                }
            }
        }
    }
}
