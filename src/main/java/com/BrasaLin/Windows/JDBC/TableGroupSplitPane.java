package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.DataSourceType;
import com.BrasaLin.Refraction.RefractionSession;
import com.BrasaLin.Windows.Shared.TableWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

public class TableGroupSplitPane extends JSplitPane implements ActionListener, ListSelectionListener, ItemListener, Messenger.Listener, GenericObjectListener.Listener
{
    protected String tableType; // the name of the table being grouped
    protected String keyColumn;

    protected boolean dirty = false;
    protected boolean busy = false;

    protected ArrayList<String> columnNames = null; // the table's column names

    protected DataSourceType viewMode;

    protected DatabaseConnection database;
    /** true when the pane shows the session's database, which it takes again when the project changes **/
    protected boolean sessionDatabase;
    protected Table_Abstract table; // the loaded table

    // ... tables and ui components

    protected TableWidget shotView = new TableWidget();
    protected TableWidget receiverView = new TableWidget();
    protected TableWidget ensembleView = new TableWidget();

    protected ComboStringListWrapper primaryCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper secondaryCombo = new ComboStringListWrapper();
    protected ComboStringListWrapper tertiaryCombo = new ComboStringListWrapper();

    protected JButton loadButton;
    protected JButton resetButton;

    protected HashMap_Integers<RowGroup> groups = new HashMap_Integers<RowGroup>(); // all unique combinations of id's

    protected GroupTableModel groupModel = new GroupTableModel(); // the shot view's model
    protected RowSubsetTableModel rowModel = null; // the receiver view's model
    
    /** custom table model for showing all unique combinations in the database */
    protected class GroupTableModel extends AbstractTableModel
    {
        public String firstColumnName = "";
        public String secondColumnName = GROUP_S[1];
        public String thirdColumnName = GROUP_S[2];

        public ArrayList<RowGroup> groupList = new ArrayList<RowGroup>(); // all unique combinations of id's

        private static final String[] GROUP_S;

