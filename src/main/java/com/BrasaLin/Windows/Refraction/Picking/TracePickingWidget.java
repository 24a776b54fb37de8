/*
 * Builds a Swing panel that chooses which traces of an ensemble can be picked, using one of four
 * exclusive modes: every trace, a shot index, a hybrid receiver index, or a header value range.
 * countPickedTraces reports how many traces the current mode would select, and applyPicks writes
 * the selection into each trace's paintInfo pickable and displayed flags. The hybrid and index
 * modes read header entries that session calculators supply. Every user change, and any
 * programmatic change asked to send, reaches listeners through broadcaster with a null info
 * argument. All labels, formats and header keys come from a static string table that decodeStrings
 * fills when the class loads.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeRecord;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIHandler;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Ensemble.EnsembleHeaderSelector;
import com.BrasaLin.Windows.Shared.SettingsBinder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Encapsulates the UI for selecting which group of traces are to be picked.
 */
public class TracePickingWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener, ItemListener, MouseListener
{
    /**
     * Builds the layout top to bottom and registers the widget as action listener on the radios
     * and text fields and as item listener on both combos, so user edits are rebroadcast. Any
     * exception goes to ExceptionMonitor and construction stops at that point, leaving later
     * components and bindings unset.
     */
    public TracePickingWidget(String title)
    {
        super(LinearLayoutWidget.Direction.Vertical, 3, title);

        try
        {
            headerPicker = new EnsembleHeaderSelector(3, strings[18]);
            // Changes in the header selector come back through handleGenericObjectListener and are
            // rebroadcast from there.
            headerPicker.getListener().addListener(this);

            // The group keeps the radios mutually exclusive, and selecting allRadio below ensures
            // one of them is always on.
            modeGroup.add(allRadio);
            modeGroup.add(rangeRadio);
            modeGroup.add(indexRadio);
            modeGroup.add(hybridRadio);

            minField.addActionListener(this);
            maxField.addActionListener(this);

            allRadio.addActionListener(this);
            rangeRadio.addActionListener(this);
            indexRadio.addActionListener(this);
            hybridRadio.addActionListener(this);

            //Construct the layout.
            this.addComponent(allRadio, 0);
            allRadio.setSelected(true);

            //Space the radio buttons out.
            this.createGapLabel(20);

            //Range of shots/receiver handled by common combo boxes.
            this.addComponent(indexRadio, 0);
            shotRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            shotRow.addComponent(new JLabel(strings[21]), 0);
            shotRow.addComponent(shotCombo, 10);
            // Entry 0 is special and entries 1 to 9 are formatted with i, so a combo index equals
            // the header value it matches. Index 3 selects traces whose header is 3, and index 0
            // selects any trace whose header is at least 1.
            shotCombo.addItem(strings[2]);
            for (int i = 1; i < 10; i++)
                shotCombo.addItem(String.format(strings[0], i));
            shotCombo.setSelectedIndex(0);
            shotCombo.addItemListener(this);

            this.createGapLabel(20);

            this.addComponent(hybridRadio, 0);

            receiverRow = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            receiverRow.addComponent(new JLabel(strings[22]), 0);
            receiverRow.addComponent(receiverCombo, 10);
            // The receiver combo has the same ten-entry layout, and selectIndex relies on both
            // combos having equal item counts.
            receiverCombo.addItem(strings[10]);
            for (int i = 1; i < 10; i++)
                receiverCombo.addItem(String.format(strings[3], i));
            receiverCombo.setSelectedIndex(0);
            receiverCombo.addItemListener(this);

            this.createGapLabel(20);

            this.addComponent(rangeRadio, 0);
            rangePanel = this.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null, 0);
            rangePanel.addComponent(headerPicker, 0);
            LinearLayoutWidget minMaxRow = rangePanel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
            minMaxRow.addComponent(new JLabel(strings[6]), 0);
            minMaxRow.addComponent(minField, 10);
            minMaxRow.addComponent(new JLabel(strings[11]), 0);
            minMaxRow.addComponent(maxField, 10);

            // The range controls start disabled because allRadio is selected. Afterwards
            // actionPerformed keeps them in step with rangeRadio.
            rangePanel.setEnabled(rangeRadio.isSelected());

            this.addStretch(10);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            //Set up mappings.
            widgetHelper.bind(strings[5], shotCombo, 0);
            widgetHelper.bind(strings[28], receiverCombo, 0);
            widgetHelper.bind(strings[17], 0);
            widgetHelper.bind(strings[7], allRadio);
            widgetHelper.bind(strings[7], indexRadio);
            widgetHelper.bind(strings[7], hybridRadio);
            widgetHelper.bind(strings[7], rangeRadio);
            widgetHelper.bind(strings[25], headerPicker, strings[12], strings[29]);
            widgetHelper.bind(strings[24], minField, "");
            widgetHelper.bind(strings[8], maxField, strings[13]);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public boolean isIndexSelected() { return indexRadio.isSelected(); }

    public void loadParameters(ParameterTree tree)
    {
        try
        {
            // Hands the subtree under strings[19] to widgetHelper. A missing subtree or a load
            // failure is only reported to ExceptionMonitor.
            widgetHelper.load(tree.ParameterTree_get(strings[19]));
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void reset()
    {
        try
        {
            // Delegates entirely to widgetHelper.store().
            widgetHelper.store();
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Counts how many traces will be picked.
     */
    public int countPickedTraces(Ensemble ensemble)
    {
        // Returns 0 for a null ensemble, an empty calculator, a missing header entry, no selected
        // mode or any exception. The hybrid and index branches also clear pickable on every trace
        // while counting, and the index branch clears displayed as well. The range branch leaves
        // paintInfo untouched. applyPicks resets both flags when it runs.
        try
        {
            if (ensemble == null)
                return 0;

            if (allRadio.isSelected())
            {
                return ensemble.traceCount();
            }
            else if (hybridRadio.isSelected())
            {
                HybridGLIHandler hybridHandler = RefractionSession.getInstance().getHybridGli();
                // When the count is below one, the method returns before touching the ensemble.
                if (hybridHandler.getCalculator().getCount() < 1)
                    return 0;

                DelayTimeCalculator calculator = hybridHandler.getCalculator();
                // fillHeader runs before the dictionary lookup below, so the entry checked next is
                // looked up after this call has acted on the ensemble.
                calculator.fillHeader(ensemble, strings[16]);

                if (ensemble.dictionary().containsEntry(strings[20], strings[16]) == false)
                    return 0;

                int selectedReceiver = this.receiverCombo.getSelectedIndex();
                int receiverHeaderIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[16]);

                int tracesPicked = 0;
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    int traceReceiver = trace.header().getInt(receiverHeaderIndex);

                    trace.paintInfo.pickable = false;
                    // Header values below 1 never count. With headers {0, 2, 3, 2}, receiver index
                    // 2 counts 2 traces and index 0 counts 3.
                    if (traceReceiver >= 1)
                    {
                        if (traceReceiver == selectedReceiver || selectedReceiver == 0)
                        {
                            tracesPicked++;
                        }
                    }
                }

                return tracesPicked;
            }
            else if (indexRadio.isSelected())
            {
                DelayTimeRecord dtRecord = RefractionSession.getInstance().getDelayTimeRecord();
                if (dtRecord.getCalculator().getCount() < 1)
                    return 0;

                if (ensemble.dictionary().containsEntry(strings[20], strings[15]) == false)
                    return 0;

                int selectedShot = this.shotCombo.getSelectedIndex();
                int shotHeaderIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[15]);

                int tracesPicked = 0;
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    int traceMapping = trace.header().getInt(shotHeaderIndex);

                    // In index mode, counting also hides every trace that is not counted.
                    trace.paintInfo.pickable = false;
                    trace.paintInfo.displayed = false;
                    if (traceMapping >= 1)
                    {
                        if (traceMapping == selectedShot || selectedShot == 0)
                        {
                            trace.paintInfo.displayed = true;
                            tracesPicked++;
                        }
                    }
                }

                return tracesPicked;
            }
            else if (rangeRadio.isSelected())
            {
                String category = headerPicker.getHeaderCategory();
                String name = headerPicker.getHeaderName();
                if (ensemble.dictionary().containsEntry(category, name) == false)
                    return 0;

                int rangeHeaderIndex = ensemble.dictionary().getEntryIndex(category, name);
                // The bounds are re-read from the text fields on each call. The test is inclusive:
                // with min 100 and max 200, a header of 200 counts and 200.5 does not. If min is
                // greater than max, nothing counts.
                double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
                double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

                int tracesPicked = 0;
                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    double rangeValue = trace.header().getDouble(rangeHeaderIndex);
                    if (rangeValue >= minValue && rangeValue <= maxValue)
                    {
                        tracesPicked++;
                    }
                }

                return tracesPicked;
            }

            return 0;
        }
        catch (Exception e) { ExceptionMonitor.add(e); }

        return 0;
    }

