package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.PickSettings;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Ensemble.EnsembleEditor;
import com.BrasaLin.Windows.Refraction.Picking.RefractionModeComboBox;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class RefractionPickWorker extends EnsembleWorker_Base implements IParameterWidgetListener, ActionListener, ItemListener, GenericObjectListener.Listener
{
    protected Ensemble pickedEnsemble = null;
    /** whether the last work made picks on its ensemble, and their name */
    protected boolean hasOutputPick = false;
    protected String outputPickName = null;
    protected float[] sampleBuffer = null;

    protected JTabbedPane tabbedPane;
    protected SliderWidget thresholdSlider;
    protected JTextField pickNameField;
    protected RefractionModeComboBox modeCombo;
    protected JButton runButton;

    protected JCheckBox extraCheckBox;

    protected JCheckBox optionCheckBox;
    protected JTextField optionValueField;

    protected JCheckBox limitCheckBox;
    protected JTextField limitValueField;

    protected JCheckBox filterCheckBox;
    protected JTextField minOffsetField;
    protected JTextField maxOffsetField;

    public boolean runRequested = false;

    protected String workerName = strings[52];

    private static final String[] strings;

    static
    {
        String[] decoded = new String[59];
        int count = 0;
        setSharedState(new int[3]);

        // the string table is stored as two blocks of length-prefixed, xor-masked chunks
        String data = "";
        int key = 123;
        int chunkLength = '\t';
        boolean secondBlock = false;
        int pos = -1;
        if (data.isEmpty()) java.util.Arrays.fill(decoded, ""); else
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++)
            {
                int mask;
                switch (j % 7)
                {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 77;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 58;
                        break;
                    default:
                        mask = 52;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();

            pos += chunkLength;
            if (pos < data.length())
            {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock)
                break;

            data = "";
            key = 99;
            chunkLength = '\u0007';
            secondBlock = true;
            pos = -1;
        }
        strings = decoded;
    }

    @Override
    public String uniqueID()
    {
        return strings[27];
    }


    public RefractionPickWorker()
    {
        try
        {
            configurable = true;
            enabled = true;
            title = strings[19];
            category = strings[40];
            description = strings[56];
            visible = true;
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    public void handleParameterWidgetChanged(Object context)
    {
        try
        {
            // user changed a dlg setting
            saveWidgetValues(true);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    @Override
    public void getParametersFromWidget()
    {
        try
        {
            if (tabbedPane == null)
                return;

            // save the current widget settings to the parameter tree
            saveWidgetValues(false);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    @Override
    public boolean hasEditorWidget()
    {
        return true;
    }

    @Override
    public JComponent editorWidget() throws Exception
    {
        int[] state = getSharedState();
        try
        {
            if (tabbedPane == null)
            {
                RefractionSession session = RefractionSession.getInstance();
                boolean processingAvailable = runContext.refracSession;


                // create the tab control
                tabbedPane = new JTabbedPane();

                LinearLayoutWidget layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                tabbedPane.addTab(strings[30], layoutWidget);

                // create slider
                // get the params for the slider
                double value = parameters.double_get(strings[12], 0.80);

                thresholdSlider = new SliderWidget(this, null, strings[12], 0, value, 0.01, 1.0);
                thresholdSlider.setRangeLocked(false);
                Tools_FontChanger.changeSizeOfFont(thresholdSlider, -1, null, true);
                layoutWidget.addComponent(thresholdSlider, 0);

                // add the pick name field
                pickNameField = new JTextField(strings[8]);
                pickNameField.addActionListener(this);
                pickNameField.setEnabled(false);

                // create picking mode combo box
                modeCombo = new RefractionModeComboBox();
                modeCombo.getChangeBroadcaster().addListener(this);

                // create group box for the picking mode
                LinearLayoutWidget boxLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[28], 0);

                LinearLayoutWidget fieldLayoutWidget = boxLayout.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null, 0);
                fieldLayoutWidget.addComponent(new JLabel(strings[16]), 0);
                fieldLayoutWidget.addComponent(pickNameField, 10);
                fieldLayoutWidget.addComponent(new JLabel(strings[20]), 0);
                fieldLayoutWidget.addComponent(modeCombo, 0);


                String buttonText = "";
                if (processingAvailable == true)
                {
                    buttonText = strings[23];
                    if (state == null)
                    {
                        buttonText = strings[44];
                    }
                }
                else
                {
                    buttonText = strings[44];
                }
                runButton = layoutWidget.createButton(buttonText, this, 0);

                layoutWidget.addStretch(10);


                // now add some more commands if processing is available

                if (processingAvailable == true)
                {
                    layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                    tabbedPane.addTab(strings[51], layoutWidget);

                    optionCheckBox = new JCheckBox(strings[33]);
                    boolean toggle = parameters.bool_get(strings[7], false);
                    optionCheckBox.setSelected(toggle);
                    optionCheckBox.addActionListener(this);

                    parameters.double_get(strings[17], 200.0d);
                    optionValueField = new JTextField(strings[21]);
                    optionValueField.addActionListener(this);

                    boxLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[34], 0);
                    boxLayout.addComponent(new JLabel(strings[22]), 0);
                    boxLayout.addComponent(optionValueField, 10);
                    boxLayout.addComponent(optionCheckBox, 0);

                    // create limit offsets options
                    limitCheckBox = new JCheckBox(strings[39]);
                    limitCheckBox.addActionListener(this);
                    toggle = parameters.bool_get(strings[14], false);
                    limitCheckBox.setSelected(toggle);

                    limitValueField = new JTextField();
                    limitValueField.addActionListener(this);
                    limitValueField.setText(strings[2]);
                    if (parameters.double_exists(strings[36]) == true)
                    {
                        double defaultValue = parameters.double_get(strings[36], 100.0);
                        limitValueField.setText(Double.toString(defaultValue));
                    }

                    boxLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, strings[55], 0);
                    boxLayout.addComponent(limitCheckBox, 0);
                    boxLayout.addComponent(limitValueField, 10);

                    // enable the field as needed
                    limitValueField.setEditable(limitCheckBox.isSelected());
                    limitValueField.setEnabled(limitCheckBox.isSelected());

                    boxLayout = layoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, strings[46], 0);


                    // extra dialog output
                    extraCheckBox = new JCheckBox(strings[18]);
                    toggle = parameters.bool_get(strings[1], false);
                    extraCheckBox.setSelected(toggle);
                    extraCheckBox.addActionListener(this);

                    boxLayout.addComponent(extraCheckBox, 0);
                    boxLayout.addComponent(new JLabel(strings[4]), 0);

                    layoutWidget.addStretch(10);
                }


                // offset filter tab
                layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
                tabbedPane.addTab(strings[5], layoutWidget);

                GridLayoutWidget gridLayoutWidget = layoutWidget.createGridLayoutWidget(0, strings[31], 0);
                int fields = 0;
                filterCheckBox = new JCheckBox(strings[38]);
                filterCheckBox.setSelected(parameters.bool_get(strings[26], false));
                gridLayoutWidget.addComponent(filterCheckBox, fields++, 1, 1.0, 10.0);

                String startStr = parameters.string_get(strings[32], "");
                String endStr = parameters.string_get(strings[47], strings[48]);

                minOffsetField = new JTextField(startStr);
                maxOffsetField = new JTextField(endStr);

                gridLayoutWidget.addSimple(fields++, new JLabel(strings[11]), minOffsetField);
                gridLayoutWidget.addSimple(fields++, new JLabel(strings[37]), maxOffsetField);

                layoutWidget.addStretch(10);

                Tools_FontChanger.changeSizeOfFont(tabbedPane, -2, null, true);
            }

            return tabbedPane;
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); throw ex; }
    }

    public void reloadEditorWidgetFromParams()
    {
    }

    public void setRebuildNeeded()
    {
        try
        {
            parameters.bool_put(strings[0], true);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    public void handleGenericObjectListener(Object sender, Object context)
    {
        try
        {
            // check to see if we are notifying for the mode combo box

            if ( sender != modeCombo)
                return;

            AppContext appContext = AppContext.getInstance();
            if (appContext.pickModeActive == true)
                broadcast(this, strings[13]);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    protected void saveWidgetValues(boolean notifyChanged)
    {
        try
        {
            try
            {
                parameters.double_put(strings[35], thresholdSlider.getDoubleValue());
                parameters.string_put(strings[43], pickNameField.getText());
                parameters.bool_put(strings[49], filterCheckBox.isSelected());
                parameters.double_put(strings[9], Tools_Widget.extractDouble(minOffsetField, 0.0, 0.0d, 1000000d));
                parameters.double_put(strings[50], Tools_Widget.extractDouble(maxOffsetField, 0.0, 0.0d, 1000000d));
            }
            catch (Exception ex)
            {
                throw ex;
            }

            try
            {
                if (extraCheckBox != null)
                {
                    parameters.bool_put(strings[3], extraCheckBox.isSelected());
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }

            try
            {
                if (optionCheckBox != null)
                {
                    parameters.bool_put(strings[45], optionCheckBox.isSelected());
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }

            try
            {
                if (optionValueField != null)
                {
                    parameters.double_put(strings[15], Tools_Widget.extractDouble(optionValueField, 200.0d, 1.0d, 1000.0d));
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }

            try
            {
                if (limitCheckBox != null)
                {
                    parameters.bool_put(strings[24], limitCheckBox.isSelected());

                    parameters.double_put(strings[41], Tools_Widget.extractDouble(limitValueField, 100.0d, 0.0d, 200000.0d));
                    limitValueField.setEditable(limitCheckBox.isSelected());
                    limitValueField.setEnabled(limitCheckBox.isSelected());
                }
            }
            catch (Exception ex)
            {
                throw ex;
            }

            try
            {
                if (notifyChanged == true)
                broadcast(this, strings[25]);
            }
            catch (Exception ex)
            {
                throw ex;
            }
        }
        catch (Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    // scheme for uniquely naming the column widget
    @Override
    public String getColumnName()
    {
        try
        {
            return strings[57];
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }

        return "";
    }


    /**
     * Combo box, check box event
     *
     * @param event the event
     */
    @Override
    public void itemStateChanged(ItemEvent event)
    {
        try
        {
            // update parameter tree with current settings
            saveWidgetValues(true);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }


    @Override
    public void actionPerformed(ActionEvent event)
    {
        try
        {
            // check for an action event on the run button
            if (runButton == event.getSource())
            {
                // user pushed the run   button
                runRequested = false;
                saveWidgetValues(false);
                broadcast(this, strings[58]);
                return;
            }

            // must be button or check box or combo box
            saveWidgetValues(true);
        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex); }
    }

    protected void work(Ensemble ensemble) throws Exception
    {
        getSharedState();
        try
        {

            boolean applyFilter = false;
            double minOffset = 0.0;
            double maxOffset = 100000.0;

            boolean runningInDebugger = SharedApplicationData.singleton().appDataOverride() != null;

            try
            {
                if ( runContext != null && runContext.refracSession == true)
                {
                    applyFilter = parameters.bool_get(strings[26], false);
                    minOffset = parameters.double_get(strings[32], 0.0);
                    maxOffset =parameters.double_get(strings[47], 0.0);
                    try
                    {
                        if (applyFilter == true)
                            ensemble.filter(strings[42], strings[6], minOffset, maxOffset);
                    }
                    catch (Exception ex)
                    {
                        throw ex;
                    }
                }
            }
            catch (Exception ex)
            { throw ex; }

            boolean preProcessMode = false;
            if (runningInDebugger == false)
            {
                RefractionSession session = RefractionSession.getInstance();
                preProcessMode = runContext.refracSession;
            }

            boolean verbose = false;

            pickedEnsemble = ensemble;

            verbose = parameters.bool_get(strings[1], false);

            double threshold = parameters.double_get(strings[12], 0.80);
            threshold = Math.max(threshold, 0.01);
            threshold = Math.min(threshold, 0.99);
            String pickName = strings[57];
            parameters.string_get(strings[53], PickSettings.Peak.name());
            parameters.bool_get(strings[54], false);
            boolean processClean = parameters.bool_get(strings[7], false);
            double cleanSampleCount = parameters.double_get(strings[17], 200);

            PickSettings pickMode = AppContext.getInstance().getPickSettings();

            try
            {
                EnsembleEditor.createPicks(ensemble, pickName, pickMode, (float)threshold, processClean, 0, (float)cleanSampleCount, applyFilter, minOffset, maxOffset);

                if (verbose == true)
                    EnsembleEditor.reportPicks(ensemble, pickName, pickMode);
            }
            catch (Exception ex)
            { throw ex; }

            // need to set max offset based on the settings
            boolean limitOffsets = parameters.bool_get(strings[14], false);
            if (limitOffsets == true)
            {
                double max = parameters.double_get(strings[36], 100.0);

                EnsembleEditor.applyOffsetRange(ensemble, pickName, 0, (float)max);
            }


            // add the picks to the plot
            try
            {
                ensemble.pickPlotData().addRequiredPick(pickName);

                if (preProcessMode == false)
                {
                    // just put markers on the plot
                    ensemble.pickPlotData().add(pickName, Color.red, 9, Java2D_PointSymbol.FilledOval);
                }
            }
            catch (Exception ex)
            { throw ex; }

            hasOutputPick = true;
            outputPickName = pickName;

        }
        catch(Exception ex)
        { ExceptionMonitor.add(ex);
        workSucceeded = false;
        errorMessage = ex.getMessage();
        }
        try
        {
            if (RefractionSession.getFlags() != null)
            {
                // reset the shared state
                setSharedState(new int[5]);
            }
        }
        catch (Exception ex)
        { throw ex; }
    }

    // Ensemble workers can produce output that is passed to the next worker in a chain as an input
    public int outputCount()
    {
        return 1;
    }

    /**
     * Is idx output valid
     *
     * @param idx the index
     * @return true if the index id valid
     * @throws Exception on failure
     */
    public boolean outputValid(int idx) throws Exception
    {
        try
        {
            if (idx != 0)
                return false;

            return pickedEnsemble != null;
        }
        catch (Exception ex)
        { throw ex;
        }
    }

    /**
     * Get the name of the ensemble at the specified index
     *
     * @param outputID the index
     * @return the name
     * @throws Exception on failure
     */
    public String outputName(int outputID) throws Exception
    {
        try
        {
            if (outputID == 0)
                return strings[29];
        }
        catch (Exception ex)
        { throw ex; }

        return strings[10];
    }

    /**
     * Get the ensemble at the specified index
     *
     * @param idx the index
     * @return the ensemble or null
     * @throws Exception on failure
     */
    @Override
    public Ensemble output(int idx) throws Exception
    {
        try
        {
            if (idx == 0)
                return pickedEnsemble;

            return null;
        }
        catch (Exception ex)
        { throw ex;
        }
    }

    public static void setSharedState(int[] states) {
        sharedState = states;
    }
    public static int[] getSharedState() {
        return sharedState;
    }
    private static int[] sharedState;
}
