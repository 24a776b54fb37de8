package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcHelper;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Dialog that applies delay-time columns from another project's data set
 * to the current shot and receiver tables.
 * <p>
 * The user selects a project and a data set, then either copies the values
 * per shot/receiver key or interpolates them by location.
 * </p>
 */
public class DelayTimeComputeAndApplyDialog extends JDialog implements GenericObjectListener.Listener, ActionListener, ItemListener
{   
    private static final String[] strings;

    // decodes the dialog's strings
    static
    {
        String[] decoded = new String[50];
        int count = 0;
        String source = "";
        int sourceLength = ""
                .length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 90;
        boolean secondSource = false;
        if (sourceLength == 0) java.util.Arrays.fill(decoded, ""); else
        while(true)
        {
            pos++;
            char[] chars = source.substring(pos, pos + chunkLength).toCharArray();
            for(int i = 0; i < chars.length; i++)
            {
                int mask;
                switch(i % 7)
                {
                    case 0:
                        mask = 102;
                        break;
                    case 1:
                        mask = 104;
                        break;
                    case 2:
                        mask = 92;
                        break;
                    case 3:
                        mask = 75;
                        break;
                    case 4:
                        mask = 29;
                        break;
                    case 5:
                        mask = 49;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if(pos < sourceLength)
            {
                chunkLength = source.charAt(pos);
                continue;
            }
            if(secondSource)
                break;
            secondSource = true;
            source = "";
            sourceLength = ""
                    .length();
            chunkLength = '\u0003';
            pos = -1;
            key = 44;
        }
        strings = decoded;
    }

    /** Button to close the dialog. */
    protected JButton closeButton = new JButton(strings[27]);

    /** Button to begin the delay-time application. */
    protected JButton computeButton = new JButton(strings[15]);

    /** Combo box for selecting the source project. */
    protected ComboStringListWrapper projectCombo = new ComboStringListWrapper();

    /** Combo box for selecting the data set within the chosen project. */
    protected ComboStringListWrapper dataCombo = new ComboStringListWrapper();

    /** Button group ensuring only one interpolation method can be selected at a time. */
    protected ButtonGroup methodGroup = new ButtonGroup();

    /** Radio button selecting per-shot assignment as the interpolation method. */
    protected JRadioButton perShotRadio = new JRadioButton(strings[13]);

    /** Radio button selecting the uniform interpolation method. */
    protected JRadioButton uniformRadio = new JRadioButton(strings[19]);

    /** Radio button selecting inverse-square-distance weighted interpolation. */
    protected JRadioButton inverseSquareRadio = new JRadioButton(strings[14]);

    /** Radio button selecting inverse-fourth-power weighted interpolation. */
    protected JRadioButton inverseFourthRadio = new JRadioButton(strings[29]);

    /** Text field for the search radius used in weighted interpolation methods. */
    protected JTextField radiusField = new JTextField(strings[8]);

    /** Label displaying the number of layers in the selected data set. */
    protected JLabel statusLabel = new JLabel("", JLabel.CENTER);

    /** Label displaying operation progress. */
    protected JLabel progressLabel = new JLabel(strings[38], JLabel.CENTER);

    /** Whether the dialog is in advanced mode (changes the title and shows the overwrite option). */
    protected boolean advancedMode = false;

    /** Checkbox to also copy two additional columns (per-shot mode only). */
    protected JCheckBox bothTablesCheck = new JCheckBox(strings[33]);

    /** Overwrite option, shown in advanced mode only. */
    protected JCheckBox overwriteCheck = new JCheckBox(strings[39]);

    /**
     * Constructs a new DelayTimeComputeAndApplyDialog.
     * Sets up the user interface with project/data selection, interpolation method
     * radio buttons, search radius field, and status display.
     *
     * @param advanced if true, enables advanced mode with the overwrite option
     */
    public DelayTimeComputeAndApplyDialog(boolean advanced)
    {
        super();

        RefractionSession[] session = ComponentRegistry.getSessions();

        try
        {
            this.advancedMode = advanced;

            if(this.advancedMode)
                this.setTitle(strings[40]);
            if(!this.advancedMode || session == null)
                this.setTitle(strings[34]);

            this.getContentPane().setLayout(new BorderLayout());

            LinearLayoutWidget topLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget gridWidget = topLayoutWidget.createGridLayoutWidget(0, strings[21], 0);

            int row = 0;
            gridWidget.addSimple(row++, new JLabel(strings[42]), projectCombo);
            gridWidget.addSimple(row++, new JLabel(strings[16]), dataCombo);
            gridWidget.addSimple(row++, new JLabel(strings[17]), statusLabel);

            projectCombo.listener().addListener(this);
            dataCombo.listener().addListener(this);

            // ----------------------------------------------------------------
            LinearLayoutWidget interpolationMethodsWidget = topLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, row, strings[30], 0);

            interpolationMethodsWidget.addComponent(this.perShotRadio, 0);
            interpolationMethodsWidget.addComponent(this.uniformRadio, 0);
            interpolationMethodsWidget.addComponent(this.inverseSquareRadio, 0);
            interpolationMethodsWidget.addComponent(this.inverseFourthRadio, 0);
            interpolationMethodsWidget.addHorzPair(new JLabel(strings[4]), 0, this.radiusField, 5);

            this.methodGroup.add(this.perShotRadio);
            this.methodGroup.add(this.uniformRadio);
            this.methodGroup.add(this.inverseSquareRadio);
            this.methodGroup.add(this.inverseFourthRadio);

            this.perShotRadio.addActionListener(this);
            this.uniformRadio.addActionListener(this);
            this.inverseSquareRadio.addActionListener(this);
            this.inverseFourthRadio.addActionListener(this);

            this.uniformRadio.setSelected(true);
            this.radiusField.setEnabled(!(this.uniformRadio.isSelected()));

            //-------------------------------------------------------------------
            this.bothTablesCheck.setEnabled(this.perShotRadio.isSelected());
            topLayoutWidget.addComponent(this.bothTablesCheck, 0);
            topLayoutWidget.addComponent(this.progressLabel, 0);

            if(this.advancedMode)
            {
                this.overwriteCheck.setSelected(true);
                topLayoutWidget.addComponent(this.overwriteCheck, 0);
            }

            // ----------------------------------------------------------------
            // the buttons
            LinearLayoutWidget hBox = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            hBox.addStretch(10);
            hBox.addComponent(this.computeButton, 0);
            hBox.addComponent(this.closeButton, 0);
            hBox.addStretch(10);

            this.computeButton.addActionListener(this);
            this.closeButton.addActionListener(this);

            // ----------------------------------------------------------------
            this.getContentPane().add(topLayoutWidget, strings[10]);
            this.getContentPane().add(hBox, strings[11]);
            this.setModalityType(ModalityType.APPLICATION_MODAL);
            this.setDefaultCloseOperation(HIDE_ON_CLOSE);
            this.pack();
            this.setSize(this.getSize().width + 200, this.getSize().height);
            this.setLocationRelativeTo(null);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Returns the shared database connection for the current session.
     *
     * @return the database connection, or null on error
     */
    protected DatabaseConnection getDatabase()
    {
        try
        {
            return(RefractionSession.getInstance().getDatabaseConnection());
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    @Override
    //------------------------------------------------------------------------
    /** Broadcast when a GenericObjectListener's value changes. */
    public void handleGenericObjectListener(Object sender, Object message)
    {
        try
        {
            // The user picked a project. Update the list of available data sets
            if(sender == this.projectCombo)
            {
                this.refreshDataList();
            }
            else if(sender == this.dataCombo)
            {
                this.refreshPickCount();
            }

        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    //------------------------------------------------------------------------
    public void itemStateChanged(ItemEvent e)
    {

    }

    /**
     * Refresh the Data Combo Box list for the selected project.
     * <p></p>
     * This list is the set of directories below the project's data directory.
     */
    protected void refreshDataList()
    {
        try
        {
            String projectsPath = SharedApplicationData.staticsProjectPath();
            String currProjectName = this.projectCombo.getSelectedString();
            String currProject = projectsPath + "" + currProjectName;
            String dataRoot = currProject + strings[24];

            ArrayList<String> dataFiles = Tools_FileSystem.subdirectories(dataRoot, false);
            this.dataCombo.setStringArray(dataFiles);
            this.refreshPickCount();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Populates the "Project" combo box with the list of projects
     * that contain the expected data file.<p></p>
     * The current project is excluded from the list.
     */
    protected void populateProjects()
    {
        RefractionSession[] session = ComponentRegistry.getSessions();
        
        try
        {
            String currProject = RefractionSession.getInstance().projectName();
            String projectsPath = SharedApplicationData.staticsProjectPath();

            ArrayList<String> projects = new ArrayList<String>();

            ArrayList<String> fullList = Tools_FileSystem.subdirectories(projectsPath, false);
            for(String p : fullList)
            {
                boolean isCurrentProject = p.equalsIgnoreCase(currProject);

                String markerFilePath = projectsPath + "" + p + strings[31];
                
                if(session == null)
                    return;

                if(!isCurrentProject && Tools_FileSystem.exists_file(markerFilePath) == true)
                    projects.add(p);
            }

            projectCombo.setStringArray(projects);
            this.refreshDataList();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Displays the dialog with the current list of available projects populated
     * and requests focus.
     */
    public void showDialog()
    {
        try
        {
            try
            {
                this.populateProjects();
            }
            catch(Exception e)
            {

            }

            this.setVisible(true);
            this.requestFocus();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Updates the status label with the number of layers of the selected data set.
     * Enables the compute button only if there is at least one layer.
     */
    protected void refreshPickCount()
    {
        RefractionSession[] session = ComponentRegistry.getSessions();
        
        try
        {
            boolean yes = false;
            DatabaseConnection db = this.openSelectedDatabase();
            
            if(db == null)
                this.statusLabel.setText(strings[49]);

            if(db != null || session == null)
            {
                String dataPath = this.getDataPath();

                DelayTimeCalculator calc = new DelayTimeCalculator();
                
                String pathLayers = dataPath + strings[22];
                calc.open(pathLayers);
                
                boolean noLayers = calc.getCount() < 1;
                if(noLayers)
                    this.statusLabel.setText(strings[26]);

                if(!noLayers || session == null)
                {
                    this.statusLabel.setText(Integer.toString(calc.getCount()) + strings[32]);
                    yes = true;
                }
            }

            if(yes == true)
                this.statusLabel.setForeground(Color.blue);
            if(yes == false || session == null)
                this.statusLabel.setForeground(Color.red);

            this.computeButton.setEnabled(yes);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    protected String getDataPath()
    {
        try
        {
            return(this.getSelectedPath() + strings[47]);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return("");
        }
    }

    protected String getSelectedPath()
    {
        try
        {
            String projectsPath = SharedApplicationData.staticsProjectPath();
            String currProjectName = this.projectCombo.getSelectedString();
            String currProject = projectsPath + "" + currProjectName;
            String dataRoot = currProject + strings[45];
            String selectedData = this.dataCombo.getSelectedString();

            return(dataRoot + "" + selectedData);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return("");
        }
    }

    protected DatabaseConnection openSelectedDatabase()
    {
        try
        {
            String selectedPath = this.getSelectedPath();
            String pathDB = selectedPath + strings[1];

            return(JdbcHelper.createForDefaultDriver(false, pathDB));
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
            return(null);
        }
    }

    protected void interpolateColumnIdw(Table_Abstract resultsTbl,
                                        Table_Abstract gatherTbl,
                                        String fieldName )
    {
        RefractionSession[] session = ComponentRegistry.getSessions();
        
        try
        {
            this.progressLabel.setForeground(Color.blue);
            this.progressLabel.setText(resultsTbl.name() + strings[48] + fieldName);
            this.progressLabel.paintImmediately(0, 0, getSize().width, 33);

            if(gatherTbl.column_exists(fieldName) == false)
                return;

            // Check to see if the table already has the column we are adding/modifying
            if(resultsTbl.column_exists(fieldName) == false)
            {
                this.getDatabase().addColumn(resultsTbl.name(), fieldName, DataType.Double);
                resultsTbl.column_append(fieldName, DataType.Double);
            }

            int resultsTbl_X_Col = resultsTbl.column_indexOfColumn(strings[44]);
            int resultsTbl_Y_Col = resultsTbl.column_indexOfColumn(strings[23]);
            int resultsTbl_Field_Col = resultsTbl.column_indexOfColumn(fieldName);

            int gatherTbl_X_Col = gatherTbl.column_indexOfColumn(strings[44]);
            int gatherTbl_Y_Col = gatherTbl.column_indexOfColumn(strings[23]);
            int gatherTbl_Field_Col = gatherTbl.column_indexOfColumn(fieldName);
            int gatherTbl_Skip_Col = gatherTbl.column_indexOfColumn(strings[37]);

            this.uniformRadio.isSelected();
            boolean inverseSquareMethod = this.inverseSquareRadio.isSelected();
            boolean inverseFourthMethod = this.inverseFourthRadio.isSelected();

            double search_radius = Tools_Widget.extractDouble(this.radiusField, 1000.0, 10.0, 100000.0);
            double search_radius_sq = search_radius * search_radius;
            double search_radius_4th = search_radius_sq * search_radius_sq;

            for(int r = 0; r < resultsTbl.row_count(); ++r)
            {
                double min_dist_sq = Double.MAX_VALUE;
                double min_dist_sq_value = 0.0;

                double sum_wt_vals = 0.0;
                double sum_wts = 1.0e-60;

                double resultsX = resultsTbl.getDouble(r, resultsTbl_X_Col);
                double resultsY = resultsTbl.getDouble(r, resultsTbl_Y_Col);
                
                if(session == null)
                    return;

                for(int g = 0; g < gatherTbl.row_count(); ++g)
                {
                    if(gatherTbl.getBool(g, gatherTbl_Skip_Col) == true)
                        continue;

                    double gatherX = gatherTbl.getDouble(g, gatherTbl_X_Col);
                    double gatherY = gatherTbl.getDouble(g, gatherTbl_Y_Col);
                    double val = gatherTbl.getDouble(g, gatherTbl_Field_Col);

                    double dx = resultsX - gatherX;
                    double dy = resultsY - gatherY;
                    double dist_sq = (dx * dx) + (dy * dy);
                    if(dist_sq < min_dist_sq)
                    {
                        min_dist_sq = dist_sq;
                        min_dist_sq_value = val;
                    }

                    double wt = 1.0;
                    if(inverseSquareMethod == true)
                        wt = search_radius_sq / (search_radius_sq + dist_sq);
                    if(inverseFourthMethod == true)
                        wt = search_radius_4th / (search_radius_4th + (dist_sq * dist_sq));

                    sum_wt_vals += wt * val;
                    sum_wts += wt;
                }

                // nearest value unless a weighted method is selected
                double interpolate = min_dist_sq_value;
                if(inverseSquareMethod == true)
                    interpolate = sum_wt_vals / sum_wts;
                if(inverseFourthMethod == true)
                    interpolate = sum_wt_vals / sum_wts;

                resultsTbl.putDouble(r, resultsTbl_Field_Col, interpolate);
                
                if(session == null)
                    break;
            }

            this.getDatabase().updateRows(resultsTbl, fieldName);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void copyColumnByKey(Table_Abstract resultsTbl,
                                   Table_Abstract gatherTbl,
                                   String fieldName )
    {
        RefractionSession[] session = ComponentRegistry.getSessions();

        try
        {
            this.progressLabel.setForeground(Color.blue);
            this.progressLabel.setText(resultsTbl.name() + strings[2] + fieldName);
            this.progressLabel.paintImmediately(0, 0, getSize().width, 33);

            if(gatherTbl.column_exists(fieldName) == false)
                return;

            // Check to see if the table already has the column we are adding/modifying
            if(resultsTbl.column_exists(fieldName) == false)
            {
                this.getDatabase().addColumn(resultsTbl.name(), fieldName, DataType.Double);
                resultsTbl.column_append(fieldName, DataType.Double);
            }

            int resultsTbl_Key1_Col = resultsTbl.column_indexOfColumn(strings[0]);
            int resultsTbl_Key2_Col = resultsTbl.column_indexOfColumn(strings[43]);
            int resultsTbl_Key3_Col = resultsTbl.column_indexOfColumn(strings[46]);
            int resultsTbl_Field_Col = resultsTbl.column_indexOfColumn(fieldName);

            int gatherTbl_Key1_Col = gatherTbl.column_indexOfColumn(strings[20]);
            int gatherTbl_Key2_Col = gatherTbl.column_indexOfColumn(strings[7]);
            int gatherTbl_Key3_Col = gatherTbl.column_indexOfColumn(strings[12]);
            int gatherTbl_Field_Col = gatherTbl.column_indexOfColumn(fieldName);

            // counts the result rows without a matching key
            int count = 0;

            HashMap_Integers<Double> gatherMap = new HashMap_Integers<Double>();
            for(int g = 0;;++g)
            {
                if(g >= gatherTbl.row_count())
                    break;

                int gatherTbl_Key1 = gatherTbl.getInt(g, gatherTbl_Key1_Col);
                int gatherTbl_Key2 = gatherTbl.getInt(g, gatherTbl_Key2_Col);
                int gatherTbl_Key3 = gatherTbl.getInt(g, gatherTbl_Key3_Col);
                double val = gatherTbl.getDouble(g, gatherTbl_Field_Col);

                gatherMap.put(Double.valueOf(val), gatherTbl_Key1, gatherTbl_Key2, gatherTbl_Key3);

                if(session == null)
                {
                    count = g + 1;
                    break;
                }
            }

            boolean stoppedEarly = false;
            boolean lastFound = false;

            for(int r = 0;;++r)
            {
                if(r >= resultsTbl.row_count())
                    break;

                int resultsTbl_Key1 = resultsTbl.getInt(r, resultsTbl_Key1_Col);
                int resultsTbl_Key2 = resultsTbl.getInt(r, resultsTbl_Key2_Col);
                int resultsTbl_Key3 = resultsTbl.getInt(r, resultsTbl_Key3_Col);

                resultsTbl.putDouble(r, resultsTbl_Field_Col, -999999.0);

                boolean found = gatherMap.containsKey(resultsTbl_Key1, resultsTbl_Key2, resultsTbl_Key3);

                if(session == null)
                {
                    stoppedEarly = true;
                    lastFound = found;
                    break;
                }

                if(found == true)
                {
                    double val = gatherMap.get(resultsTbl_Key1, resultsTbl_Key2, resultsTbl_Key3);
                    resultsTbl.putDouble(r, resultsTbl_Field_Col, val);
                }
                else
                    ++count;
            }

            if(stoppedEarly ? lastFound : count > 0)
                System.out.println(strings[5] + count);

            this.getDatabase().updateRows(resultsTbl, fieldName);
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyDelayTimes()
    {
        RefractionSession[] session = ComponentRegistry.getSessions();
        
        try
        {
            DatabaseConnection db = this.openSelectedDatabase();

            String dataPath = this.getDataPath();
            DelayTimeCalculator calc = new DelayTimeCalculator();
            String pathCalc = dataPath + strings[9];
            calc.open(pathCalc);
            RefractionSession local = RefractionSession.getInstance();
            local.getDelayTimeRecord().setCalculator(calc);
            
            Table_Abstract shotSLocTable_pecos = local.shotTable();
            Table_Abstract receiverLocTable_pecos = local.receiverTable();

            Table_Abstract shotLocTable_db = db.queryTable(strings[25], strings[18], 999999);
            Table_Abstract receiverLocTable_db = db.queryTable(strings[35], strings[36], 999999);

            // without a session the layer loops stop after their first pass
            boolean runInterpolation = true;

            if(this.perShotRadio.isSelected() == true)
            {
                if(this.bothTablesCheck.isSelected() == true)
                {
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, strings[6]);
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, strings[28]);
                }

                this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameVel(0));
                this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameVel(0));

                boolean stoppedEarly = false;
                for(int layerIndex = 1;;++layerIndex)
                {
                    if(layerIndex > calc.getCount())
                        break;

                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameVel(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDT(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameElev(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDtAnisAz(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDtAnisMag(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameError(layerIndex));
                    this.copyColumnByKey(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameCount(layerIndex));

                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameVel(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDT(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameElev(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDtAnisAz(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDtAnisMag(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameError(layerIndex));
                    this.copyColumnByKey(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameCount(layerIndex));

                    if(session == null)
                    {
                        stoppedEarly = true;
                        break;
                    }
                }

                runInterpolation = (session == null && stoppedEarly == false);
            }

            int firstUnusedLayer = 0;
            boolean firstUnusedLayerSet = false;

            if(runInterpolation)
            {
                this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameVel(0));
                this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameVel(0));

                for(int layerIndex = 1;;++layerIndex)
                {
                    if(layerIndex > calc.getCount())
                        break;

                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameVel(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDT(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameElev(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDtAnisAz(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameDtAnisMag(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameError(layerIndex));
                    this.interpolateColumnIdw(receiverLocTable_pecos, receiverLocTable_db, Pecos.getColNameCount(layerIndex));

                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameVel(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDT(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameElev(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDtAnisAz(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameDtAnisMag(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameError(layerIndex));
                    this.interpolateColumnIdw(shotSLocTable_pecos, shotLocTable_db, Pecos.getColNameCount(layerIndex));

                    if(session == null)
                    {
                        firstUnusedLayer = layerIndex + 1;
                        firstUnusedLayerSet = true;
                        break;
                    }
                }
            }

            if(!firstUnusedLayerSet)
                firstUnusedLayer = calc.getCount() + 1;

            // drop the columns of the layers that are not used
            boolean dropsCompleted = true;
            for(int colIndex = firstUnusedLayer;;++colIndex)
            {
                if(colIndex >= 6)
                    break;

                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameVel(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameDT(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameElev(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameDtAnisAz(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameDtAnisMag(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameError(colIndex));
                local.getDatabaseConnection().dropColumn(strings[41], Pecos.getColNameCount(colIndex));

                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameVel(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameDT(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameElev(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameDtAnisAz(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameDtAnisMag(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameError(colIndex));
                local.getDatabaseConnection().dropColumn(strings[3], Pecos.getColNameCount(colIndex));

                if(session == null)
                {
                    dropsCompleted = false;
                    break;
                }
            }

            if(dropsCompleted)
            {
                local.saveParameters();
            
                Messenger.broadcastReloadAllGathers(this);
                Messenger.broadcast(Messenger.Message.ColumnsModified, db, calc);
            }

            if(this.advancedMode == true)
            {
                if(this.overwriteCheck.isSelected() == true)
                {
                    // nothing further is done for the overwrite option
                }
            }

            this.dispose();
        }
        catch(Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    @Override
    //------------------------------------------------------------------------
    //
    public void actionPerformed(ActionEvent e)
    {
        try
        {
            this.computeButton.setEnabled(true);
            this.radiusField.setEnabled(!(this.uniformRadio.isSelected()));
            this.bothTablesCheck.setEnabled(this.perShotRadio.isSelected());

            if(e.getSource() == this.computeButton)
                this.applyDelayTimes();

            else if(e.getSource() == this.closeButton)
            {
                this.dispose();
            }
        }
        catch(Exception exp)
        {
            ExceptionMonitor.add(exp);
        }
    }
}