    /**
     * Selects the traces in the display corresponding to this mode.
     */
    public void applyPicks(Ensemble ensemble)
    {
        // Every trace is made pickable and displayed first, and each mode then narrows that. All
        // mode stops after this reset. If a calculator is empty, the radio is switched to all and
        // every trace stays pickable. setSelected fires no action event, so nothing is broadcast.
        try
        {
            if (ensemble == null)
                return;

            for (int t = 0; t < ensemble.traceCount(); t++)
            {
                EnsembleTrace trace = ensemble.trace(t);
                trace.paintInfo.pickable = true;
                trace.paintInfo.displayed = true;
            }

            if (hybridRadio.isSelected())
            {
                HybridGLIHandler hybridHandler = RefractionSession.getInstance().getHybridGli();
                if (hybridHandler.getCalculator().getCount() < 1)
                {
                    this.allRadio.setSelected(true);
                    return;
                }

                DelayTimeCalculator calculator = hybridHandler.getCalculator();
                calculator.fillHeader(ensemble, strings[14]);

                if (ensemble.dictionary().containsEntry(strings[20], strings[16]) == false)
                    return;

                int selectedReceiver = this.receiverCombo.getSelectedIndex();
                int receiverHeaderIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[16]);

                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    int traceReceiver = trace.header().getInt(receiverHeaderIndex);

                    trace.paintInfo.pickable = false;
                    // Non-matching receivers become unpickable but stay displayed. In index mode,
                    // non-matching traces are also hidden.
                    if (traceReceiver >= 1)
                    {
                        if (traceReceiver == selectedReceiver || selectedReceiver == 0)
                        {
                            trace.paintInfo.pickable = true;
                        }
                    }
                }
            }
            else if (indexRadio.isSelected())
            {
                DelayTimeRecord dtRecord = RefractionSession.getInstance().getDelayTimeRecord();
                if (dtRecord.getCalculator().getCount() < 1)
                {
                    this.allRadio.setSelected(true);
                    return;
                }

                if (ensemble.dictionary().containsEntry(strings[20], strings[9]) == false)
                    return;

                int selectedShot = this.shotCombo.getSelectedIndex();
                int shotHeaderIndex = ensemble.dictionary().getEntryIndex(strings[20], strings[15]);

                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    int traceMapping = trace.header().getInt(shotHeaderIndex);

                    // Traces with no matching shot are both unpickable and hidden, so only the
                    // chosen shot's traces remain on screen.
                    trace.paintInfo.pickable = false;
                    trace.paintInfo.displayed = false;
                    if (traceMapping >= 1)
                    {
                        if (traceMapping == selectedShot || selectedShot == 0)
                        {
                            trace.paintInfo.pickable = true;
                            trace.paintInfo.displayed = true;
                        }
                    }
                }
            }
            else if (rangeRadio.isSelected())
            {
                String category = headerPicker.getHeaderCategory();
                String name = headerPicker.getHeaderName();
                if (ensemble.dictionary().containsEntry(category, name) == false)
                    return;

                int rangeHeaderIndex = ensemble.dictionary().getEntryIndex(category, name);
                double minValue = Tools_Widget.extractDouble(minField, 0.0, -1.0e30, 1.0e30);
                double maxValue = Tools_Widget.extractDouble(maxField, 0.0, -1.0e30, 1.0e30);

                for (int t = 0; t < ensemble.traceCount(); t++)
                {
                    EnsembleTrace trace = ensemble.trace(t);
                    double rangeValue = trace.header().getDouble(rangeHeaderIndex);
                    // Out-of-range traces stay displayed but cannot be picked. The same inclusive
                    // bounds apply as in countPickedTraces.
                    trace.paintInfo.pickable = (rangeValue >= minValue && rangeValue <= maxValue);
                }
            }
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Mouse events have no effect on the widget's state.
     */
    @Override
    public void mouseClicked(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mousePressed(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseReleased(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseEntered(MouseEvent mouseEvent)
    {
    }

    @Override
    public void mouseExited(MouseEvent mouseEvent)
    {
    }

    /**
     * Passes the dictionary straight to headerPicker. Range mode later resolves the chosen
     * category and name against each ensemble's own dictionary.
     */
    public void setHeaderDictionary(EnsembleHeaderDictionary dictionary)
    {
        try
        {
            headerPicker.setHeaderDictionary(dictionary);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Every broadcast passes this widget as sender and null as info, so listeners must read the
     * state from the widget's methods.
     */
    public GenericObjectListener getBroadcaster()
    {
        return broadcaster;
    }

    /**
     * The index is checked against shotCombo only, and that bound also fits receiverCombo because
     * both hold ten items. suppressEvents is not set here, so each combo whose selection actually
     * changes broadcasts through itemStateChanged.
     */
    public void selectIndex(int number)
    {
        try
        {
            if (number < 0 || number >= this.shotCombo.getItemCount())
                return;

            shotCombo.setSelectedIndex(number);
            receiverCombo.setSelectedIndex(number);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    public void setPickPlane(PickPlaneEnum plane)
    {
        try
        {
            // Stores the plane and forwards it to headerPicker.
            this.pickPlane = plane;
            headerPicker.setPickPlane(plane);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    /**
     * Switches to range mode with the given header and limits.
     */
    public void selectRange(String category, String name, double min, double max, boolean send)
    {
        try
        {
            // The flag silences item events from combos changed programmatically. Radio
            // setSelected and setText fire no action events, so the only broadcast is the optional
            // one below. The finally block clears the flag even if a step throws.
            suppressEvents = true;

            headerPicker.selectHeader(category, name);
            minField.setText(Double.toString(min));
            maxField.setText(Double.toString(max));

            rangeRadio.setSelected(true);

            if (send)
                broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally { suppressEvents = false; }
    }

    /**
     * Selects all functionality.
     */
    public void selectAll(boolean send)
    {
        try
        {
            suppressEvents = true;

            allRadio.setSelected(true);

            if (send)
                broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally { suppressEvents = false; }
    }

    /**
     * Select by index functionality.
     */
    public void selectIndexMode(boolean send)
    {
        try
        {
            suppressEvents = true;

            indexRadio.setSelected(true);
            // Resets to entry 0, which matches every shot. The item event this fires is
            // suppressed.
            shotCombo.setSelectedIndex(0);

            if (send)
                broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
        finally { suppressEvents = false; }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        try
        {
            // Runs for any radio click or for Enter in a min or max field. It is not gated by
            // suppressEvents, because programmatic radio and text changes never reach it.
            this.rangePanel.setEnabled(rangeRadio.isSelected());

            broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        try
        {
            // Only combo changes made inside selectRange, selectAll and selectIndexMode are
            // silenced. A user change in a combo fires both a deselect and a select event, so each
            // one broadcasts twice.
            if (suppressEvents)
                return;

            broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    @Override
    public void handleGenericObjectListener(Object sender, Object info)
    {
        try
        {
            // Relays headerPicker notifications with this widget as sender, so listeners see one
            // source.
            broadcaster.broadcast(this, null);
        }
        catch (Exception e) { ExceptionMonitor.add(e); }
    }

    protected JRadioButton allRadio = new JRadioButton(strings[23]);
    protected JRadioButton rangeRadio = new JRadioButton(strings[27]);
    protected JRadioButton indexRadio = new JRadioButton(strings[26]);
    protected JRadioButton hybridRadio = new JRadioButton(strings[4]);
    protected ButtonGroup modeGroup = new ButtonGroup();

    /**
     * Starts at Shot until setPickPlane is called.
     */
    protected PickPlaneEnum pickPlane = PickPlaneEnum.Shot;

    protected LinearLayoutWidget shotRow;
    protected JComboBox<String> shotCombo = new JComboBox<String>();
    protected LinearLayoutWidget receiverRow;
    protected JComboBox<String> receiverCombo = new JComboBox<String>();

    protected LinearLayoutWidget rangePanel;
    protected EnsembleHeaderSelector headerPicker;
    protected JTextField minField = new JTextField("");
    /**
     * The minimum field starts empty and the maximum starts with a table entry. Both are parsed
     * only when range mode is counted or applied.
     */
    protected JTextField maxField = new JTextField(strings[1]);

    protected SettingsBinder widgetHelper = new SettingsBinder();
    protected GenericObjectListener broadcaster = new GenericObjectListener();
    /**
     * Set only for the duration of the programmatic select methods and read only by
     * itemStateChanged.
     */
    protected boolean suppressEvents = false;

    /**
     * Filled once when the class loads. Every label, format and header key is addressed by index,
     * so indices 0 to 29 must keep their meaning.
     */
    private static final String[] strings;

    //Decodes the encoded string table in two segments.
    static
    {
        // Both calls fill one 30-slot array, and the second starts at the position the first
        // returns.
        String[] decoded = new String[30];
        int count = decodeStrings("", 9, 54, decoded, 0);
        decodeStrings("", 24, 71, decoded, count);
        strings = decoded;
    }

    /**
     * Decodes length-prefixed chunks of the given data into the output array,
     * returning the next free output position.
     */
    private static int decodeStrings(String data, int firstLength, int key, String[] out, int count)
    {
        // For empty data, the slots from count to the end are filled with empty strings and
        // out.length is returned.
        int length = data.length();
        int chunkLength = firstLength;
        int position = 0;
        if (data.isEmpty()) { java.util.Arrays.fill(out, count, out.length, ""); return out.length; }
        while (true)
        {
            // The first chunk's length is firstLength. Each later chunk is preceded by one char
            // holding its length. A length that runs past the end makes substring throw, and that
            // failure escapes the static initializer.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            for (int c = 0; c < chars.length; c++)
            {
                int mask;
                // The mask cycles with period 7 over the position within the chunk and restarts at
                // 0 for each chunk. The applied value is key XOR mask; for key 54 at c = 0, that
                // is 54 ^ 27 = 45. Applying the same XOR twice restores a char.
                switch (c % 7)
                {
                    case 0:
                        mask = 27;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 86;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 40;
                        break;
                    default:
                        mask = 22;
                        break;
                }
                chars[c] = (char) (chars[c] ^ (key ^ mask));
            }
            // Each decoded chunk fills the next slot, and count advances so it always points at
            // the first free one.
            out[count++] = new String(chars).intern();

            position += chunkLength;
            // A chunk ending exactly at the data's end returns here without reading another length
            // char.
            if (position >= length)
                return count;

            chunkLength = data.charAt(position);
            position++;
        }
    }
}