        static
        {
            String[] decoded = new String[7];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char partLength = '\u0005';
            int pos = -1;
            if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); GROUP_S = decoded; } else
            outer: while (true)
            {
                int key = 29;
                pos++;
                String part = source.substring(pos, pos + partLength);
                int batch = -1;
                while (true)
                {
                    char[] chars = part.toCharArray();
                    for (int k = 0; k < chars.length; k++)
                    {
                        int mask;
                        switch (k % 7)
                        {
                            case 0:
                                mask = 6;
                                break;
                            case 1:
                                mask = 39;
                                break;
                            case 2:
                                mask = 22;
                                break;
                            case 3:
                                mask = 25;
                                break;
                            case 4:
                                mask = 98;
                                break;
                            case 5:
                                mask = 63;
                                break;
                            default:
                                mask = 47;
                                break;
                        }
                        chars[k] = (char) (chars[k] ^ (key ^ mask));
                    }
                    String text = new String(chars).intern();
                    switch (batch)
                    {
                        case 0:
                            decoded[count++] = text;
                            if ((pos += partLength) < sourceLength)
                            {
                                partLength = source.charAt(pos);
                                break;
                            }
                            GROUP_S = decoded;
                            break outer;
                        default:
                            decoded[count++] = text;
                            if ((pos += partLength) < sourceLength)
                            {
                                partLength = source.charAt(pos);
                                continue outer;
                            }
                            source = "";
                            sourceLength = "".length();
                            partLength = '\u0005';
                            pos = -1;
                            break;
                    }
                    key = 89;
                    pos++;
                    part = source.substring(pos, pos + partLength);
                    batch = 0;
                }
            }
        }
        
        protected GroupTableModel()
        {
        }
        
        public boolean isColumnAllowed(String s)
        {
            return true;
        }
        
        @Override public boolean isCellEditable(int r, int c)
        {
            return false;
        }
        
        @Override public String getColumnName(int c)
        {
            try
            {
                if (c == 0) return firstColumnName;
                if (c == 1) return secondColumnName;
                if (c == 2) return thirdColumnName;
                if (c == 3) return GROUP_S[4];

                return GROUP_S[5];
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
                return GROUP_S[6];
            }
        }
        
        @Override public int getRowCount()
        {
            if (groupList == null) return 0;
            return groupList.size();
        }
        
        @Override public int getColumnCount()
        {
            return 4;
        }
        
        @Override public Object getValueAt(int r, int c)
        {
            try {
                if (c == 0) return Integer.toString(groupList.get(r).primaryValue);
                if (c == 1) return Integer.toString(groupList.get(r).secondaryValue);
                if (c == 2) return Integer.toString(groupList.get(r).tertiaryValue);
                if (c == 3) return Integer.toString(groupList.get(r).rowIndices.size());
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return GROUP_S[3];
            }

            return GROUP_S[0];
        }
    }

    /** custom table model for showing row subsets */
    protected class RowSubsetTableModel extends AbstractTableModel
    {
        public Table_Abstract table;
        public ArrayList<Integer> rowIndices;

        private static final String[] ROW_S;

        static
        {
            String[] decoded = new String[2];
            int count = 0;
            String source = "";
            int sourceLength = "".length();
            char partLength = '\u0005';
            int pos = -1;
            if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); ROW_S = decoded; } else
            while (true)
            {
                pos++;
                char[] chars = source.substring(pos, pos + partLength).toCharArray();
                int key = 93;
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 60;
                            break;
                        case 1:
                            mask = 109;
                            break;
                        case 2:
                            mask = 72;
                            break;
                        case 3:
                            mask = 41;
                            break;
                        case 4:
                            mask = 64;
                            break;
                        case 5:
                            mask = 93;
                            break;
                        default:
                            mask = 8;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                decoded[count++] = text;
                if ((pos += partLength) < sourceLength)
                {
                    partLength = source.charAt(pos);
                    continue;
                }
                ROW_S = decoded;
                break;
            }
        }
        
        @Override public boolean isCellEditable(int r, int c)
        {
            return false;
        }
        
        @Override public String getColumnName(int c)
        {
            try
            {
                    return table.column_name(c);
            }
            catch (Exception e)
            {
                ExceptionMonitor.add(e);
                return ROW_S[0];
            }
        }
        
        @Override public int getRowCount()
        {
            try {
                return rowIndices.size();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return 0;
            }
        }

        @Override public int getColumnCount()
        {
            try {
                return table.column_count();
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return 0;
            }
        }
        
        @Override public Object getValueAt(int r, int c)
        {
            try {
                int i = rowIndices.get(r);
                return table.getString(i,c);
            } catch (Exception e) {
                ExceptionMonitor.add(e);
                return ROW_S[1];
            }
        }
    }
    
    protected class RowGroup
    {
        public int primaryValue;
        public int secondaryValue;
        public int tertiaryValue;

        public ArrayList<Integer> rowIndices = new ArrayList<Integer>();
        
        public RowGroup(int p, int s, int t, int i)
        {
            primaryValue = p;
            secondaryValue = s;
            tertiaryValue = t;
            
            rowIndices.add(i);
        }
        
        public void addRow(int i)
        {
            rowIndices.add(i);
        }
    }
    
    static public class RowGroupComparator implements Comparator<RowGroup>
    {
        @Override public int compare(RowGroup a, RowGroup b)
        {
            try {
                if (a.primaryValue < b.primaryValue) return -1;
                if (a.primaryValue > b.primaryValue) return 1;
                
                if (a.secondaryValue < b.secondaryValue) return -1;
                if (a.secondaryValue > b.secondaryValue) return 1;
                
                if (a.tertiaryValue < b.tertiaryValue) return -1;
                if (a.tertiaryValue > b.tertiaryValue) return 1;
            } catch (Exception e) {
                ExceptionMonitor.add(e);
            }
            
            return 0;
        }
    }
    
    /**
     * @param database - the database holding the table
     * @param type - the name of the table to group
     * @param viewMode - the data source
     */
    public TableGroupSplitPane(DatabaseConnection database, String type, DataSourceType viewMode)
    {
        super(JSplitPane.VERTICAL_SPLIT);

        try
        {
            this.database = database;
            sessionDatabase = database == RefractionSession.getInstance().getDatabaseConnection();
            this.viewMode = viewMode;

            tableType = type;
            keyColumn = tableType + S[5];

            JSplitPane horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

            LinearLayoutWidget topLeftWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);

            GridLayoutWidget topLeftGrid = topLeftWidget.createGridLayoutWidget(0, 0);
            topLeftGrid.addSimple(0, new JLabel(S[3]), primaryCombo);
            topLeftGrid.addSimple(1, new JLabel(S[4]), secondaryCombo);
            topLeftGrid.addSimple(2, new JLabel(S[2]), tertiaryCombo);

            resetButton = topLeftWidget.createButton(S[13], this, 0);
            loadButton = topLeftWidget.createButton(S[15], this, 0);

            topLeftWidget.addStretch(10);

            horizontalSplit.setLeftComponent(topLeftWidget);

            LinearLayoutWidget topRightWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);
            topRightWidget.addComponent(shotView, 4);
            topRightWidget.addComponent(receiverView, 6);

            horizontalSplit.setRightComponent(topRightWidget);

            setTopComponent(horizontalSplit);

            setBottomComponent(ensembleView);

            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);

            shotView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            shotView.getTable().getSelectionModel().addListSelectionListener(this);

            receiverView.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            receiverView.getTable().getSelectionModel().addListSelectionListener(this);

            Messenger.singleton().addListener(this);
            reloadColumnLists();
        }
        catch (Exception x)
        {
            ExceptionMonitor.add(x);
        }
    }

    public void handleMessenger(Messenger.Message message, Object source, Object value)
    {
        try
        {
            if (message == Messenger.Message.ProjectVersionChanged && sessionDatabase)
            {
                database = RefractionSession.getInstance().getDatabaseConnection();
            }
            if ( (message == Messenger.Message.ProjectVersionChanged) || (message == Messenger.Message.ColumnsModified))
            {
                reloadColumnLists();
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    public void handleGenericObjectListener(Object sender, Object object)
    {
    }
    
    /** Load the rows of the selected group into the receiver viewer. */
    protected void showGroupRows(int selectedRow)
    {
        try
        {
            receiverView.getTable().setModel(new DefaultTableModel());
            
            if ( (selectedRow < 0) || (selectedRow >= groupModel.groupList.size()) ) return;
            
            rowModel = new RowSubsetTableModel();
            
            rowModel.rowIndices = groupModel.groupList.get(selectedRow).rowIndices;
            rowModel.table = table;
            
            receiverView.getTable().setModel(rowModel);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Update our shots.
     */
    protected void reloadGroups()
    {
        boolean overwrite = TableTabs.isInitialized();

        try
        {
            groups.clear();

            groupModel = new GroupTableModel();

            shotView.getTable().setModel(new DefaultTableModel());
            receiverView.getTable().setModel(new DefaultTableModel());
            
            Table_Abstract sourceTable = null;
            String givenKeyColumn = "";
            
            // Figure out if we're using the session's shot or receiver table
            
            if (tableType.equalsIgnoreCase(S[8]))
            {
                givenKeyColumn = S[1];
                sourceTable = RefractionSession.getInstance().shotTable();
            }

            if (tableType.equalsIgnoreCase(S[9]))
            {
                givenKeyColumn = S[11];
                sourceTable = RefractionSession.getInstance().receiverTable();
            }
            
            // When the session supplied a table and uses the same database,
            // the table gets an index and its flag column is updated below.
            
            boolean mustEnsureIndices = (database == RefractionSession.getInstance().getDatabaseConnection()) && (sourceTable != null);
            
            if (mustEnsureIndices == true)
            {
                try
                {
            		// Make sure we have an index
            		database.createIndex(tableType, S[0]);
                    
                    database.executeUpdate(S[10] + tableType + S[14]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            table = database.queryTable(tableType, S[16] + tableType, Pecos.C);

            // ... get the column indices that we're interested in

            int pIndex = -9999;
            int sIndex = -9999;
            int tIndex = -9999;
            
            int indexIndex = -9999;
            
            if ( (!mustEnsureIndices) || (!table.column_exists(S[6])) )
            {
                indexIndex = -9999;
            }
            else
            {
                indexIndex = table.column_indexOfColumn(S[6]);
            }
            
            String col;

            col = primaryCombo.getSelectedString();
            pIndex = table.column_indexOfColumn(col);
            groupModel.firstColumnName = col;

            // ... optionally

            if (secondaryCombo.getSelectedIndex() >= 1)
            {
                col = secondaryCombo.getSelectedString();
                sIndex = table.column_indexOfColumn(col);
                groupModel.secondColumnName = col;

                if (tertiaryCombo.getSelectedIndex() >= 1)
                {
                    col = tertiaryCombo.getSelectedString();
                    tIndex = table.column_indexOfColumn(col);
                    groupModel.thirdColumnName = col;
                }
            }

            // the column whose flags get saved after the loop
            int savedColumnIndex = indexIndex;

            for (int r = 0; r < table.row_count(); r++)
            {
                int pValue = 0;
                int sValue = 0;
                int tValue = 0;
                
                pValue = table.getInt(r, pIndex);
                
                if (overwrite)
                {
                    savedColumnIndex = sIndex;
                    break;
                }

                if (sIndex >= 0)
                    sValue = table.getInt(r, sIndex);
                
                if (tIndex >= 0)
                    tValue = table.getInt(r, tIndex);
                
                if (indexIndex >= 0)
                    table.putInt(r, indexIndex, 0);
                
                if (groups.containsKey(pValue, sValue, tValue))
                {
                    // rows after the first of a group are flagged
                    if (indexIndex >= 0)
                        table.putInt(r, indexIndex, 1);

                    RowGroup group = groups.get(pValue, sValue, tValue);

                    if (group.rowIndices.size() == 1)
                    {
                        groupModel.groupList.add(group);
                    }
                    
                    group.addRow(r);
                }
                else
                {
                    RowGroup rowGroup = new RowGroup(pValue, sValue, tValue, r);
                    groups.put(rowGroup, pValue, sValue, tValue);
                }
            }
            
            if (savedColumnIndex >= 0) {
                try {
                    database.updateRows(table, S[6]);
                    RefractionSession.getInstance().refresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (groupModel.groupList.size() >= 1) {
                Collections.sort(groupModel.groupList, new RowGroupComparator());
                shotView.getTable().setModel(groupModel);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    // ui methods

    protected void reloadColumnLists()
    {
        try
        {
            dirty = false;
            busy = false;
            
            columnNames = database.getColumnNames(tableType);
            
            primaryCombo.setStringArray(columnNames);

            columnNames.set(0, S[12]);
            
            secondaryCombo.setStringArray(columnNames);
            
            tertiaryCombo.setStringArray(columnNames);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
    
    @Override public void valueChanged(ListSelectionEvent lse)
    {
        try
        {
            if (lse.getSource() == shotView.getTable().getSelectionModel())
            {
                if (table == null) return;

                int selectedRow = shotView.getTable().getSelectedRow();

                showGroupRows(selectedRow);
            }

            if (lse.getSource() == receiverView.getTable().getSelectionModel())
            {
                if (table == null) return;

                int selectedRow = receiverView.getTable().getSelectedRow();

                if (selectedRow < 0) return;

                selectedRow = rowModel.rowIndices.get(selectedRow);

                int columnIndex = table.column_indexOfColumn(keyColumn);

                int id = table.getInt(selectedRow, columnIndex);

                Ensemble e = new Ensemble();

                RefractionSession.getInstance().getData().populateEnsemble(e, keyColumn, id, id);

                Table_Abstract t = Tools_Ensemble.createEmptyTable(e, S[7]); t.populateFromEnsemble(e);

                ensembleView.getTable().setModel(new TableModelAdapter(t));
            }
        }
        catch (Exception x)
        {
            ExceptionMonitor.add(x);
        }
    }
    
    @Override public void itemStateChanged(ItemEvent ie)
    {
    }
    
    @Override public void actionPerformed(ActionEvent e)
    {
        try
        {
        	RefractionSession.getInstance();
              
            if (e.getSource() == loadButton)
            {
               reloadGroups();
              return;
            }
            
            if (e.getSource() == resetButton)
            {
                reloadColumnLists();
                return;
            }
                    
        }
            
        catch (Exception x)
        {
            ExceptionMonitor.add(x);
        }
    }
    
    private static final String[] S;

    static
    {
        String[] decoded = new String[17];
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char partLength = '\t';
        int pos = -1;
        if (sourceLength == 0) { java.util.Arrays.fill(decoded, ""); S = decoded; } else
        outer: while (true)
        {
            int key = 114;
            pos++;
            String part = source.substring(pos, pos + partLength);
            int batch = -1;
            while (true)
            {
                char[] chars = part.toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 25;
                            break;
                        case 1:
                            mask = 8;
                            break;
                        case 2:
                            mask = 49;
                            break;
                        case 3:
                            mask = 28;
                            break;
                        case 4:
                            mask = 12;
                            break;
                        case 5:
                            mask = 83;
                            break;
                        default:
                            mask = 22;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String text = new String(chars).intern();
                switch (batch)
                {
                    case 0:
                        decoded[count++] = text;
                        if ((pos += partLength) < sourceLength)
                        {
                            partLength = source.charAt(pos);
                            break;
                        }
                        S = decoded;
                        break outer;
                    default:
                        decoded[count++] = text;
                        if ((pos += partLength) < sourceLength)
                        {
                            partLength = source.charAt(pos);
                            continue outer;
                        }
                        source = "";
                        sourceLength = "".length();
                        partLength = '\u000f';
                        pos = -1;
                        break;
                }
                key = 34;
                pos++;
                part = source.substring(pos, pos + partLength);
                batch = 0;
            }
        }
    }
}
